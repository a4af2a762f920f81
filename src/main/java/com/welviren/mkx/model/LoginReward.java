/*
 * Holds the text of a login reward in a single serializable field.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 登录奖励
 */
public class LoginReward implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;// 奖励内容

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
