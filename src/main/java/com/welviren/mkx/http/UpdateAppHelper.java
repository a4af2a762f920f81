/*
 * Checks a server for a newer app version and reacts to the answer. checkUpdate requests a URL
 * that carries the current version string, then checkUpdateCb passes the reply's nested version
 * JSON to handleResult. Depending on "upType", handleResult records that no update is needed,
 * posts a suggestion through updateHandler to appUpdateCb, or shows a force-update dialog; the
 * suggestion and force-update dialogs can open the download URL in a browser. A per-user
 * SharedPreferences flag named "version" records whether an update is pending. Dialogs are shown
 * by casting ctx to BaseActivity.
 */
package com.welviren.mkx.http;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * update Application
 * 
 */
public class UpdateAppHelper {

	/**
	 * Of the type codes below, 0 to 2 match the "upType" values read in handleResult.
	 */
	public static final String UPDATE_SAVENAME = "updateapk";
	private static final int UPDATETYPE_NONEED = 0;
	private static final int UPDATETYPE_SUGGEST = 1;
	private static final int UPDATETYPE_FORCE = 2;
	/**
	 * Replaced by every getInstance call; appUpdateCb installs through it rather than through
	 * this.
	 */
	private static UpdateAppHelper updateAppServer;
	/**
	 * Message codes handled by updateHandler; only UPDATE_CHECKCOMPLETED is sent by the shown
	 * code.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	/**
	 * Read by updateHandler when it reports UPDATE_DOWNLOADING.
	 */
	private int progress;
	private String updateInfo = "";
	private Context ctx;

