/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: its log, written to the Android
 * log while UCSService.openSdkLog has it on.
 */
package com.yzx.tools;

import android.util.Log;

public class CustomLog {

	private static final String TAG = "UCS";
	private static boolean enabled;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void v(String msg) {
		if (enabled) Log.v(TAG, msg);
	}

	public static void d(String msg) {
		if (enabled) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (enabled) Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public static void e(String msg) {
		if (enabled) Log.e(TAG, msg);
	}
}
