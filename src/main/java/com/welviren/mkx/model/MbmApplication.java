/*
 * Process-wide application object that sets up the app at launch and holds account state shared by
 * all screens. The constructor publishes the instance, and onCreate measures the screen,
 * configures the image loader, registers the network receiver, starts the connection service and
 * sets up push for a saved user. Storage settings and login data sit in fields backed by the
 * private "account" preferences, the current User is loaded lazily from the DAO, and open
 * activities are kept as a stack. Gang join and leave events rewrite push tags, delete stored
 * messages and refresh the user from the server. destroyData, exit and logout tear this state down
 * again.
 */
package com.welviren.mkx.model;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.MbmImageDownloader;
import com.welviren.mkx.R;
import com.welviren.mkx.broadcast.NetWorkBroadcastReceiver;
import com.welviren.mkx.broadcast.ScreenActionReceiver;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.recorder.VideoUtils;
import com.welviren.mkx.service.ConnectionService;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.socket.MessageMinaServer;
import com.welviren.mkx.socket.MessageServer;
import com.welviren.mkx.ui.fragment.MsgUserFragment;
import com.welviren.mkx.util.CrashHandler;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MbmApplication extends Application {

    /**
     * Assigned in the constructor rather than onCreate, so getInstance is non-null as soon as the
     * system builds the application object, before onCreate runs.
     */
    private static MbmApplication instance;
    public static String LIMIT_SHOW_BUCKET_NAME = "mkxshare";

    public MbmApplication() {
        instance = this;
    }

    /**
     * Each of these strings is null until its setter runs; while null, the getter reads the value
     * stored under its preference key, so an in-memory value always wins.
     */
    private String chatKey;
    private String chatKeyID;
    private String chatBucket;
    private String s3Url;
    private String s3Pwd;
    private String s3BucketName;
    private String s3Account;
    /**
     * Static, so the reflection wipe in logout leaves it alone and logout clears it explicitly.
     */
    private static User user;
    public static String versionName;
    private BroadcastReceiver netEventReceiver;
    /**
     * Held only in memory; the getters fall back to the "email" and "pwd" preference keys whenever
     * the field is empty.
     */
    private String loginEmail;
    private String loginPwd;

    /**
     * Zero means "not cached": getIntervalTime then reads the stored value, which also defaults to
     * 0.
     */
    private long intervalTime = 0;

    public String getSeesion() {
        return seesion;
    }

    public void setSeesion(String seesion) {
        this.seesion = seesion;
    }

    /**
     * Kept only in memory and never persisted; logout's reflection loop sets it to null.
     */
    private String seesion;
    private SharedPreferences settings;
    private boolean isOffLineUsing = false;
    /**
     * Ordered oldest to newest, so the last element is treated as the current activity.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Stays 0 if the reflective lookup in initStatusBarHeight fails.
     */
    public int statusBarHeight;
    public static boolean isFsLogin =false;
    /**
     * Opened lazily; logout nulls the field by reflection, so the next call reopens the same
     * "account" file.
     */
    public SharedPreferences getSettings() {
        if (settings == null) {
            settings = getSharedPreferences("account", MODE_PRIVATE);
        }
        return settings;
    }

    @Override
    public void onCreate() {
        try {
            // Loading AsyncTask here forces its static initialization onto the main thread, ahead
            // of any background code that might touch it first.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignore) {
            // ignored.
        }
        super.onCreate();
        // The crash handler is installed only when debug logging is off.
        if (!LogUtil.DEBUG) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
        }
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wmManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        wmManager.getDefaultDisplay().getMetrics(metric);
        // Sizes are stored in portrait terms, the shorter side as width: metrics of 1920x1080 give
        // screenWidth 1080 and screenHeight 1920.
        if (metric.widthPixels < metric.heightPixels) {
            Constant.screenWidth = metric.widthPixels;
            Constant.screenHeight = metric.heightPixels;
        } else {
            Constant.screenWidth = metric.heightPixels;
            Constant.screenHeight = metric.widthPixels;
        }
        // Must come after the size block, because initImageLoader caps cached image sizes with
        // Constant.screenWidth and screenHeight.
        initImageLoader(this);
        networkListener();
        LocationUtil.getInstance().initLastKnowLocation();
        initStatusBarHeight();

        // The result is discarded here.
        isConn(getApplicationContext());
        // Zero on startup; logout sets -1.
        Constant.STATE = 0;
        initUcsServer();
        // getUser_2 may load the saved user from the DAO; initPushService dereferences it several
        // times, so it runs only when a user exists.
        if (getUser_2() != null) {
            initPushService();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // logout() clears every field, this receiver's among them
        if (netEventReceiver != null) {
            unregisterReceiver(netEventReceiver);
        }
    }

    private void initStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;

        try {
            // Reads the platform's internal status_bar_height dimen id by reflection and converts
            // it to pixels; any exception is swallowed and statusBarHeight keeps its earlier
            // value.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
            statusBarHeight = sbar;
        } catch (Exception e) {
        }
    }

    /**
     * Precondition: getUser_2() is non-null. Starts push, keeps at most one notification shown,
     * clears any old alias and tags, then binds the alias and tags for this user.
     */
    public void initPushService() {

        LogUtil.log("initPushService");
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.setLatestNotifactionNumber(this, 1);
        JPushInterface.setAliasAndTags(this, null, null);
        // The alias is the user ID, bare on the "BEIJING_" server and with an "mkx_" prefix
        // elsewhere: user 42 gets "42" or "mkx_42".
        if (Url.SERVER_PREFIX.equals("BEIJING_")) {
            JPushInterface.setAlias(this, "" + getUser_2().getUserID(), null);
        } else {
            JPushInterface.setAlias(this, "mkx_" + getUser_2().getUserID(), null);
        }
        LogUtil.log("initPushService mkx_" + getUser_2().getUserID());

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(MbmApplication.getInstance().getApplicationContext());
        builder.statusBarDrawable = R.drawable.icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;  //设置为点击后自动消失和常驻通知栏
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;  //设置为铃声和呼吸灯闪烁
        // Registers the builder under id 1.
        JPushInterface.setPushNotificationBuilder(1, builder);

        Set<Integer> days = new HashSet<Integer>();
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(0);
        // Allows push on all seven days, from hour 7 to hour 23.
        JPushInterface.setPushTime(MbmApplication.getInstance().getApplicationContext(), days, 7, 23);
        int gangID = getUser_2().getGangID();
        // With a gang the tag set comes from addGangPushTag; otherwise only the base tag is set
        // and stored messages of type 1 are deleted.
        if (gangID > 0) {
            addGangPushTag(gangID);
        } else {
            Set<String> tags = new HashSet<>();
            tags.add("mkx_android");
            tags = JPushInterface.filterValidTags(tags);

            JPushInterface.setTags(this, tags, null);

            MessageInfoService.getInstance().delAllMsgByType(1);
        }
    }

    /**
     * setTags replaces the whole tag set, so this always sends "mkx_android" and adds
     * "mkx_gang_<id>" only while the user's notice flag is on; gang 7 with notices on gives
     * {"mkx_android", "mkx_gang_7"}, and with notices off the gang tag is dropped.
     */
    public void addGangPushTag(int gangID) {
        Set<String> tags = new HashSet<>();

        tags.add("mkx_android");
        // Preferences file named after the user ID, so user 42 reads file "42"; the flag defaults
        // to true when never written.
        boolean notise = getSharedPreferences(getUser_2().getUserID() + "", MODE_PRIVATE).getBoolean("gang.msg.notice", true);
        if (gangID > 0 && notise) {
            tags.add("mkx_gang_" + gangID);
        }
        tags = JPushInterface.filterValidTags(tags);

        JPushInterface.setTags(this, tags, null);

    }


    /**
     * gangID is not used: resetting the set to the base tag drops any gang tag.
     */
    public void removeGangPushTag(int gangID) {
        Set<String> tags = new HashSet<>();
        tags.add("mkx_android");
        tags = JPushInterface.filterValidTags(tags);

        JPushInterface.setTags(this, tags, null);
    }

    /**
     * The notice flag is turned on before addGangPushTag reads it; in the other order a user who
     * had muted gang notices would get no gang tag. The flag is committed synchronously so the
     * read sees it.
     */
    public void joinGangEvent(int gangID) {
        // Set true here and cleared only by a successful response in updateSelfAccount.
        Constant.needToUpdateAccount = true;


        SharedPreferences.Editor editor = getSharedPreferences(getUser_2().getUserID() + "", MODE_PRIVATE).edit();
        editor.putBoolean("gang.msg.notice", true);
        editor.commit();

        addGangPushTag(gangID);
        updateSelfAccount();
    }

    public void outOfGangEvent(int gangID) {
        Constant.needToUpdateAccount = true;
        removeGangPushTag(gangID);
        // Deletes stored messages for key 9000 with type 0 and for the gang ID with type 1; the
        // two MsgUserInfo entries built below match these pairs so the same conversations are
        // removed from MsgUserDao.
        MessageInfoService.getInstance().delAllMsgByKeyID(9000, 0);
        MessageInfoService.getInstance().delAllMsgByKeyID(gangID, 1);


        List<MsgUserInfo> msgUseInfoList = new ArrayList<MsgUserInfo>();
        MsgUserInfo myGangInfo = new MsgUserInfo();
        myGangInfo.keyID = gangID;
        myGangInfo.type = 1;
        MsgUserInfo msgUserInfo = new MsgUserInfo();
        msgUserInfo.keyID = 9000;
        msgUserInfo.type = 0;
        msgUseInfoList.add(myGangInfo);
        msgUseInfoList.add(msgUserInfo);
        MsgUserDao.getInstance().deleteMsgUser(msgUseInfoList);


        // The handler is null when the message-list fragment does not exist, so it is notified
        // only when present.
        if (MsgUserFragment.getHandler() != null) {
            MsgUserFragment.getHandler().sendEmptyMessage(3);
        }

        updateSelfAccount();
    }

    /**
     * Formats the user ID into USERINFO_URI and runs a GET in the background. On code 0 the "user"
     * object is parsed and stored through setUser with its raw JSON; any other code or a failed
     * parse leaves needToUpdateAccount true.
     */
    public void updateSelfAccount() {
        String uri = Url.getUri(Url.USERINFO_URI);
        uri = String.format(uri, getUser_2().getUserID());
        MbmAsyncTask getUpdateAsyncTask = new MbmAsyncTask(0, RestfulHelper.RequestMethod.GET, new MbmAsyncTask.MbmAsyncTaskCb() {
            @Override
            public void preRequest() {

            }

            @Override
            public void handleNetWorkData(String result, int requestFlag, String flagStr) {
                int resultCode = JsonUtil.getCode(result);
                if (resultCode == 0) {
                    String dataString = JsonUtil.getString(result, "user");
                    Object resultObject = JsonUtil.json2bean(dataString, User.class);

                    if (resultObject != null && resultObject instanceof User) {
                        MbmApplication.getInstance().setUser((User) resultObject, dataString);
                        Constant.needToUpdateAccount = false;

                    }

                }
            }
        }, "");
        getUpdateAsyncTask.execute(uri);
    }

    public static MbmApplication getInstance() {
        return instance;
    }

    public void setLoginEmail(String email) {
        loginEmail = email;
    }

    public String getLoginEmail() {
        // Empty counts as unset, so an empty email is replaced by the stored "email" value, which
        // defaults to "".
        if (StringUtil.isEmptyString(loginEmail)) {
            loginEmail = getSettings().getString("email", "");
        }

        return loginEmail;
    }

    public void setLoginPwd(String pwd) {
        loginPwd = pwd;
    }

    public String getLoginPwd() {
        if (StringUtil.isEmptyString(loginPwd)) {
            loginPwd = getSettings().getString("pwd", "");
        }
        return loginPwd;
    }

    /**
     * Each storage setter updates the field and commits the preference synchronously, so the value
     * survives a restart even though the field does not.
     */
    public void setS3Account(String account) {
        s3Account = account;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3Account", account);
        editor.commit();
    }

    public String getS3Account() {
        // Only null triggers the preference read, so after setS3Account("") the getter returns ""
        // rather than the stored value.
        return s3Account == null ? getSettings().getString("s3Account", "") : s3Account;
    }

    public void setS3Pwd(String pwd) {
        s3Pwd = pwd;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3Pwd", pwd);
        editor.commit();
    }

    public String getS3Pwd() {
        return s3Pwd == null ? getSettings().getString("s3Pwd", "") : s3Pwd;
    }

    public void setS3BucketName(String bName) {
        s3BucketName = bName;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3BucketName", bName);
        editor.commit();
    }

    public String getS3BucketName() {
        return s3BucketName == null ? getSettings().getString("s3BucketName", "") : s3BucketName;
    }

    public void setS3ChatKeyID(String chatKeyID) {
        this.chatKeyID = chatKeyID;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3ChatKeyId", chatKeyID);
        editor.commit();
    }

    public String getS3ChatKeyID() {
        return chatKeyID == null ? getSettings().getString("s3ChatKeyId", "") : chatKeyID;
    }

    public void setS3ChatKey(String chatKey) {
        this.chatKey = chatKey;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3ChatKey", chatKey);
        editor.commit();
    }

    public String getS3ChatKey() {
        return chatKey == null ? getSettings().getString("s3ChatKey", "") : chatKey;
    }

    public void setS3ChatBucket(String chatBucket) {
        this.chatBucket = chatBucket;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3ChatBucket", chatBucket);
        editor.commit();
    }

    public String getS3ChatBucket() {
        return chatBucket == null ? getSettings().getString("s3ChatBucket", "") : chatBucket;
    }

    public void setS3Url(String url) {
        this.s3Url = url;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3Url", url);
        editor.commit();
    }

    public String getS3Url() {
        return s3Url == null ? getSettings().getString("s3Url", "") : s3Url;
    }

    /**
     * No field cache: the getter reads the "chatUrlCdn" preference on every call.
     */
    public void setS3ChatUrlSmall(String chatUrl) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("chatUrlCdn", chatUrl);
        editor.commit();
    }

    public String getS3ChatUrlSmall() {
        return getSettings().getString("chatUrlCdn", "");
    }

    public void setS3OtherUrlSmall(String cdn) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("s3SmallUrl", cdn);
        editor.commit();
    }

    public String getS3OtherUrlSmall() {
        return getSettings().getString("s3SmallUrl", "");
    }

    /**
     * Users whose getUserInfo() is null are ignored. With an empty jsonStr the JSON of the current
     * user is reused, loading that user from the DAO first if needed, so the saved record keeps a
     * JSON string; the new user then replaces the static field and is saved through UserService.
     */
    public void setUser(User mUser, String jsonStr) {
        if (mUser.getUserInfo() != null) {
            if (StringUtil.isEmptyString(jsonStr)) {
                if (user == null) {
                    user = getUser_2();
                }
                if (user != null) {
                    jsonStr = user.getJsonStr();
                }
            }
            mUser.setJsonStr(jsonStr);
            user = mUser;
            UserService.getInstance().saveLoginUser(user, jsonStr);

        }
    }

    /**
     * Loads from the DAO only while the cached user is null, so it may return null when no user is
     * saved and retries on the next call.
     */
    public User getUser_2() {
        if (user == null) {
            user = UserDao.getInstance().getLoginUser();
        }

        return user;
    }

    /**
     * Needs both the "isLogin" flag and a non-empty password; logout clears "pwd" and the flag, so
     * both checks fail afterwards.
     */
    public boolean isHasLogIn() {
        boolean isLogin = getSettings().getBoolean("isLogin", false);
        return (isLogin && !StringUtil.isEmptyString(getLoginPwd()));
    }

    public void setHasLogIn(boolean setLogIn) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("isLogin", setLogIn);
        editor.commit();
    }

    /**
     * The memory cache gets an eighth of the maximum heap: 256 MB gives 32 MB. Cached bitmaps are
     * capped at the smaller of the screen and 480x800, so 1080x1920 caps at 480x800 and 320x480
     * stays 320x480. LIFO loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {

        // Clamping before the cast stops the int from overflowing when maxMemory reports more than
        // Integer.MAX_VALUE.
        int memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int defaultHeigth = 800;
        int defaultWidth = 480;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(memoryCacheSize / 8);

        defaultWidth = Constant.screenWidth < defaultWidth ? Constant.screenWidth : defaultWidth;
        defaultHeigth = Constant.screenHeight < defaultHeigth ? Constant.screenHeight : defaultHeigth;
        config.memoryCacheExtraOptions(defaultWidth, defaultHeigth);

        config.imageDownloader(new MbmImageDownloader(context));
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    protected void networkListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Kept in a field so onTerminate can unregister it.
        netEventReceiver = new NetWorkBroadcastReceiver();
        registerReceiver(netEventReceiver, filter);
    }


    public boolean isOffLineUsing() {
        return isOffLineUsing;
    }

    public void setOffLineUsing(boolean isOffLineUsing) {
        this.isOffLineUsing = isOffLineUsing;
    }

    public long getIntervalTime() {
        return intervalTime == 0 ? getSettings().getLong("intervalTime", 0) : intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putLong("intervalTime", intervalTime);
        editor.commit();
    }

    public synchronized void addActivity(Activity activity) {
        // Rebuilds the list if it has been set to null.
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }
        activityList.add(activity);
    }

    public Activity getCurrentActivity() {
        // Returns null when no activity is registered.
        return activityList.size() > 0 ? activityList.get(activityList.size() - 1) : null;
    }

    public synchronized void removeActivity(Activity activity) {

        activityList.remove(activity);
    }

    public int getActivityListSize() {
        return this.activityList.size();
    }

    public List<Activity> getActivityList() {
        // Returns the live list, so callers' changes alter the stack itself.
        return this.activityList;
    }

    public void clearActivityList() {
        int actSize = activityList.size();
        Activity activity;
        // Finishes activities from newest to oldest, then empties the list.
        for (int i = actSize - 1; i >= 0; i--) {
            activity = activityList.get(i);
            activity.finish();
        }
        activityList.clear();
    }

    public void resumeStatService(Activity context) {
        StatService.onResume(context);
    }

    public void pauseStatService(Activity context) {
        StatService.onPause(context);
    }

    public void onStatEvent(Activity context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    /**
     * Push is stopped while the socket message service runs; stopAppService reverses both steps.
     */
    public void startAppServer() {
        JPushInterface.stopPush(this);

        Intent msgIntent = new Intent(MbmApplication.getInstance(),
                MessageServer.class);
        MbmApplication.getInstance().startService(msgIntent);


    }

    public void stopAppService() {
        Log.i("test","stopAppService");

        if (MbmApplication.getInstance().isHasLogIn()) {
            // Push resumes only for a logged-in user.
            JPushInterface.resumePush(this);
        }

        stopService(new Intent(this, MessageServer.class));

    }


    /**
     * Order: stop image loading, stop services and helpers, finish every activity, delete recorded
     * video files, then kill the process.
     */
    public void exit() {
        ImageLoader.getInstance().stop();
        destroyData();
        clearActivityList();
        VideoUtils.clearFiles(FileUtil.getVideoRecordPath().getAbsolutePath());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void destroyData() {
        // This may resume push when the user is still logged in.
        stopAppService();

        /**
         * 断开服务器连接
         */

        RestfulHelper.deinit();
        LocationUtil.getInstance().deInit();
        ScreenActionReceiver.clearScreenListenerList();
        // Marks the socket as disconnected.
        MessageMinaServer.isSocketConn = false;


    }

    public void logout() {
        // Logout sets state -1, startup sets 0.
        Constant.STATE = -1;
        SharedPreferences sharedPreferences = MbmApplication.getInstance().getSettings();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pwd", null);
        editor.putInt("userid", 0);
        editor.putString("weiuserid", null);
        editor.putBoolean("isweibologin", false);
        editor.putString("weibopwd", null);
        editor.commit();
        setHasLogIn(false);

        try {
            // Unlinks the three social accounts; any exception is only printed, and the rest of
            // logout still runs.
            ShareSDK.getPlatform(getInstance(), SinaWeibo.NAME).removeAccount();
            ShareSDK.getPlatform(getInstance(), Wechat.NAME).removeAccount();
            ShareSDK.getPlatform(getInstance(), QQ.NAME).removeAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }


        stopService(new Intent(this, MessageServer.class));
        JPushInterface.stopPush(this);

        // 通过反射清空所有非静态字段
        Field[] fields = getClass().getDeclaredFields();
        // Keeps the list, since the loop below sets the field to null.
        List<Activity> activities = activityList;

        boolean isStatic;
        // Only fields declared by the runtime class are visited. Reference fields become null,
        // including the settings, the network receiver, the session and every cached storage
        // value. Primitive fields reject null with IllegalArgumentException, which is swallowed,
        // so they keep their values; statusBarHeight keeps its value.
        for (Field field : fields) {
            isStatic = Modifier.isStatic(field.getModifiers());
            if (!isStatic) {
                field.setAccessible(true);
                try {
                    field.set(this, null);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }

        // The user is static, so the loop skipped it.
        user = null;
        // The activity stack is kept so that clearActivityList still finishes the open screens.
        activityList = activities;
        // These primitives kept their values through the loop, so they are reset here.
        intervalTime = 0;
        isOffLineUsing = false;
        // Clears the alias and tag set bound at initPushService.
        JPushInterface.setAlias(this, null, null);
        JPushInterface.setTags(this, null, null);
        JPushInterface.stopPush(this);

    }

    /**
     * True only when an active network exists and reports itself available; with no active network
     * the result is false.
     */
    public static boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
            }
        return bisConnFlag;

    }
    /**
     * Runs on every onCreate, whether or not a user is logged in.
     */
    private void initUcsServer() {
        Intent intent = new Intent(this, ConnectionService.class);
        startService(intent);
    }

}
