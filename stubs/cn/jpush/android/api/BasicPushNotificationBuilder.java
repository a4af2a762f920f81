/*
 * Stand-in for the JPush push SDK, which no registry serves: the look of a push notification
 * (icon, flags, defaults), kept by JPushInterface.setPushNotificationBuilder.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;
	final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
