/*
 * Runs one HTTP request and hands the raw reply string to an MbmAsyncTaskCb. doInBackground cleans
 * the URL and skips the request while LoginTask is logging in. Otherwise it chooses GET, POST with
 * parameters, or a bare POST. onPostExecute passes the result on. When the reply's code is 4, it
 * calls LoginTask.runTask instead, and on success repeats the same request in a new task.
 */
package com.welviren.mkx.http;

import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 网络请求用的类
 * 
 */
public class MbmAsyncTask extends AsyncTask<String, Integer, String> {
	public enum RESULT_TYPE {
		BEAN, MAP, LIST, STRING
	}
	private static String timeoutUrl = null;
	private RestfulHelper.RequestMethod requestMothod;
	private RestfulHelper.RequestMethod timeoutMothod;
	private int requestFlag;
	private int timeoutFlag;
	private String flagStr = "";
	private MbmAsyncTaskCb callback;
	private MbmAsyncTaskCb timeoutCallback;
	private Object parameters = null;
	private String url;

	/**
	 * preRequest runs from onPreExecute before the request. handleNetWorkData receives the reply,
	 * or null on failure, together with the flags given at construction.
	 */
	public interface MbmAsyncTaskCb {
		public void preRequest();

		public void handleNetWorkData(String resultStr, int requestFlag, String str);
	}

	public MbmAsyncTask(int requestFlag, RestfulHelper.RequestMethod requestMothod, MbmAsyncTaskCb callback) {
		this.requestFlag = requestFlag;
		this.requestMothod = requestMothod;
		this.callback = callback;
	}

	public MbmAsyncTask(int requestFlag, RestfulHelper.RequestMethod requestMothod, MbmAsyncTaskCb callback, String str) {
		this.requestFlag = requestFlag;
		this.requestMothod = requestMothod;
		this.flagStr = str;
		this.callback = callback;
	}

	public MbmAsyncTask(int requestFlag, RestfulHelper.RequestMethod requestMothod, Object parameters, MbmAsyncTaskCb callback) {
		this.requestFlag = requestFlag;
		this.requestMothod = requestMothod;
		this.parameters = parameters;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String jsonStr = null;
		// Spaces are stripped before use. If the URL is then empty, the error is logged and null
		// is returned.
		url = StringUtil.removeAllSpace(params[0]);
		if (StringUtil.isEmptyString(url)) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "请求失败因为URL不合法");
		} else {
			// During a login, every URL except the login and activation paths is skipped. The
			// method returns null, so the callback sees a failure.
			if (LoginTask.isLogining() && !url.contains("/" + Url.SERVER_SUBPATH + "/v2/user/login")
					&& !url.contains("/" + Url.SERVER_SUBPATH + "/conf/activate/v1")) {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "请求" + url + "失败因为正在登陆");
			} else {
				try {
					if (requestMothod == RestfulHelper.RequestMethod.GET) {
						jsonStr = RestfulHelper.get(url);
					} else {
						if (null != parameters) {
							jsonStr = RestfulHelper.post(url, parameters);
						} else {
							jsonStr = RestfulHelper.post(url);
						}
					}
				} catch (Exception e) {
					if (null != e) {
						Throwable th = e.getCause();
						// A connect timeout wrapped as the cause yields "" instead of null. Any
						// other exception leaves the result null.
						if (th instanceof ConnectTimeoutException) {
							LogUtil.log(LogUtil.LOG_ENUM.INFO, "请求" + url + "超时异常");
							jsonStr = "";
						} else {
							LogUtil.log(LogUtil.LOG_ENUM.ERROR, "请求" + url + "异常:" + e);
						}
					}
				}
				LogUtil.log(LogUtil.LOG_ENUM.INFO, "请求" + url + "得到数据:" + jsonStr);
			}
		}
		return jsonStr;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null)
			callback.preRequest();
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			if (callback != null){
				callback.handleNetWorkData(result, requestFlag, flagStr);
			}
		} else {
			int intCode = JsonUtil.getCode(result);
			if (intCode == 4) {
				LogUtil.log(LogUtil.LOG_ENUM.WARN, "HTTP的session超时，即将重新登录");
				LoginTask.getInstance().runTask(new LoginTask.LoginCallBack() {

					@Override
					public void execLoginCb(boolean result, int resultCode) {
						if (result) {
							LogUtil.log(LogUtil.LOG_ENUM.INFO, "session超时后重新登录成功");
							// The four-argument constructor has no flagStr parameter, so flagStr
							// is copied by hand. url already holds the space-stripped address from
							// the first attempt.
							MbmAsyncTask task = new MbmAsyncTask(requestFlag, requestMothod, parameters, callback);
							task.flagStr = flagStr;
							task.execute(url);
						} else {
							LogUtil.log(LogUtil.LOG_ENUM.INFO, "session超时后重新登录失败");
							// A failed re-login reports null, the same as a failed request.
							if (callback != null)
								callback.handleNetWorkData(null, requestFlag, flagStr);
						}
					}
				});
			} else {
				if (callback != null)
					callback.handleNetWorkData(result, requestFlag, flagStr);
			}
		}
	}
}
