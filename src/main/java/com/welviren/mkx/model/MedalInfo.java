/*
 * Describes one medal with its id, name, icon, award, condition, gender limit and status as plain
 * accessors. It supports cloning so a copy can be changed without touching the original.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 勋章信息
 */
public class MedalInfo implements Serializable, Cloneable {

	/**
	 * Fixed serial version: serialized medals read back only while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 勋章ID

	private String name;// 勋章名称

	private String imgUrl;// 勋章图标地址

	private String award;// 获得奖励

	private String condition;// 获得条件

	private int sex;// 适用性别 0:不限

	/**
	 * Status runs through three values: 0, 1 and 2. The class stores them without checking the
	 * range.
	 */
	private int status;// 状态 0:未获得 1:可领取 2:已获得

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a field-by-field copy. All fields are primitives or Strings, which
		// cannot be changed in place, so the copy shares nothing that can be altered. The class
		// implements Cloneable, so the declared exception is not thrown here.
		return super.clone();
	}
}
