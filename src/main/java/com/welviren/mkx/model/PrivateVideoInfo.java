/*
 * Plain record of one video item: its video and image, both users' ids, names and head images, the
 * sender's sex, and a long creation time.
 */
package com.welviren.mkx.model;

/**
 * 视频缘
 *
 */
public class PrivateVideoInfo {
	public String video;
	public String img;
	public int fromUserID;
	public String fromUserName;
	public int toUserID;
	public String toUserName;
	public int fromUserSex;
	public String fromUserHeadImg;
	public String toUserHeadImg;
	public long createTime;
}
