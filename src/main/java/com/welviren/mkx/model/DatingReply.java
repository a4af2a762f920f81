package com.welviren.mkx.model;

import java.io.Serializable;

public class DatingReply implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;   //ID
    public int userID;  //用户ID
    public String uname;    //用户名
    public String img;  //用户头像
    public int sex; //性别，1男，2女
    public int replyType;   //回复对象类型, 1，直接回复, 2, 回复某人
    /**
     * Read only when replyType is REPLY_TYPE_OTHER; otherwise it may be null.
     */
    public String toUserName;   //回复对象, replyType==2时, 才有值
    public String content;  //回复内容
    public long time;   //回复时间

    public final static int REPLY_TYPE_DIRECT = 1;//直接回复
    public final static int REPLY_TYPE_OTHER = 2;//回复他人
}
