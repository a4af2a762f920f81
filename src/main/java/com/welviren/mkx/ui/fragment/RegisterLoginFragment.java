/*
 * Runs the entry screen: it asks the server for an app update, then either logs in automatically
 * or waits for the user to pick phone login, registration, or a WeChat, QQ or Weibo sign-in
 * through ShareSDK. onCreateView wires the buttons, builds three intro pages and fires the update
 * request; the reply may switch the server prefix and then calls startLogin, unless a button was
 * pressed first (isClickOther). A social sign-in reports back through the PlatformActionListener
 * methods, which post to IndexHandler on the main looper; the handler builds the login URL, and
 * the reply reaches handleNetWorkData under request flag 0. Saved social credentials are replayed
 * under WEIBO_AUTO_LOGIN, while a session the application already holds goes through LoginTask
 * with a timed fallback jump to MainUi.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.UpdateAppHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PhoneRegisterPerfectUi;
import com.welviren.mkx.ui.activity.PhoneRegisterUI;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;
import com.welviren.mkx.util.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginFragment extends BaseFragment implements
		PlatformActionListener {

	/**
	 * bg01/img01 show the current intro page and bg02/img02 the page being swiped toward; the page
	 * listener cross-fades the two pairs by alpha.
	 */
	private ImageView bg01, bg02, img01, img02;
	private final String TAG = RegisterLoginFragment.class.getSimpleName();
	// 手机登录按钮
	private LinearLayout tel_num_login;
	// 微信登录按钮
	private ImageView weixin_login;
	// QQ 登录按钮
	private ImageView qq_login;
	// 注册登录按钮
	private LinearLayout register_login;
	// 微博登录
	private ImageView weibo_login;
	private IndexHandler indexHandler;
	/**
	 * Set just before the single jump to MainUi made by either normalLogin's callback or
	 * timeTask's timer, so whichever fires second does nothing.
	 */
	private boolean hasSwitchToMainUi = false;
	/**
	 * Milliseconds timeTask waits before opening MainUi even if LoginTask has not yet reported
	 * success.
	 */
	private final int TIME_LIMIT = 3000;
	/**
	 * userID, token, userName, userIcon and type are filled by IndexHandler from a completed
	 * social sign-in, then read by handleNetWorkData to save credentials or pass them to the
	 * profile-completion screen.
	 */
	private String userID;
	private String token;
	private String userName;
	private String userIcon;
	/**
	 * Login channel sent as the first URL argument: 5 for QQ, 4 for WeChat, 1 for anything else;
	 * saved under LOGIN_TYPE.
	 */
	private int type;
	/**
	 * Index of the page whose images sit in bg01/img01; onPageScrolled compares the scroll
	 * position with it to tell the swipe direction.
	 */
	private int currentPage;
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Per-page background and picture resources indexed by page; onPageScrolled checks the next
	 * index against bgRes.length before reading either.
	 */
	private int[] bgRes = {};
	private int[] imgRes = {};
	/**
	 * Each array needs at least three entries, because onCreateView reads indices 0 to 2.
	 */
	private String[] firstTitleStr = {"发腿照 秀身材","找感兴趣的人","分享好身材"};
	private String[] secondTitleStr = {"无需露脸也能赢得千万眼球","一起健身，瑜伽跳舞，追求健康生活","名车，美腿分享优质生活"};
	/**
	 * Request flag for replaying saved social credentials, kept apart from flag 0 so
	 * handleNetWorkData can drop the reply once the user has pressed a button.
	 */
	private static final int WEIBO_AUTO_LOGIN = 5;
	/**
	 * Raised when a drag begins, so the next non-zero scroll offset loads the neighbouring page
	 * into bg02/img02 once, at zero alpha.
	 */
	private boolean isNeedToSet = false;
	/**
	 * Set by every login or register button; it stops the automatic startLogin after the update
	 * check and makes handleNetWorkData discard WEIBO_AUTO_LOGIN replies.
	 */
	private boolean isClickOther = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.register_login_fragment, container, false);
		initUi(rootView);
		// Bound to the main looper so messages posted from ShareSDK callbacks and from the worker
		// threads in onClick touch views and the progress dialog on the UI thread.
		indexHandler = new IndexHandler(getActivity().getMainLooper());

		bg01 = (ImageView) rootView.findViewById(R.id.bg01);
		img01 = (ImageView) rootView.findViewById(R.id.img01);

		bg02 = (ImageView) rootView.findViewById(R.id.bg02);
		img02 = (ImageView) rootView.findViewById(R.id.img02);

		// One intro page per title pair; the pages are kept in mListViews for MyPagerAdapter.
		for (int i = 0; i < 3; i++) {
			View layout = inflater.inflate(R.layout.introduce_item, container, false);
			TextView title1 = (TextView) layout.findViewById(R.id.firstTitle);
			TextView title2 = (TextView) layout.findViewById(R.id.secondTitle);
			title1.setText(firstTitleStr[i]);
			title2.setText(secondTitleStr[i]);
			mListViews.add(layout);
		}

		// The update URL template is filled with the current version string; the reply goes to
		// checkUpdateCb, which also starts the login path.
		String urlString = Url.getUri(Url.UPDATE_CHECK_URI);
		urlString = String.format(urlString, Utils.getVersionStr());
		LogUtil.i("checkUpdate url", "urlString=" + urlString);
		new MbmAsyncTask(0, RestfulHelper.RequestMethod.GET, checkUpdateCb)
				.execute(urlString);
		return rootView;
	}

	MbmAsyncTask.MbmAsyncTaskCb checkUpdateCb = new MbmAsyncTask.MbmAsyncTaskCb() {

		@Override
		public void preRequest() {

		}

		@Override
		public void handleNetWorkData(String result, int requestFlag,
				String uri) {
			// Code 0 means success; any other code is logged and control falls through to the
			// login decision at the end.
			int ret = JsonUtil.getCode(result);
			LogUtil.i("checkUpdate result", "result=" + result);
			if (ret == 0) {
				String strResult = JsonUtil.getString(result, "version");
				if (getActivity() != null) {
					// The update prompt is handled only while the fragment is attached and the
					// application already holds a user.
					if (MbmApplication.getInstance().getUser_2() != null) {
						UpdateAppHelper.getInstance(getActivity())
								.handleResult(strResult, true);
					}
				}

				try {
					JSONObject jsonObject = new JSONObject(strResult);
					if (jsonObject.has("srvVersion")) {
						String serverVersionName = jsonObject
								.getString("srvVersion");
						String localVersionName = Utils.getVersionStr();
						VersionUtils srvVersion = new VersionUtils(
								serverVersionName);
						VersionUtils localVersion = new VersionUtils(
								localVersionName);
						// 本地版本比服务器新时切换服务器前缀
						if (localVersion.getVersionID() > srvVersion
								.getVersionID()) {
							Url.setServerPrix(Url.SERVER_PREFIXS[1]);
						}
					}

				} catch (JSONException e) {
					// A parse failure leaves the prefix unchanged, and login still proceeds below.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.log(LogUtil.LOG_ENUM.INFO, "Server pexfix = "
						+ Url.SERVER_PREFIX);
			} else {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "check new verson error");
			}
			// Login starts only after the update check has answered, and only if the user has not
			// pressed a button while waiting.
			if(!isClickOther){
				startLogin();
			}
			
		}
	};

	private void initUi(View v){
		weixin_login = (ImageView) v.findViewById(R.id.weixin_login);
		qq_login = (ImageView) v.findViewById(R.id.qq_login);
		weibo_login = (ImageView) v.findViewById(R.id.weibo_login);
		register_login = (LinearLayout) v.findViewById(R.id.register_login);
		tel_num_login = (LinearLayout) v.findViewById(R.id.tel_num_login);
		// All five buttons route to this fragment's onClick.
		weixin_login.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weibo_login.setOnClickListener(this);
		register_login.setOnClickListener(this);
		tel_num_login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 手机注册登录
		case R.id.tel_num_login:
			this.isClickOther = true;
			StatService.onEvent(getActivity(), "Other", "邮箱登陆");
			// Both this screen and registration use request code 0; onActivityResult closes the
			// host activity when either returns RESULT_OK.
			startActivityForResult(new Intent(getActivity(), LoginUi.class), 0);
			break;
		// 注册
		case R.id.register_login:
			this.isClickOther = true;
			startActivityForResult(new Intent(getActivity(), PhoneRegisterUI.class),0);
			break;
		// 微信登录
		case R.id.weixin_login:
			this.isClickOther = true;
			StatService.onEvent(getActivity(), "Other", "微信登陆");
			super.showProgress(getActivity(), "",
					getString(R.string.requestSinaOauth), false);
			// The ShareSDK calls run on a worker thread. removeAccount and cookie clearing ask for
			// a fresh authorization rather than a stored one, and the result arrives through
			// onComplete, onCancel or onError. Message 2 closes the progress dialog shown above.
			new Thread() {
				@Override
				public void run() {
					try {
						Platform plat = ShareSDK.getPlatform(getActivity(),
								Wechat.NAME);
						plat.removeAccount();
						ShareSDK.removeCookieOnAuthorize(true);
						plat.SSOSetting(false);
						plat.showUser(null);
						plat.setPlatformActionListener(RegisterLoginFragment.this);
						indexHandler.sendEmptyMessage(2);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		// QQ登录
		case R.id.qq_login:
			this.isClickOther = true;
			StatService.onEvent(getActivity(), "Other", "QQ登陆");
			super.showProgress(getActivity(), "",
					getString(R.string.requestSinaOauth), false);
			// Same sequence as WeChat with the QQ platform; IndexHandler maps its name to type 5.
			new Thread() {
				@Override
				public void run() {
					try {
						Platform plat = ShareSDK.getPlatform(getActivity(),
								QQ.NAME);
						plat.removeAccount();
						ShareSDK.removeCookieOnAuthorize(true);
						plat.SSOSetting(false);
						plat.showUser(null);
						plat.setPlatformActionListener(RegisterLoginFragment.this);
						indexHandler.sendEmptyMessage(2);
						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}.start();
			break;
		// 微博登录
		case R.id.weibo_login:
			this.isClickOther = true;
			StatService.onEvent(getActivity(), "Other", "新浪微博登陆");
			super.showProgress(getActivity(), "",
					getString(R.string.requestSinaOauth), false);
			// Same sequence with the Weibo platform, which IndexHandler maps to type 1.
			new Thread() {
				@Override
				public void run() {
					try {
						Platform plat = ShareSDK.getPlatform(getActivity(),
								SinaWeibo.NAME);
						plat.removeAccount();
						ShareSDK.removeCookieOnAuthorize(true);
						plat.SSOSetting(false);
						plat.showUser(null);
						plat.setPlatformActionListener(RegisterLoginFragment.this);
						indexHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleNetWorkData(String jsonStr, int requestFlag) {
		super.handleNetWorkData(jsonStr, requestFlag);
		closeProgress();
		// The progress dialog closes for any reply; an empty body or a detached fragment ends
		// handling there.
		if (StringUtil.isEmptyString(jsonStr) || getActivity() == null) {
			return;
		}
		int ret = JsonUtil.getCode(jsonStr);
		if (ret == 0) {
			// Flag 0 is the reply to a fresh social login; its credentials are saved so startLogin
			// can replay them on a later launch under WEIBO_AUTO_LOGIN.
			if (requestFlag == 0) {
				String user = JsonUtil
						.getString(jsonStr, "user");
				Object mUser = JsonUtil.json2bean(user, User.class);
				if (mUser != null) {
					SharedPreferences settings = MbmApplication.getInstance()
							.getSettings();
					SharedPreferences.Editor editor = settings.edit();
					// The platform token is stored as weibopwd, and startLogin sends it back as
					// the password.
					editor.putString("weibopwd", token);
					editor.putBoolean("isweibologin", true);
					editor.putString("weiuserid", userID);
					editor.putInt("LOGIN_TYPE", type);
					editor.commit();
					LoginRegResponseUtil.getInstance().handResponseInfo(
							jsonStr, false, true);
					// 登录成功进入主页
					Intent intent = new Intent(getActivity(), MainUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			} else if (requestFlag == WEIBO_AUTO_LOGIN && !isClickOther) {

				String user = JsonUtil
						.getString(jsonStr, "user");
				Object mUser = JsonUtil.json2bean(user, User.class);
				if (mUser != null) {
					LoginRegResponseUtil.getInstance().handResponseInfo(
							jsonStr, false, true);
					Intent intent = new Intent(getActivity(), MainUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			}

		} else if (requestFlag == 0) {
			String errMsg = JsonUtil.getErrorMsg(ret);
			if (errMsg != null && errMsg.equals("")) {
			}
			// 用户信息不完整，进入完善资料页
			if (11 == ret) {
				Intent intent = new Intent(getActivity(),
						PhoneRegisterPerfectUi.class);
				intent.putExtra("sid", userID);
				intent.putExtra("token", token);
				intent.putExtra("type", type);
				intent.putExtra("registerType", 1);
				intent.putExtra("userName", userName);
				intent.putExtra("userIcon", userIcon);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the login or register screen means the user is signed in, so the entry
		// screen closes.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().finish();
		}
	}

	@SuppressLint("HandlerLeak")
	public class IndexHandler extends Handler {

		public IndexHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 1 comes from onComplete, with the token, id, name and icon from the platform's
			// stored data plus the platform name.
			case 1: {
				closeProgress();
				String path = Url.getUri(Url.LOGIN_URI);
				Bundle data = msg.getData();
				userID = data.getString("userID");
				token = data.getString("token");
				userName = data.getString("userName");
				userIcon = data.getString("userIcon");
				String name = data.getString("name");
				showProgress(getActivity(), "",
						getString(R.string.weibo_login), false);

				// For example, QQ gives type 5 and Wechat gives 4; Weibo and any other name both
				// give 1.
				if (name.equals(QQ.NAME)) {
					type = 5;
				} else if (name.equals(Wechat.NAME)) {
					type = 4;
				} else if (name.endsWith(SinaWeibo.NAME)) {
					type = 1;
				} else {
					type = 1;
				}
				// The argument order must match the placeholders of LOGIN_URI, and startLogin
				// passes the same list with saved values. Device model and OS release are
				// URL-encoded because they can contain spaces.
				path = String.format(
						path,
						type,
						0,
						"N",
						0,
						userID,
						token,
						LocationUtil.getLastKnowLat(),
						LocationUtil.getLastKnowLon(),
						Utils.getVersionStr(),
						Utils.getImei(MbmApplication.getInstance()),
						Uri.encode(android.os.Build.MODEL), Uri.encode(android.os.Build.VERSION.RELEASE),
						Utils.getMobileType(), "MBM");
				// Flag 0 routes the reply to the fresh-login success and error branches of
				// handleNetWorkData.
				addAsyncTack(0, path,
						RestfulHelper.RequestMethod.GET);
			}
				break;
			// Case 2 only closes the progress dialog; it is sent after cancel or error, and also
			// right after each sign-in request is issued.
			case 2:
				closeProgress();
				break;
			}
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// ShareSDK callbacks may arrive off the UI thread, so the work goes through indexHandler.
		indexHandler.sendEmptyMessage(2);
		System.out.println("onCancel");
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		// The bundle carries the credentials to the main thread, where IndexHandler case 1 reads
		// them by these same keys.
		Message msg = new Message();
		msg.what = 1;
		Bundle data = new Bundle();
		data.putString("token", arg0.getDb().getToken());
		data.putString("name", arg0.getName());
		data.putString("userID", arg0.getDb().getUserId());
		data.putString("userName", arg0.getDb().getUserName());
		data.putString("userIcon", arg0.getDb().getUserIcon());
		msg.setData(data);
		indexHandler.sendMessage(msg);
		System.out.println("onComplete");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		indexHandler.sendEmptyMessage(2);
		LogUtil.log(arg2.toString());
		System.out.println("onError:" + arg2.toString());
	}

	ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 (idle) moves the current page's images to the front pair; state 1 (drag
			// started) arms the one-time load of the neighbour.
			if (state == 0) {
				bg01.setBackgroundResource(bgRes[currentPage]);
				img01.setBackgroundResource(imgRes[currentPage]);
			} else if (state == 1) {
				isNeedToSet = true;
			}
		}

		// arg0 is the left page of the scroll and offset runs from 0 to 1. Moving forward from
		// page 1, arg0 is 1 and offset 0.25 gives alpha 0.75, so the front pair gets alpha 191 and
		// the back pair 63, after truncation.
		@Override
		public void onPageScrolled(int arg0, float offset, int position) {
			int nextPosition = 0;
			float alpha = 1;
			if (offset != 0) {
				if (isNeedToSet) {
					if (arg0 < currentPage) {
						nextPosition = currentPage - 1;
					} else {
						nextPosition = currentPage + 1;
					}

					// Skips the load past either end, for example when dragging back from page 0
					// would give index -1.
					if ((nextPosition >= 0) && (nextPosition < bgRes.length)) {
						bg02.setBackgroundResource(bgRes[nextPosition]);
						bg02.getBackground().setAlpha(0);
						img02.setBackgroundResource(imgRes[nextPosition]);
						img02.getBackground().setAlpha(0);
					}
					isNeedToSet = false;
				}
				if (arg0 < currentPage) {
					alpha = offset;
				} else {
					alpha = 1 - offset;
				}

				// 当前背景淡出，下一张背景淡入
				bg01.getBackground().setAlpha((int) (alpha * 255));
				img01.getBackground().setAlpha((int) (alpha * 255));

				bg02.getBackground().setAlpha((int) ((1 - alpha) * 255));
				img02.getBackground().setAlpha((int) ((1 - alpha) * 255));
			}
		}

		@Override
		public void onPageSelected(int position) {

		}
	};

	/**
	 * Auto-login runs only on launches whose app version name matches the stored one; the first
	 * launch after a change only stores the new name, leaving the user on this screen.
	 */
	private void startLogin() {
		if (getActivity() == null)
			return;
		final SharedPreferences settings = MbmApplication.getInstance()
				.getSettings();
		String value = Utils.getAppVersion(getActivity());
		String oldValue = settings.getString("currentVersionName", "");
		if (value.equals(oldValue)) {
			final SharedPreferences preference = MbmApplication.getInstance()
					.getSettings();
			boolean isWeiboLogin = preference
					.getBoolean("isweibologin", false);
			if (isWeiboLogin) {
				// Both the saved id and password must be non-empty; otherwise no request is sent
				// and no progress is shown.
				String userID = preference.getString("weiuserid", null);
				String pwd = preference.getString("weibopwd", null);
				// The type defaults to 5, the QQ channel, when none was stored.
				int weiboType = preference.getInt("LOGIN_TYPE", 5);
				if (!StringUtil.isEmptyString(userID)
						&& !StringUtil.isEmptyString(pwd)) {
					String path = Url.getUri(Url.LOGIN_URI);
					path = String.format(
							path,
							weiboType,
							0,
							"N",
							0,
							userID,
							pwd,
							LocationUtil.getLastKnowLat(),
							LocationUtil.getLastKnowLon(),
							Utils.getVersionStr(),
							Utils.getImei(MbmApplication.getInstance()),
							Uri.encode(android.os.Build.MODEL),
							Uri.encode(android.os.Build.VERSION.RELEASE),
							Utils.getMobileType(), "MBM");
					addAsyncTack(WEIBO_AUTO_LOGIN,
							path, RestfulHelper.RequestMethod.GET);
					showProgress(getActivity(), "",
							getString(R.string.requestLogin), false);
				}

			} else {
				normalLogin();
			}

			// 判断是否是新版本第一次启动
			final int currentVer = Utils.getAppVersionCode(getActivity());
			final int saveFirstVer = preference.getInt(
					"currentVersionCode", 0);
			if (currentVer > saveFirstVer) {
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt("currentVersionCode", currentVer);
				editor.putLong("fristOpenTime", System.currentTimeMillis());
				editor.commit();
			}
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("currentVersionName", value);
			editor.commit();
		}
	}

	private void normalLogin() {
		// Runs only when the application already has a session; otherwise nothing happens and the
		// user stays here.
		if (MbmApplication.getInstance().isHasLogIn()) {
			// The timer starts before LoginTask, so MainUi opens after 3000 ms even if the login
			// is slow or fails.
			this.timeTask(TIME_LIMIT);
			LoginTask.getInstance().runTask(new LoginTask.LoginCallBack() {
				public void execLoginCb(boolean ok, int reason) {
					if (getActivity() == null) {
						return;
					}
					if (ok) {
						SharedPreferences.Editor editor = MbmApplication
								.getInstance().getSettings().edit();
						// A successful login clears isCheckVersion before the jump.
						editor.putBoolean("isCheckVersion", false);
						editor.commit();
						if (getActivity() == null) {
							return;
						}
						// 防止重复跳转
						if (!hasSwitchToMainUi) {
							LogUtil.i(TAG,
									"jump to MainUi, cause login success.");
							hasSwitchToMainUi = true;
							// 登录成功进入主页
							Intent intent = new Intent(getActivity(),
									MainUi.class);
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			});
		}
	}

	private void timeTask(int timeLimit) {
		// Posts the delayed jump to the looper of the thread that calls timeTask;
		// hasSwitchToMainUi and the attach check decide whether it still acts.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hasSwitchToMainUi && getActivity() != null) {
					LogUtil.i(TAG, "jump to MainUi, cause time limit.");
					hasSwitchToMainUi = true;
					Intent intent = new Intent(getActivity(),
							MainUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		}, timeLimit);
	}

	/**
	 * Serves the prebuilt intro pages. instantiateItem adds the view at index 0 and returns the
	 * view itself as the key, which isViewFromObject matches by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager_2) arg0).removeView(mListViews.get(arg1));

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager_2) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
