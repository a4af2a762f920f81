/*
 * Serializable visitor entry that pairs a visitor id and last-visit time with that visitor's full
 * User, all held as public fields.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 用户详情访客列表信息
 */
public class VisitorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int visitorUserID;// 用户ID

	public long time;// 上次浏览

	public User user;// 用户信息
}
