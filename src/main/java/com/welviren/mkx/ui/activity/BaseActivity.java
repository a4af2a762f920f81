/*
 * Base screen for the app's activities. onCreate picks the window style: bottom action-bar tabs
 * for the listed screens on devices whose ActionBar has setTabsShowAtBottom, otherwise no title
 * and a tinted status bar. It then inflates the shared base_ui layout, registers the activity with
 * MbmApplication and binds the shared header and nav views. Subclasses fill the R.id.content frame
 * through the fragment helpers or addView. Screens share the static isActive flag and a static
 * exit alarm: onStop schedules an exit and stops the app service once the app leaves the
 * foreground, and the next onResume cancels the alarm and restarts the service. Requests started
 * through addAsyncTack are tracked so onDestroy can cancel them, and their results arrive through
 * handleNetWorkData.
 */
package com.welviren.mkx.ui.activity;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.broadcast.AlarmReceiver;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.view.MyDialog;
import com.welviren.mkx.ui.widget.SystemBarTintManager;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.SmartBarUtils;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseActivity extends FragmentActivity implements MbmAsyncTask.MbmAsyncTaskCb {
	/**
	 * Holds each task started by addAsyncTack while the list exists; onDestroy cancels them and
	 * sets the list to null, after which new tasks still run but are not tracked.
	 */
	private List<MbmAsyncTask> taskList = new ArrayList<MbmAsyncTask>();

	public TextView baseback;

	public TextView titleView;

	public TextView baseBtn;

	public TextView primary_title_bodyshow;
	public TextView primary_title_wonderfulchat;

	public FrameLayout contentView;

	// major bottom nav bar from here
	public RelativeLayout primaryTitle;
	public TextView primary_title_text;
	public LinearLayout primary_title_content;
	public LinearLayout primary_title_bodyshow_lin;
	public LinearLayout primary_title_wonderfulchat_lin;

	public ImageView animtion_img;

	public RelativeLayout publish_sel_layout;
	public LinearLayout sel_layout;

	// major bottom nav bar end here
	public View titleBar;

	public View titleLoadView;

	public TextView tipsTextView;

	public ImageView tipsIcon;

	public FrameLayout rightLayout;

	public FrameLayout midLayout;

	public TextView listViewBtn;

	public TextView gridViewBtn;

	public TextView publishBtn;

	public View listChangeView;

	/**
	 * True when the platform ActionBar exposes setTabsShowAtBottom; set by onCreate before any
	 * window or layout setup.
	 */
	public boolean findMethod;

	public ActionBar bar;

	/**
	 * The single loading dialog of this screen; showWaitingDialog replaces it and
	 * dismissWaitingDialog clears it to null.
	 */
	private Dialog waitingDialog;

	/**
	 * Delay in milliseconds that onStop passes to exitAppDelayed: 300000 ms is five minutes.
	 */
	public final static int DEFAULT_TIME_OUT = 300000;

	/**
	 * True between onResume and onStop; showAlertDialog and the handler's relogin case show
	 * nothing while it is false.
	 */
	private boolean isThisActivityShowing = false;

	/**
	 * Shared by all screens: onStop or the exit dialog clears it, and the next onResume on any
	 * screen sees false, sets it back and cancels the pending exit, so the wake-up work runs once
	 * per return to the foreground.
	 */
	public static boolean isActive = true;

	/**
	 * Subclasses turn this off through setDisconnectSocketOnBg so onStop neither schedules the
	 * exit nor stops the app service.
	 */
	private boolean isDisconnectSocketOnBg = true;// 程序转入后台时是否断开和服务器连接

	/**
	 * Static, so it holds the handler of whichever screen last ran initBaseUiView or onResume.
	 */
	public static BaseHandler baseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		findMethod = findActionBarTabsShowAtBottom();
		// Bottom tabs apply only on devices that have the probed method and only to these screens;
		// a DetailUi counts only when its userID differs from the logged-in user's. Window
		// features in both branches must be requested before setContentView below, or Android
		// throws.
		if (findMethod
				&& (this instanceof MainUi
						|| this instanceof LimitShowBrowserUi
						|| (this instanceof DetailUi && ((DetailUi) this).userID != MbmApplication
								.getInstance().getUser_2().getUserID()) || this instanceof BeautfulPicDetailUi)) {

			hidActionBarHead();
			bar = this.getActionBar();
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			SmartBarUtils.setActionBarTabsShowAtBottom(bar, true);
		} else {
			// Plain layout: clear the window UI options, drop the platform title so base_ui's own
			// title bar is the header, and tint the status bar with the default color (0 selects
			// R.color.color_ee2c5e).
			this.getWindow().setUiOptions(0);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setSystemBarTint(0);
		}

		// Every subclass shares base_ui; its own content goes into the R.id.content frame.
		this.setContentView(R.layout.base_ui);
		// Paired with removeActivity in onDestroy, so the application's list holds the screens
		// created and not yet destroyed; BootupUi reads its size.
		MbmApplication.getInstance().addActivity(this);
		// Runs after setContentView, because findViewById finds nothing before the layout is set.
		initBaseUiView(false);
	}

	/**
	 * Replaces the static baseHandler with one on this screen's main looper, then caches the
	 * base_ui views in the public fields; a view missing from the current layout leaves its field
	 * null.
	 */
	public void initBaseUiView(boolean createPrimaryTitleAtStart) {
		baseHandler = new BaseHandler(this.getMainLooper());
		baseback = (TextView) findViewById(R.id.baseback);
		titleView = (TextView) findViewById(R.id.showHead);
		baseBtn = (TextView) findViewById(R.id.baseEnter);
		contentView = (FrameLayout) findViewById(R.id.content);
		titleBar = findViewById(R.id.title);
		titleLoadView = (View) findViewById(R.id.titleLoadView);
		tipsTextView = (TextView) findViewById(R.id.tips);
		tipsIcon = (ImageView) findViewById(R.id.tipsIcon);
		rightLayout = (FrameLayout) findViewById(R.id.rightLayout);
		midLayout = (FrameLayout) findViewById(R.id.midLayout);
		// major bottom nav bar from here
		primaryTitle = (RelativeLayout) findViewById(R.id.primary_title);
		primary_title_text = (TextView) findViewById(R.id.primary_title_text);
		primary_title_content = (LinearLayout) findViewById(R.id.primary_title_content);
		primary_title_bodyshow_lin = (LinearLayout) findViewById(R.id.primary_title_bodyshow_lin);
		primary_title_wonderfulchat_lin = (LinearLayout) findViewById(R.id.primary_title_wonderfulchat_lin);
		primary_title_bodyshow = (TextView) findViewById(R.id.primary_title_bodyshow);
		primary_title_wonderfulchat = (TextView) findViewById(R.id.primary_title_wonderfulchat);
		animtion_img = (ImageView) findViewById(R.id.animtion_img);
		publish_sel_layout = (RelativeLayout) findViewById(R.id.publish_sel_layout);
		sel_layout = (LinearLayout) findViewById(R.id.sel_layout);
		publishBtn = (TextView) findViewById(R.id.publishBtn);
	}

	/**
	 * Needs initBaseUiView to have run first, since titleBar is bound there.
	 */
	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	public void showTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds without a back-stack entry, so Back does not pop this fragment; commit is scheduled to
	 * run later on the main thread and throws if called after the state has been saved.
	 */
	public void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, fragment);
		fragmentTransaction.commit();
	}

	public void removeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.remove(fragment);
		fragmentTransaction.commit();
	}

	/**
	 * 将View直接Add进Activity
	 * 
	 * @param view
	 */
	public void addView(View view) {
		// The view is stacked on top of whatever already fills the content frame, including
		// fragment views.
		FrameLayout mainView = ((FrameLayout) this.findViewById(R.id.content));
		mainView.addView(view);
	}

	/**
	 * Replaces every fragment in the content frame with this one; with isBack true the change is
	 * pushed to the back stack, so Back restores the previous fragment.
	 */
	public void replaceFragment(Fragment fragment, boolean isBack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.content, fragment);
		if (isBack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}

	/**
	 * 公共提示框
	 * 
	 * @param title
	 * @param message
	 * @param okListrner
	 * @param cancleListrner
	 * @param isCancelable
	 */
	public void showAlertDialog(String title, String message,
			final DialogInterface.OnClickListener okListrner,
			final DialogInterface.OnClickListener cancleListrner,
			boolean isCancelable) {
		showAlertDialog(title, message, okListrner, cancleListrner,
				isCancelable, Gravity.CENTER);
	}

	/**
	 * 显示提示框 添加 对齐方式
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            显示信息
	 * @param okListrner
	 *            确定监听
	 * @param cancleListrner
	 *            取消监听
	 * @param isCancelable
	 *            是否可取消
	 * @param messageGravity
	 *            对齐方式
	 */
	public void showAlertDialog(String title, String message,
			final DialogInterface.OnClickListener okListrner,
			final DialogInterface.OnClickListener cancleListrner,
			boolean isCancelable, int messageGravity) {
		// Silently dropped while the screen is not resumed.
		if (isThisActivityShowing) {
			MyDialog.Builder builder = new MyDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			// A null listener leaves out its button, so passing both as null gives a dialog with
			// no buttons; negative uses the exitdesc label, positive the suredesc label.
			if (cancleListrner != null) {
				builder.setNegativeButton(R.string.exitdesc, cancleListrner);
			}
			if (okListrner != null) {
				builder.setPositiveButton(R.string.suredesc, okListrner);
			}
			builder.setMessageGravity(messageGravity);
			builder.setCancelable(isCancelable);
			builder.setAnim(R.style.myDialogAnimStyle);
			builder.create().show();
		}

	}

	/**
	 * 显示退出应用的对话框
	 */
	public void showExitAppDialog() {
		// Confirming exits through MbmApplication and clears isActive; cancelling only closes the
		// dialog.
		showAlertDialog("", getString(R.string.exit_system),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MbmApplication.getInstance().exit();
						isActive = false;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}
				}, true);
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param message
	 *            加载信息
	 * @param isFinishActivity
	 */
	public Dialog showWaitingDialog(String message,
			final boolean isFinishActivity) {
		try {
			// Any earlier loading dialog is closed first, so at most one is open per screen.
			dismissWaitingDialog();
			if (this == null) {
				return null;
			}
			View waitingView = LayoutInflater.from(this).inflate(
					R.layout.waiting_dialog, null);
			TextView waitingmsg = (TextView) waitingView
					.findViewById(R.id.waitingmsg);
			waitingmsg.setText(message);
			waitingDialog = new Dialog(this, R.style.MyDialog);
			waitingDialog.setContentView(waitingView);
			// Back cancels it but a touch outside does not; cancelling finishes the screen only
			// when isFinishActivity is true.
			waitingDialog.setCancelable(true);
			waitingDialog.setCanceledOnTouchOutside(false);
			waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (BaseActivity.this != null && isFinishActivity) {
						BaseActivity.this.finish();
					}
				}
			});
			waitingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return waitingDialog;
	}

	/**
	 * 消除加载对话框
	 */
	public void dismissWaitingDialog() {
		try {
			// Only a dialog still showing is dismissed and cleared; one already closed, for
			// example by cancelling, stays referenced until the next showWaitingDialog replaces
			// it.
			if (isWaitingDialogShowing()) {
				waitingDialog.dismiss();
				waitingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断加载对话框是否正在显示
	 * 
	 * @return 是否正在显示
	 */
	public boolean isWaitingDialogShowing() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public void setDisconnectSocketOnBg(boolean isDisconnectSocketOnBg) {
		this.isDisconnectSocketOnBg = isDisconnectSocketOnBg;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isThisActivityShowing = false;
		// Acts only when Utils.isAppOnForeground reports false, so a stop caused by moving to
		// another screen of the app in front does nothing here.
		if (isDisconnectSocketOnBg && !Utils.isAppOnForeground(this)) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "记录当前已经进入后台,10分钟后退出程序");
			// Clearing isActive tells the next onResume of any screen to cancel the alarm and
			// restart the service.
			isActive = false;
			exitAppDelayed(this, DEFAULT_TIME_OUT);
			try {
				MbmApplication.getInstance().stopAppService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tracked tasks are cancelled and the list is nulled; later addAsyncTack calls still start
		// tasks but skip tracking.
		if (taskList != null) {
			for (MbmAsyncTask task : taskList) {
				task.cancel(true);
			}
			taskList.clear();
			taskList = null;
		}
		MbmApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseStatService and resumeStatService bracket each period in which this screen is
		// resumed.
		MbmApplication.getInstance().pauseStatService(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MbmApplication.getInstance().resumeStatService(this);
		// Each resume makes this screen's handler the static baseHandler, so messages sent to it
		// reach the screen now in front.
		baseHandler = new BaseHandler(this.getMainLooper());
		isThisActivityShowing = true;// 设置当前Activity正在显示
		// Only the first screen resumed after isActive was cleared runs this: it cancels the
		// pending exit alarm and restarts the app service.
		if (!isActive) {
			isActive = true;
			cancelExitAppDelay(this);
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "APP从后台唤醒,进入前台");
			try {
				MbmApplication.getInstance().startAppServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The pending exit broadcast, static so any screen can cancel what another scheduled; null
	 * means this class has none pending.
	 */
	private static PendingIntent pdIntent = null;

	/**
	 * 取消退出
	 * 
	 * @param c
	 */
	public static void cancelExitAppDelay(Context c) {
		// Cancels only the alarm recorded in pdIntent, and does nothing when it is null.
		AlarmManager alarm = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		if (pdIntent != null) {
			alarm.cancel(pdIntent);
			pdIntent = null;
		}
	}

	/**
	 * Sets the exit alarm.
	 * 
	 * @param context
	 *            the context
	 * @param forTime
	 *            几毫秒后退出
	 */
	public static void exitAppDelayed(Context context, long forTime) {
		LogUtil.log("exitAppDelayed");
		// Any earlier exit alarm is cancelled first, so only one is pending.
		cancelExitAppDelay(context);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The broadcast goes to AlarmReceiver with the action "exit".
		intent.setAction("exit");
		pdIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// Fire time is now plus forTime milliseconds, for example 300000 ms after onStop with
		// DEFAULT_TIME_OUT; forTime is cast to int, so it must stay within int range.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, (int) forTime);

		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pdIntent);
	}

	/**
	 * 添加一个新的异步请求任务
	 * 
	 * @param requestFlag
	 * @param uri
	 * @param encodeStr
	 * @param postJson
	 * @param method
	 */
	public void addAsyncTack(int requestFlag, String uri, String encodeStr,
			Object postJson, RestfulHelper.RequestMethod method) {
		if (this == null) {
			return;
		}
		// A uri that StringUtil.isEmptyString rejects is logged and dropped; no task starts, so no
		// result callback comes for that requestFlag.
		if (StringUtil.isEmptyString(uri)) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO + "传入的url非法：" + uri);
			return;
		}
		LogUtil.log(LogUtil.LOG_ENUM.INFO, "创建新的下载任务");
		MbmAsyncTask task;
		// A null postJson selects the constructor taking encodeStr; otherwise the body object is
		// passed and encodeStr is not. Either way this activity is the callback, and
		// handleNetWorkData receives a requestFlag, letting a screen with several requests tell
		// them apart.
		if (postJson == null)
			task = new MbmAsyncTask(requestFlag, method, this, encodeStr);
		else
			task = new MbmAsyncTask(requestFlag, method, postJson, this);

		// Runs on the shared thread pool, so several requests from one screen can run at once
		// rather than one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
		if (taskList != null)
			taskList.add(task);
	}

	/**
	 * The short forms fill in "" for encodeStr and null for postJson, so the first two take the
	 * encodeStr constructor and the last the body one.
	 */
	public void addAsyncTack(int requestFlag, String uri, RestfulHelper.RequestMethod method) {
		addAsyncTack(requestFlag, uri, "", null, method);
	}

	public void addAsyncTack(int requestFlag, String uri, String encodeStr,
			RestfulHelper.RequestMethod method) {
		addAsyncTack(requestFlag, uri, encodeStr, null, method);
	}

	public void addAsyncTack(int requestFlag, String uri, Object postJson,
			RestfulHelper.RequestMethod method) {
		addAsyncTack(requestFlag, uri, "", postJson, method);
	}

	/**
	 * Runs messages on the main looper of the screen that created it; only what 100 is acted on
	 * and other codes are ignored.
	 */
	public class BaseHandler extends Handler {

		public BaseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Stops the app service and, if this screen is showing, asks for a new login in a
			// dialog that cannot be cancelled and has only the confirm button.
			case 100:
				MbmApplication.getInstance().stopAppService();
				if (BaseActivity.this.isThisActivityShowing)
					showAlertDialog("", getString(R.string.relogin),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// getIsChangePwd stays 0 when there is no user or config,
									// which leads to exiting the app; only 1 logs out, clears the
									// activity list and opens RegisterLoginUi.
									int getIsChangePwd = 0;
									User user = MbmApplication.getInstance()
											.getUser_2();
									if (user != null
											&& user.getConfig() != null) {
										getIsChangePwd = user.getConfig()
												.getIsChangePwd();
									}
									if (getIsChangePwd == 1) {
										MbmApplication.getInstance().logout();
										MbmApplication.getInstance()
												.clearActivityList();
										Intent intent = new Intent(
												MbmApplication.getInstance(),
												RegisterLoginUi.class);
										BaseActivity.this
												.startActivity(intent);
									} else {
										MbmApplication.getInstance().exit();
									}
									dialog.dismiss();
									dialog.cancel();
								}
							}, null, false);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void preRequest() {
	}

	/**
	 * Hook for subclasses to receive request results; the three-argument callback forwards here
	 * and drops encode.
	 */
	public void handleNetWorkData(String result, int requestFlag) {
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag, String encode) {
		if (null == result && this != null
				|| JsonUtil.getCode(result) != 4) {

		}
		// Every result, including null, is passed on unchanged with its requestFlag.
		handleNetWorkData(result, requestFlag);
	}

	/**
	 * Probes by reflection for setTabsShowAtBottom(boolean) on the platform ActionBar; any
	 * exception, such as NoSuchMethodException, is taken to mean the method is absent.
	 */
	private boolean findActionBarTabsShowAtBottom() {
		try {
			Class.forName("android.app.ActionBar").getMethod(
					"setTabsShowAtBottom", boolean.class);
			return true;
		} catch (Exception e) {
			// do nothing; method does not exist
			return false;
		}
	}

	/**
	 * Overlay mode lets content draw under the action bar, and display options 0 hide its title,
	 * home and logo; requestFeature must come before setContentView.
	 */
	private void hidActionBarHead() {
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		SmartBarUtils.setActionBarViewCollapsable(this.getActionBar(), true);
		this.getActionBar().setDisplayOptions(0);
	}

	/**
	 * On API 19 and later makes the status and navigation bars translucent and tints them. colore
	 * 0 selects R.color.color_ee2c5e, a positive value is used as a color resource id, and a
	 * negative one leaves the status bar color unset. Below API 19 nothing changes.
	 */
	private void setSystemBarTint(int colore) {
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			if (colore == 0) {
				tintManager.setStatusBarTintColor(getResources()
						.getColor(R.color.color_ee2c5e));
			} else if (colore > 0) {
				tintManager.setStatusBarTintColor(getResources()
						.getColor(colore));
			}
			tintManager.setNavigationBarTintEnabled(true);
		}
	}
}
