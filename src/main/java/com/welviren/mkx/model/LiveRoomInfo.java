/*
 * Adds the room ID, owner ID and online count to BaseUserInfo.
 */
package com.welviren.mkx.model;

/**
 * 直播间信息
 */
public class LiveRoomInfo extends BaseUserInfo {
    private static final long serialVersionUID = 1L;
    public int studioID;//房间ID
    public int studioOwner;//房主ID
    public int onlineCount;//在线人数
}
