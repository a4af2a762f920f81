/*
 * Shows the entry screen: a three-page intro pager plus buttons that open email login, one-key
 * registration, or third-party sign-in through ShareSDK. A button tap starts a platform request on
 * a background thread. The SDK then reports back through the PlatformActionListener methods, and
 * these forward everything as messages to IndexHandler on the main looper. Message 1 carries the
 * platform token and user id, which the handler sends to the server as a GET login.
 * handleNetWorkData then stores the credentials and opens MainUi on code 0, or opens the
 * phone-registration completion screen on code 11. userID, token, userName and type are written by
 * the handler and read back when the response arrives, so they hold the state of the latest
 * authorization.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.OneKeyRegisterUi;
import com.welviren.mkx.ui.activity.PhoneRegisterPerfectUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PlatformActionListener so the fragment itself can be handed to each platform as the
 * callback target.
 */
public class IndexFragment extends BaseFragment implements PlatformActionListener {

    /**
     * Built on the activity's main looper in onCreateView, so work posted from SDK callback
     * threads runs on the UI thread.
     */
    private IndexHandler indexHandler;

    private ViewPager_2 viewpager;
    // 引导页（3个介绍页面）
    private List<View> mListViews = new ArrayList<View>();
    // 背景图片
    private ImageView bg01, bg02;

    private ImageView img01, img02;

    /**
     * Parallel to secondTitleStr and indexed 0..2 by the page loop in onCreateView, so each array
     * needs at least three entries.
     */
    private String[] firstTitleStr = new String[]{"发腿照 秀身材", "找感兴趣的人",
            "分享好身材"};
    private String[] secondTitleStr = new String[]{"无需露脸也能赢得千万眼球",
            "一起健身，瑜伽跳舞，追求健康生活", "名车，美腿分享优质生活"};

    /**
     * Indexed by page position in the page-change listener; the range check in onPageScrolled
     * tests only bgRes.length, so imgRes must be at least as long.
     */
    private int[] bgRes = new int[]{};

    private int[] imgRes = new int[]{};

    // 当前页
    private int currentPage;
    // 控制背景渐影
    private boolean isNeedToSet = false;

    private View normalLogin, sinaLogin, weixinLogin, qqLogin, registerBtn;

    /**
     * Filled by IndexHandler case 1 from the authorization result and read again by
     * handleNetWorkData to save preferences or pass to the registration screen.
     */
    private String userID;
    private String userName;
    private String token;
    /**
     * Numeric login type picked in IndexHandler from the platform name: 5, 4 or 1.
     */
    private int type;

