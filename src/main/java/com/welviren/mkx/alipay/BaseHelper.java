package com.welviren.mkx.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading the payment result string and telling the user about it.
 */
public class BaseHelper {

	/**
	 * Splits "a={x};b={y}" style text at split and keeps each key with the text after its first
	 * "=". Example: string2JSON("resultStatus={9000};memo={}", ";") gives
	 * {"resultStatus":"{9000}","memo":"{}"}.
	 */
	public static JSONObject string2JSON(String str, String split) {
		JSONObject json = new JSONObject();
		try {
			String[] arrStr = str.split(split);
			for (String item : arrStr) {
				int pos = item.indexOf("=");
				if (pos > 0) {
					json.put(item.substring(0, pos), item.substring(pos + 1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
