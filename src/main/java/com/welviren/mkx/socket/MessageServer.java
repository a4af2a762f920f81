package com.welviren.mkx.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 聊天服务. While it runs it keeps MessageMinaServer connected to the chat server, connecting
 * again RECONNECT_SECONDS after the link is lost; stopping it closes the connection. Connecting
 * and closing run in turn on one worker thread for the whole process, so a close never overlaps
 * the connect of a service started again.
 */
public class MessageServer extends Service {

	private static final int RECONNECT_SECONDS = 10;
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> connectTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (connectTask == null) {
			connectTask = executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					MessageMinaServer.getInstance().connect();
				}
			}, 0, RECONNECT_SECONDS, TimeUnit.SECONDS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connectTask != null) {
			connectTask.cancel(false);
			connectTask = null;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				MessageMinaServer.getInstance().disconnect();
			}
		});
	}
}
