/*
 * Describes one request for more of a show or picture set. It holds the item's key, type, image
 * and request time, and the asking user's id, name, avatar and sex, as plain accessors.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 求更多信息
 */
public class RequestMoreInfo implements Serializable {

	/**
	 * Fixed serial version that serialized requests depend on.
	 */
	private static final long serialVersionUID = 1L;

	private String key;// 所属key

	/**
	 * Decides which kind of item key refers to, so key and type are read together.
	 */
	private int type;// 类型 1:身材秀 2:美套图

	private String img;// 图片

	private long createTime;// 时间

	private int askUserID;// 请求者ID

	private String askUserName;// 请求者昵称

	private String askUserImg;// 请求者头像

	private int askUserSex;// 请求者性别

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAskUserID() {
		return askUserID;
	}

	public void setAskUserID(int askUserID) {
		this.askUserID = askUserID;
	}

	public String getAskUserName() {
		return askUserName;
	}

	public void setAskUserName(String askUserName) {
		this.askUserName = askUserName;
	}

	public String getAskUserImg() {
		return askUserImg;
	}

	public void setAskUserImg(String askUserImg) {
		this.askUserImg = askUserImg;
	}

	public int getAskUserSex() {
		return askUserSex;
	}

	public void setAskUserSex(int askUserSex) {
		this.askUserSex = askUserSex;
	}
}
