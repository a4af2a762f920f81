package com.welviren.mkx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welviren.mkx.model.MbmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕亮灭监听. Screen on/off broadcasts reach only receivers registered at run time, so the
 * first listener registers one receiver on the application and clearScreenListenerList removes
 * it again.
 */
public class ScreenActionReceiver extends BroadcastReceiver {

	private static List<OnScreenListener> screenListenerList = new ArrayList<OnScreenListener>();
	private static ScreenActionReceiver receiver = null;
	private static Context registeredOn;

	public interface OnScreenListener {
		void screenStateChanged(boolean isOn);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		// A copy, so a listener may remove itself while being told.
		for (OnScreenListener listener : new ArrayList<OnScreenListener>(screenListenerList)) {
			listener.screenStateChanged(isOn);
		}
	}

	public static synchronized void addScreenListener(OnScreenListener listener) {
		if (!screenListenerList.contains(listener)) {
			screenListenerList.add(listener);
		}
		if (receiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			receiver = new ScreenActionReceiver();
			registeredOn = MbmApplication.getInstance();
			registeredOn.registerReceiver(receiver, filter);
		}
	}

	public static synchronized void removeScreenListener(OnScreenListener listener) {
		screenListenerList.remove(listener);
	}

	public static synchronized void clearScreenListenerList() {
		screenListenerList.clear();
		if (receiver != null) {
			registeredOn.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
