package com.welviren.mkx.model;

/**
 * VIP续费类型实体类
 */
public class RenewInfoBean {
    /** 实际价格 */
    public int money;
    /** VIP天数 */
    public int days;
}
