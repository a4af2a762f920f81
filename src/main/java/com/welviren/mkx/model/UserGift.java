/*
 * Describes one gift record between two users. It holds sender and recipient ids, a gift id, a
 * kind, a count and a creation time, plus optional sender details. Every field has a plain
 * accessor with no checks.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

public class UserGift implements Serializable {

	private static final long serialVersionUID = 1L;

	private int fromUserID; // 送给他礼物的用户

	private int toUserID; // 被送礼物的用户

	private long createTime; // 创建时间

	/**
	 * Any int is stored; nothing limits giftID to the listed codes 0 through 9.
	 */
	private int giftID; // 礼物ID 0，玫瑰,1，草莓,2，鲜花,3，苹果,4，西瓜,5，梨子,6，钻戒,7，法拉利,8，烟花,9，保时捷

	private int type;// 0、可送礼物，1、我的礼物

	private int count;// 礼物数量

	/**
	 * The full sender, held by reference. Serializing a UserGift also writes this User and
	 * everything nested in it. Nothing ties it to fromUserID or fromUserName.
	 */
	private User fromUser;// 谁送的

	private String fromUserName;

	/**
	 * Separate from count; the class does not relate the two or keep either one non-negative.
	 */
	private int vaildCount;

	private int useStatus;

	private String img;

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(int useStatus) {
		this.useStatus = useStatus;
	}

	public int getVaildCount() {
		return vaildCount;
	}

	public void setVaildCount(int vaildCount) {
		this.vaildCount = vaildCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * Declared mid-class; it is distinct from fromUserName and is never derived from it.
	 */
	private String uname;

	public int getFromUserID() {
		return fromUserID;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setFromUserID(int fromUserID) {
		this.fromUserID = fromUserID;
	}

	public int getToUserID() {
		return toUserID;
	}

	public void setToUserID(int toUserID) {
		this.toUserID = toUserID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
