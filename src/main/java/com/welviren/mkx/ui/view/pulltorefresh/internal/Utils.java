/*
 * Logs a notice telling the caller to switch from a deprecated attribute to its replacement.
 */
package com.welviren.mkx.ui.view.pulltorefresh.internal;

import com.welviren.mkx.util.LogUtil;

public class Utils {
	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
		LogUtil.log("You're using the deprecated " + depreacted
				+ " attr, please switch over to " + replacement);
	}
}
