/*
 * Describes one picture set: its key, title, counters and flags, the publisher as a User, and a
 * list of nested Img entries. Each Img carries its own key, file name and viewing price, so a
 * price applies per picture rather than to the whole set. All state is in private fields reached
 * through getters and setters that store and return values unchanged.
 */
package com.welviren.mkx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 美套图信息
 */
public class BeautifulPicInfo implements Serializable {

	/**
	 * Fixed serial version: serialized picture sets only read back while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String key;// 美套图key

	private String title;// 标题

	/**
	 * Only the value 2 is given a meaning here. Other values pass through unchanged.
	 */
	private int status;// 状态 2:置顶

	private int flag;// 0:新

	private int giftCount;// 礼物数

	private int praiseCount;// 赞数

	private int replyCount;// 评论数

	/**
	 * An int flag rather than a boolean. 1 marks that the current viewer has praised the set.
	 */
	private int isPraised;// 是否已赞 1:已赞

	private User user;// 发布者

	/**
	 * List of the set's pictures in the order given. It may be null when nothing was set.
	 */
	private List<Img> imgs;// 图片列表

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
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

	public int getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this set's
	 * pictures.
	 */
	public List<Img> getImgs() {
		return imgs;
	}

	public void setImgs(List<Img> imgs) {
		this.imgs = imgs;
	}

	/**
	 * 美套图中的一张图片
	 */
	public static class Img implements Serializable {

		/**
		 * Separate serial version for the nested class. Serialized Img objects depend on this
		 * value staying fixed.
		 */
		private static final long serialVersionUID = 1L;

		private String key;// 图片key

		private String url;// 图片文件名

		/**
		 * An int price. Each picture in a set may carry a different price.
		 */
		private int price;// 查看价格, 0:免费

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}
	}
}
