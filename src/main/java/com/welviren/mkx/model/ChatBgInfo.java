package com.welviren.mkx.model;

import java.io.Serializable;

public class ChatBgInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;//类型 1,普通背景(原来的) 2，限时会员专属背景，3，普通会员专属背景
    public String key;
    public String name;//名字
    public String img;//图片URL
    public String zip;//ZIP包URL

    /**
     * Meant to match FROM_MY_SET or FROM_RECEIVE; nothing here enforces that.
     */
    public int from;//类型 0，个人设置， 1，别人传送
    public final static int FROM_MY_SET = 0;
    public final static int FROM_RECEIVE = 1;
}
