package com.welviren.mkx.model;

/**
 * Built from GangGiftDynamicInfo.relData by JsonUtil.json2bean.
 */
public class GangGitfsenderInfo {
	public int fromUserID; // 发送用户
	public int toUserID; // 接受用户
	public String fromUserName; // 发送用户名字
	public int giftID; // 礼物ID
	public int type; // 送礼类型, 1，普通/送一件, 2，连送/送多件
	public long createTime; // 创建时间
	public String toUserName; // 接受用户名字
}
