package com.welviren.mkx.alipay;

public class AlipayUtil {
	/**
	 * create the order info.
	 */
	public static String getOrderInfo(String orderID, String pname, String price, String callBack) {
		String strOrderInfo = "";
		strOrderInfo += "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + orderID + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + pname + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + pname + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + price + "\"";
		// notify url: callback base + "alipy_phone/" + order id
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + callBack + "alipy_phone/" + orderID + "\"";
		return strOrderInfo;
	}

	/**
	 * get the sign type we use.
	 */
	public static String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * get the characer set we use.
	 */
	public static String getCharset() {
		String charset = "charset=" + "\"" + "utf-8" + "\"";
		return charset;
	}

	/**
	 * check whether the partner id and seller account are configured.
	 */
	public static boolean checkInfo() {
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		// Null and empty both count as unconfigured. Any other value, a placeholder included,
		// passes.
		if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0) {
			return false;
		}
		return true;
	}
}
