/*
 * Describes a user shown in a favourites list: profile basics, marks, the time they were added,
 * and a newness flag. All are plain getter and setter pairs that store values unchanged.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 收藏关系中的用户
 */
public class RelationShipUser implements Serializable {

	/**
	 * Fixed serial version: serialized entries read back only while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int userID;// 用户ID

	private String uname;// 昵称

	private String img;// 头像

	private int age;// 年龄

	private int height;// 身高

	private int sex;// 性别

	private double dis;// 距离

	/**
	 * The getter and setter pass this array reference through, so it is shared with callers.
	 */
	private String[] mark;// 用户标签

	private long addTime;// 收藏时间

	/**
	 * Only 0 is given a meaning. Other values are stored as given.
	 */
	private int flag;// 0:新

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

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}

	public String[] getMark() {
		return mark;
	}

	public void setMark(String[] mark) {
		this.mark = mark;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
