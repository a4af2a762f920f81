/*
 * Describes one gift with its id, name, image file, bean price, glamour gain, type and sale
 * status. The fields are set and read back unchanged through plain getter and setter pairs.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 礼物信息, an element of the gift list the login config carries
 */
public class GiftInfo implements Serializable {

	/**
	 * Fixed serial version: changing it invalidates serialized gift objects.
	 */
	private static final long serialVersionUID = 1L;

	private int giftID;// 礼物ID

	private String name;// 礼物名称

	private String img;// 礼物图片文件名

	private int exchange;// 价格(美豆)

	/**
	 * Glamour is added per gift sent. The class stores it only and does no arithmetic with it.
	 */
	private int glamour;// 增加的魅力值

	private int type;// 礼物类型

	/**
	 * Only 1 is given a meaning. Code listing gifts for sale would check for that value.
	 */
	private int status;// 状态 1:在售

	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getExchange() {
		return exchange;
	}

	public void setExchange(int exchange) {
		this.exchange = exchange;
	}

	public int getGlamour() {
		return glamour;
	}

	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
