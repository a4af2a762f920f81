package com.welviren.mkx.model;

/**
 * 破冰语
 */
public class BreakIceInfo {
    /**
     * The only field; it stays null until assigned.
     */
    public String msg;//消息内容
}
