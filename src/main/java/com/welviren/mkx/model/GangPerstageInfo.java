package com.welviren.mkx.model;

import java.util.List;

/**
 * 公会首领声望记录
 *
 */
public class GangPerstageInfo {
	public int userID;          // 用户ID
	public String img;          // 用户头像
	public String uname;        // 用户名
	public int age;             // 用户年龄
    public int sex;				// 用户性别， 1男，2女
    public int prestige;			// 贡献声望
    /**
     * Has no default, unlike GangUser.mark, so it may be null.
     */
    public List<String> mark; //用户标签

    public int gangID;//公会ID
}
