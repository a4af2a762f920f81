/*
 * Describes one quick-chat post: publisher details, timing, content, counters, relation flags, and
 * per-minute bean costs and permissions for video and audio calls. Some fields have setters only
 * (state, recommend, isFriend). hasAttention is read back only as a boolean through
 * isHasAttention, and readCount can be read under a second name.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 趣聊信息
 */
public class QuLiaoInfo implements Serializable {

	/**
	 * Fixed serial version: serialized posts read back only while this stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String key;// 趣聊key

	private int userId;// 发布者ID

	private int sex;// 性别

	private String headPictrue;// 头像

	private String nickname;// 昵称

	private long loginTime;// 最后登录时间

	/**
	 * createTime and publishTime are separate fields. The class does not derive one from the
	 * other.
	 */
	private long createTime;// 创建时间

	private long publishTime;// 发布时间

	private String image;// 图片

	private String content;// 内容

	private String video;// 视频

	private String url;// 分享链接

	/**
	 * 0 means image, so image is the main content. 1 means video, so video is the main content.
	 */
	private int publishType;// 0:图片 1:视频

	private int readCount;// 浏览数

	private int praiseCount;// 赞数

	private int replyCount;// 回复数

	/**
	 * Stored as an int but exposed as a boolean through isHasAttention, where only 1 reads as
	 * true.
	 */
	private int hasAttention;// 是否已关注 1:是

	/**
	 * A boolean here, unlike the int flags used for the same idea elsewhere in the model.
	 */
	private boolean isFriend;// 是否好友

	/**
	 * Whole beans per minute. Any total cost per call is computed outside this class.
	 */
	private int videoCostPerMinute;// 视频每分钟美豆

	private int audioCostPerMinute;// 语音每分钟美豆

	/**
	 * Independent of videoCostPerMinute: the class lets a cost be set while the call type is
	 * disallowed.
	 */
	private boolean allowVideo;// 允许视频

	private boolean allowAudio;// 允许语音

	private int state;// 状态

	/**
	 * Separate from state. Only 7 is given a meaning here.
	 */
	private int stateQuliao;// 趣聊状态 7:暂停

	private int recommend;// 是否推荐

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadPictrue() {
		return headPictrue;
	}

	public void setHeadPictrue(String headPictrue) {
		this.headPictrue = headPictrue;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPublishType() {
		return publishType;
	}

	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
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

	public void setHasAttention(int hasAttention) {
		this.hasAttention = hasAttention;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public int getVideoCostPerMinute() {
		return videoCostPerMinute;
	}

	public void setVideoCostPerMinute(int videoCostPerMinute) {
		this.videoCostPerMinute = videoCostPerMinute;
	}

	public int getAudioCostPerMinute() {
		return audioCostPerMinute;
	}

	public void setAudioCostPerMinute(int audioCostPerMinute) {
		this.audioCostPerMinute = audioCostPerMinute;
	}

	public boolean isAllowVideo() {
		return allowVideo;
	}

	public void setAllowVideo(boolean allowVideo) {
		this.allowVideo = allowVideo;
	}

	public boolean isAllowAudio() {
		return allowAudio;
	}

	public void setAllowAudio(boolean allowAudio) {
		this.allowAudio = allowAudio;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStateQuliao() {
		return stateQuliao;
	}

	public void setStateQuliao(int stateQuliao) {
		this.stateQuliao = stateQuliao;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public boolean isHasAttention() {
		// Equality with 1, so setHasAttention(2) or setHasAttention(0) both give false.
		return hasAttention == 1;
	}

	/**
	 * 浏览数, the same value as getReadCount.
	 */
	public int getReadTime() {
		return readCount;
	}

}
