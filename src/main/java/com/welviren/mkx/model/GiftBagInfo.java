package com.welviren.mkx.model;

/**
 * 礼包信息
 */
public class GiftBagInfo {
    /**
     * Plain holder; its strings stay null until set.
     */
    public int giftCfgID;
    public String desc;//描述
    public String giftName;//礼物名字
}
