/*
 * Supplies the partner ID and seller account that AlipayUtil writes into each order string, plus a
 * plugin file name.
 */
package com.welviren.mkx.alipay;

public class PartnerConfig {

    // 合作伙伴ID(必须签约帐号)
    public static final String PARTNER = "YOUR_PARTNER_ID";

    // 商户收款帐号
    public static final String SELLER = "seller@mail.example";

    public final static String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
