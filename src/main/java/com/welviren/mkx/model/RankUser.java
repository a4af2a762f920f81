/*
 * Describes one ranking-list entry (user id, name, avatar, sex and ranking value) with plain
 * accessors.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 排行榜用户
 */
public class RankUser implements Serializable {

	/**
	 * Fixed serial version that serialized rank entries depend on.
	 */
	private static final long serialVersionUID = 1L;

	private int userID;// 用户ID

	private String uname;// 昵称

	private String img;// 头像

	private int sex;// 性别

	/**
	 * A long, so ranking values beyond the int range fit. The class does no sorting itself.
	 */
	private long rank;// 排行数值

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}
}
