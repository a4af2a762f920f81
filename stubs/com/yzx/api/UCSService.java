/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves. There is no UCS server: init()
 * announces itself with the ACTION_INIT_SUCCESS broadcast, and every connect() succeeds, which
 * the connection listeners hear on the main thread.
 */
package com.yzx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.tools.CustomLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSService {

	/** Made unique to the app by initAction. */
	public static String ACTION_INIT_SUCCESS = "com.yzx.action.INIT_SUCCESS";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private static volatile boolean connected;
	private static String account;

	public static void initAction(Context context) {
		ACTION_INIT_SUCCESS = context.getPackageName() + ".ucs.INIT_SUCCESS";
	}

	/** The flag turns the SDK's log on; openSdkLog can change it later. */
	public static void init(final Context context, boolean log) {
		CustomLog.setEnabled(log);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(new Intent(ACTION_INIT_SUCCESS));
			}
		});
	}

	public static void uninit() {
		connected = false;
		account = null;
		connectionListeners.clear();
		UCSCall.release();
	}

	public static void openSdkLog(boolean open) {
		CustomLog.setEnabled(open);
	}

	public static void addConnectionListener(ConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void connect(String host, String port, String sid, String sidPwd, String clientId,
			String clientPwd) {
		connectAs(clientId);
	}

	public static void connect(String sid, String sidPwd, String clientId, String clientPwd) {
		connectAs(clientId);
	}

	public static void connect(String host, String port, String token) {
		connectAs(token);
	}

	public static void connect(String token) {
		connectAs(token);
	}

	private static void connectAs(final String who) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				account = who;
				connected = true;
				CustomLog.i("connected as " + account);
				for (ConnectionListener l : connectionListeners) {
					l.onConnectionSuccessful();
				}
			}
		});
	}
}
