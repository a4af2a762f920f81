/*
 * Groups a user's setting and one-time progress flags as int fields, plus a do-not-disturb window
 * held as two long times. Each field has a plain getter and setter, with no validation and no link
 * between fields.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java derives one from the class shape, so adding or removing
 * a field changes it.
 */
public class UserConfig implements Serializable {

	private int isChangePwd;// 是否修改密码

	private int isPush;// 运营推送

	private int isShare;// 稍后分享

	private int isEmailChecked;// 邮箱验证

	private int isFirstShareDone;// 是否完成首次分享

	private int threeImgDone;// 是否完成设置三张头像

	/**
	 * The two reward flags are independent; setting one leaves the other as it was.
	 */
	private int isShareQzoneReward;// QQ空间是否奖励

	public int getIsShareQQReward() {
		return isShareQQReward;
	}

	public void setIsShareQQReward(int isShareQQReward) {
		this.isShareQQReward = isShareQQReward;
	}

	public int getIsShareQzoneReward() {
		return isShareQzoneReward;
	}

	public void setIsShareQzoneReward(int isShareQzoneReward) {
		this.isShareQzoneReward = isShareQzoneReward;
	}

	private int isShareQQReward;// qq是否奖励

	/**
	 * No check orders dndStartTime before dndEndTime; both are stored as given and start at 0.
	 */
	private long dndStartTime;// 勿扰时间开始

	private long dndEndTime;// 勿扰时间结束

	public int getThreeImgDone() {
		return threeImgDone;
	}

	public void setThreeImgDone(int threeImgDone) {
		this.threeImgDone = threeImgDone;
	}

	public int getIsFirstShareDone() {
		return isFirstShareDone;
	}

	public void setIsFirstShareDone(int isFirstShareDone) {
		this.isFirstShareDone = isFirstShareDone;
	}

	public int getIsEmailChecked() {
		return isEmailChecked;
	}

	public void setIsEmailChecked(int isEmailChecked) {
		this.isEmailChecked = isEmailChecked;
	}

	public int getIsChangePwd() {
		return isChangePwd;
	}

	public void setIsChangePwd(int isChangePwd) {
		this.isChangePwd = isChangePwd;
	}

	public int getIsPush() {
		return isPush;
	}

	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public long getDndStartTime() {
		return dndStartTime;
	}

	public void setDndStartTime(long dndStartTime) {
		this.dndStartTime = dndStartTime;
	}

	public long getDndEndTime() {
		return dndEndTime;
	}

	public void setDndEndTime(long dndEndTime) {
		this.dndEndTime = dndEndTime;
	}

}
