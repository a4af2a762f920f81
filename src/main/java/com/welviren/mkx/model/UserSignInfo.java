/*
 * Serializable holder for one login count with a plain getter and setter; the count starts at 0.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 签到信息
 * @ClassName: UserSignInfo
 */
public class UserSignInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int loginNum;// 登录次数
	
	public int getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(int loginNum) {
		this.loginNum = loginNum;
	}
}
