/*
 * Builds the JSON message strings for the instant-messaging connection: a login message taken from
 * the stored user settings, and a message with msgID 0 that is built once and kept in a static
 * field.
 */
package com.welviren.mkx.util;

import android.content.SharedPreferences;

import com.welviren.mkx.model.MbmApplication;

import org.json.JSONObject;

/**
 * 即时通信使用
 * 
 */
public class MinaInitChat
{

	private static String LIVE;

	/**
	 * Returns "" when no userid is stored (the default is 0) or when building the JSON throws.
	 * Weibo logins send msgID 11 with the token and type 1; other logins send msgID 1 with pwd. A
	 * null pwd or token makes JSONObject.put drop that key.
	 */
	public static String getLoginJsonStr()
	{
		String loginJsonStr = "";
		SharedPreferences settings = MbmApplication.getInstance().getSettings();
		int uid = settings.getInt("userid", 0);
		if(uid != 0)
		{
			try
			{
				String pwd = settings.getString("pwd", null);
				String weiToken = settings.getString("weibopwd", null);
				boolean isWeiboLogin = settings.getBoolean("isweibologin", false);
				if(isWeiboLogin)
				{
					JSONObject obj = new JSONObject();
					obj.put("msgID", 11);
					obj.put("userID", uid);
					obj.put("token", weiToken);
					obj.put("type", 1);
					loginJsonStr = obj.toString();
				}else
				{
					JSONObject obj = new JSONObject();
					obj.put("msgID", 1);
					obj.put("userID", uid);
					obj.put("pwd", pwd);
					loginJsonStr = obj.toString();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return loginJsonStr;
	}

	public static String getLiveJsonStr()
	{
		// Rebuilt only while LIVE is null or empty; after the first success, the same string is
		// returned every time.
		if(StringUtil.isEmptyString(LIVE))
		{
			try
			{
				JSONObject obj = new JSONObject();
				obj.put("msgID", 0);
				LIVE = obj.toString();
			} catch (Exception e)
			{
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, e.getMessage());
			}
		}
		
		return LIVE;
	}

}
