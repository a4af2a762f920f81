/*
 * Stand-in for the JPush push SDK, which no registry serves. No push server is reached and no
 * message arrives; the settings the app makes (alias, tags, push hours, notification builders,
 * stopped or not) are kept here, and alias and tag changes report success to a given callback.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPush";
	private static final int MAX_TAG_LENGTH = 40;

	private static boolean inited;
	private static boolean debugMode;
	private static boolean stopped;
	private static int latestNotificationNumber;
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();
	private static Set<Integer> pushDays;
	private static int pushStartHour;
	private static int pushEndHour;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void init(Context context) {
		inited = true;
		stopped = false;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		latestNotificationNumber = maxNum;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
		report(null);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		report(callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
		report(callback);
	}

	/** Keeps the tags of 1 to 40 letters, digits or underscores, and drops the rest. */
	public static Set<String> filterValidTags(Set<String> tags) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String tag : tags) {
			if (tag != null && tag.length() > 0 && tag.length() <= MAX_TAG_LENGTH
					&& tag.matches("[\\p{L}\\p{N}_]+")) {
				valid.add(tag);
			}
		}
		return valid;
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		pushDays = weekDays;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	private static void report(TagAliasCallback callback) {
		if (debugMode) {
			Log.d(TAG, "alias " + alias + " tags " + tags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
