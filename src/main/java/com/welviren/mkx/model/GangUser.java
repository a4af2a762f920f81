package com.welviren.mkx.model;

import java.io.Serializable;

/**   
 * 公会用户
 */
public class GangUser extends BaseUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty array rather than null.
     */
    public String[] mark = new String[]{}; //用户标签
    public int awardCount; // 发言次数
    public long joinTime; // 加入时间
    public int isMaster; // 是否是会长, 0，否 1，是
    public int isDeputyMaster; // 是否是副会长, 0，否 1，是
    public int isChiefMaster; // 是否是长老, 0，否 1，是，滞后, 需要服务器校对
    public Integer[] medalList; // 勋章列表
    public UserVipInfo vip;//用户VIP信息
    /**
     * Check a right with (rights & flag) > 0; each right uses its own bit.
     */
    public int rights;  //精英权限(该数值按位与, 结果大于0, 表示有此权限)
}
