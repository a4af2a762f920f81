/*
 * Wraps a SharedPreferences file named after the current user's id, so each user keeps separate
 * settings. getInstance reuses the cached wrapper only while the user id is unchanged. Every write
 * goes through commit, which writes synchronously on the calling thread. The getters default to
 * "", false and 0.
 */
package com.welviren.mkx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviren.mkx.model.MbmApplication;

public class SharedPreferencesUtil {
	public static final String GANG_CHAT_ANON = "gangChatAnon";
	public static final String GANG_CHAT_TURN_OFF_LAMP_TIP="turnOffLampTip";
	public static final String DYNAMIC_EMOJI_IDS = "dynamicEmojiIDs";
	private SharedPreferences settings;
	private static SharedPreferencesUtil sharedPreferencesUtil;
	private String prefName;

	/**
	 * Calling the public constructor directly skips the cached instance in getInstance.
	 */
	public SharedPreferencesUtil(){
		prefName = MbmApplication.getInstance().getUser_2().getUserID()+"";
		settings =  MbmApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferencesUtil getInstance() {
		String currentName = MbmApplication.getInstance().getUser_2().getUserID()+"";
		// For example, after user 100 switches to user 200, prefName "100" no longer matches
		// "200", so a new wrapper opens the "200" file.
		if (sharedPreferencesUtil == null || !currentName.equals(sharedPreferencesUtil.prefName)) {
			sharedPreferencesUtil = new SharedPreferencesUtil();
		}
		return sharedPreferencesUtil;
	}
	
	public void saveStr(String key, String str) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, str);
		// commit returns a success flag, which is ignored here.
		editor.commit(); // 提交所有存贮的数据
	}

	public String getStr(String key) {
		return settings.getString(key, "");
	}

	public void saveLong(String key, long value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit(); // 提交所有存贮的数据
	}

	public void saveBoolean(String key, boolean bool) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, bool);
		editor.commit(); // 提交所有存贮的数据
	}

	public boolean getBoolean(String key) {
		return settings.getBoolean(key, false);
	}

	public long getLong(String key) {
		return settings.getLong(key, 0);
	}
	
	public boolean isContains(String key){
		return settings.contains(key);
	}

}
