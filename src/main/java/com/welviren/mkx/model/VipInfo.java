/*
 * Holds two string-array option lists for VIP profiles, set and read through plain accessors; the
 * class can be serialized.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * VIP资料的可选项
 */
public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] purpose;// 交友目的

	private String[] sports;// 运动

	public String[] getPurpose() {
		return purpose;
	}

	public void setPurpose(String[] purpose) {
		// Keeps the caller's array itself, so later changes to that array show through the getter.
		this.purpose = purpose;
	}

	public String[] getSports() {
		return sports;
	}

	public void setSports(String[] sports) {
		this.sports = sports;
	}
}
