/*
 * Holds a payment account string and the account holder's name with plain accessors; it is not
 * Serializable, and both fields are null until set.
 */
package com.welviren.mkx.model;

public class payEntity {
    private String alipay;//支付宝
    private String alipayUname;//支付宝姓名

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAlipayUname() {
        return alipayUname;
    }

    public void setAlipayUname(String alipayUname) {
        this.alipayUname = alipayUname;
    }
}
