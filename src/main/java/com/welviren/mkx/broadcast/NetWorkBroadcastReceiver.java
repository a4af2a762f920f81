/*
 * Records the device's connectivity in static fields each time the receiver gets a broadcast.
 * Wi-Fi is checked first, and mobile data is checked only when Wi-Fi is not connected.
 */
package com.welviren.mkx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * 网络状态监听
 * 
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Set to 1 after a connected Wi-Fi check and 2 after a connected mobile check; it is written
	 * only on a connected result.
	 */
	public static int							networkType;
	/**
	 * Holds 0 when the last check found a connected network, -1 otherwise.
	 */
	public static int							isnet;
	private static Handler			handler	= null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// 获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		// getNetworkInfo can return null, and a null state counts as not connected, giving -1.
		isnet = NetworkInfo.State.CONNECTED == wifiState ? 0 : -1;
		if (isnet == 0) {
			networkType = 1;
		}
		// wifi未连接时，再检查移动网络状态
		if (NetworkInfo.State.CONNECTED != wifiState) {

			// 获取代表联网状态的NetWorkInfo对象
			Object dataState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (dataState != null) {
				NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				isnet = NetworkInfo.State.CONNECTED != mobileState ? -1 : 0;
				if (isnet == 0) {
					networkType = 2;
				}
			}
		}
	}


	public static void setHandler(Handler handler) {
		NetWorkBroadcastReceiver.handler = handler;
	}

	public static Handler getHandler() {
		return handler;
	}

}
