/*
 * Serializable album state for one user. It holds latest and earlier image strings, two lists of
 * image strings and a deletion count. It also holds two credential images, each paired with an int
 * review state.
 */
package com.welviren.mkx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 相册信息
 * @ClassName: UserPhotoInfo
 */
public class UserPhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albumImg;//最新照片

	private String historyImg;//历史照片

	/**
	 * Both lists are stored and returned by reference, so adding to a returned list changes this
	 * object; both stay null until set.
	 */
	private List<String> photoList;

	private List<String> checkList;//审核

	/**
	 * Starts at 0; nothing here raises it when the lists shrink.
	 */
	private int delPhotoCount;//删除头像数量

	public String getAlbumImg() {
		return albumImg;
	}

	public void setAlbumImg(String albumImg) {
		this.albumImg = albumImg;
	}

	public String getHistoryImg() {
		return historyImg;
	}

	public void setHistoryImg(String historyImg) {
		this.historyImg = historyImg;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public List<String> getCheckList() {
		return checkList;
	}

	public void setCheckList(List<String> checkList) {
		this.checkList = checkList;
	}

	public int getDelPhotoCount() {
		return delPhotoCount;
	}

	public void setDelPhotoCount(int delPhotoCount) {
		this.delPhotoCount = delPhotoCount;
	}

	/**
	 * Each image has its own int state field, vipImgState and godImgState; setting an image does
	 * not reset its state.
	 */
	private String vipImg;//VIP证件照
	
	private int vipImgState;//VIP证件照审核状态
	
	private String godImg;//大神证件照
	
	private int godImgState;//大神证件照审核状态

	public String getVipImg() {
		return vipImg;
	}

	public void setVipImg(String vipImg) {
		this.vipImg = vipImg;
	}

	public int getVipImgState() {
		return vipImgState;
	}

	public void setVipImgState(int vipImgState) {
		this.vipImgState = vipImgState;
	}

	public String getGodImg() {
		return godImg;
	}

	public void setGodImg(String godImg) {
		this.godImg = godImg;
	}

	public int getGodImgState() {
		return godImgState;
	}

	public void setGodImgState(int godImgState) {
		this.godImgState = godImgState;
	}
	
}
