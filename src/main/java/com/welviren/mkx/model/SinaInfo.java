/*
 * Holds the user id of a bound Sina Weibo account as one string field.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 绑定的新浪微博信息
 */
public class SinaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;// 微博用户ID

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
