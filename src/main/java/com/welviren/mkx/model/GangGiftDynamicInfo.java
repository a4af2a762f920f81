/*
 * Records one guild activity entry; relData holds JSON that getSenderInfo turns into gift-sender
 * details.
 */
package com.welviren.mkx.model;

import com.welviren.mkx.util.JsonUtil;

import java.io.Serializable;

public class GangGiftDynamicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int fromUserID; // 动态提供用户ID
	public long time; // 动态时间
	public int type; // 动态类型, 1，其它, 2，送礼
	public int gangID; // 公会ID
	public String relData; // 关联数据
	public int msgID;// id

	/**
	 * Parses relData again on every call, so each call returns a new object; returns null when
	 * relData is null.
	 */
	public GangGitfsenderInfo getSenderInfo() {
		GangGitfsenderInfo info = null;
		if (relData != null) {
			info = JsonUtil.json2bean(relData, GangGitfsenderInfo.class);
		}
		return info;
	}
}
