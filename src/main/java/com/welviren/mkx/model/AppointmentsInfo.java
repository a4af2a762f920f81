package com.welviren.mkx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 开黑
 */
public class AppointmentsInfo implements Serializable {
    /**
     * Fixed at 1, so serialized copies keep loading only while fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public String id;//开黑ID
    public String topic;//开黑主题
    /**
     * Expected to hold one of the COST_TYPE_ constants below; nothing here rejects other values.
     */
    public int costType;//消费方式, 1, 我买单, 2, 你买单, 3, AA
    public String content;//内容
    public long time;//时间戳
    public String location;//地址
    public double local;//距离
    public int applyNum;//申请人数
    public int replyNum;//回复人数
    public long createTime;//发布时间戳
    public User user;//用户
    public int isApply;//当前用户是否已经申请开黑, 1，已经申请, 0, 没有申请
    /**
     * Neither list is initialised, so both may be null.
     */
    public List<DatingApply> datingApply;//已申请列表
    public List<DatingReply> datingReply;//回复列表
    public int joinNum;//玩家参加
    public int browseNum;//玩家查看

    public final static int COST_TYPE_MY_TREAT = 1;//我买单
    public final static int COST_TYPE_YOUR_TREAT = 2;//你买单
    public final static int COST_TYPE_AA = 3;//AA

}
