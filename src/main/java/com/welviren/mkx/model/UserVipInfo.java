/*
 * Holds a user's bean balance, VIP type and VIP period as plain accessors, the same four values
 * Account carries without its marks.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 用户VIP及账户信息
 */
public class UserVipInfo implements Serializable {

	/**
	 * Fixed serial version: serialized VIP records read back only while it stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private int currency;// 美豆余额

	private int vipType;// VIP类型, 0:非VIP

	private long vipStartTime;// VIP开始时间

	/**
	 * Start and end are independent longs. The class does not check that the end falls after the
	 * start.
	 */
	private long vipEndTime;// VIP到期时间

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public long getVipStartTime() {
		return vipStartTime;
	}

	public void setVipStartTime(long vipStartTime) {
		this.vipStartTime = vipStartTime;
	}

	public long getVipEndTime() {
		return vipEndTime;
	}

	public void setVipEndTime(long vipEndTime) {
		this.vipEndTime = vipEndTime;
	}
}
