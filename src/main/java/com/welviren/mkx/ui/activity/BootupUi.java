/*
 * Launch step that decides whether to continue into the app. Unless it was opened from a
 * notification while other screens are already registered, it initialises ShareSDK, posts device
 * details to the operate-info endpoint, opens WelcomeUi and clears all notifications. In every
 * case it finishes itself within onCreate. The request result is ignored, since both callbacks are
 * empty.
 */
package com.welviren.mkx.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.Utils;

import java.net.URLEncoder;

public class BootupUi extends BaseActivity implements MbmAsyncTask.MbmAsyncTaskCb {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		// 从通知栏启动且当前Activity栈的Size>1时,直接结束当前界面
		boolean isNotification = getIntent().getBooleanExtra("isNotification",
				false);
		int actSize = MbmApplication.getInstance().getActivityListSize();
		// actSize includes this screen, which BaseActivity.onCreate has just registered, so a size
		// of 1 means no other screen is open and the normal start runs.
		if (!isNotification || actSize <= 1) {
			ShareSDK.initSDK(this);
			uploadOperateInfo();
			Intent i = new Intent(this, WelcomeUi.class);
			startActivity(i);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			finish();
		} else {
			finish();
		}

	}

	@Override
	public void preRequest() {

	}

	/**
	 * 上传App相关信息,异步网络请求
	 */
	private void uploadOperateInfo() {
		String uri = Url.getUri(Url.UPLOAD_OPERATE_INFO_URL);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phoneModel", Build.MODEL);
		jsonObject.put("os", Build.VERSION.RELEASE);
		String detail = "";
		try {
			detail = URLEncoder.encode(jsonObject.toJSONString(), "utf-8");
		} catch (Exception e) {

		}
		// The Url template is filled in order with version, IMEI, MAC address, IP address and the
		// URL-encoded JSON detail; if encoding fails, detail keeps its initial value.
		uri = String.format(uri, Utils.getVersionStr(), Utils.getImei(MbmApplication.getInstance()), Utils.getMacAddress(),Utils.getIpAdress(), detail);
		// Started directly rather than through addAsyncTack, so it is not in taskList and is not
		// cancelled when this screen is destroyed right after.
		MbmAsyncTask task = new MbmAsyncTask(1, RestfulHelper.RequestMethod.POST, this,"");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag, String encode) {

	}
}
