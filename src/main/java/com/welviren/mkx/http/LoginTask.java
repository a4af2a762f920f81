/*
 * Logs in again with the stored credentials, and blocks other requests while it does. runTask
 * works through one shared instance: it sets the static isLogining flag, builds form fields in
 * getParams and posts them with NewLoginTask. LoginCb then clears the flag, stores the returned
 * user on success or shows a toast on failure, and calls the saved callback. MbmAsyncTask reads
 * isLogining to hold back its own requests. It calls runTask when a reply reports a session
 * timeout.
 */
package com.welviren.mkx.http;

import android.os.Build;
import android.widget.Toast;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginTask {
	private LoginCallBack callBack;
	private static LoginTask instance;
	/**
	 * Static and shared with MbmAsyncTask. While this is true, that class returns null for every
	 * URL except login and activation, without sending the request.
	 */
	private static boolean isLogining = false;
	// 登陆类型（1, 新浪微博登陆；2，邮箱登陆；3，系统id登陆；4，微信登陆；5，QQ登陆；6，手机登录）
	public static final int LOGIN_TYPE_WEIBO = 1;
	public static final int LOGIN_TYPE_MAIL = 2;
	public static final int LOGIN_TYPE_UID = 3;
	public static final int LOGIN_TYPE_WEIXIN = 4;
	public static final int LOGIN_TYPE_QQ = 5;
	public static final int LOGIN_TYPE_PHONE = 6;

	private LoginTask() {

	}

	/**
	 * Creates the instance lazily. Every caller shares its callBack field.
	 */
	public static LoginTask getInstance() {
		if (instance == null) {
			instance = new LoginTask();
		}
		return instance;
	}

	public static boolean isLogining() {
		return isLogining;
	}

	/**
	 * 重新登陆
	 * 
	 * @param callBack
	 */
	public void runTask(final LoginCallBack callBack) {
		if (!isLogining) {
			this.callBack = callBack;
			// With no stored password, the app exits and the method returns before isLogining is
			// set. No request is sent and the callback is not called.
			if (StringUtil.isEmptyString(MbmApplication.getInstance().getLoginPwd())) {
				MbmApplication.getInstance().exit();
				return;
			}
			// Only LoginCb.handleNetWorkData sets this back to false. Until that runs,
			// MbmAsyncTask requests stay blocked.
			isLogining = true;
			String url = null;
			int getIsChangePwd = 0;
			if (MbmApplication.getInstance().getUser_2() != null
					&& MbmApplication.getInstance().getUser_2().getConfig() != null) {
				getIsChangePwd = MbmApplication.getInstance().getUser_2().getConfig().getIsChangePwd();
			}
			if (StringUtil.isEmptyString(MbmApplication.getInstance().getLoginEmail()) && getIsChangePwd == 0) {
				LogUtil.log("登录账号：" + MbmApplication.getInstance().getUser_2().getUserID());
				url = String.format(Url.getUri(Url.LOGIN_URI), 3, MbmApplication.getInstance().getUser_2().getUserID(),
						"N", MbmApplication.getInstance().getLoginPwd(), "N", "N", LocationUtil.getLastKnowLat(),
						LocationUtil.getLastKnowLon(), Utils.getVersionStr(), Utils.getImei(MbmApplication.getInstance()),
						Build.MODEL, Build.VERSION.RELEASE, Utils.getMobileType(), "N");
			} else {
				LogUtil.log("登录账号：" + MbmApplication.getInstance().getLoginEmail());
				String phoneModel = "null";
				try {
					phoneModel = URLEncoder.encode(Build.MODEL.trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				url = String.format(Url.getUri(Url.LOGIN_URI), getLoginType(), 0, MbmApplication.getInstance()
						.getLoginEmail(), MbmApplication.getInstance().getLoginPwd(), "N", "N", LocationUtil
						.getLastKnowLat(), LocationUtil.getLastKnowLon(), Utils.getVersionStr().trim(), Utils.getImei(
						MbmApplication.getInstance()).trim(), phoneModel, Build.VERSION.RELEASE.trim(), Utils
						.getMobileType(), "N");
			}

			// The form fields go to LOGIN_URI_V2, and NewLoginTask hands the reply to LoginCb.
			new NewLoginTask(getParams(), new LoginCb())
			.execute(new String[] { Url.getUri(Url.LOGIN_URI_V2) });
		} else {
			// A call while the login runs is told that login's result too.
			final LoginCallBack first = this.callBack;
			// Each further call wraps the current callback once more. With three overlapping
			// calls, the first caller is told first and the latest caller last.
			this.callBack = new LoginCallBack() {
				public void execLoginCb(boolean isSuccess, int code) {
					if (first != null)
						first.execLoginCb(isSuccess, code);
					if (callBack != null)
						callBack.execLoginCb(isSuccess, code);
				}
			};
		}
	}

	/**
	 * 登录请求的表单参数
	 */
	private List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String phoneModel = "null";
		try {
			// If UTF-8 encoding throws, the value falls back to the literal "null". A model name
			// with a space, such as "X 1", becomes "X+1".
			phoneModel = URLEncoder.encode(Build.MODEL.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 没有邮箱的账号（一键注册）用系统id登陆
		boolean byUserID = StringUtil.isEmptyString(MbmApplication.getInstance().getLoginEmail());
		// A non-empty login string gets type 2 or 6 from getLoginType and userID "0". An empty one
		// gets type 3 and the user's own ID, so getUser_2 must then be non-null.
		int loginType = byUserID ? LOGIN_TYPE_UID : getLoginType();
		params.add(new BasicNameValuePair("loginType", String.valueOf(loginType)));
		params.add(new BasicNameValuePair("userID", String.valueOf(byUserID ? MbmApplication.getInstance().getUser_2().getUserID() : 0)));
		params.add(new BasicNameValuePair("email", MbmApplication.getInstance().getLoginEmail()));
		params.add(new BasicNameValuePair("pwd", MbmApplication.getInstance().getLoginPwd()));
		params.add(new BasicNameValuePair("sinaID", "N"));
		params.add(new BasicNameValuePair("sinaToken", "N"));
		params.add(new BasicNameValuePair("lat", String.valueOf(LocationUtil.getLastKnowLat())));
		params.add(new BasicNameValuePair("lon", String.valueOf(LocationUtil.getLastKnowLon())));
		params.add(new BasicNameValuePair("version", Utils.getVersionStr().trim()));
		params.add(new BasicNameValuePair("imei", Utils.getImei(MbmApplication.getInstance()).trim()));
		params.add(new BasicNameValuePair("phoneModel", phoneModel));
		params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE.trim()));
		params.add(new BasicNameValuePair("netType", String.valueOf(Utils.getMobileType())));
		params.add(new BasicNameValuePair("relDate", "N"));
		return params;
	}

	/**
	 * 获取登录类型
	 * 
	 * @return
	 */
	private int getLoginType() {
		String mobile = MbmApplication.getInstance().getLoginEmail();
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = pattern.matcher(mobile);
		return m.matches() ? LOGIN_TYPE_PHONE : LOGIN_TYPE_MAIL;
	}

	public interface LoginCallBack {
		public void execLoginCb(boolean isSuccess, int code);
	}

	public class LoginCb implements MbmAsyncTask.MbmAsyncTaskCb {

		@Override
		public void preRequest() {
		}

		@Override
		public void handleNetWorkData(String jsonStr, int requestFlag, String flagStr) {
			// The flag is cleared before any callback runs, so a callback that sends requests or
			// starts another login is not held back.
			isLogining = false;
			int code = JsonUtil.getCode(jsonStr);
			if (code == 0) {
				LogUtil.log("登录成功！");
				MbmApplication.getInstance().setHasLogIn(true);
				String userStr = JsonUtil.getString(jsonStr, "user");
				Object userObj = JsonUtil.json2bean(userStr, User.class);
				// If the code is 0 but the user object cannot be parsed, this counts as failure
				// and is reported with code 0.
				if (userObj != null) {
					User user = (User) userObj;
					MbmApplication.getInstance().setUser(user, userStr);
					// The user is saved and the full reply goes to LoginRegResponseUtil before the
					// caller hears of success.
					LoginRegResponseUtil.getInstance().handResponseInfo(jsonStr, false, false);
					if (callBack != null)
						callBack.execLoginCb(true, code);
				} else {
					String error = JsonUtil.getErrorMsg(code);
					LogUtil.log("登录失败：" + error);
					if (callBack != null)
						callBack.execLoginCb(false, code);
				}
			} else {
				String error = JsonUtil.getErrorMsg(code);
				// When JsonUtil.getErrorMsg gives null or an empty message, the toast shows a
				// default text instead.
				if (error == null || error.equals(""))
					error = "登录失败，请重试";
				Toast.makeText(MbmApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
				if (callBack != null)
					callBack.execLoginCb(false, code);
			}
		}
	}

	class NewLoginTask extends AsyncTask<String, Integer, String> {
		private List<NameValuePair> mParams = null;
		private MbmAsyncTask.MbmAsyncTaskCb mCb = null;

		public NewLoginTask(List<NameValuePair> params, MbmAsyncTask.MbmAsyncTaskCb cb) {
			this.mParams = params;
			this.mCb = cb;
		}

		@Override
		protected String doInBackground(String... params) {
			return RestfulHelper.doFormPost(params[0], mParams);
		}

		@Override
		protected void onPostExecute(String result) {
			// Passes the raw reply with flag 0 and an empty flag string. This skips MbmAsyncTask's
			// code-4 handling, so a login reply with code 4 does not start another login.
			mCb.handleNetWorkData(result, 0, "");
		}
	}
}
