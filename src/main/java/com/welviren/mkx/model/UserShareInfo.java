/*
 * Serializable share summary: a share count, an image address and a new-reply count, each behind a
 * plain accessor.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 分享信息
 * @ClassName: UserShareInfo
 */
public class UserShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The explicit =0 matches Java's default for int, so it changes nothing.
	 */
	private int shareCount=0;// 晒单数量

	private String shareImg;// 晒单图片地址

	private int newReply;// 晒单新回复

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public int getNewReply() {
		return newReply;
	}

	public void setNewReply(int newReply) {
		this.newReply = newReply;
	}

}
