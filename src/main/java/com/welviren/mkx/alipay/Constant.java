/*
 * Holds one HTTPS server address as a shared string constant.
 */
package com.welviren.mkx.alipay;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
