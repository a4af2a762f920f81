package com.welviren.mkx.model;

/**
 * 消费最高信息
 */
public class CostShow {
    public String id;//记录ID
    public String img;//图片
    public String video;//视频
    public long time;//时间
    public int type;//类型 1, 发大图, 2, 发视频
    public int buyUserID;//充值用户
    /**
     * Whole-number amount only, since this is an int.
     */
    public int currency;//消费多少星钻
    public User user;//用户
}
