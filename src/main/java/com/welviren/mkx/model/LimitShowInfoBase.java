/*
 * Holds the fields shared by a limit-time show in lists and in its detail view. It mixes seven
 * public fields with no accessors (labels, badge, marks, gang id, VIP data, publisher object,
 * video) and many private fields reached through getters and setters. Publisher data appears
 * twice: as the user object and as flat fields (userID, uname, headImg, sex). The class does not
 * keep the two in step, so whoever fills an instance sets each form itself.
 */
package com.welviren.mkx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 限时秀基本信息, the fields a show carries in lists and in its detail
 */
public class LimitShowInfoBase implements Serializable {

	/**
	 * Fixed serial version: serialized shows only read back while this stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public field with no getter or setter. Code reads and writes it directly, unlike the private
	 * fields below.
	 */
	public List<ShareTag> labels;// 话题标签
	public GangBadge gangBadge;// 帮派徽章
	/**
	 * Public and unwrapped, so callers share and can modify this array reference directly.
	 */
	public String[] mark;// 用户标签
	public int gangID;// 帮派ID
	public UserVipInfo vip;// 发布者VIP信息
	/**
	 * Publisher as a full object, next to the flat copies userID, uname and headImg. Setting one
	 * does not update the other.
	 */
	public User user;// 发布者
	/**
	 * Video file name. It is meaningful when publishType is 1, while img holds the picture for
	 * type 0.
	 */
	public String video;// 视频文件名

	private String key;// 秀场key

	private int userID;// 发布者ID

	private String uname;// 发布者昵称

	private String headImg;// 发布者头像

	private int sex;// 发布者性别

	private String img;// 图片

	private String content;// 内容

	private String url;// 分享链接

	private long createTime;// 发布时间

	private int publishType;// 0:图片 1:视频

	/**
	 * Only 5 is given a meaning here. Other state codes are stored without interpretation.
	 */
	private int state;// 状态 5:VIP可见

	private int readTimes;// 浏览次数

	/**
	 * Count of remaining showings, held as given. The class never decrements it.
	 */
	private int remainTimes;// 剩余展示次数

	private int praiseCount;// 赞数

	private int replyCount;// 回复数

	/**
	 * This and the three flags below are int values where 1 means yes. Any other value reads as
	 * no.
	 */
	private int isPraise;// 是否已赞 1:是

	private int hasAttention;// 是否已关注 1:是

	private int isFriend;// 是否好友 1:是

	private int isActivity;// 是否活动秀 1:是

	private int reviveState;// 复活状态

	/**
	 * A long, unlike the int counters. The class stores the value only and does not count it down.
	 */
	private long topTime;// 置顶剩余时间

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getPublishType() {
		return publishType;
	}

	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public int getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getHasAttention() {
		return hasAttention;
	}

	public void setHasAttention(int hasAttention) {
		this.hasAttention = hasAttention;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public int getReviveState() {
		return reviveState;
	}

	public void setReviveState(int reviveState) {
		this.reviveState = reviveState;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}
}
