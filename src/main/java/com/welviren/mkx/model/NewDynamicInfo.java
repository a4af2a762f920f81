/*
 * Describes one entry of the new-activity feed. It has a type code, the owning user, an optional
 * show key, image, content and video, the sender and receiver of an exclusive show, a gift id, and
 * gang data. Most fields apply only to some entry types, and the class does not enforce which.
 * Plain accessors store and return values; the one extra setter writes the avatar under a second
 * name.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 新动态信息
 */
public class NewDynamicInfo implements Serializable {

	/**
	 * Fixed serial version that serialized feed entries depend on.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Selects which of the optional fields below carry data. The class itself does not branch on
	 * it.
	 */
	private int type;// 动态类型

	private int userID;// 动态所属用户ID

	private String uname;// 昵称

	private String userImg;// 头像

	private int sex;// 性别

	private String key;// 相关秀场key

	private String img;// 图片

	private String content;// 内容

	private long createTime;// 时间

	/**
	 * fromUserID and toUserID are filled for exclusive-show entries. userID is the entry's owner,
	 * not necessarily either of them.
	 */
	private int fromUserID;// 专属秀发送者ID

	private int toUserID;// 专属秀接收者ID

	private String video;// 视频

	private int giftID;// 礼物ID

	private int gangID;// 帮派ID

	/**
	 * Holds the gang's name, not the user's. The user's name is in uname.
	 */
	private String name;// 帮派名称

	private GangBadge gangBadge;// 帮派徽章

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

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	/**
	 * 头像, stored in userImg.
	 */
	public void setHeadImg(String headImg) {
		// Writes the same field as setUserImg, so getUserImg returns whichever of the two setters
		// ran last.
		this.userImg = headImg;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public int getFromUserID() {
		return fromUserID;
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

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}

	public int getGangID() {
		return gangID;
	}

	public void setGangID(int gangID) {
		this.gangID = gangID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GangBadge getGangBadge() {
		return gangBadge;
	}

	public void setGangBadge(GangBadge gangBadge) {
		this.gangBadge = gangBadge;
	}
}
