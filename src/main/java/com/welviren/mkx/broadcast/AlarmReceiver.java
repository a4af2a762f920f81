package com.welviren.mkx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.LogUtil;

/**
 * 后台超时退出. BaseActivity arms an alarm with the action "exit" when the app goes to the
 * background; if it fires before the app comes back, the app exits.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("exit".equals(intent.getAction())) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "后台超时,退出程序");
			MbmApplication.getInstance().exit();
		}
	}
}
