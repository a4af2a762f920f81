/*
 * Carries the common profile of a user (identity, looks, rights, marks, login time, gang, VIP data
 * and gang badge), mostly as getter and setter pairs. It adds one pair of helpers that turn the
 * marks array into a single comma-joined string for storage and turn such a string back into an
 * array.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 用户基本信息, User, GangUser and LiveRoomInfo extend it. The bean properties are the JSON keys
 * of a user object.
 */
public class BaseUserInfo implements Serializable {

	/**
	 * Fixed serial version: changing it makes Java serialization reject user objects stored with
	 * the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int userID;// 用户ID

	private String uname;// 昵称

	private String img;// 头像文件名

	private int age;// 年龄

	private int sex;// 性别 1:男 0:女

	private int height;// 身高

	private int power;// 权限

	/**
	 * Kept as an array. Use getMarkStr and changeMarkStrToArray to move it to and from its stored
	 * string form.
	 */
	private String[] mark;// 用户标签

	private double dis;// 距离

	private String signature;// 个性签名

	private long loginTime;// 最后登录时间

	private int gangID;// 所属帮派ID

	private UserVipInfo vip;// VIP信息

	private GangBadge gangBadge;// 帮派徽章

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String[] getMark() {
		return mark;
	}

	public void setMark(String[] mark) {
		this.mark = mark;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getGangID() {
		return gangID;
	}

	public void setGangID(int gangID) {
		this.gangID = gangID;
	}

	public UserVipInfo getVip() {
		return vip;
	}

	public void setVip(UserVipInfo vip) {
		this.vip = vip;
	}

	public GangBadge getGangBadge() {
		return gangBadge;
	}

	public void setGangBadge(GangBadge gangBadge) {
		this.gangBadge = gangBadge;
	}

	/**
	 * 标签数组存库时拼成逗号分隔的字符串, e.g. {"vip","star_lv1"} gives "vip,star_lv1"; no marks give
	 * "".
	 */
	public String getMarkStr() {
		// The builder starts empty, so a null or zero-length mark array both yield the empty
		// string.
		StringBuilder markStr = new StringBuilder();
		if (mark != null) {
			for (int i = 0; i < mark.length; i++) {
				// The comma goes before every element except the first, so there is no leading or
				// trailing separator. For example, {"a"} gives "a".
				if (i > 0) {
					markStr.append(",");
				}
				// Each element is appended as is, so an element that itself holds a comma splits
				// into two marks when read back.
				markStr.append(mark[i]);
			}
		}
		return markStr.toString();
	}

	/**
	 * 把库中逗号分隔的标签字符串还原成数组, the reverse of getMarkStr.
	 */
	public String[] changeMarkStrToArray(String markStr) {
		// The empty string maps to a zero-length array rather than null, so null marks saved by
		// getMarkStr come back as an empty array. A null argument throws NullPointerException
		// here.
		if (markStr.isEmpty()) {
			return new String[0];
		}
		// String.split drops trailing empty pieces, so "vip,star_lv1," gives {"vip","star_lv1"},
		// while ",vip" keeps a leading "" element.
		return markStr.split(",");
	}
}
