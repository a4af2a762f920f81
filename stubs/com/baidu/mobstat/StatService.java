/*
 * Stand-in for the Baidu Mobile Statistics (mobstat) analytics SDK, which no registry serves: it
 * sends nothing and shows nothing; page visits and events only go to the debug log.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + ": " + label);
	}
}
