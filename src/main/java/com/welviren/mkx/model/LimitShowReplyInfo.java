/*
 * Describes one reply to a show or picture set. It holds the target's key, type, image and text,
 * the reply text and time, the replying user, and the user being answered. The answered user can
 * be set under two names: toUserID and toUserName write the same fields that userID and userName
 * read. The header image of the answered user has a setter only.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 秀场回复信息
 */
public class LimitShowReplyInfo implements Serializable {

	/**
	 * Fixed serial version that serialized replies depend on.
	 */
	private static final long serialVersionUID = 1L;

	private String key;// 所属秀场key

	/**
	 * Type 1 and 2 select which kind of item key refers to, so key and type must be read together.
	 */
	private int type;// 类型 1:身材秀 2:美套图

	private String img;// 秀场图片

	private String shareContent;// 秀场内容

	private String content;// 回复内容

	private long createTime;// 回复时间

	/**
	 * The four replyUser fields describe who wrote the reply. userID, userName and userHeadImg
	 * below describe who is answered.
	 */
	private int replyUserID;// 回复者ID

	private String replyUserName;// 回复者昵称

	private String replyUserImg;// 回复者头像

	private int replyUserSex;// 回复者性别

	/**
	 * Shared with the toUserID accessors: setToUserID(7) followed by getUserID() returns 7.
	 */
	private int userID;// 被回复者ID

	private String userName;// 被回复者昵称

	private String userHeadImg;// 被回复者头像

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

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getReplyUserID() {
		return replyUserID;
	}

	public void setReplyUserID(int replyUserID) {
		this.replyUserID = replyUserID;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserImg() {
		return replyUserImg;
	}

	public void setReplyUserImg(String replyUserImg) {
		this.replyUserImg = replyUserImg;
	}

	public int getReplyUserSex() {
		return replyUserSex;
	}

	public void setReplyUserSex(int replyUserSex) {
		this.replyUserSex = replyUserSex;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserHeadImg(String userHeadImg) {
		this.userHeadImg = userHeadImg;
	}

	/**
	 * toUserID and toUserName are other names for userID and userName, the user this reply
	 * answers: the reply written locally sets them, the list reads userID and userName.
	 */
	public int getToUserID() {
		return userID;
	}

	/**
	 * Overwrites userID, so whichever of setUserID and setToUserID runs last wins.
	 */
	public void setToUserID(int toUserID) {
		this.userID = toUserID;
	}

	public String getToUserName() {
		return userName;
	}

	/**
	 * Overwrites userName, the same field that setUserName writes.
	 */
	public void setToUserName(String toUserName) {
		this.userName = toUserName;
	}
}
