/*
 * Stand-in for the Baidu location SDK, which no registry serves. It plays the device's location:
 * one fixed position (central Beijing), posted to the main thread after start() or
 * requestLocation() and handed to every registered listener while the client is started. The
 * address comes with it only when the option asks for it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final double LATITUDE = 39.9042;
	private static final double LONGITUDE = 116.4074;
	private static final String CITY = "北京市";
	private static final String DISTRICT = "东城区";

	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = option.isNeedAddress
					? new BDLocation(LATITUDE, LONGITUDE, CITY, DISTRICT)
					: new BDLocation(LATITUDE, LONGITUDE, null, null);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started && !pending) {
			pending = true;
			handler.post(report);
		}
	}
}
