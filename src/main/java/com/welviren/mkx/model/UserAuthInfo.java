/*
 * Serializable holder for one share-auth flag, with a plain getter and setter.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 认证信息
 * @ClassName: UserAuthInfo
 */
public class UserAuthInfo implements Serializable {

	private int shareAuth;// 分享认证标记 1:通过认证，0:不通过

	public int getShareAuth() {
		return shareAuth;
	}

	public void setShareAuth(int shareAuth) {
		this.shareAuth = shareAuth;
	}

}
