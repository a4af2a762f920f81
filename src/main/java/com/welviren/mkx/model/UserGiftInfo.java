/*
 * Serializable gift totals for one user: a gift count, a glamour value and the currency consumed.
 * Each is an int with a plain getter and setter and no range check.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 礼物信息
 * @ClassName: UserGiftInfo
 */
public class UserGiftInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int giftNum;// 礼物数量

	private int glamour;// 魅力值

	/**
	 * An int, so it cannot hold a total above 2,147,483,647.
	 */
	private int consumeCurrency;// 消费货币

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getGlamour() {
		return glamour;
	}

	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}

	public int getConsumeCurrency() {
		return consumeCurrency;
	}

	public void setConsumeCurrency(int consumeCurrency) {
		this.consumeCurrency = consumeCurrency;
	}

}
