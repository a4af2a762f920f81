/*
 * Holds one like or comment on a post: who acted (name, image, id, sex), when, and what is shown
 * with it. The type field tells the two cases apart, with 0 for a like and 1 for a comment. Every
 * accessor just reads or writes its field, and no value is range-checked. The creation time is
 * kept as a long.
 */
package com.welviren.mkx.model;

public class PraiseUser {

	/** 点赞人姓名 */
	private String askUserName;
	/** 点赞人图片 */
	private String askUserImg;
	/** 点赞人id */
	private int askUserID;
	/** 点赞时间 */
    private long createTime;
    /**点赞人性别0女1男*/
    private int askUserSex;
    
    /** 点赞要展示的内容*/
    private String img;
    private int publishType;
    /**
     * Kept apart from askUserID, so the acting user and this id can hold different values.
     */
    private int userID;
    /**
     * Text key with no format checked here; it is only stored and returned.
     */
    private String key;
	/** 0点赞，1是评论 */
	private int type;

	public int getAskUserSex() {
		return askUserSex;
	}

	public void setAskUserSex(int askUserSex) {
		this.askUserSex = askUserSex;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getPublishType() {
		return publishType;
	}

	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAskUserName() {
		return askUserName;
	}

	public void setAskUserName(String askUserName) {
		this.askUserName = askUserName;
	}

	/**
	 * Returns whatever was stored; values other than 0 and 1 are not rejected.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getAskUserImg() {
		return askUserImg;
	}

	public void setAskUserImg(String askUserImg) {
		this.askUserImg = askUserImg;
	}
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public int getAskUserID() {
		return askUserID;
	}

	public void setAskUserID(int askUserID) {
		this.askUserID = askUserID;
	}


}
