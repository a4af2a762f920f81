package com.welviren.mkx.util;

import android.util.Base64;

/**
 * S3信息的解码: the fields of the S3_URI answer are Base64 of UTF-8 text.
 */
public class Encrypt {

	/**
	 * null for null, "" for text that is not Base64.
	 */
	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			return StringUtil.newStringUtf8(Base64.decode(encoded, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "S3信息解码失败");
			return "";
		}
	}
}