    /**
     * Message 1 means authorization finished and carries a Bundle with token, name, userID and
     * userName; message 2 only closes the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    public class IndexHandler extends Handler {
        public IndexHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 第三方授权成功，向服务器登录
                    // Closes the authorization dialog before opening a new one for the server
                    // login, so only one is shown.
                    closeProgress();
                    String newUrl = Url.getUri(Url.LOGIN_URI);
                    Bundle b = msg.getData();
                    userID = b.getString("userID");
                    token = b.getString("token");
                    userName = b.getString("userName");
                    String name = b.getString("name");
                    showProgress(getActivity(), "",
                            getString(R.string.weibo_login), false);

                    // Starts at 1, so a platform name that matches none of the branches is sent as
                    // type 1. The Sina branch tests with endsWith while the others use equals.
                    int loginType = 1;

                    if (name.equals(QQ.NAME))
                        loginType = 5;
                    else if (name.equals(Wechat.NAME)) {
                        loginType = 4;
                    } else if (name.endsWith(SinaWeibo.NAME))
                        loginType = 1;

                    type = loginType;

                    // LOGIN_URI is used as a format string filled with fourteen values in this
                    // order: type, 0, "N", 0, userID, token, latitude, longitude, app version,
                    // IMEI, model, OS release, mobile type, "N". Model and release are URI-encoded
                    // because they can contain spaces.
                    newUrl = String.format(newUrl, loginType, 0, "N", 0, userID,
                            token, LocationUtil.getLastKnowLat(),
                            LocationUtil.getLastKnowLon(), Utils.getVersionStr(),
                            Utils.getImei(MbmApplication.getInstance()), Uri.encode(Build.MODEL),
                            Uri.encode(Build.VERSION.RELEASE), Utils.getMobileType(), "N");

                    // Action type 0 is the case handleNetWorkData switches on for this login
                    // response.
                    addAsyncTack(0, newUrl, RestfulHelper.RequestMethod.GET);
                    break;
                case 2:
                    closeProgress();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.index_ui, container, false);

        // Must exist before any button is tapped, since the SDK callbacks and the background
        // threads post to it.
        indexHandler = new IndexHandler(getActivity().getMainLooper());

        viewpager = (ViewPager_2) v.findViewById(R.id.viewpagerLayout);
        bg01 = (ImageView) v.findViewById(R.id.bg01);
        img01 = (ImageView) v.findViewById(R.id.img01);
        bg02 = (ImageView) v.findViewById(R.id.bg02);
        img02 = (ImageView) v.findViewById(R.id.img02);
        normalLogin = v.findViewById(R.id.normalLogin);
        sinaLogin = v.findViewById(R.id.sinaLogin);
        weixinLogin = v.findViewById(R.id.weixinLogin);
        qqLogin = v.findViewById(R.id.qqLogin);
        sinaLogin = v.findViewById(R.id.sinaLogin);
        registerBtn = v.findViewById(R.id.registerBtn);

        // 装入
        View view;
        // Builds exactly three intro pages, one per entry in the title arrays.
        for (int i = 0; i < 3; i++) {
            view = inflater.inflate(R.layout.introduce_item, container, false);
            TextView firstTitle = (TextView) view.findViewById(R.id.firstTitle);
            TextView secondTitle = (TextView) view
                    .findViewById(R.id.secondTitle);
            firstTitle.setText(firstTitleStr[i]);
            secondTitle.setText(secondTitleStr[i]);

            mListViews.add(view);

        }
        // The adapter reads mListViews, so the list is filled before the adapter is attached.
        viewpager.setAdapter(new MyPagerAdapter());

        // Clicks are routed to onClick below, which calls the base class first and then switches
        // on the view id.
        normalLogin.setOnClickListener(this);
        sinaLogin.setOnClickListener(this);
        weixinLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.weixinLogin:
                StatService.onEvent(getActivity(), "Other", "微信登陆");
                showProgress(getActivity(), "",
                        getString(R.string.requestSinaOauth), false);
                // Platform calls run on a worker thread. UI changes go through indexHandler rather
                // than being made here.
                new Thread() {
                    public void run() {
                        try {
                            Platform plat = ShareSDK.getPlatform(getActivity(),
                                    Wechat.NAME);

                            // Removing the stored account and clearing cookies makes the platform
                            // ask for authorization again instead of reusing an earlier session.
                            plat.removeAccount();
                            ShareSDK.removeCookieOnAuthorize(true);

                            // The listener is attached before showUser and authorize so their
                            // results reach onComplete, onCancel or onError.
                            plat.setPlatformActionListener(IndexFragment.this);
                            plat.SSOSetting(false);
                            plat.showUser(null);
                            plat.authorize();

                            // Closes the progress dialog as soon as the request is issued; the
                            // actual outcome arrives later through the listener callbacks.
                            indexHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.qqLogin:
                StatService.onEvent(getActivity(), "Other", "QQ登陆");
                showProgress(getActivity(), "",
                        getString(R.string.requestSinaOauth), false);
                new Thread() {
                    public void run() {
                        try {
                            Platform plat = ShareSDK.getPlatform(getActivity(),
                                    QQ.NAME);

                            plat.removeAccount();
                            ShareSDK.removeCookieOnAuthorize(true);
                            plat.SSOSetting(false);
                            plat.showUser(null);
                            plat.setPlatformActionListener(IndexFragment.this);
                            indexHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.sinaLogin:
                StatService.onEvent(getActivity(), "Other", "新浪微博登陆");
                showProgress(getActivity(), "",
                        getString(R.string.requestSinaOauth), false);
                new Thread() {
                    public void run() {
                        try {
                            Platform plat = ShareSDK.getPlatform(getActivity(),
                                    SinaWeibo.NAME);
                            plat.removeAccount();
                            ShareSDK.removeCookieOnAuthorize(true);
                            plat.SSOSetting(false);

                            plat.showUser(null);
                            plat.setPlatformActionListener(IndexFragment.this);

                            indexHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.registerBtn:
                // Request code 0; onActivityResult ignores the code and finishes the host activity
                // on any RESULT_OK.
                startActivityForResult(new Intent(getActivity(),
                        OneKeyRegisterUi.class), 0);
                // Stays disabled while the registration screen is open to block repeated taps;
                // onResume turns it back on.
                registerBtn.setClickable(false);
                break;
            case R.id.normalLogin:
                StatService.onEvent(getActivity(), "Other", "邮箱登陆");
                startActivityForResult(new Intent(getActivity(), LoginUi.class),
                        0);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleNetWorkData(String responseStr, int actionType) {
        super.handleNetWorkData(responseStr, actionType);

        // Closes the login progress for every response, including empty ones.
        closeProgress();

        // Skips the response when it is empty or when the fragment is no longer attached, because
        // the code below needs getActivity().
        if (!StringUtil.isEmptyString(responseStr) && getActivity() != null) {
            int code = JsonUtil.getCode(responseStr);

            // Code 0 is success; any other code goes to the else branch.
            if (code == 0) {
                switch (actionType) {
                    case 0:

                        String userStr = JsonUtil.getString(responseStr, "user");
                        Object userBean = JsonUtil.json2bean(userStr, User.class);

                        // If the "user" JSON does not parse into a User, nothing is saved and the
                        // screen stays open.
                        if (userBean != null) {
                            SharedPreferences settings = MbmApplication
                                    .getInstance().getSettings();
                            SharedPreferences.Editor editor = settings.edit();
                            // The token is saved under "weibopwd" for every platform; LOGIN_TYPE
                            // records which platform it came from.
                            editor.putString("weibopwd", token);
                            editor.putBoolean("isweibologin", true);
                            editor.putString("weiuserid", userID);
                            editor.putInt(
                                    "LOGIN_TYPE",
                                    type);
                            // commit writes synchronously, so the values are stored before MainUi
                            // starts.
                            editor.commit();

                            LoginRegResponseUtil.getInstance().handResponseInfo(
                                    responseStr, false, true);

                            Intent intent = new Intent(getActivity(),
                                    MainUi.class);
                            startActivity(intent);
                            // Finishing the host removes this screen from the back stack once
                            // login succeeds.
                            getActivity().finish();
                        }
                        break;
                }
            } else {
                switch (actionType) {
                    case 0:
                        String errMsg = JsonUtil.getErrorMsg(code);
                        if (errMsg != null && errMsg.equals("")) {
                        }
                        // Code 11 sends the user to PhoneRegisterPerfectUi with the platform id,
                        // token, type, name and registerType 1. Any other error code for action 0
                        // leaves the screen as it is.
                        if (11 == code) {
                            Intent intent = new Intent(getActivity(),
                                    PhoneRegisterPerfectUi.class);
                            intent.putExtra("sid", userID);
                            intent.putExtra("token", token);
                            intent.putExtra("type", type);
                            intent.putExtra("registerType", 1);
                            intent.putExtra("userName", userName);

                            startActivity(intent);
                        }

                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity returning RESULT_OK closes the host, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the register button when the user comes back from OneKeyRegisterUi.
        registerBtn.setClickable(true);
    }

    /**
     * Serves the prebuilt intro views from mListViews instead of inflating per page. Each view
     * doubles as its page key, which is why isViewFromObject can compare by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager_2) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager_2) container).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Cross-fades two image layers while paging: bg01/img01 show the current page and bg02/img02
     * show the page being dragged toward.
     */
    private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {
        public void onPageSelected(int position) {

        }

        /**
         * state:滑动状态，0:静止状态，1:拖动状态，2:拖动释放后页面稳定中
         */
        public void onPageScrollStateChanged(int state) {
            // State 0 is idle: the front layer is reset to the page that settled, at whatever
            // alpha the last scroll left.
            if (state == 0) {
                currentPage = viewpager.getCurrentItem();
                bg01.setBackgroundResource(bgRes[currentPage]);
                img01.setBackgroundResource(imgRes[currentPage]);
            } else if (state == 1) {
                // State 1 is a new drag: arms a one-time load of the target page into the back
                // layer.
                isNeedToSet = true;
            }
        }

        /**
         * i : 当前页position f : 页面偏移百分比 j : 页面偏移像素
         */
        public void onPageScrolled(int i, float f, int j) {
            // An offset of 0 means the pager is exactly on a page, so there is nothing to blend.
            if (f != 0) {
                if (isNeedToSet) {
                    // i is the leftmost visible page. When it is below currentPage the drag goes
                    // back, otherwise forward. Example: from page 1 dragging forward gives i = 1,
                    // so the target is page 2.
                    int page = i < currentPage ? currentPage - 1 : currentPage + 1;
                    // 避免越界
                    if (page >= 0 && page < bgRes.length) {
                        bg02.setBackgroundResource(bgRes[page]);
                        // The target layer starts fully transparent so it cannot flash over the
                        // current image.
                        bg02.getBackground().setAlpha(0);
                        img02.setBackgroundResource(imgRes[page]);
                        img02.getBackground().setAlpha(0);
                    }
                    // Cleared so the target images are loaded only once per drag.
                    isNeedToSet = false;
                }

                // Forward drag from page 1 at f = 0.25: value = 0.75, front alpha (int)(0.75*255)
                // = 191 and back alpha (int)(0.25*255) = 63. Backward drags use f directly,
                // because f falls from 1 toward 0 as the earlier page comes in.
                float value = i < currentPage ? f : (1 - f);
                bg01.getBackground().setAlpha((int) (value * 255));
                img01.getBackground().setAlpha((int) (value * 255));
                bg02.getBackground().setAlpha((int) ((1 - value) * 255));
                img02.getBackground().setAlpha((int) ((1 - value) * 255));
            }
        }
    };


    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Runs on an SDK thread, so it only posts message 2 to close the dialog on the UI thread.
        indexHandler.sendEmptyMessage(2);
        System.out.println("onCancel");
    }

    @Override
    public void onComplete(Platform platform, int i,
                           HashMap<String, Object> hashMap) {
        // Runs on an SDK thread. It copies the token, user id and user name from the platform's
        // store, plus the platform name that the handler uses to pick the login type.
        Message msg = new Message();
        msg.what = 1;
        Bundle b = new Bundle();
        b.putString("token", platform.getDb().getToken());
        b.putString("name", platform.getName());
        b.putString("userID", platform.getDb().getUserId());
        b.putString("userName", platform.getDb().getUserName());

        msg.setData(b);

        indexHandler.sendMessage(msg);
        System.out.println("onComplete");
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // Closes the progress dialog through the handler and logs the error text; no login request
        // is made.
        indexHandler.sendEmptyMessage(2);
        LogUtil.log(arg2.toString());
        System.out.println("onError:" + arg2.toString());
    }
}
