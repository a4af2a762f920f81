/*
 * Serializable set of level, glamour, experience, vip, lord and meibi values with plain accessors;
 * nothing here derives one value from another.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

public class UserInfo2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level; // 等级

	private int glamour; // 魅力值

	private int experience; // 经验值

	/**
	 * vip is a long while the other fields are ints, so only vip can exceed 2,147,483,647.
	 */
	private long vip; // Vip

	private int lord;// 勋爵表情

	private int meibi;// 媚币

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGlamour() {
		return glamour;
	}

	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public long getVip() {
		return vip;
	}

	public void setVip(long vip) {
		this.vip = vip;
	}

	public int getLord() {
		return lord;
	}

	public void setLord(int lord) {
		this.lord = lord;
	}

	public int getMeibi() {
		return meibi;
	}

	public void setMeibi(int meibi) {
		this.meibi = meibi;
	}

}
