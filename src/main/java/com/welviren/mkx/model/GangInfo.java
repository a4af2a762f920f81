/*
 * Describes one guild and carries its members as a JSON string that is parsed on demand. Two
 * GangInfo objects count as equal whenever their gangID matches, whatever their other fields.
 */
package com.welviren.mkx.model;

import com.welviren.mkx.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

public class GangInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int gangID; // 公会ID
	public int status; // 公会状态, 0，已删除 1,可用，2，过期 3 清除用户中
	public int level; // 公会等级(目前只有人数和等级一样), 公会等级=人数/10, 人数=公会等级/10
	public int maxCount; // 公会当前可以容纳的最大人数
	public int currentCount; // 公会当前人数
	public long createTime; // 公会创建时间
	public long prestige; //公会当前等级要求声望值
	public String name; // 公会名字
	public String desc;// 公会简介
	public String img;// 公会头像
	public long expiredTime; // 会员过期时间
	public int glamour;//公会的魅力值
	public int isMyGang;//1，本公会 0，其它
	public long upgradePrestige;//下一等级所需声望值
	public String users;
	public GangBadge gangBadge; // 公会勋章

	/**
	 * Parses the users JSON again on each call.
	 */
	public List<GangUser> getGangUserList() {
		List<GangUser> list = JsonUtil.json2List(users, GangUser.class);
		return list;
	}

	/**
	 * For example, gangID 12 and img "a.png" give "gang/12/a.png@30p".
	 */
	public static String getGangImgLoadingUrl(int gangID, String img) {
		return "gang/" + gangID + "/" + img + "@30p";
	}

	/**
	 * Equality depends on gangID alone, and hashCode returns that same id, so hash-based
	 * collections treat entries with the same guild id as one.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if (o != this) {
			if (o instanceof GangInfo) {
				flag = this.gangID == ((GangInfo) o).gangID;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public int hashCode() {
		return gangID;
	}

}
