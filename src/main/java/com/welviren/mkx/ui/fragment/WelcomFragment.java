/*
 * Splash screen that decides where the app goes after launch. On the very first boot it opens the
 * edition statement screen; otherwise it checks for updates over the network, and checkUpdateCb
 * then calls startLogin. startLogin either re-shows the edition statement after a version change,
 * logs in with the stored weibo account (answered in handleNetWorkData), or runs normalLogin.
 * normalLogin races a login callback against a 3-second timer, and the shared hasSwitchToMainUi
 * flag makes sure MainUi is opened only once. Each delayed jump re-reads getActivity(), because
 * the fragment may have been detached by then.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.UpdateAppHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.EditionStatementUi;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;
import com.welviren.mkx.util.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomFragment extends BaseFragment {
    private final String TAG = "WelcomFragment";
    /**
     * Set by whichever of the login callback or the timeTask timer opens MainUi first, so the
     * other one does nothing.
     */
    private boolean hasSwitchToMainUi = false;
    /**
     * Milliseconds normalLogin waits before opening MainUi even if the login callback has not
     * arrived yet.
     */
    private final int TIME_LIMIT = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.welcome_ui, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = MbmApplication.getInstance().getSettings();
        // The default of true means a fresh install with no stored preference counts as the first
        // boot.
        boolean isFristBoot = settings.getBoolean("firstboot", true);
        if (isFristBoot) {
            // 标示程序已经打开过
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstboot", false);
            // The flag is committed before the delayed jump, so a later launch takes the
            // update-check branch even if this one is interrupted.
            editor.commit();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Keeps the welcome layout visible for 1.6 s. Because this runs on a plain
                        // thread, the Activity is fetched only after the sleep.
                        Thread.sleep(1600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 要进入版本声明界面
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    Intent mIntent = new Intent(activity, EditionStatementUi.class);
                    activity.startActivity(mIntent);
                    activity.finish();
                }
            }).start();

        } else {
            // 检查版本, then startLogin: auto-login with the stored account, or the register-or-login screen
            new MbmAsyncTask(0, RestfulHelper.RequestMethod.GET, checkUpdateCb)
                    .execute(String.format(Url.getUri(Url.UPDATE_CHECK_URI), Utils.getVersionStr()));
        }
    }

    /**
     * Called only from checkUpdateCb, whatever the update result was, so login always follows the
     * update check.
     */
    private void startLogin() {
        if (getActivity() == null)
            return;
        SharedPreferences settings = MbmApplication.getInstance().getSettings();
        String currentVersionNo = Utils.getAppVersion(getActivity());
        String versionNo = settings.getString("currentVersionName", "");
        // The stored name defaults to "", so the first run of any version goes to the else branch.
        // For example, stored "" against current "1.2" differ, so the new name is saved and the
        // edition statement is shown before any login.
        if (currentVersionNo.equals(versionNo)) {
            SharedPreferences preferences = MbmApplication.getInstance().getSettings();
            boolean isWeiboLogin = preferences.getBoolean("isweibologin", false);
            if (isWeiboLogin) {
                String weiboUserID = preferences.getString("weiuserid", null);
                String weiboPwd = preferences.getString("weibopwd", null);
                // 5 is used when no login type was stored. It becomes the first format argument of
                // the login URL.
                int type = preferences.getInt("LOGIN_TYPE", 5);
                // A weibo login flag without a stored id and password is treated as logged out.
                if (StringUtil.isEmptyString(weiboUserID) || StringUtil.isEmptyString(weiboPwd)) {
                    // 如果id和pwd为空，表示用户没有登录。
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.startActivity(new Intent(activity, RegisterLoginUi.class));
                            activity.finish();
                        }
                    }).start();
                } else {
                    String urlString = Url.getUri(Url.LOGIN_URI);

                    // The arguments must match the placeholders of the LOGIN_URI template in
                    // order: type, three fixed values, id, password, last known location, version,
                    // IMEI, URI-encoded device model and OS release, mobile type and a final fixed
                    // value.
                    urlString = String.format(urlString, type, 0, "N", 0, weiboUserID, weiboPwd,
                            LocationUtil.getLastKnowLat(), LocationUtil.getLastKnowLon(),
                            Utils.getVersionStr(), Utils.getImei(MbmApplication.getInstance()),
                            Uri.encode(Build.MODEL), Uri.encode(Build.VERSION.RELEASE), Utils.getMobileType(), "N");

                    // Request flag 0 is what handleNetWorkData checks to recognise this login
                    // reply.
                    addAsyncTack(0, urlString, RestfulHelper.RequestMethod.GET);
                }
            } else {
                normalLogin();
            }

            int currentVer = Utils.getAppVersionCode(getActivity());
            // The default of 0 means any real version code is newer on first use. That records
            // both the code and the current time as the first-open time of this version.
            int saveVer = preferences.getInt("currentVersionCode", 0);
            if (currentVer > saveVer) {
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("currentVersionCode", currentVer);
                editor.putLong("fristOpenTime", System.currentTimeMillis());

                editor.commit();
            }
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("currentVersionName", currentVersionNo);
            editor.commit();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 要进入版本声明界面
                    Intent mIntent = new Intent(MbmApplication.getInstance(), EditionStatementUi.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MbmApplication.getInstance().startActivity(mIntent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }).start();
        }
    }

    /**
     * 普通登录，自动登录。
     */
    private void normalLogin() {
        // Auto-login is attempted only when the application reports an existing login. Otherwise
        // the user is sent to the register-or-login screen after 1.5 s.
        if (MbmApplication.getInstance().isHasLogIn()) {
            // The timer starts before the login task runs, so MainUi opens after TIME_LIMIT even
            // when the login reply is slow.
            timeTask(TIME_LIMIT);
            LoginTask.getInstance().runTask(new LoginTask.LoginCallBack() {

                @Override
                public void execLoginCb(boolean result, int resultCode) {
                    if (getActivity() == null)
                        return;
                    if (result) {
                        if (getActivity() != null) {
                            SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings()
                                    .edit();
                            editor.putBoolean("isCheckVersion", false);
                            editor.commit();

                            // If the timer already opened MainUi, a late success only updates the
                            // isCheckVersion preference.
                            if (!hasSwitchToMainUi) {
                                LogUtil.i(TAG, "jump to MainUi, cause login success.");
                                hasSwitchToMainUi = true;
                                startActivity(new Intent(getActivity(), MainUi.class));
                                getActivity().finish();
                            }
                        }
                    } else {
                        int isChangePwd = 0;
                        try {
                            if (getUser().getConfig() != null)
                                isChangePwd = getUser().getConfig().getIsChangePwd();
                            // A retry dialog is offered only for result codes 1 and 4 when the
                            // user config does not report a password change. Any other failure, or
                            // a changed password, goes to LoginUi with the error message as the
                            // "error" extra.
                            if (isChangePwd == 0 && (resultCode == 1 || resultCode == 4)) {
                                retryLoginDialog(JsonUtil.getErrorMsg(resultCode));
                            } else {
                                Intent intent = new Intent(getActivity(), LoginUi.class);
                                intent.putExtra("error", JsonUtil.getErrorMsg(Integer.valueOf(resultCode)));
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.startActivity(new Intent(activity, RegisterLoginUi.class));
                    activity.finish();
                }
            }).start();
        }
    }


    /**
     * Confirming the dialog runs normalLogin again, which also starts a new timer.
     */
    private void retryLoginDialog(String message) {
        showInfoDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                normalLogin();
                dialog.dismiss();
            }
        }, false, false);
    }

    // 检查更新的回调接口
    MbmAsyncTask.MbmAsyncTaskCb checkUpdateCb = new MbmAsyncTask.MbmAsyncTaskCb() {
        @Override
        public void preRequest() {
        }

        @Override
        public void handleNetWorkData(String jsonStr, int requestFlag, String flagStr) {
            int resultCode = JsonUtil.getCode(jsonStr);
            LogUtil.i("checkUpdate result", "result=" + jsonStr);
            // Only a result code of 0 reads the version payload. On any other code the error is
            // logged and login still proceeds.
            if (resultCode == 0) {
                String versionStr = JsonUtil.getString(jsonStr, "version");

                //检测是否需要升级
                if (getActivity() != null && MbmApplication.getInstance().getUser_2() != null)
                    UpdateAppHelper.getInstance(getActivity()).handleResult(versionStr, true);

                //检测版本
                try {
                    JSONObject jsonObject = new JSONObject(versionStr);
                    if (jsonObject.has("srvVersion")) {
                        String serverVersionName = "";
                        serverVersionName = jsonObject.getString("srvVersion");
                        String localVersionName = Utils.getVersionStr();
                        VersionUtils srvVersion = new VersionUtils(serverVersionName);
                        VersionUtils localVersion = new VersionUtils(localVersionName);
                        // When the app's version ID is higher than the srvVersion the server
                        // reports, later requests switch to the second server prefix. This has to
                        // happen before startLogin builds its login URL.
                        if (localVersion.getVersionID() > srvVersion.getVersionID()) {
                            Url.setServerPrix(Url.SERVER_PREFIXS[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "Server pexfix = " + Url.SERVER_PREFIX);
            } else {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "check new verson error");
            }

            startLogin();
        }
    };

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // An empty reply or a detached fragment ends handling silently, and the splash stays on
        // screen.
        if (StringUtil.isEmptyString(result) || getActivity() == null)
            return;
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            if (requestFlag == 0) {// 返回用户信息
                String userString = JsonUtil.getString(result, "user");
                // MainUi is opened only if the "user" field converts to a User bean. Otherwise a
                // code-0 reply leaves the screen unchanged.
                Object obj = JsonUtil.json2bean(userString, User.class);
                if (obj != null) {
                    // Hands the whole reply to the shared login/register response handler before
                    // leaving for MainUi.
                    LoginRegResponseUtil.getInstance().handResponseInfo(result, false, true);
                    Intent intent = new Intent(getActivity(), MainUi.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        } else {
            if (requestFlag == 0) {
                String errorMsg = JsonUtil.getErrorMsg(resultCode);
                // Falls back to a generic "login failed, please retry" text when the code has no
                // mapped message.
                if (errorMsg == null || errorMsg.equals("")) {
                    errorMsg = "登录失败，请重试";
                }
                // The toast uses the application context so it stays visible after this Activity
                // finishes.
                Toast.makeText(MbmApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                // 注册登录页面
                Intent intent = new Intent(getActivity(), RegisterLoginUi.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }

    }

    private void timeTask(int timeLimit) {
        // A Handler created without a Looper argument posts to the Looper of the thread that calls
        // timeTask.
        Handler timeHandler = new Handler();
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both the flag and the attachment are rechecked when the timer fires. If the
                // login callback already switched screens, or the fragment is detached, the timer
                // does nothing.
                if (!hasSwitchToMainUi && getActivity() != null) {
                    LogUtil.i(TAG, "jump to MainUi, cause time limit.");
                    hasSwitchToMainUi = true;
                    startActivity(new Intent(getActivity(), MainUi.class));
                    getActivity().finish();
                }
            }
        }, timeLimit);
    }
}
