/*
 * Serializable bundle of free-text profile details such as body, car, place, education and sports.
 * Each is a String, stored and returned as given, and null until set.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are plain text, not codes; the class neither trims nor validates them, so an empty
	 * string and null stay distinct.
	 */
	private String bodypart; // 身材

	private String car; // 车子

	private String place; // 居住地

	private String gift; // 礼物

	private String purpose; // 交友目的

	private String edu; // 学历

	private String sports;// 运动
	
	public String getBodypart() {
		return bodypart;
	}

	public void setBodypart(String bodypart) {
		this.bodypart = bodypart;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getEdu() {
		return edu;
	}

	public void setEdu(String edu) {
		this.edu = edu;
	}

	public String getSports() {
		return sports;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}
	
	

}