	private Boolean hasNewVersion;
	private UpdateCallback callback;
	private ProgressDialog updateProgressDialog;
	private String currentTempFilePath = "";
	private String newVersionUrl;
	private String TAG = "AutoUpdate";
	/**
	 * When true, the waiting dialog, the "up to date" dialog and the parse-error toast are
	 * suppressed.
	 */
	private boolean isAutoCheck;
	/**
	 * Preferences file is named after the current user's ID, so the "version" flag is kept per
	 * user.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * Callback for the version-check request; preRequest shows a cancelable waiting dialog only
	 * for manual checks.
	 */
	MbmAsyncTask.MbmAsyncTaskCb checkUpdateCb = new MbmAsyncTask.MbmAsyncTaskCb() {

		private Dialog waitingDialog;

		@Override
		public void preRequest() {
			if (!isAutoCheck) {

				View v = LayoutInflater.from(ctx).inflate(
						R.layout.waiting_dialog, null);
				TextView msgText = (TextView) v.findViewById(R.id.waitingmsg);
				msgText.setText(ctx.getString(R.string.system_waiting));
				waitingDialog = new Dialog(ctx, R.style.MyDialog);
				waitingDialog.setContentView(v);
				waitingDialog.setCancelable(true);
				waitingDialog.show();
			}
		}

		@Override
		public void handleNetWorkData(String data, int tag, String msg) {
			if (!isAutoCheck) {

				// The waiting dialog exists only if preRequest ran with a manual check, hence the
				// null test.
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
					waitingDialog.cancel();
					waitingDialog = null;
				}
			}
			// Code 0 means success; the "version" field holds JSON text that handleResult parses
			// again.
			int ret = JsonUtil.getCode(data);
			if (ret == 0) {
				String version = JsonUtil.getString(data, "version");
				handleResult(version, isAutoCheck);
			} else {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "check new verson error");

			}

		}
	};

	/**
	 * Created on the thread that builds the helper, so callback calls and dialogs run on that
	 * thread's looper.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion, updateInfo);
				break;
			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
				callback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true, "");
				// A finished download clears the pending-update flag.
				editor.putBoolean("version", false);
				editor.commit();
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}
		}
	};

	UpdateCallback appUpdateCb = new UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, String errorMsg) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			if (sucess) {
				// Uses the static instance, which is this object unless getInstance was called
				// again since.
				updateAppServer.installApk();
			} else {
				Toast.makeText(ctx, R.string.udpate_getmsgerr, Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, String updateInfo) {
			// Suggested update: the positive button opens newVersionUrl in a browser, the negative
			// one only dismisses.
			if (hasUpdate) {
				((BaseActivity) ctx).showAlertDialog(ctx
						.getString(R.string.udpate_alertmsg), updateInfo,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();

								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(newVersionUrl));
								ctx.startActivity(intent);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						}, true);

			} else {
				// On a manual check with nothing new, tells the user the app is current.
				if (!isAutoCheck) {
					((BaseActivity) ctx).showAlertDialog("", ctx
							.getString(R.string.system_new_version),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.cancel();

								}

							}, null, true);
				}
			}
		}
	};

	/**
	 * Needs a logged-in user from MbmApplication for the preferences name, and resets the shared
	 * cancel flag.
	 */
	public UpdateAppHelper(Context context) {
		User user = MbmApplication.getInstance().getUser_2();
		this.ctx = context;
		this.callback = appUpdateCb;
		Constant.canceled = false;
		hasNewVersion = false;
		settings = ctx.getSharedPreferences(user.getUserID() + "", Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	/**
	 * Always builds a fresh helper, discarding any earlier instance and its state.
	 */
	public static UpdateAppHelper getInstance(Context context) {
		if (updateAppServer != null) {
			updateAppServer = null;
		}
		updateAppServer = new UpdateAppHelper(context);
		return updateAppServer;
	}

	public interface UpdateCallback {

		void downloadProgressChanged(int progress);

		void downloadCompleted(Boolean sucess, String errorMsg);

		void downloadCanceled();

		void checkUpdateCompleted(Boolean hasUpdate, String updateInfo);

	}

	public void handleResult(String json, boolean isAutuCheck) {
		// A null or empty payload is ignored with no user feedback.
		if (json == null || json.equals("")) {
			return;
		}
		this.isAutoCheck = isAutuCheck;
		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject(json);
			// A missing "upType" throws JSONException, which leads to the toast below on manual
			// checks; values other than 0, 1 or 2 do nothing.
			int updateType = jsonResult.getInt("upType");
			if (jsonResult.has("url")) {
				newVersionUrl = jsonResult.getString("url");
			}
			String version = "";
			if (jsonResult.has("version")) {
				version = jsonResult.getString("version");
			}
			try {
				if (jsonResult.has("des")) {
					updateInfo = jsonResult.getString("des");
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateInfo = "";
			}
			if (newVersionUrl != null && !newVersionUrl.startsWith("http")) {
				newVersionUrl = "http://" + newVersionUrl;
			}
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "获取版本编号成功:" + version);
			if (UPDATETYPE_SUGGEST == updateType) {
				{
					// Suggestions are posted to the handler even on auto checks, so the dialog
					// appears either way.
					hasNewVersion = true;
					updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
					editor.putBoolean("version", true);
					editor.commit();
				}
			} else if (UPDATETYPE_FORCE == updateType) {// 强制更新
				((BaseActivity) ctx).showAlertDialog(ctx
						.getString(R.string.system_import_update), updateInfo,
						new DialogInterface.OnClickListener() {

							// Force update: the dialog has no negative button and is not
							// cancelable; confirming marks the update pending and opens the URL.
							public void onClick(DialogInterface dialog,
									int which) {
								editor.putBoolean("version", true);
								editor.commit();
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(newVersionUrl));
								ctx.startActivity(intent);
							}
						}, null, false, 3);
			} else if (updateType == UPDATETYPE_NONEED) {
				// No update clears the flag; the result dialog is shown only for manual checks.
				hasNewVersion = false;
				editor.putBoolean("version", false);
				editor.commit();
				if (!isAutuCheck) {
					updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
			if (!isAutuCheck) {
				Toast.makeText(ctx, R.string.udpate_getmsgerr, Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	public void checkUpdate(boolean isAutuCheck) {
		LogUtil.log(LogUtil.LOG_ENUM.ERROR, "checkUpdate()");
		this.isAutoCheck = isAutuCheck;
		// The URI template is filled with the current version string via String.format.
		String web = Url.getUri(Url.UPDATE_CHECK_URI);
		web = String.format(web, Utils.getVersionStr());
		new MbmAsyncTask(0, RestfulHelper.RequestMethod.GET, checkUpdateCb).execute(web);
	}

	/**
	 * 安装新的APK
	 * 
	 */
	public void installApk() {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work even when ctx is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(currentTempFilePath)),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * 删除更新保存的文件
	 */
	public void delFile() {
		LogUtil.log(LogUtil.LOG_ENUM.ERROR, "The TempFile(" + currentTempFilePath
				+ ") was deleted.");
		// Deletes only if the file exists; the return value of delete is ignored.
		File myFile = new File(currentTempFilePath);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	/**
	 * 取消文件下载
	 * 
	 */
	public void cancelDownload() {
		// Only raises the shared Constant.canceled flag; the constructor lowers it again.
		Constant.canceled = true;
	}

}
