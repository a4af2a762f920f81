package com.welviren.mkx.model;

import java.io.Serializable;

/**   
 * 公会经费流水
 */
public class GangFundsEvent implements Serializable {
	public static final long serialVersionUID = 1L;
	public int id;            // 流水ID
	/**
	 * Codes 1 to 8 and 99 are the ones listed; nothing here rejects others.
	 */
	public int type;          // 1，会员支出，2, 普通用户支出, 3，VIP用户支会员出 4，上缴 5,公会战奖励, 6,首次加入奖励 7，公会长生经费 8，公会战经费 99,系统经费发放    
	public int userID;        // 用户ID
	public String uname;      // 用户名
	public int gangID;        // 公会ID
	public int money;         // 公会经费
	public int usercp;	  // 可用星钻
	/**
	 * These three role flags are separate ints, so more than one may be set.
	 */
	public int isMaster;          //用户是否是会长
	public int isDeputyMaster;    //用户是否是副会长
	public int isChiefMaster;    //用户是否是长老
	public long time;          // 时间戳
}
