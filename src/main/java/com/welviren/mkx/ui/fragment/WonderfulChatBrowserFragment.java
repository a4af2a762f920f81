/*
 * Shows the detail page of one post with its author header, image or video, latest gifts, praise
 * avatars and replies, plus a bottom bar for video or voice calls, replying, gifting and sharing.
 * onCreateView renders at once from a "result" JSON in the intent if there is one; otherwise
 * initData reads a per-user cache file on a worker thread and hands it to handler, which renders
 * it and then sends the browse request. Every server reply comes back through handleNetWorkData,
 * keyed by the request-flag constants below. That method redraws the page, rewrites the cache and
 * updates the shared lists replyList, praiseUserList and giftList, as well as the logged-in user's
 * cached balance and config. isLoginUser, recomputed on each render, switches the bottom buttons
 * between viewer actions (call, gift, chat) and author actions (pause, edit, delete). Video is
 * played from a local path or a finished download, or fetched first through VideoDownLoadTask2,
 * whose progress and result callbacks update the view.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper.RequestMethod;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.http.VideoDownLoadTask2;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.LimitShowReplyInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.QuLiaoDetail;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserShareInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.CheckBalanceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.WonderfulChatBrowserUi;
import com.welviren.mkx.ui.adapter.BuyGiftAdapter;
import com.welviren.mkx.ui.view.MeituiProgress;
import com.welviren.mkx.ui.view.MyScrollView;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Beyond the base fragment, the class is its own click listener, the ViewSwitcher view factory
 * (makeView), the video download callback, the scroll listener and the gift grid's item-click
 * listener.
 */
@TargetApi(16)
public class WonderfulChatBrowserFragment extends BaseFragment implements OnClickListener,
        ViewSwitcher.ViewFactory, VideoDownLoadTask2.VideoDownloadCb, MyScrollView.ScrollViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Request flags are handed to addAsyncTack and come back as requestFlag in handleNetWorkData,
     * where they pick the success or error branch; the handler's what-codes are declared among
     * them and near the end of the class.
     */
    private static final int ADDORDELCOLLECTSHARE = 15;
    private static final int BROWSE_WONDERFUL_CHAT = 0;
    private static final int PRAISE_WONDERFUL_CHAT = 2;
    private static final int GET_LIMIT_SHOW_REPLY = 3;
    private static final int SEND_LIMIT_SHOW_REPLY = 4;
    private static final int GET_WONDERFUL_CHAT_PRAISE = 6;
    private static final int TO_TOP = 14;
    /**
     * Handler code for download ticks; downloadProgress puts the percent text in obj, e.g.
     * progress 42 arrives as "42%".
     */
    private static final int DOWNLOADVIDEOPROGRESS = 100;
    /**
     * Handler code posted by initData once the cache file has been read; its bundle carries the
     * cached JSON under "result", or an empty string when no cache exists.
     */
    private static final int GET_CACHE_WHAT = 6;
    // 获取个人信息
    private static final int GET_CURRENT_USER_INFO = 12;

    /**
     * Flag for sending a reply; on success the new reply is drawn locally at the top instead of
     * reloading the list.
     */
    private static final int REPLY_WONDERFUL_CHAT = 16;
    private static final int GET_WONDERFUL_CHAT_UNPRAISE = 13;

    /**
     * Follow and unfollow flags; InterceptNetworkDataByTakeAttention handles their responses
     * before the main success switch runs.
     */
    private static final int REQUEST_FLAG_REMOVE_ATTENTION = 27;
    private static final int REQUEST_FLAG_TAKE_ATTENTION = 18;

    private static final int DELETE_LIMIT_PHOTO = 10;

    private static final int REPORT_LIMIT_PHOTO = 9;

    private static final int FORWORD_LIMIT_SHOW = 11;

    /**
     * Flag for claiming the one-time QQ or QZone share reward that getReward requests.
     */
    private static final int GET_SHARE_REWARD_YINGYONGBAO = 17;

    /**
     * Flag for the reply-list POST used when some reply authors are not in the local user
     * database.
     */
    private static final int WONDERFUL_CHAT_REPLY_LIST = 19;
    private static final int REMOVE_WONDERFUL_CHAT_REPLY = 20;

    /**
     * Flag for the author's pause/resume request; on success the local state is flipped, not read
     * from the response.
     */
    private static final int GET_WONDERFUL_CHAT_STATE = 21;

    private static final int REMOVE_WONDERFUL_CHAT = 22;
    /**
     * Flag for the call-transfer POST built by requestFsServer; a "code" of "0" posts
     * GET_FSSERVER_SUCCESS at most once until onResume clears isOpenMedia.
     */
    private static final int REQUEST_MEDIA = 23;

    private static final int GET_PRAISE_USERS_DATA = 8;

    private static final int GET_REPLY_USERS_DATA = 7;

    /**
     * Handler codes for the call set-up: success opens the balance check screen for chatType,
     * failure resets chatType and shows an offline/busy toast.
     */
    private static final int GET_FSSERVER_SUCCESS = 24;

    private static final int GET_FSSERVER_FAIL = 25;

    /**
     * Flag for the POST that dealToUser sends when a viewer starts a call.
     */
    private static final int GET_DEAL_TO_USER = 26;

    /**
     * Activity request codes checked in onActivityResult: one for the gift purchase screen, one
     * for the post edit screen.
     */
    private static final int RESULT_SEND_GIFT = 1;

    private static final int RESULT_UPDATA_QULIAO = 2;

    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Boxed follow state, seeded from the intent extra "hasAttention" and then replaced from the
     * post data or from follow responses; setAttentionImgBackground unboxes it, so it must never
     * be null there.
     */
    private Boolean hasAttention;
    /**
     * True when the post's userId equals the logged-in user's id; author mode swaps the call
     * buttons for pause and edit and blocks gifting, chatting and following oneself.
     */
    private boolean isLoginUser;
    /**
     * Set after a successful delete and returned to the caller through onBackPressed.
     */
    private boolean isDelete = false;
    public ActionBar bar;
    /**
     * The parsed post; replaced after each successful browse response, and while it is null
     * onClick ignores every tap.
     */
    private QuLiaoDetail mQuLiaoDetail;
    public View replyInputLayout;
    /**
     * Post key from the intent; it is formatted into the request URLs and appended to the cache
     * file name.
     */
    private String key;
    private ImageView headImage;
    private TextView nameText;
    private LinearLayout markContainer;
    private ImageView contentImage, smallImage;
    private View imageLayout;
    private TextView contentText;
    private TextView timeText;
    private TextView video_value_num, voice_value_num;
    private TextView readNumber;
    private ImageView typeImage;
    private View moreGiftTextView;
    private View giftView;
    private LinearLayout giftLayout;
    private View loadingView, videoPlayImage;
    private LinearLayout replyContentLayout, noReplyLayout, praisedContainer;
    private TextView add_reply;
    private TextView wonderful_more;
    private View replyLoadMoreBtn;
    private View replyLoadingView;
    private ViewPager_2 emojiPager;
    private EditText replyEditText;
    private View replySendBtn;
    private View allView;
    private View replyLayout;
    private TextView praise_click;
    private TextView goto_chat;
    private TextView praiseTitle;
    private ImageView attentionImg;
    private MyScrollView contentScrollView;
    /**
     * Next reply page to draw or fetch; it starts at 1, returns to 1 on each browse response and
     * goes up after a page is drawn, and page 1 makes addReplyContent clear the old rows first.
     */
    private int replyPageIndex = 1;
    /**
     * Passed to the praise-user request made in onCreateView.
     */
    private int praisePageIndex = 1;
    /**
     * Current page of replies; each parse replaces the list rather than appending to it.
     */
    private List<LimitShowReplyInfo> replyList = new ArrayList<LimitShowReplyInfo>();
    /**
     * Gifts, newest first; addNewGift keeps at most 10 and setGiftView shows at most 3.
     */
    private List<UserGift> giftList = new ArrayList<UserGift>();
    /**
     * Users who praised the post; getQuLiaoData and getPraiseUserList clear and refill it, praise
     * and unpraise responses add or remove the current user, and its size is the shown praise
     * count.
     */
    private List<User> praiseUserList = new ArrayList<User>();
    /**
     * User the next reply is addressed to; 0 means a plain comment on the post. Tapping a reply
     * row sets it, and a successful send resets it.
     */
    private int wantToReplyUserId = 0;
    private View switch_keyboard_btn;
    /**
     * In-memory copy of the ids stored space-separated under "limitshow.praise.user" in settings;
     * getLocalPraiseList loads it lazily.
     */
    private Set<String> cachePraiseList = new HashSet<String>();
    /**
     * Preferences file named after the logged-in user's id, so the no-Wi-Fi notice choice and the
     * praise cache are kept per account.
     */
    private SharedPreferences settings;
    private boolean isInitTab = true;

    /**
     * 标识虚拟键盘的标签
     */
    private final String TAG_KEYBOARD = "keyboard";

    /**
     * 标识表情的标签
     */
    private final String TAG_FACE = "face";

    /**
     * Emoji pages; they are built once, on the first switch to the emoji panel, and while this is
     * null the pager has no adapter.
     */
    private List<EmojiFragment> fragmentPagers = null;

    /**
     * Read by the completion listener: true restarts playback, false returns to the preview image.
     */
    private boolean isLoop = false;
    private TextView mgiftBtn;
    private TextView wonderful_video_chat_text, wonderful_voice_chat_text;

    private LinearLayout wonderful_video_chat, wonderful_voice_chat;

    private VideoView videoView;

    private LinearLayout wonderfulChatOpt;

    /**
     * True from the moment the player is prepared until playback completes; it lets a tap or touch
     * resume a paused video instead of loading it again.
     */
    private boolean isPlay = false;

    private MeituiProgress progressBar;
    // vide downloader
    private VideoDownLoadTask2 videoTask;

    /**
     * Share platform for the reward request, 1 for QQ and 2 for QZone, set in shareSuccess; the
     * same field is also passed to the EmojiFragment.
     */
    private int type;

    /**
     * Pending call type: -1 none, 1 video, 2 voice. It stops double taps and is reset in onResume,
     * on call failure, and whenever a response arrives with no activity or a null result.
     */
    private int chatType = -1;

    /**
     * Author-side state that the pause button toggles between 7 and 0; refreshStateQuLiao draws 0
     * as the red stop_click icon and any other value as the white stop_sel icon.
     */
    private int stateQuLiao = 7;

    private ImageView wonderful_voice_chat_iv, wonderful_video_chat_iv;

    /**
     * Gift last picked in the popup; the gift-send success branch uses it for the local message
     * and gift row.
     */
    private int giftId;;

    private PopupWindow popupWindow;

    private GridView pop_gridView;

    private TextView pop_value;

    private Button pop_recharge_btn;

    private BuyGiftAdapter mBuyGiftAdapter;

    /**
     * Sale gifts currently in the popup; onItemClick indexes into it, so showPop must have loaded
     * it first.
     */
    private List<GiftInfo> mGiftList;

    /**
     * Progress dialog raised by the Weibo share button; the handler dismisses it on any message,
     * and so do some network branches.
     */
    private ProgressDialog progressDialog;

    private TextView toTopTime;

    /**
     * Remaining top time in milliseconds from the "topTime" response field, also returned to the
     * caller.
     */
    private long toTopTimeLong;

    private boolean isToTopSuccess;

    /**
     * Makes a successful REQUEST_MEDIA response open the balance screen only once; onResume clears
     * it.
     */
    private boolean isOpenMedia = false;

    public WonderfulChatBrowserFragment() {
        // The handler is created in the constructor, so it is bound to the looper of the thread
        // that constructs the fragment; worker threads (cache read, download progress, Weibo
        // callbacks) post to it so that view work runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages can arrive after the fragment detaches; every branch needs the activity
                // or its views, so such messages are dropped.
                if (getActivity() == null) {
                    return;
                }
                // Any message ends the Weibo wait dialog, so a share result or even a progress
                // tick hides it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case DOWNLOADVIDEOPROGRESS:
                        progressBar.setText((String) msg.obj);
                        break;

                    // The cached JSON is parsed first, which also refills praiseUserList. With
                    // cached text the page is drawn from it right away; with none a waiting dialog
                    // covers the network wait. The browse request follows either way, so the fresh
                    // data replaces the cached view.
                    case GET_CACHE_WHAT:
                        String cacheJsonStr = msg.getData().getString("result");
                        mQuLiaoDetail = getQuLiaoData(cacheJsonStr);
                        if (!StringUtil.isEmptyString(cacheJsonStr)) {
                            // 处理数据
                            setLimitShow(cacheJsonStr, null);
                            // 初始化信息
                            initInfo();
                            // 设置内容
                            setContent(true);
                            showReplyContent();
                        } else {
                            showWaitingDialog("加载中，请稍候", true);
                        }
                        requestWonderfulChat();
                        break;
                    case WEIBO_RESULT_ERROR:
                        Toast.makeText(getActivity(), msg.obj + "微博分享失败",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WEIBO_RESULT_COMPLETE:
                        Toast.makeText(getActivity(), msg.obj + "微博分享成功",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WEIBO_RESULT_CANCEL:
                        Toast.makeText(getActivity(), "微博分享取消", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case CHOOSE_WEIBO:
                        showChooseOauthDialog();
                        break;
                    // Opens the balance check screen with the post key, the author id and the call
                    // type; the price goes under "videoValue" for type 1 or "voiceValue" for type
                    // 2, and with chatType -1 nothing opens.
                    case GET_FSSERVER_SUCCESS:
                        if (chatType == 1) {
                            Intent intent = new Intent(getActivity(),
                                    CheckBalanceUi.class);
                            intent.putExtra("key", mQuLiaoDetail.getKey());
                            intent.putExtra("userID", "" + mQuLiaoDetail.getUserId());
                            intent.putExtra("chatType", chatType);
                            intent.putExtra("videoValue",
                                    mQuLiaoDetail.getVideoCostPerMinute());
                            startActivity(intent);
                        } else if (chatType == 2) {
                            Intent intent = new Intent(getActivity(),
                                    CheckBalanceUi.class);
                            intent.putExtra("key", mQuLiaoDetail.getKey());
                            intent.putExtra("userID", "" + mQuLiaoDetail.getUserId());
                            intent.putExtra("chatType", chatType);
                            intent.putExtra("voiceValue",
                                    mQuLiaoDetail.getAudioCostPerMinute());
                            startActivity(intent);
                        }
                        break;
                    // Clears the pending call so the buttons work again.
                    case GET_FSSERVER_FAIL:
                        chatType = -1;
                        Toast.makeText(getActivity(), "你的ta处于离线状态或呼叫忙！",
                                Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The intent must carry extras. A "result" JSON there lets the page render at once and request
     * fresh data; without it initData takes the cache route. Both paths end in a browse request,
     * and the praise list is always requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The host must be WonderfulChatBrowserUi; the cast fails otherwise.
        bar = ((WonderfulChatBrowserUi) getActivity()).bar;
        settings = getActivity().getSharedPreferences(String.valueOf(getUser().getUserID()),
                Context.MODE_PRIVATE);
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        hasAttention = bundle.getBoolean("hasAttention", false);
        // 获取key
        key = bundle.getString("key");

        // Exceptions here are caught and ignored; if parsing fails, mQuLiaoDetail stays null and
        // the cache path below runs instead.
        try {
            String jsonStr = bundle.getString("result");
            mQuLiaoDetail = getQuLiaoData(jsonStr);
            if (mQuLiaoDetail != null && mQuLiaoDetail.getUserId() == getUser().getUserID()) {
                isLoginUser = true;
                setUiByUserType(isLoginUser);
            }
        } catch (Exception e) {

        }

        // The layout is inflated and the widgets bound before any render call, because every
        // render method writes into these fields.
        allView = inflater.inflate(R.layout.wonderful_chat_browser_fragment, container, false);
        initView(allView);
        // Builds the gift popup once; it reads the user's VIP balance, so getUser().getVip() must
        // be non-null here.
        initGiftPop();
        if (mQuLiaoDetail == null) {
            initData();
        } else {
            // 处理数据
            setLimitShow(null, mQuLiaoDetail);
            // 初始化信息
            initInfo();
            // 设置内容
            setContent(true);
            showReplyContent();
            requestWonderfulChat();
        }
        // 初始化赞列表
        getPraiseUser(praisePageIndex);
        // With a null post this falls back to the hasAttention value read from the intent.
        setAttentionImgBackground(mQuLiaoDetail);
        return allView;
    }

    @Override
    public void onResume() {
        // Returning from the call or balance screen clears the call guards so a new call can
        // start.
        chatType = -1;
        isOpenMedia = false;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    private void initData() {
        // The cache file is read off the main thread; only the resulting text goes to the handler,
        // which does all the view work.
        new Thread() {
            @Override
            public void run() {
                String cacheJsonStr = getReadLimitShowCache(key);
                Message msg = handler.obtainMessage(GET_CACHE_WHAT);
                Bundle bundle = new Bundle();
                bundle.putString("result", cacheJsonStr);
                msg.setData(bundle);
                handler.sendMessage(msg);
            };
        }.start();

    }

    /**
     * Binds every widget of the inflated layout and routes their taps to onClick; it ends with
     * closeReply so the action bar, not the input bar, is showing at first.
     */
    private void initView(View view) {
        inflater = LayoutInflater.from(getActivity());
        initTitleBar(0, true, 0);
        // Shrinks the base class's title-bar button to 20dp by 20dp.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) baseBtn.getLayoutParams();
        linearParams.height = (int) getResources().getDimensionPixelSize(R.dimen.height_20dp);
        linearParams.width = (int) getResources().getDimensionPixelSize(R.dimen.width_20dp);
        baseBtn.setLayoutParams(linearParams);
        // 初始化基本数据
        titleView.setText("趣聊详情");
        headImage = (ImageView) view.findViewById(R.id.headImage);
        nameText = (TextView) view.findViewById(R.id.nameText);
        markContainer = (LinearLayout) view.findViewById(R.id.markContainer);
        emojiPager = (ViewPager_2) view.findViewById(R.id.emojiPager);
        switch_keyboard_btn = view.findViewById(R.id.switch_keyboard_btn);
        contentScrollView = (MyScrollView) view.findViewById(R.id.contentScrollView);
        contentScrollView.setScrollViewListener(this);

        imageLayout = view.findViewById(R.id.imageLayout);
        videoPlayImage = view.findViewById(R.id.videoPlayImage);
        contentImage = (ImageView) view.findViewById(R.id.contentImage);
        // Both content images become squares one screen width wide; their parent must use
        // FrameLayout params.
        contentImage.setLayoutParams(getContentImgParams(contentImage));
        smallImage = (ImageView) view.findViewById(R.id.smallImage);
        smallImage.setLayoutParams(getContentImgParams(smallImage));
        contentText = (TextView) view.findViewById(R.id.contentText);
        // Lets links inside the post text be tapped.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        timeText = (TextView) view.findViewById(R.id.time);
        readNumber = (TextView) view.findViewById(R.id.readNumber);
        typeImage = (ImageView) view.findViewById(R.id.typeImage);
        moreGiftTextView = view.findViewById(R.id.moreGiftTextView);
        giftView = view.findViewById(R.id.giftView);
        giftLayout = (LinearLayout) view.findViewById(R.id.giftLayout);
        mgiftBtn = (TextView) view.findViewById(R.id.mgiftBtn);
        loadingView = view.findViewById(R.id.loadingView);
        replyContentLayout = (LinearLayout) view.findViewById(R.id.replyContentLayout);
        noReplyLayout = (LinearLayout) view.findViewById(R.id.noReplyLayout);
        replyLayout = view.findViewById(R.id.replyLayout);
        praisedContainer = (LinearLayout) view.findViewById(R.id.praisedContainer);
        replyLoadMoreBtn = view.findViewById(R.id.replyLoadMoreBtn);
        replyLoadingView = view.findViewById(R.id.replyLoadingView);

        toTopTime = (TextView) view.findViewById(R.id.toTopTime);
        // Alpha 125 out of 255 makes the top-time badge background about half transparent.
        toTopTime.getBackground().setAlpha(125);

        replyInputLayout = view.findViewById(R.id.replyInputLayout);
        replyEditText = (EditText) view.findViewById(R.id.replyEditText);
        replySendBtn = view.findViewById(R.id.replySendBtn);
        add_reply = (TextView) view.findViewById(R.id.add_reply);
        praiseTitle = (TextView) view.findViewById(R.id.praiseTitle);
        praise_click = (TextView) view.findViewById(R.id.praise_click);
        attentionImg = (ImageView) view.findViewById(R.id.attentionImg);
        wonderfulChatOpt = (LinearLayout) view.findViewById(R.id.wonderful_chat_opt);
        goto_chat = (TextView) view.findViewById(R.id.goto_chat);
        wonderful_video_chat = (LinearLayout) view.findViewById(R.id.wonderful_video_chat);
        wonderful_video_chat_iv = (ImageView) view.findViewById(R.id.wonderful_video_chat_iv);
        wonderful_video_chat_text = (TextView) view
                .findViewById(R.id.wonderful_video_chat_text);
        wonderful_voice_chat = (LinearLayout) view.findViewById(R.id.wonderful_voice_chat);
        wonderful_voice_chat_iv = (ImageView) view.findViewById(R.id.wonderful_voice_chat_iv);
        wonderful_voice_chat_text = (TextView) view.findViewById(R.id.wonderful_voice_chat_text);
        wonderful_more = (TextView) view.findViewById(R.id.wonderful_more);

        wonderful_more.setOnClickListener(this);
        goto_chat.setOnClickListener(this);
        wonderful_video_chat.setOnClickListener(this);
        wonderful_voice_chat.setOnClickListener(this);
        switch_keyboard_btn.setOnClickListener(this);
        headImage.setOnClickListener(this);
        mgiftBtn.setOnClickListener(this);
        praise_click.setOnClickListener(this);
        replyLoadMoreBtn.setOnClickListener(this);
        replySendBtn.setOnClickListener(this);
        add_reply.setOnClickListener(this);
        moreGiftTextView.setOnClickListener(this);
        attentionImg.setOnClickListener(this);

        videoView = (VideoView) view.findViewById(R.id.videoView);

        // A touch-down pauses a playing video and shows the play overlay, or resumes one that was
        // prepared before (isPlay); returning false lets the touch go on to the view's normal
        // handling.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        videoPlayImage.setVisibility(View.VISIBLE);
                    } else if (videoView != null && isPlay) {
                        videoPlayImage.setVisibility(View.INVISIBLE);
                        videoView.start();
                    }

                }
                return false;
            }
        });
        video_value_num = (TextView) view.findViewById(R.id.video_value_num);
        voice_value_num = (TextView) view.findViewById(R.id.voice_value_num);
        progressBar = (MeituiProgress) view.findViewById(R.id.progressBar);
        replyEditText.setOnClickListener(this);
        closeReply();
    }

    /**
     * Author mode shows pause and edit, with the pause icon and text colour picked from
     * stateQuliao (7 gives stop_sel and white, anything else stop_click and red); viewers get the
     * video and voice call buttons. When isSelf is true, mQuLiaoDetail must be set.
     */
    private void setUiByUserType(Boolean isSelf) {
        wonderful_video_chat_iv.setImageResource(isSelf ? mQuLiaoDetail.getStateQuliao() == 7 ? R.drawable.stop_sel
                : R.drawable.stop_click
                : R.drawable.chat_video_image_sel);
        wonderful_video_chat_text.setText(isSelf ? "暂停" : "视频");
        wonderful_video_chat_text.setTextColor(getResources().getColor(
                isSelf ? mQuLiaoDetail.getStateQuliao() == 7 ? R.color.white : R.color.red
                        : R.color.white));
        wonderful_voice_chat_iv.setImageResource(isSelf ? R.drawable.edit_sel
                : R.drawable.chat_voice_image_sel);
        wonderful_voice_chat_text.setText(isSelf ? "修改" : "语音");
    }

    private FrameLayout.LayoutParams getContentImgParams(ImageView contentImage) {
        // Edits the view's own layout params in place and returns them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
        params.width = Constant.screenWidth;
        params.height = Constant.screenWidth;
        return params;
    }

    /**
     * Shows the remaining top time in whole minutes, rounded to the nearest and never below 1. For
     * example, 90,000 ms gives 90000/1000 = 90 by integer division, 90/60.0 = 1.5, and rint gives
     * 2.0, so "2 minutes" is shown; 20,000 ms gives 0.33, which rounds to 0 and is shown as 1.
     */
    private void startToTimeCountdown() {

        toTopTime.setVisibility(View.VISIBLE);

        double time = Math.rint(toTopTimeLong / 1000 / 60.0);

        toTopTime.setText("置顶还剩：" + (time < 1 ? 1 : (int) time) + "分钟");
    }

    private void initInfo() {
        // Fills the header text and the per-minute price labels; a price label is shown only when
        // the author allows that call type.
        nameText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),
                mQuLiaoDetail.getNickname()));
        contentText
                .setText(Util.getTag(mQuLiaoDetail.getContent(), null, getActivity(), true));
        timeText.setText(TimeUtil.convertTimeToStr(mQuLiaoDetail.getCreateTime()));
        readNumber.setText(String.format(getString(R.string.limit_read_number),
                mQuLiaoDetail.getReadTime()));
        // Publish type 1 gets the video badge and every other value the image badge.
        typeImage
                .setImageResource(mQuLiaoDetail.getPublishType() == 1 ? R.drawable.limit_show_video_type_icon
                        : R.drawable.limit_show_img_type_icon);
        if (mQuLiaoDetail.isAllowAudio()) {
            voice_value_num.setVisibility(View.VISIBLE);
            voice_value_num.setText(mQuLiaoDetail.getAudioCostPerMinute() + "美豆1分钟");
        } else {
            voice_value_num.setVisibility(View.GONE);
        }
        if (mQuLiaoDetail.isAllowVideo()) {
            video_value_num.setVisibility(View.VISIBLE);
            video_value_num.setText(mQuLiaoDetail.getVideoCostPerMinute() + "美豆1分钟");
        } else {
            video_value_num.setVisibility(View.GONE);
        }
        setGiftView();
        // Copies the server's state so that later author toggles flip from the server value.
        stateQuLiao = mQuLiaoDetail.getStateQuliao();
        refreshStateQuLiao(mQuLiaoDetail.getStateQuliao());
    }

    private void setContent(boolean isCacheData) {
        // Recomputed on every render because a browse response can replace the post.
        isLoginUser = mQuLiaoDetail.getUserId() == getUser().getUserID();
        setUiByUserType(isLoginUser);
        if (!StringUtil.isEmptyString(mQuLiaoDetail.getHeadPictrue())) {
            // Head image path is "<userId>/<headPictrue>@30p", e.g. user 42 with "h.jpg" gives
            // "42/h.jpg@30p"; without a picture a default icon is picked by sex.
            loadHeadImage(mQuLiaoDetail.getUserId() + File.separator + mQuLiaoDetail.getHeadPictrue()
                    + "@30p", headImage, mQuLiaoDetail.getSex());
        } else {
            headImage.setImageResource(mQuLiaoDetail.getSex() == 1 ? R.drawable.male_default_icon
                    : R.drawable.female_default_icon);
        }
        showContentView();
        loadContentImage();
    }

    /*
     * 设置礼物列表
     */
    private void setGiftView() {
        // Draws at most the first three gifts: 5 gifts give 3 rows and 2 gifts give 2 rows. An
        // empty or null list hides the section.
        int size = 3;
        if (giftList != null) {
            giftLayout.removeAllViews();
            size = giftList.size() < 3 ? giftList.size() : 3;
            if (size == 0) {
                giftView.setVisibility(View.GONE);
            } else {
                giftView.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.limit_show_browser_gift_item, null);
                    ImageView ditailGiftIcon = (ImageView) view.findViewById(R.id.giftIcon);
                    TextView nameText = (TextView) view.findViewById(R.id.nameText);
                    TextView contentText = (TextView) view.findViewById(R.id.contentText);
                    TextView timeText = (TextView) view.findViewById(R.id.timeText);
                    UserGift userGift = giftList.get(i);
                    // The gift name and image come from the shared gift catalogue; an id it does
                    // not know still adds a row, left blank.
                    GiftInfo info = LoginRegResponseUtil.getInstance().getGiftInfo(
                            userGift.getGiftID());
                    if (info != null) {
                        loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(info),
                                ditailGiftIcon);
                        nameText.setText(userGift.getFromUserName());
                        contentText.setText("赠送了一个" + info.getName());
                        timeText.setText(TimeUtil.convertTimeToStr(userGift.getCreateTime()));
                    }
                    giftLayout.addView(view);
                }
            }
        } else {
            giftView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepends locally built gift records (sender is the current user, time is now plus the server
     * time offset), keeps the newest 10, redraws, and writes the list into the cache's "gift"
     * field so that reopening from cache shows them. Example: 9 stored plus 2 new gives 11, which
     * is cut to the first 10 and drops the oldest.
     */
    @SuppressWarnings("unchecked")
    private void addNewGift(List<Integer> newGiftList) {
        if (newGiftList != null && newGiftList.size() > 0) {
            List<UserGift> tempGiftList = new ArrayList<UserGift>();
            for (Integer giftID : newGiftList) {
                UserGift userGift = new UserGift();
                userGift.setFromUserID(getUser().getUserID());
                userGift.setToUserID(mQuLiaoDetail.getUserId());
                userGift.setGiftID(giftID);
                userGift.setFromUserName(getUser().getUname());
                userGift.setCreateTime(System.currentTimeMillis()
                        + MbmApplication.getInstance().getIntervalTime());
                tempGiftList.add(userGift);
            }
            giftList.addAll(0, tempGiftList);
            if (giftList.size() > 10) {
                // The sublist is copied so giftList no longer depends on the longer list behind
                // it.
                giftList = new ArrayList<UserGift>(giftList.subList(0, 10));
            }
            setGiftView();
            // Reads the cache file on the calling thread; the write is skipped when the cached
            // text does not parse to an object.
            JSONObject jsonObj = JSONObject.parseObject(getReadLimitShowCache(key));
            if (jsonObj != null) {
                jsonObj.put("gift", giftList);
                saveReadLimitShowCache(key, jsonObj.toJSONString());
            }
        }
    }

    private void requestWonderfulChat() {
        // On success the BROWSE_WONDERFUL_CHAT branch resets paging, saves the cache and redraws
        // the whole page.
        String url = Url.getUri(Url.BROWSE_WONDERFUL_CHAT_URL, Url.PORT);
        String urlString = String.format(url, key);
        addAsyncTack(BROWSE_WONDERFUL_CHAT, urlString, RequestMethod.POST);
    }

    private void showContentView() {
        imageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * If any reply names a user missing from the local database, page 1 is fetched from the server
     * and a spinner shown instead of drawing incomplete rows. Otherwise the rows are drawn, "load
     * more" appears only when more than 10 came back, and the page index goes up. An empty list
     * shows the no-reply layout on page 1 and an "all loaded" toast on later pages.
     */
    private void showReplyContent() {
        if (replyList != null && replyList.size() > 0) {
            noReplyLayout.setVisibility(View.GONE);
            String noFillUserIds = fillReplyListOnLocal(replyList);
            // 有未填充用户信息
            if (noFillUserIds.length() > 0) {
                getWonderfulChatReplyList(1);
                // 显示加载中
                showReplyLoadingView();
            }
            // 全部填充
            else {
                addReplyContent(replyList);
                // Example: 10 rows hide the footer and 11 rows show the load-more button.
                if (replyList.size() <= 10) {
                    hideReplyLoadMoreView();
                } else {
                    showReplyLoadMoreBtn();
                }
                replyPageIndex++;
            }
        } else {
            if (replyPageIndex == 1) {
                noReplyLayout.setVisibility(View.VISIBLE);
            }
            if (getActivity() != null && replyPageIndex != 1) {
                Toast.makeText(getActivity(), "所有评论都已加载完毕~", Toast.LENGTH_SHORT).show();
            }
            hideReplyLoadMoreView();
        }
    }

    /**
     * The reply footer is either the load-more button or the spinner, never both;
     * hideReplyLoadMoreView hides the two.
     */
    private void showReplyLoadingView() {
        replyLoadMoreBtn.setVisibility(View.GONE);
        replyLoadingView.setVisibility(View.VISIBLE);
    }

    private void showReplyLoadMoreBtn() {
        replyLoadMoreBtn.setVisibility(View.VISIBLE);
        replyLoadingView.setVisibility(View.GONE);
    }

    private void hideReplyLoadMoreView() {
        replyLoadMoreBtn.setVisibility(View.GONE);
        replyLoadingView.setVisibility(View.GONE);
    }

    private void showPraiseLoadingView() {
    }

    private void showPraiseLoadMoreBtn() {
    }

    private void hidePraiseLoadMoreView() {
    }

    private void getMoreReply(int pageIndex) {
        // The key and page go into the URL; the reply is handled as GET_LIMIT_SHOW_REPLY, which
        // replaces replyList and runs showReplyContent again.
        String url = Url.getUri(Url.GET_LIMIT_SHOW_REPLY_URL, Url.PORT);
        String urlString = String.format(url, key, pageIndex);
        addAsyncTack(GET_LIMIT_SHOW_REPLY, urlString, RequestMethod.GET);
    }

    private void getPraiseUser(int pageIndex) {
        // The reply is parsed by getPraiseUserList, which replaces the whole praise list.
        String url = Url.getUri(Url.GET_WONDERFUL_CHAT_PRAISE_USER_URL, Url.PORT);
        String urlString = String.format(url, key, pageIndex);
        addAsyncTack(GET_WONDERFUL_CHAT_PRAISE, urlString, RequestMethod.POST);
    }

    private void praiseLimitShow() {

        // Success adds the current user to praiseUserList; an error code of 44 is treated as
        // already praised and marks the button the same way.
        String url = Url.getUri(Url.PRAISE_WONDERFUL_CHAT, Url.PORT);
        url = String.format(url, key);
        addAsyncTack(PRAISE_WONDERFUL_CHAT, url, RequestMethod.POST);
    }

    /*
     * 获取评论列表
     */
    private void getWonderfulChatReplyList(int page) {
        // Unlike the paging GET, this request sends key and page as form fields in a POST.
        String url = Url.getUri(Url.GET_WONDERFUL_CHAT_REPLY_LIST_URL, Url.PORT);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("page", page + ""));
        addAsyncTack(WONDERFUL_CHAT_REPLY_LIST, url, parameters, RequestMethod.POST);
    }

    private void ReplyWonderfulChat(int uid, String content) {
        // A uid of 0 posts a plain comment; any other uid addresses the reply to that user.
        String url = Url.getUri(Url.WONDERFUL_CHAT_REPLY, Url.PORT);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("uid", uid + ""));
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("content", content));
        addAsyncTack(REPLY_WONDERFUL_CHAT, url, parameters, RequestMethod.POST);
    }

    @SuppressWarnings("unused")
    private void removeReplyWonderfulChat(int uid, long creatTime) {
        String url = Url.getUri(Url.REMOVE_WONDERFUL_CHAT_REPLY, Url.PORT);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("uid", uid + ""));
        parameters.add(new BasicNameValuePair("createTime", creatTime + ""));
        addAsyncTack(REMOVE_WONDERFUL_CHAT_REPLY, url, parameters, RequestMethod.POST);
    }

    private void postToTop() {
        // This URL is built without Url.PORT; the TO_TOP branch deducts the top cost from the
        // cached balance on success.
        String url = Url.getUri(Url.LIMITSHOW_TO_TOP);
        addAsyncTack(TO_TOP, String.format(url, key), RequestMethod.POST);
    }

    private void showBuyCoinDialog(String msg) {
        // The confirm button opens the top-up screen.
        showInfoDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->购买美豆");
                Intent intent = new Intent(getActivity(), TicketUi.class);
                startActivity(intent);
            }
        }, true, true);
    }

    private void showTotopCoinDialog() {
        // The cost shown comes from the shared config; confirming posts the top request.
        showInfoDialog("确定花" + LoginRegResponseUtil.getInstance().getTopCost()
                + "美豆为该身材秀置顶？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                postToTop();
            }
        }, true, true);
    }

    private void loadContentImage() {
        if (mQuLiaoDetail.getPublishType() == 0) {
            imageLoader.displayImage(mQuLiaoDetail.getImage() + "@30p", smallImage,
                    getDisplayImageOptions(), new ImageCallBack(false));
        } else {
            smallImage.setVisibility(View.GONE);
        }
        imageLoader.displayImage(mQuLiaoDetail.getImage(), contentImage,
                getDisplayImageOptions(), new ImageCallBack(false));
    }

    private void setContentImageLoadFinish(boolean isSmall) {
        // Synchronized because both image loads report here. Only the full image (isSmall false)
        // hides the spinner and makes contentImage tappable; the play overlay is shown whenever
        // the post has a video.
        synchronized (this) {
            if (getActivity() != null) {
                if (!isSmall) {
                    loadingView.setVisibility(View.GONE);
                    contentImage.setOnClickListener(this);
                }
                if (!StringUtil.isEmptyString(mQuLiaoDetail.getVideo())) {

                    videoPlayImage.setVisibility(View.VISIBLE);
                    videoPlayImage.setOnClickListener(this);
                } else {
                    videoPlayImage.setVisibility(View.GONE);
                }
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void switchToReplyView() {
        replyLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Every tap is ignored until mQuLiaoDetail is loaded; super.onClick runs first for the base
     * class's own buttons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (mQuLiaoDetail != null) {
            switch (v.getId()) {
                case R.id.headImage:
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", mQuLiaoDetail.getUserId());
                    startActivity(intent);
                    break;
                case R.id.replyLoadMoreBtn:
                    // Fetches the next page and swaps the footer to the spinner until the response
                    // comes.
                    getMoreReply(replyPageIndex);
                    showReplyLoadingView();
                    break;
                // Tapping the input while the emoji panel is open closes it and resets the toggle
                // to its face state.
                case R.id.replyEditText:
                    if (emojiPager.getVisibility() == View.VISIBLE) {
                        emojiPager.setVisibility(View.GONE);
                        switch_keyboard_btn.setTag(TAG_FACE);
                        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
                    }
                    break;
                // Empty text is refused. Otherwise the input bar closes, the send button stays
                // locked until a response unlocks it, and the reply goes to wantToReplyUserId; the
                // text stays in the box because the success branch reads it again to build the new
                // row.
                case R.id.replySendBtn:
                    StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->评论");
                    String replyContent = replyEditText.getText().toString();
                    if (StringUtil.isEmptyString(replyContent)) {
                        Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    closeReply();
                    replySendBtn.setClickable(false);
                    showWaitingDialog("发送评论中,请稍候", true);
                    ReplyWonderfulChat(wantToReplyUserId, replyContent);
                    break;
                case R.id.replyTitle:
                    switchToReplyView();
                    break;
                case R.id.praiseBtn:
                    onClickPraise();
                    break;
                case R.id.shareBtn:
                    shareLimitShow();
                    break;
                case R.id.toTop:
                    // Client-side balance check against the top cost before any request; getVip()
                    // must be non-null.
                    if (getUser().getVip().getCurrency() < LoginRegResponseUtil.getInstance()
                            .getTopCost()) {
                        showBuyCoinDialog("当前美豆不足,请充值后再置顶!");
                        return;
                    }
                    showTotopCoinDialog();
                    break;
                // 切换键盘与表情
                case R.id.switch_keyboard_btn:
                    // The tag tells which panel is open: TAG_KEYBOARD means the emoji pager is
                    // showing, so a tap hides it and raises the keyboard; any other tag, including
                    // none at first, hides the keyboard and opens the emoji pager. The tag is
                    // compared by reference with the same constant it was set to.
                    if (switch_keyboard_btn.getTag() == TAG_KEYBOARD) {
                        if (emojiPager.getVisibility() == View.VISIBLE) {
                            emojiPager.setVisibility(View.GONE);
                        }
                        replyEditText.requestFocus();
                        Util.showIM(replyEditText);
                        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
                        switch_keyboard_btn.setTag(TAG_FACE);
                    } else {
                        Util.hideIM(replyEditText);
                        replyEditText.setVisibility(View.VISIBLE);
                        initEmoji();
                        switch_keyboard_btn
                                .setBackgroundResource(R.drawable.btn_keyborad_selector);
                        switch_keyboard_btn.setTag(TAG_KEYBOARD);
                    }
                    break;
                case R.id.attentionImg:
                    takeAttention(mQuLiaoDetail);
                    break;
                case R.id.contentImage:
                case R.id.videoPlayImage: {
                    if (!StringUtil.isEmptyString(mQuLiaoDetail.getVideo())) {
                        if (videoView != null && videoView.getVisibility() == View.VISIBLE && isPlay) {
                            videoPlayImage.setVisibility(View.INVISIBLE);
                            videoView.start();
                        } else {
                            if (mQuLiaoDetail.getVideo().startsWith(LOCAL_PREFIX_STR)) {
                                String videoPath = mQuLiaoDetail.getVideo().substring(
                                        LOCAL_PREFIX_STR.length());
                                playVideo(videoPath);
                                return;
                            }
                            boolean isVideoExist = FileUtil
                                    .isVideoExist(mQuLiaoDetail.getVideo());
                            if (isVideoExist) {
                                playVideo(FileUtil.getVideoFinishFile(mQuLiaoDetail.getVideo())
                                        .getAbsolutePath());
                            } else {
                                if (Utils.getNetworkState(getActivity()) != ConnectivityManager.TYPE_WIFI
                                        && settings.getBoolean("video.show.nowifi.notice", true)) {
                                    showNoticeDialog();
                                } else {
                                    startDownload();
                                }
                            }
                        }
                    } else {
                        Intent intent1 = new Intent(getActivity(), ShowImgUi.class);
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<Integer> orderType = new ArrayList<Integer>();
                        list.add(mQuLiaoDetail.getImage() + "@30p");
                        orderType.add(0);
                        intent1.putExtra("fileNameList", list);
                        intent1.putIntegerArrayListExtra("orderType", orderType);
                        intent1.putExtra("isShare", 0);
                        intent1.putExtra("isShowBottomBtn", false);
                        // The viewer gets 0 when the user is the author and 1 otherwise.
                        intent1.putExtra("loginUser", isLoginUser ? 0 : 1);
                        getActivity().startActivity(intent1);
                    }
                    break;
                }
                // Viewers are refused if the author turned video off. With no call pending, the
                // type is set, GET_FSSERVER_SUCCESS is posted straight away to open the balance
                // screen, and the server is told through dealToUser(0); a second tap while a call
                // is pending does nothing. Authors send a state toggle between 7 and 0 instead.
                case R.id.wonderful_video_chat:
                    if (!isLoginUser) {
                        if (!mQuLiaoDetail.isAllowVideo()) {
                            Toast.makeText(getActivity(), "对方没开启视频对话功能!", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (chatType == -1) {
                            chatType = 1;
                            handler.sendEmptyMessage(GET_FSSERVER_SUCCESS);
                            dealToUser(0);
                        }
                    } else {
                        upDataStateQuLiao(stateQuLiao == 7 ? 0 : 7);
                    }

                    break;
                // Same viewer flow for voice, except that a tap while a call is pending shows a
                // wait toast; authors open the edit screen instead.
                case R.id.wonderful_voice_chat:
                    if (!isLoginUser) {
                        if (!mQuLiaoDetail.isAllowAudio()) {
                            Toast.makeText(getActivity(), "对方没开启音频对话功能!", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (chatType == -1) {
                            chatType = 2;
                            handler.sendEmptyMessage(GET_FSSERVER_SUCCESS);
                            dealToUser(0);
                        } else {
                            Toast.makeText(getActivity(), "正在连接语音中，耐心等待！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        UpdataQuLiao();
                    }

                    break;
                case R.id.praise_click:
                    onClickPraise();
                    break;
                case R.id.add_reply:
                    openReply();
                    break;
                case R.id.goto_chat:
                    // Only viewers can start a chat from here.
                    if (!isLoginUser) {
                        onClickChat();
                    }
                    break;
                case R.id.wonderful_more:
                    showShare();
                    break;
                case R.id.mgiftBtn:
                    // Authors get a dialog saying they cannot gift themselves; viewers get the
                    // gift popup anchored to the bottom of the page.
                    if (isLoginUser) {
                        showInfoDialog("不能给自己送礼！");
                        return;
                    } else {
                        showPop(allView, 0, 0);
                    }
                    break;
            }
        }
    }

    /**
     * 改变趣聊状态
     * 
     * @param state
     */
    private void upDataStateQuLiao(int state) {
        // The requested state goes into the URL, but on success GET_WONDERFUL_CHAT_STATE flips the
        // local stateQuLiao rather than reading back what was sent.
        String url = Url.getUri(Url.UPDATA_WONDERFUL_CHAT_STATE, Url.PORT);
        String urlString = String.format(url, key, state);
        addAsyncTack(GET_WONDERFUL_CHAT_STATE, urlString, RequestMethod.POST);

    }

    private void UpdataQuLiao() {
        // Prefills the upload screen with the post's fields. A post with a video gets publicType 1
        // and its video path; one without gets 0 and its image. It is started from the host
        // activity with RESULT_UPDATA_QULIAO, and onActivityResult here reloads the post for that
        // code.
        Intent intent1 = new Intent(mActivity, LimitShowUploadUi.class);
        intent1.putExtra("videoType", 6);
        intent1.putExtra("publicType",
                StringUtil.isEmptyString(mQuLiaoDetail.getVideo()) ? 0 : 1);
        if (StringUtil.isEmptyString(mQuLiaoDetail.getVideo())) {
            intent1.putExtra("videoImagePath", mQuLiaoDetail.getImage());
        } else {
            intent1.putExtra("videoPath", mQuLiaoDetail.getVideo());
        }
        intent1.putExtra("key", mQuLiaoDetail.getKey());
        intent1.putExtra("content", mQuLiaoDetail.getContent());
        intent1.putExtra("allowVideo", mQuLiaoDetail.isAllowVideo());
        intent1.putExtra("allowAudio", mQuLiaoDetail.isAllowAudio());
        intent1.putExtra("videoCostPerMinute", mQuLiaoDetail.getVideoCostPerMinute());
        intent1.putExtra("audioCostPerMinute", mQuLiaoDetail.getAudioCostPerMinute());
        mActivity.startActivityForResult(intent1, RESULT_UPDATA_QULIAO);

    }

    private void delThisPage() {
        // Reached only from the share sheet for the author; success finishes the screen with
        // isDelete true.
        String url = Url.getUri(Url.REMOVE_WONDERFUL_CHAT, Url.PORT);
        String urlString = String.format(url, key);
        addAsyncTack(REMOVE_WONDERFUL_CHAT, urlString, RequestMethod.POST);
    }

    /**
     * Not cancelable. Confirm starts the download and, if the box is ticked, stores false under
     * "video.show.nowifi.notice" so later taps skip this dialog; the negative button closes the
     * whole screen.
     */
    private void showNoticeDialog() {
        View view = LayoutInflater
                .from(getActivity())
                .inflate(
                        R.layout.play_video_notice_no_wifi_dialog,
                        null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        new AlertDialog.Builder(getActivity())
                .setTitle("提醒")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.suredesc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload();
                        if (checkBox.isChecked()) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("video.show.nowifi.notice", false);
                            editor.commit();
                        }
                    }
                })
                .setNegativeButton(R.string.exitdesc,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }).show();
    }

    private void initEmoji() {
        // The emoji pager gets a single EmojiFragment page and an adapter on the child fragment
        // manager only once; later calls just show it.
        if (fragmentPagers == null) {
            this.fragmentPagers = new ArrayList<EmojiFragment>();
            this.fragmentPagers.add(new EmojiFragment(replyEditText, 0, type, null, 0));
            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            emojiPager.setAdapter(adapter);
            emojiPager.setVisibility(View.VISIBLE);
        } else {
            emojiPager.setVisibility(View.VISIBLE);
        }

    }

    private void openReply() {
        // Re-anchors the scroll view above the input bar (addRule replaces the earlier ABOVE
        // anchor), swaps the action bar for the input bar, clears any "reply to" hint and raises
        // the keyboard.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentScrollView
                .getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, replyInputLayout.getId());
        contentScrollView.setLayoutParams(lp);
        replyInputLayout.setVisibility(View.VISIBLE);
        wonderfulChatOpt.setVisibility(View.GONE);
        replyEditText.setHint("");
        replyEditText.requestFocus();
        Util.showIM(replyEditText);
    }

    /**
     * Reverses openReply: anchors the scroll view above the action bar and hides the keyboard,
     * keeping any typed text.
     */
    public void closeReply() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentScrollView
                .getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, wonderfulChatOpt.getId());
        contentScrollView.setLayoutParams(lp);
        replyInputLayout.setVisibility(View.GONE);
        wonderfulChatOpt.setVisibility(View.VISIBLE);
        Util.hideIM(replyEditText);
    }

    private void showReplyInputLayout(boolean needFocus) {
        wantToReplyUserId = 0;
        replyInputLayout.setVisibility(View.VISIBLE);
        replyEditText.setHint("");
        if (needFocus) {
            replyEditText.requestFocus();
        } else {
            replyEditText.clearFocus();
        }
        Util.showIM(replyEditText);
    }

    private void onClickGift() {
        StatService.onEvent(getActivity(), "LimitShowTab-SendGift", "身材秀详情->送礼");
        if (!isLoginUser) {
            Intent intent = new Intent(getActivity(), BuyGiftUi.class);
            intent.putExtra("from", WonderfulChatBrowserFragment.class.toString());
            intent.putExtra("key", key);
            intent.putExtra("userID", mQuLiaoDetail.getUserId());
            startActivityForResult(intent, RESULT_SEND_GIFT);
        } else {
            Toast.makeText(getActivity(), "不能给自己送礼~", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickChat() {
        // Chat opens only for viewers; gotoChat gets the author's id and sex.
        if (!isLoginUser) {
            gotoChat(mQuLiaoDetail.getUserId(), 0, mQuLiaoDetail.getSex());
        } else {
            Toast.makeText(getActivity(), "不能跟自己聊天~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts as a toggle decided by praiseUserList: if the current user's id is in it an unpraise is
     * sent, otherwise a praise. Until the list is loaded, every tap sends a praise.
     */
    private void onClickPraise() {
        if (isUserInPraiseUserList(getUser().getUserID())) {
            getUnPraiseUser();
        } else {
            StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->赞");
            praiseLimitShow();
        }
    }

    /**
     * Offers Sina Weibo only. Its button shows a non-cancelable wait dialog and shares on a worker
     * thread, attaching the image from the disk cache only if that file exists; exceptions are
     * dropped, and results come back through WeiboResultListener to the handler. Either button
     * closes the chooser.
     */
    private void showChooseOauthDialog() {
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.choose_weibo_dialog,
                null);
        final View sinaBtn = layout.findViewById(R.id.sinaBtn);
        final View cancelBtn = layout.findViewById(R.id.cancelBtn);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        View.OnClickListener onClickEvent = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sinaBtn:
                        progressDialog = ProgressDialog.show(getActivity(), "",
                                "请稍候...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        new Thread() {
                            public void run() {
                                try {
                                    Platform platformSina = ShareSDK.getPlatform(getActivity(),
                                            SinaWeibo.NAME);
                                    Platform.ShareParams shareParams = new Platform.ShareParams();
                                    shareParams.text = String
                                            .format(getString(R.string.limitShowForwordWeiboContent),
                                                    mQuLiaoDetail.getImage());
                                    if (!StringUtil.isEmptyString(mQuLiaoDetail.getImage())
                                            && imageLoader.getDiscCache().get(
                                                    mQuLiaoDetail.getImage()).exists()) {
                                        shareParams.imagePath = imageLoader
                                                .getDiscCache().get(
                                                        mQuLiaoDetail.getImage()).getPath();
                                    }
                                    platformSina
                                            .setPlatformActionListener(new WeiboResultListener(
                                                    "新浪"));
                                    platformSina.share(shareParams);
                                } catch (Exception e) {
                                }
                            };
                        }.start();

                        break;
                    default:
                        break;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        sinaBtn.setOnClickListener(onClickEvent);
        cancelBtn.setOnClickListener(onClickEvent);
    }

    private void addReplyContent(List<LimitShowReplyInfo> replyList) {
        if (replyList != null && replyList.size() > 0) {
            noReplyLayout.setVisibility(View.GONE);
            if (replyPageIndex == 1) {
                replyContentLayout.removeAllViews();
            }
            for (final LimitShowReplyInfo info : replyList) {

                View layout = inflater.inflate(R.layout.limit_show_reply_layout, null);
                ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);
                View replyLayout = layout.findViewById(R.id.replyLayout);
                TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
                TextView timeText = (TextView) layout.findViewById(R.id.timeTextView);
                TextView contentText = (TextView) layout.findViewById(R.id.contentTextView);
                TextView userNameTextView = (TextView) layout.findViewById(R.id.userNameTextView);
                ImageView replyBtn = (ImageView) layout.findViewById(R.id.replyBtn);
                if (!StringUtil.isEmptyString(info.getReplyUserImg())) {
                    loadHeadImage(info.getReplyUserID() + File.separator
                            + info.getReplyUserImg() + "@30p", imageView, info.getReplyUserSex());
                } else {
                    loadHeadImage(info.getReplyUserID() + File.separator + info.getReplyUserImg(),
                            imageView, info.getReplyUserSex());
                }
                nameText.setText(info.getReplyUserName() + "");
                timeText.setText(TimeUtil.convertTimeToStr(info.getCreateTime()));
                // A positive userID means the reply answers someone, so the "reply to" line with
                // that user's name is shown.
                if (info.getUserID() > 0) {
                    replyLayout.setVisibility(View.VISIBLE);
                    userNameTextView.setText(info.getUserName());
                }
                contentText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),
                        info.getContent() + ""));
                final int uid = info.getReplyUserID();
                final String name = info.getReplyUserName();
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.headImage:
                                Intent intent = new Intent(getActivity(), DetailUi.class);
                                intent.putExtra("userID", uid);
                                getActivity().startActivity(intent);
                                break;
                            default:
                                openReply();
                                wantToReplyUserId = uid;
                                replyEditText.setHint("回复" + name + ":");
                                replyEditText.requestFocus();
                                Util.showIM(replyEditText);
                                break;
                        }
                    }
                };
                imageView.setOnClickListener(listener);
                replyBtn.setOnClickListener(listener);
                // The user's own replies get no row-wide listener, so tapping one's own row does
                // nothing while its header and reply button still work.
                if (info.getReplyUserID() != getUser().getUserID()) {
                    layout.setOnClickListener(listener);
                }

                replyContentLayout.addView(layout);
            }
        } else {
            noReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts a row at index 0 built from locally known data after a send or a top; only the
     * header is tappable.
     */
    private void addReplyContentOnTop(LimitShowReplyInfo replyInfo) {
        if (replyInfo != null) {
            View layout = inflater.inflate(R.layout.limit_show_reply_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);
            TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
            TextView timeText = (TextView) layout.findViewById(R.id.timeTextView);
            TextView userNameTextView = (TextView) layout.findViewById(R.id.userNameTextView);
            TextView contentText = (TextView) layout.findViewById(R.id.contentTextView);
            View replyLayout = layout.findViewById(R.id.replyLayout);
            ImageView replyBtn = (ImageView) layout.findViewById(R.id.replyBtn);
            if (!StringUtil.isEmptyString(replyInfo.getReplyUserImg())) {
                loadHeadImage(replyInfo.getReplyUserID() + File.separator
                        + replyInfo.getReplyUserImg() + "@30p", imageView,
                        replyInfo.getReplyUserSex());
            } else {
                loadHeadImage(replyInfo.getReplyUserID() + File.separator
                        + replyInfo.getReplyUserImg(), imageView, replyInfo.getReplyUserSex());
            }
            nameText.setText(replyInfo.getReplyUserName() + "");
            timeText.setText(TimeUtil.convertTimeToStr(replyInfo.getCreateTime()));
            if (replyInfo.getUserID() > 0) {
                replyLayout.setVisibility(View.VISIBLE);
                userNameTextView.setText(replyInfo.getUserName());
            }
            contentText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),
                    replyInfo.getContent() + ""));
            final int uid = replyInfo.getReplyUserID();
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.headImage:
                            Intent intent = new Intent(getActivity(), DetailUi.class);
                            intent.putExtra("userID", uid);
                            getActivity().startActivity(intent);
                        default:
                            break;
                    }
                }
            };
            imageView.setOnClickListener(listener);
            replyContentLayout.addView(layout, 0);
        }
    }

    private void addPraiseContentOnTop() {
        View layout = inflater.inflate(R.layout.limit_show_praise_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);

        TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
        if (!StringUtil.isEmptyString(getUser().getImg())) {
            loadHeadImage(getUser().getUserID() + File.separator + getUser().getImg() + "@30p",
                    imageView, getUser().getSex());
        } else {
            loadHeadImage(getUser().getUserID() + File.separator + getUser().getImg(), imageView,
                    getUser().getSex());
        }
        nameText.setText(getUser().getUname() + "");
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.headImage:
                        Intent intent = new Intent(getActivity(), DetailUi.class);
                        intent.putExtra("userID", getUser().getUserID());
                        getActivity().startActivity(intent);
                    default:
                        break;
                }

            }
        });
    }

    private void addPraiseContent(List<User> list) {
        if (praiseUserList != null && praiseUserList.size() > 0) {
            for (final User user : praiseUserList) {
                View layout = inflater.inflate(R.layout.limit_show_praise_layout, null);
                ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);
                TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
                if (!StringUtil.isEmptyString(user.getImg())) {
                    loadHeadImage(
                            user.getUserID() + File.separator + user.getImg() + "@30p",
                            imageView, user.getSex());
                } else {
                    loadHeadImage(user.getUserID() + File.separator + user.getImg(), imageView,
                            user.getSex());
                }
                nameText.setText(user.getUname() + "");
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.headImage:
                                Intent intent = new Intent(getActivity(), DetailUi.class);
                                intent.putExtra("userID", user.getUserID());
                                getActivity().startActivity(intent);
                            default:
                                break;
                        }

                    }
                });
            }
        }
    }

    /**
     * 填充消息列表用户数据（本地数据库）
     * 
     * @param mList
     * @return 未填充的用户id，以"-"分隔
     */
    @SuppressWarnings("unchecked")
    private String fillReplyListOnLocal(List<LimitShowReplyInfo> mList) {
        // Joins each distinct target id and author id once with commas for a single database
        // lookup. Example: rows (5→7), (7→5), (0→9) give "5,7,0,9," and then "5,7,0,9" after the
        // trailing comma is cut.
        String userIds = "";
        int size = mList.size();
        LimitShowReplyInfo info;
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < size; i++) {
            info = mList.get(i);
            if (set.add(info.getUserID())) {
                userIds = userIds + info.getUserID() +
                        ",";
            }
            if (set.add(info.getReplyUserID())) {
                userIds = userIds + info.getReplyUserID() +
                        ",";
            }
        }
        if (userIds.length() > 0) {
            userIds = userIds.substring(0,
                    userIds.length() - 1);
        }
        String noFillUserIds = "";
        if (!StringUtil.isEmptyString(userIds)) {
            // The ids still missing after the local lookup are what the caller uses to decide on a
            // server refetch.
            List<User> users = UserService.getInstance().getAllMessageUser(userIds);
            noFillUserIds = fillLimitShowList(mList, users);
        }
        return noFillUserIds;
    }

    /**
     * 填充评论列表用户数据
     */
    private String fillLimitShowList(List<LimitShowReplyInfo> list, List<User> users) {
        // Each row's target (userID) and author (replyUserID) are filled from the current user
        // first, then from the looked-up users scanned from the end, stopping once both are found.
        // Ids left unfilled are collected once each and joined with "-". Example: a row (5, 7)
        // where only 5 is known locally yields "7".
        if (list != null && list.size() > 0) {
            int size, j, userSize;
            int thisUserId = getUser().getUserID();
            String noFillUserIds = "";
            LimitShowReplyInfo info;
            Set<Integer> set = new HashSet<Integer>();
            User user;
            boolean isFound, isReplyFound;
            size = list.size();
            for (int i = 0; i < size; i++) {
                info = list.get(i);
                isFound = false;
                isReplyFound = false;
                if (info.getUserID() == thisUserId) {
                    info.setUserName(getUser().getUname());
                    info.setUserHeadImg(getUser().getImg());
                    isFound = true;
                }
                if (info.getReplyUserID() == thisUserId) {
                    info.setReplyUserName(getUser().getUname());
                    info.setReplyUserImg(getUser().getImg());
                    info.setReplyUserSex(getUser().getSex());
                    isReplyFound = true;
                }

                if (!(isFound && isReplyFound)) {
                    userSize = users.size();
                    for (j = userSize - 1; j >= 0; j--) {
                        user = users.get(j);
                        if (!isFound && info.getUserID() == user.getUserID()) {
                            info.setUserName(user.getUname());
                            info.setUserHeadImg(user.getImg());
                            isFound = true;
                        }
                        if (!isReplyFound && info.getReplyUserID() == user.getUserID()) {
                            info.setReplyUserName(user.getUname());
                            info.setReplyUserImg(user.getImg());
                            info.setReplyUserSex(user.getSex());
                            isReplyFound = true;
                        }
                        if (isFound && isReplyFound) {
                            break;
                        }
                    }
                }
                if (isFound || isReplyFound) {
                    list.set(i, info);
                }

                if (!isFound && set.add(info.getUserID())) {
                    noFillUserIds = noFillUserIds + info.getUserID() +
                            "-";
                }
                if (!isReplyFound && set.add(info.getReplyUserID())) {
                    noFillUserIds = noFillUserIds + info.getReplyUserID() +
                            "-";
                }
            }
            // Cuts the trailing "-", e.g. "7-9-" becomes "7-9".
            return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
                    noFillUserIds.length() - 1) : "";
        }
        return "";
    }

    private String fillPraiseUserListOnLocal(List<User> mList) {
        String userIds = "";
        int size = mList.size();
        User user;
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < size; i++) {
            user = mList.get(i);
            if (set.add(user.getUserID())) {
                addPraiseList(user.getUserID() + "");
                userIds = userIds + user.getUserID() +
                        ",";
            }
        }
        if (userIds.length() > 0) {
            userIds = userIds.substring(0,
                    userIds.length() - 1);
        }

        String noFillUserIds = "";
        if (!StringUtil.isEmptyString(userIds)) {
            List<User> users = UserService.getInstance().getAllMessageUser(userIds);
            noFillUserIds = fillPraiseUserList(mList, users);
        }
        return noFillUserIds;
    }

    /**
     * 填充点赞用户数据
     */
    private String fillPraiseUserList(List<User> list, List<User> users) {
        if (list != null && list.size() > 0) {
            int size, j, userSize;
            int thisUserId = getUser().getUserID();
            String noFillUserIds = "";
            User user;
            Set<Integer> set = new HashSet<Integer>();
            boolean isFound;
            size = list.size();
            for (int i = 0; i < size; i++) {
                user = list.get(i);
                isFound = false;
                if (user.getUserID() == thisUserId) {
                    user = getUser();
                    isFound = true;
                } else if (users != null) {
                    userSize = users.size();
                    for (j = userSize - 1; j >= 0; j--) {
                        User cacheUser = users.get(j);
                        if (cacheUser.getUserID() == user.getUserID()) {
                            user = cacheUser;
                            isFound = true;
                            break;
                        }
                    }
                }
                if (isFound) {
                    list.set(i, user);
                } else if (!isFound && set.add(user.getUserID())) {
                    noFillUserIds = noFillUserIds + user.getUserID() +
                            "-";
                }
            }
            return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
                    noFillUserIds.length() - 1) : "";
        }
        return "";
    }

    private Set<String> getLocalPraiseList() {
        // Reloads from settings whenever the in-memory set is empty. The stored form is ids each
        // followed by a space, e.g. "12 34 ", and empty pieces from the split are skipped.
        if (cachePraiseList.size() <= 0) {
            String[] strs = settings.getString("limitshow.praise.user", "").split(" ");
            if (strs.length > 0) {
                cachePraiseList.clear();
                for (String key : strs) {
                    if (!StringUtil.isEmptyString(key)) {
                        cachePraiseList.add(key);
                    }
                }
            }
        }
        return cachePraiseList;
    }

    /**
     * Writes every id followed by a space, e.g. {12, 34} becomes "12 34 " in whatever order the
     * set gives; commit writes synchronously.
     */
    private void savePraiseListToLocal() {
        Set<String> list = getLocalPraiseList();
        StringBuffer sb = new StringBuffer();

        for (String str : list) {
            sb.append(str +
                    " ");
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("limitshow.praise.user", sb.toString());
        editor.commit();
    }

    private boolean isPraised(String key) {
        return getLocalPraiseList().contains(key);
    }

    private void addPraiseList(String key) {
        // Adding an id that is already present does nothing, so the file is rewritten only on a
        // real change.
        if (!isPraised(key)) {
            getLocalPraiseList().add(key);
            savePraiseListToLocal();
        }
    }

    private void removePraiseList(String key) {
        if (!isPraised(key)) {
            Set<String> list = getLocalPraiseList();
            int size = list.size();
            if (list.contains(key)) {
                list.remove(key);
                savePraiseListToLocal();
            }
        }
    }

    /**
     * One cache file per user and post, e.g. user 42 and key "k1" give "<image cache
     * dir>/42wonderful_chat_detilek1".
     */
    private String getCacheKeyStr(String key) {
        return FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID()
                + "wonderful_chat_detile" + key;
    }

    /**
     * 保存趣聊详情到本地
     */
    private void saveReadLimitShowCache(final String key, final String jsonStr) {
        // The write runs on its own thread with the text UTF-8 encoded; nothing waits for it.
        new Thread() {
            public void run() {
                FileUtil.createFileByData(getCacheKeyStr(key),
                        StringUtil.getBytesUtf8(jsonStr));
            };
        }.start();

    }

    /**
     * 读取趣聊缓存
     * 
     * @param key 趣聊key
     */
    private String getReadLimitShowCache(String key) {
        // Returns an empty string when no cache file exists; it reads on the calling thread, which
        // is the main thread for addNewGift and the user-info branch.
        String resultJson = "";
        byte[] data = FileUtil.getFileDataByPath(getCacheKeyStr(key));
        if (data != null) {
            resultJson = StringUtil.newStringUtf8(data);
        }
        return resultJson;
    }

    /**
     * With JSON, replyList is replaced from its "replys" array. For the user's own post the name
     * is also coloured by VIP status and up to 3 marks are drawn. With null JSON nothing happens
     * at all.
     */
    private void setLimitShow(String jsonStr, QuLiaoDetail info) {
        if (jsonStr != null) {
            replyList = getReplyList(jsonStr);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) getActivity().getResources().getDimension(R.dimen.limitshow_mark_size),
                    (int) getActivity().getResources()
                            .getDimension(R.dimen.limitshow_mark_size));
            if (info != null && info.getUserId() == getUser().getUserID()) {
                nameText.setTextColor(getResources().getColor(
                        Utils.isVip(getUser()) ? R.color.vip_name_text : R.color.name_text));
                Utils.loadMarks(markContainer, getUser(), getActivity(), 3, layoutParams);
            }
        }
    }

    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        shareLimitShow();
    }

    private void postAddOrDelCollectShare() {
        // The server toggles the collection; the response's "isCollect" (0 or not) picks the
        // removed or added toast.
        String url = Url.getUri(Url.POST_ADDORDELCOLLECTSHARE);
        url = String.format(url, key);
        addAsyncTack(ADDORDELCOLLECTSHARE, url, RequestMethod.POST);
    }

    /**
     * Runs only when the post has a share URL. The image path comes from the disk cache entry for
     * the post image. For QQ and QZone, when the app share reward flag is 1, the text is replaced
     * by a fixed promotional line. Callback toasts go through runOnUiThread.
     */
    private void shareLimitShow() {
        if (!StringUtil.isEmptyString(mQuLiaoDetail.getUrl())) {
            String text = String.format(getString(R.string.wonderfulchatForwordWeiboContent),
                    mQuLiaoDetail.getUrl());
            OnekeyShare onekeyShare = ShareSdk.showShare(getActivity(), false, null, text,
                    imageLoader.getDiscCache().get(mQuLiaoDetail.getImage()).getPath(),
                    mQuLiaoDetail.getUrl());
            onekeyShare.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int errorCode, Throwable throwable) {
                    System.out.println("分享失败====================");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (throwable instanceof WechatClientNotExistException) {
                                    Toast.makeText(getActivity(), "请先安装微信客户端",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "分享失败",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }

                @Override
                public void onComplete(final Platform platform, int action,
                        HashMap<String, Object> data) {
                    System.out.println("分享成功====================");
                    shareSuccess(platform.getName());
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    System.out.println("分享取消====================");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
            onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
                            && ("QZone".equals(platform.getName())
                                    || "QQ".equals(platform.getName()))) {
                        paramsToShare.setText("我在这了发现好多好身材，现在下载还有好礼相送，快来一起分享好身材吧");
                    }
                }
            });
        }
    }

    private void shareSuccess(final String platformName) {
        // Claims the one-time reward only if the app reward flag is 1, the build's channel meta
        // value is "111" or "603", and the platform is QQ or QZone with its reward flag in the
        // user config still 0 (a missing config counts as 0). type becomes 1 for QQ and 2 for
        // QZone; in every other case a plain success toast is shown.
        String channel = Utils.getApplicationMetaValue(MbmApplication.getInstance(),
                "BaiduMobAd_CHANNEL");
        int isShareQQReward = getUser().getConfig() == null ? 0 : getUser().getConfig()
                .getIsShareQQReward();
        int isShareQzoneReward = getUser().getConfig() == null ? 0 : getUser().getConfig()
                .getIsShareQzoneReward();
        if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
                && ("111".equals(channel) || "603".equals(channel))
                && (("QQ".equals(platformName) && isShareQQReward == 0) || ("QZone"
                        .equals(platformName) && isShareQzoneReward == 0))) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showWaitingDialog("正在领取奖励，请稍后...", false);
                        type = "QQ".equals(platformName) ? 1 : 2;
                        getReward();
                    }
                });
            }
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void getReward() {
        String urlString = Url.getUri(Url.GET_SHARE_REWARD_YINGYONGBAO);
        urlString = String.format(urlString, type);
        addAsyncTack(GET_SHARE_REWARD_YINGYONGBAO, urlString, RequestMethod.GET);
    }

    private void reportLimitShow() {
        // The index (0–5) of the chosen reason is formatted into the report URL.
        new AlertDialog.Builder(getActivity()).setTitle("举报")
                .setItems(new String[] {
                        "盗图", "淫秽色情", "诈骗", "垃圾广告", "人生攻击", "不实信息"
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showWaitingDialog("举报中，请稍等", true);
                        String url = Url.getUri(Url.REPORT_LIMIT_SHOW, Url.PORT);
                        String urlString = String.format(url, key, which);
                        addAsyncTack(REPORT_LIMIT_PHOTO, urlString, RequestMethod.GET);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * The first press only closes an open emoji panel. Otherwise the read, praise and reply
     * counts, the delete flag and the top result go back to the caller as RESULT_OK and the screen
     * finishes. It always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            switch_keyboard_btn.setTag(TAG_FACE);
            switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
        } else {
            Intent intent = new Intent();
            if (mQuLiaoDetail != null) {
                intent.putExtra("readTimes", mQuLiaoDetail.getReadTime());
                intent.putExtra("praiseCount", mQuLiaoDetail.getPraiseCount());
                intent.putExtra("replyCount", mQuLiaoDetail.getReplyCount());
            }
            intent.putExtra("isDelete", isDelete);
            intent.putExtra("isToTopSuccess", isToTopSuccess);
            intent.putExtra("toTopTimeLong", toTopTimeLong);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        return true;
    }

    /**
     * Every response passes through here. A null result or a detached fragment only resets
     * chatType. The loading view hides except for praise and reply-page results. Follow and
     * unfollow results are taken by InterceptNetworkDataByTakeAttention. A code of 0 goes to the
     * success switch, and any other code to the per-flag error branches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        if (getActivity() != null && result != null) {

            if (requestFlag != PRAISE_WONDERFUL_CHAT
                    && requestFlag != GET_LIMIT_SHOW_REPLY) {
                loadingView.setVisibility(View.GONE);
            }
            if (requestFlag == BROWSE_WONDERFUL_CHAT || requestFlag == DELETE_LIMIT_PHOTO
                    || requestFlag == REPORT_LIMIT_PHOTO || requestFlag == GET_CURRENT_USER_INFO
                    || requestFlag == SEND_LIMIT_SHOW_REPLY) {
                dismissWaitingDialog();
            }
            // The call-transfer reply is checked on its own "code" string before the general code
            // handling below.
            if (requestFlag == REQUEST_MEDIA) {
                if (JsonUtil.getString(result, "code").equalsIgnoreCase("0")) {
                    if (!isOpenMedia) {
                        isOpenMedia = true;
                        handler.sendEmptyMessage(GET_FSSERVER_SUCCESS);
                    }
                } else {
                    LogUtil.log("GET_FSSERVER_FAIL  result is " + result.toString());
                    handler.sendEmptyMessage(GET_FSSERVER_FAIL);
                }
            }
            int resultCode = JsonUtil.getCode(result);
            if (!InterceptNetworkDataByTakeAttention(result, requestFlag)) {

                if (resultCode == 0) {
                    switch (requestFlag) {
                        // Resets paging, caches the raw response and parses it again (which
                        // refills praiseUserList), then redraws the header, content and replies.
                        case BROWSE_WONDERFUL_CHAT:
                            // 重置页码
                            replyPageIndex = 1;

                            saveReadLimitShowCache(key, result);
                            mQuLiaoDetail = getQuLiaoData(result);
                            setAttentionImgBackground(mQuLiaoDetail);
                            setLimitShow(result, mQuLiaoDetail);
                            // 初始化信息
                            initInfo();
                            // 设置内容
                            setContent(false);
                            showContentView();
                            showReplyContent();

                            break;
                        // Flag 1 is the gift request sent by onItemClick. The cached balance drops
                        // by "consumeCurrency", clamped at 0 (e.g. 30 − 50 gives 0), the user is
                        // saved, a local gift message to the author is stored, and the gift is
                        // prepended to the list.
                        case 1: {
                            int consumeCurrency = (Integer) JsonUtil
                                    .getObject(result, "consumeCurrency");
                            User mUser = getUser();
                            int currency = 0;
                            UserVipInfo userVipInfo = mUser.getVip();
                            if (userVipInfo != null) {
                                currency = userVipInfo.getCurrency();
                            } else {
                                userVipInfo = new UserVipInfo();
                            }
                            int newCurrency = currency - consumeCurrency;
                            if (newCurrency < 0) {
                                newCurrency = 0;
                            }
                            userVipInfo.setCurrency(newCurrency);
                            mUser.setVip(userVipInfo);
                            MbmApplication.getInstance().setUser(mUser, null);
                            Toast.makeText(getActivity(), "礼品赠送成功~", Toast.LENGTH_SHORT).show();
                            if (mQuLiaoDetail.getUserId() > 0) {
                                MessageInfoService.getInstance().insertMsgInLocal(
                                        ExpressionUtil.getGifgMsgContent(giftId),
                                        mQuLiaoDetail.getUserId(), 0, 11, 1, 0);
                                ArrayList<Integer> alList = new ArrayList<Integer>();
                                alList.add(giftId);
                                addNewGift(alList);
                            }

                        }
                            break;
                        case PRAISE_WONDERFUL_CHAT: {
                            // Adds a minimal User with only id and image, enough for the avatar
                            // and the membership check.
                            User usr = new User();
                            usr.setUserID(getUser().getUserID());
                            usr.setImg(getUser().getImg());
                            praiseUserList.add(usr);
                            showPraisedLayout(praiseUserList, true);
                            refreshPraiseNum();
                            setPraiseBtnState(true, praise_click);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "已成功发送了赞~", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                            break;
                        case GET_LIMIT_SHOW_REPLY: {
                            // The page replaces replyList, and showReplyContent decides between
                            // drawing it and refetching.
                            String resultJson = JsonUtil.getString(result, "replys");
                            replyList = (List<LimitShowReplyInfo>) JsonUtil
                                    .json2List(
                                            resultJson,
                                            LimitShowReplyInfo.class);
                            showReplyContent();
                        }
                            break;
                        case GET_WONDERFUL_CHAT_PRAISE: {
                            // The whole list comes from the server, and the button state depends
                            // on whether the current user is in it.
                            praiseUserList = getPraiseUserList(result);
                            // 添加点赞头像
                            if (praiseUserList != null) {
                                showPraisedLayout(praiseUserList, true);
                                refreshPraiseNum();
                                setPraiseBtnState(isUserInPraiseUserList(getUser().getUserID()),
                                        praise_click);
                            }
                        }
                            break;
                        case GET_WONDERFUL_CHAT_UNPRAISE:
                            Toast.makeText(getActivity(), "取消点赞成功！", Toast.LENGTH_SHORT).show();
                            removePraiseUserList(getUser().getUserID());
                            showPraisedLayout(praiseUserList, true);
                            refreshPraiseNum();
                            setPraiseBtnState(false, praise_click);
                            break;
                        case GET_CURRENT_USER_INFO: {
                            // Saves the returned user, then redraws the page from the cache file.
                            String dataString = JsonUtil.getString(result, "user");// 根据Key取出user字符串
                            Object resultObject = JsonUtil.json2bean(dataString, User.class);
                            if (resultObject != null) {
                                User user = (User) resultObject;
                                UserService.getInstance().saveUser(user);
                                String cacheJsonStr = getReadLimitShowCache(key);
                                setLimitShow(cacheJsonStr, mQuLiaoDetail);
                                // 初始化信息
                                initInfo();
                                // 设置内容
                                setContent(false);
                                showContentView();
                                showReplyContent();
                            }
                        }
                            break;
                        case REPORT_LIMIT_PHOTO:
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Decrements the user's share count, clamped at 0 (0 stays 0), saves the
                        // user, sets isDelete and leaves through onBackPressed.
                        case DELETE_LIMIT_PHOTO: {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            }
                            User user = getUser();
                            UserShareInfo userShareInfo = user.getShare();
                            int shareCount = 0;
                            if (userShareInfo != null) {
                                shareCount = userShareInfo.getShareCount();
                            } else {
                                userShareInfo = new UserShareInfo();
                            }
                            shareCount--;
                            if (shareCount < 0) {
                                shareCount = 0;
                            }
                            userShareInfo.setShareCount(shareCount);
                            user.setShare(userShareInfo);
                            MbmApplication.getInstance().setUser(user, null);
                            isDelete = true;
                            onBackPressed();
                        }
                            break;
                        case FORWORD_LIMIT_SHOW:
                            readNumber.setText(String.format(getString(R.string.limit_read_number),
                                    mQuLiaoDetail.getReadTime()));
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        // Adds the "reward" object's glamour and currency to the in-memory user
                        // when the matching sub-objects exist, and sets the platform's reward flag
                        // to 1 so it is not claimed again. Example: glamour 5 and currency 10 give
                        // a toast naming 5 charm and 10 beans.
                        case GET_SHARE_REWARD_YINGYONGBAO: {
                            dismissWaitingDialog();
                            String rewardTip = "";
                            String rewardStr = JsonUtil.getString(result, "reward");
                            int glamour = JsonUtil.getInt(rewardStr, "glamour");
                            int currency = JsonUtil.getInt(rewardStr, "currency");
                            User user = MbmApplication.getInstance().getUser_2();
                            if (glamour > 0) {
                                rewardTip = "首次分享成功，获得" + glamour + "魅力值";
                                UserGiftInfo giftInfo = user.getGift();
                                if (giftInfo != null) {
                                    giftInfo.setGlamour(giftInfo.getGlamour() + glamour);
                                    user.setGift(giftInfo);
                                }
                            }
                            if (currency > 0) {
                                if (StringUtil.isEmptyString(rewardTip)) {
                                    rewardTip = "首次分享成功，获得" + currency + "美豆";
                                } else {
                                    rewardTip += ", " + currency + "美豆";
                                }
                                UserVipInfo vipInfo = user.getVip();
                                if (vipInfo != null) {
                                    vipInfo.setCurrency(vipInfo.getCurrency() + currency);
                                    user.setVip(vipInfo);
                                }
                            }
                            UserConfig config = user.getConfig();
                            if (config == null) {
                                config = new UserConfig();
                            }
                            if (type == 1) {
                                config.setIsShareQQReward(1);
                            } else if (type == 2) {
                                config.setIsShareQzoneReward(1);
                            }
                            user.setConfig(config);
                            Toast.makeText(getActivity(), rewardTip, Toast.LENGTH_SHORT).show();
                            MbmApplication.getInstance().setUser(user, null);
                        }
                            break;
                        case ADDORDELCOLLECTSHARE: {
                            int isCollect = JsonUtil.getInt(result, "isCollect");
                            Toast.makeText(getActivity(),
                                    isCollect == 0 ? R.string.delete_collect_success_hint
                                            : R.string.add_collect_success_hint,
                                    Toast.LENGTH_SHORT).show();
                        }
                            break;
                        // Counts the reply, then builds a local row from the input text and the
                        // current user, addressed to wantToReplyUserId; that user's name and image
                        // come from the local database, and a failed lookup is only logged. The
                        // row goes on top, the input and emoji panel are cleared, the send button
                        // unlocks and the target returns to 0.
                        case REPLY_WONDERFUL_CHAT: {
                            if (getActivity() != null) {
                                dismissWaitingDialog();
                                if (wantToReplyUserId == 0) {
                                    Toast.makeText(getActivity(), "评论发送成功~", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(getActivity(), "回复成功~", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                mQuLiaoDetail.setReplyCount(mQuLiaoDetail.getReplyCount() + 1);
                                LimitShowReplyInfo info = new LimitShowReplyInfo();
                                info.setContent(replyEditText.getText().toString());
                                info.setCreateTime(System.currentTimeMillis()
                                        + MbmApplication.getInstance().getIntervalTime());
                                info.setReplyUserID(getUser().getUserID());
                                info.setReplyUserName(getUser().getUname());
                                info.setReplyUserImg(getUser().getImg());
                                info.setReplyUserSex(getUser().getSex());
                                info.setUserID(wantToReplyUserId);
                                try {
                                    User userInfo = UserService.getInstance()
                                            .getUserByUserID(wantToReplyUserId);
                                    info.setUserHeadImg(userInfo.getImg());
                                    info.setUserName(userInfo.getUname());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                addReplyContentOnTop(info);
                                Util.hideIM(replyEditText);
                                replyEditText.clearFocus();
                                replySendBtn.setClickable(true);
                                if (emojiPager.getVisibility() == View.VISIBLE) {
                                    emojiPager.setVisibility(View.GONE);
                                    switch_keyboard_btn.setTag(TAG_FACE);
                                    switch_keyboard_btn
                                            .setBackgroundResource(R.drawable.btn_face_selector);
                                }
                                replyEditText.setText("");
                                wantToReplyUserId = 0;
                            }
                        }
                            break;
                        case GET_WONDERFUL_CHAT_STATE:
                            // Flips between 7 and 0 locally and redraws the pause button.
                            stateQuLiao = stateQuLiao == 7 ? 0 : 7;
                            refreshStateQuLiao(stateQuLiao);
                            break;
                        case REMOVE_WONDERFUL_CHAT:
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "成功删除页面！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Tells the caller the post is gone so it can drop it from its list.
                            Intent intent = new Intent();
                            intent.putExtra("isDelete", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();

                            break;
                        case WONDERFUL_CHAT_REPLY_LIST: {
                            // Draws the fetched page directly, without the local-user check, so
                            // this path never triggers another refetch.
                            setLimitShow(result, mQuLiaoDetail);
                            if (replyList != null && replyList.size() > 0) {
                                noReplyLayout.setVisibility(View.GONE);

                                addReplyContent(replyList);
                                if (replyList.size() <= 10) {
                                    hideReplyLoadMoreView();
                                } else {
                                    showReplyLoadMoreBtn();
                                }
                                replyPageIndex++;
                            } else {
                                noReplyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                            break;
                        // "topTime" is parsed as a long of milliseconds and shown as minutes. A
                        // viewer who tops someone else's post also gets a local thank-you reply
                        // row and a local message to the author. The top cost is subtracted from
                        // the cached balance without clamping.
                        case TO_TOP: {
                            Toast.makeText(getActivity(), "成功置顶~", Toast.LENGTH_SHORT).show();
                            isToTopSuccess = true;
                            toTopTimeLong = Long.valueOf(JsonUtil.getString(result, "topTime"));
                            startToTimeCountdown();
                            if (getUser().getUserID() != mQuLiaoDetail.getUserId()) {
                                mQuLiaoDetail.setReplyCount(mQuLiaoDetail.getReplyCount() + 1);
                                LimitShowReplyInfo info = new LimitShowReplyInfo();
                                info.setContent("我给你的身材秀置顶了，怎么感谢我呀？");
                                info.setCreateTime(System.currentTimeMillis()
                                        + MbmApplication.getInstance().getIntervalTime());
                                info.setReplyUserID(getUser().getUserID());
                                info.setReplyUserName(getUser().getUname());
                                info.setReplyUserImg(getUser().getImg());
                                info.setReplyUserSex(getUser().getSex());
                                MessageInfoService.getInstance().insertMsgInLocal(
                                        "我给你的身材秀置顶了，怎么感谢我呀？", mQuLiaoDetail.getUserId(),
                                        0, 1, 1, 0);
                                addReplyContentOnTop(info);
                            }
                            int currency = getUser().getVip().getCurrency()
                                    - LoginRegResponseUtil.getInstance().getTopCost();
                            User mUser = getUser();
                            mUser.getVip().setCurrency(currency);
                            MbmApplication.getInstance().setUser(mUser, null);
                        }
                            break;
                        default:
                            break;
                    }
                } else if (requestFlag == BROWSE_WONDERFUL_CHAT) {
                    // For a browse failure only code 29 is handled: a dialog that leaves the page
                    // once dismissed.
                    if (resultCode == 29) {
                        showInfoDialog("身材秀不存在", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        }, false, false);
                    }
                } else if (requestFlag == 1) {
                    // Gift request failure.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "送礼物失败！", Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (requestFlag == FORWORD_LIMIT_SHOW) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据连接失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (requestFlag == PRAISE_WONDERFUL_CHAT) {
                    // Code 44 is treated as already praised: the current user is added if missing
                    // and the button shows praised.
                    if (resultCode == 44) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.already_praised),
                                Toast.LENGTH_SHORT).show();
                        if (!isUserInPraiseUserList(getUser().getUserID())) {
                            praiseUserList.add(getUser());
                        }
                        showPraisedLayout(praiseUserList, true);
                        refreshPraiseNum();
                        setPraiseBtnState(true, praise_click);
                    }
                } else if (requestFlag == GET_LIMIT_SHOW_REPLY
                        || requestFlag == WONDERFUL_CHAT_REPLY_LIST) {
                    // Shows the load-more button again so the user can retry the page.
                    showReplyLoadMoreBtn();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "评论获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestFlag == GET_WONDERFUL_CHAT_PRAISE) {
                    showPraiseLoadMoreBtn();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取点赞列表失败，请稍候再试", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (requestFlag == REPLY_WONDERFUL_CHAT) {
                    if (getActivity() != null) {
                        // Code 53 reads "expireTimes": 0 means a permanent mute, any other value
                        // is shown as the remaining time. Code 65 means the author has blocked the
                        // user. Every case unlocks the send button.
                        if (resultCode == 53) {
                            int expireTimes = (Integer) JsonUtil
                                    .getObject(result, "expireTimes");
                            if (expireTimes == 0) {
                                Toast.makeText(getActivity(), "评论失败，您被永久禁言了!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(
                                        getActivity(),
                                        "评论失败，您被禁言了!\n"
                                                + TimeUtil.countSurplusTime(expireTimes) + "后才可以继续评论",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (resultCode == 65) {
                            Toast.makeText(getActivity(), "您被对方拉黑，暂时无法评论，请尝试送礼物给ta吧",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "评论失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                        replySendBtn.setClickable(true);
                        dismissWaitingDialog();
                    }
                } else if (requestFlag == GET_CURRENT_USER_INFO) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取个人信息失败，请退出后重新进来", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (requestFlag == REPORT_LIMIT_PHOTO) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "举报失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestFlag == DELETE_LIMIT_PHOTO) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestFlag == TO_TOP) {
                    // Codes 47, 25 and 58 each get their own toast (post gone, balance too low, no
                    // top slots left); any other code a generic failure toast.
                    if (resultCode == 47) {
                        Toast.makeText(getActivity(), "身材秀已经不存在了~", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 25) {
                        Toast.makeText(getActivity(), "您的美豆不足~", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 58) {
                        Toast.makeText(getActivity(), "置顶位置已经用完~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "置顶失败~", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestFlag == GET_SHARE_REWARD_YINGYONGBAO) {
                    dismissWaitingDialog();
                    // Codes 54 and 55 get toasts; other codes only close the waiting dialog.
                    switch (resultCode) {
                        case 54:
                            Toast.makeText(getActivity(), "奖励信息不存在", Toast.LENGTH_SHORT).show();
                            break;
                        case 55:
                            Toast.makeText(getActivity(), "已领取过奖励", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else if (requestFlag == REMOVE_WONDERFUL_CHAT) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "删除页面失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            chatType = -1;
        }
    }

    /**
     * 0 draws the red stop_click icon and any other value the white stop_sel icon; the label text
     * is left as it is.
     */
    private void refreshStateQuLiao(int stateQuLiao2) {
        if (stateQuLiao2 == 0) {
            wonderful_video_chat_iv.setImageResource(R.drawable.stop_click);
            wonderful_video_chat_text.setTextColor(getResources().getColor(R.color.red));
        } else {
            wonderful_video_chat_iv.setImageResource(R.drawable.stop_sel);
            wonderful_video_chat_text.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result carrying "isSendGift" true and "sendGiftList" adds gifts; an OK
            // result from the edit screen reloads the post.
            if (requestCode == RESULT_SEND_GIFT) {
                if (data.getBooleanExtra("isSendGift", false) && data.hasExtra("sendGiftList")) {
                    ArrayList<Integer> sendGiftList = data.getIntegerArrayListExtra("sendGiftList");
                    addNewGift(sendGiftList);
                }
            } else if (requestCode == RESULT_UPDATA_QULIAO) {
                requestWonderfulChat();
            }
        }
    }

    /**
     * Prefix that marks a video path as a local file; onClick strips it before playing.
     */
    public static final String LOCAL_PREFIX_STR = "file://";

    private class ImageCallBack implements ImageLoadingListener {

        public ImageCallBack(boolean isBlur) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Shows the loading view for each load that starts.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            boolean isSmall = imageUri.contains("@");
            setContentImageLoadFinish(isSmall);
        }

        @Override
        public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {

            boolean isSmall = imageUri.contains("@");
            if (loadedImage == null) {
                setContentImageLoadFinish(isSmall);
            } else {
                // Once the full image arrives the small placeholder is hidden.
                if (!isSmall) {
                    smallImage.setVisibility(View.GONE);
                }
                setContentImageLoadFinish(isSmall);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String path) {

        }
    }

    /**
     * Pages come straight from fragmentPagers, so it must be filled before the adapter is set.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentPagers.get(position);
        }

        @Override
        public int getCount() {
            return fragmentPagers.size();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentImage != null) {
            imageLoader.cancelDisplayTask(contentImage);
            contentImage.setImageBitmap(null);
        }
        if (videoTask != null) {
            videoTask.cancel();
            videoTask = null;

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View makeView() {
        TextView tv = new TextView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv;
    }

    private void startDownload() {
        // The task reports back through downloadProgress and downloadResult.
        showProgressView();
        videoTask = new VideoDownLoadTask2(this);
        videoTask.execute(new String[] {mQuLiaoDetail.getVideo()});
    }

    /**
     * Three display states: progress (spinner over the image), video (images hidden and the
     * container squared), and preview (play overlay over the image).
     */
    private void showProgressView() {
        videoPlayImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);
    }

    private void showVideoView() {
        setSquareView(imageLayout);
        progressBar.setVisibility(View.GONE);
        contentImage.setVisibility(View.GONE);
        smallImage.setVisibility(View.GONE);
        videoPlayImage.setVisibility(View.GONE);
    }

    private void showVideoPre() {
        progressBar.setVisibility(View.GONE);
        videoPlayImage.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);
    }

    private void setSquareView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = Constant.screenWidth;
        layoutParams.height = Constant.screenWidth;
        view.setLayoutParams(layoutParams);
    }

    private String TAG = "WonderfulChatBrowserFragment";

    /**
     * Sets the path, starts playback and switches to the video state, then installs the listeners.
     * On error it returns to preview, stops, and deletes the downloaded file so the next try
     * downloads again. If the player never got prepared (isPlay false) it offers a new download or
     * leaving; if it had played, the screen closes. Returning true marks the error as handled.
     */
    private void playVideo(String videoPath) {
        videoView.setVideoPath(videoPath);
        videoView.start();
        showVideoView();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                LogUtil.i(TAG, "ERROR HERE arg1=" + arg1 + " arg2=" + arg2);
                showVideoPre();
                videoView.stopPlayback();
                FileUtil.delFile(FileUtil.getVideoFinishFile(mQuLiaoDetail.getVideo())
                        .getAbsolutePath());
                if (!isPlay) {
                    isPlay = false;
                    videoView.setOnErrorListener(null);
                    videoView.setOnPreparedListener(null);
                    videoView.setOnClickListener(null);
                    videoView.setVisibility(View.GONE);

                    showInfoDialog("", "该视频无法播放,是否重新下载?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startDownload();
                                }

                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_CANCELED);
                                        getActivity().finish();
                                    }

                                }
                            }, null, null, false);

                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback if it is not already running and marks the player prepared,
                // which the touch and tap handlers need to resume.
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
                isPlay = true;
                Log.d(TAG, "vide prepared here");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Without looping the view goes back to preview and isPlay clears, so the next tap
                // takes the full play path again.
                if (isLoop) {
                    Log.d(TAG, "vide play again");
                    videoView.start();
                } else {
                    showVideoPre();
                    isPlay = false;
                }
            }
        });

    }

    @Override
    public void downloadResult(boolean result, String errStr, final String videoPath) {
        // On success the finished file for the post's video URL is played; a failure shows the
        // error in a dialog that closes the screen.
        if (result) {
            playVideo(FileUtil.getVideoFinishFile(mQuLiaoDetail.getVideo()).getAbsolutePath());
        } else {
            showInfoDialog(errStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }, false, false);
        }
    }

    @Override
    public void downloadProgress(int progress) {

        // Sent through the handler because the progress text is a view update. Example: 42 becomes
        // "42%".
        Message msg = new Message();
        msg.what = DOWNLOADVIDEOPROGRESS;
        msg.obj = progress + "%";
        handler.sendMessage(msg);
    }

    @Override
    public void onScrllChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Any vertical scroll hides the soft keyboard.
        if (Math.abs(y - oldy) > 0) {
            Util.hideIM(replyEditText);
        }
    }

    /**
     * Users cannot follow themselves. Following sends the request and sets the flags right away,
     * before the response. Unfollowing asks for confirmation first and changes state only when the
     * response succeeds.
     */
    private void takeAttention(QuLiaoDetail qd) {
        if (qd != null) {
            if (isLoginUser) {
                showInfoDialog(getActivity().getString(R.string.can_not_attention_selt));
            } else if (!mQuLiaoDetail.isHasAttention()) {
                StatService.onEvent(mActivity, "LimitshowListFragment", "点击关注用户->关注");
                String url = Url.getUri(Url.SAVE_USER_URI);
                url = String.format(url, qd.getUserId());
                addAsyncTack(REQUEST_FLAG_TAKE_ATTENTION, url, RequestMethod.GET);
                qd.setIsFriend(true);
                qd.setHasAttention(1);
                hasAttention = true;
            } else {
                showInfoDialog(getString(R.string.del_collect_user_desc),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(mActivity, "LimitshowListFragment", "点击关注用户->取消关注");
                                String url = Url.getUri(Url.DELETE_USER_URI);
                                url = String.format(url, qd.getUserId());
                                addAsyncTack(REQUEST_FLAG_REMOVE_ATTENTION, url, RequestMethod.GET);
                                dialog.cancel();
                            }
                        }, true, true);
            }
        }
    }

    /**
     * Returns true when it has handled a follow or unfollow response. An empty result shows the
     * failure bar. Success updates the post, the field, the local isFriend column and the icon.
     * Follow errors: 20 and 21 show limit dialogs, 6 counts as already followed, any other code
     * shows failure. Unfollow error codes return false.
     */
    private boolean InterceptNetworkDataByTakeAttention(String result, int requestFlag) {
        int resultCode = JsonUtil.getCode(result);
        if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION
                || requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
            if (StringUtil.isEmptyString(result)) {
                showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
                return true;
            } else if (resultCode == 0) {
                if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                    showTipsBar(R.string.collect_success, R.drawable.chat_message_received);
                    mQuLiaoDetail.setIsFriend(true);
                    mQuLiaoDetail.setHasAttention(1);
                    hasAttention = true;
                    UserDao.getInstance()
                            .updateIsFriend(mQuLiaoDetail.getUserId(), 1);
                    setAttentionImgBackground(mQuLiaoDetail);
                    return true;
                } else if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION) {
                    mQuLiaoDetail.setIsFriend(false);
                    mQuLiaoDetail.setHasAttention(0);
                    hasAttention = false;
                    UserDao.getInstance()
                            .updateIsFriend(mQuLiaoDetail.getUserId(), 0);
                    setAttentionImgBackground(mQuLiaoDetail);
                    return true;
                }
            } else {
                if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                    if (resultCode == 20) {
                        ceilingDialog(R.string.collect_desc4, resultCode);
                        return true;
                    } else if (resultCode == 21) {
                        ceilingDialog(R.string.collect_desc5, resultCode);
                        return true;
                    } else if (resultCode == 6) {
                        showTipsBar("已经关注", R.drawable.chat_message_received);
                        mQuLiaoDetail.setIsFriend(true);
                        mQuLiaoDetail.setHasAttention(1);
                        hasAttention = true;
                        setAttentionImgBackground(mQuLiaoDetail);
                        return true;
                    } else {
                        showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void ceilingDialog(int msg, final int resultCode) {
        // Only code 20's confirm button opens the service purchase screen.
        showInfoDialog(getString(msg), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (resultCode == 20) {
                    Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                    startActivity(intent);
                }

            }
        }, true, true);
    }

    private void setAttentionImgBackground(QuLiaoDetail qd) {
        // The post's flag wins when there is a post; otherwise the current field value is kept.
        if (qd != null) {
            hasAttention = qd.isHasAttention();
        }
        if (hasAttention) {
            attentionImg.setBackgroundResource(R.drawable.mbm_take_attention_p);
        } else {
            attentionImg.setBackgroundResource(R.drawable.mbm_take_attention_n);
        }
    }

    /**
     * Null input gives null. Otherwise each field is read from the "quliao" object. "createTime"
     * is optional. replyCount is set twice, and the later "replys" value is the one kept.
     */
    private QuLiaoDetail getQuLiaoData(String result) {

        if (result == null) {
            return null;
        }
        QuLiaoDetail mQuLiao = new QuLiaoDetail();
        JSONObject resultJSONObject = JSONObject.parseObject(result);
        if (resultJSONObject != null) {
            JSONObject mJSONObject = (JSONObject) resultJSONObject.get("quliao");

            mQuLiao.setKey(mJSONObject.getString("key"));
            mQuLiao.setUserId(mJSONObject.getIntValue("userId"));
            mQuLiao.setSex(mJSONObject.getIntValue("sex"));
            mQuLiao.setHeadPictrue(mJSONObject.getString("headPictrue"));
            mQuLiao.setNickname(mJSONObject.getString("nickname"));
            mQuLiao.setLoginTime(mJSONObject.getLong("loginTime"));
            if (mJSONObject.containsKey("createTime")) {
                mQuLiao.setCreateTime(mJSONObject.getLong("createTime"));
            }
            mQuLiao.setReadCount(mJSONObject.getIntValue("readCount"));
            mQuLiao.setHasAttention(mJSONObject.getIntValue("hasAttention"));
            mQuLiao.setImage(mJSONObject.getString("image"));
            mQuLiao.setContent(mJSONObject.getString("content"));
            mQuLiao.setVideo(mJSONObject.getString("video"));
            mQuLiao.setVideoCostPerMinute(mJSONObject.getIntValue("videoCostPerMinute"));
            mQuLiao.setAudioCostPerMinute(mJSONObject.getIntValue("audioCostPerMinute"));
            mQuLiao.setPraiseCount(mJSONObject.getIntValue("praiseCount"));

            // Every parse rebuilds the shared praiseUserList from "praiseUsers", one User per id,
            // so parsing the intent extra, the cache and the server response in turn lists each
            // id once.
            praiseUserList.clear();
            for (int i = 0; i < mJSONObject.getJSONArray("praiseUsers").size(); i++) {
                User user = new User();
                user.setUserID((Integer) mJSONObject.getJSONArray("praiseUsers").get(i));
                praiseUserList.add(user);
            }
            mQuLiao.setReplyCount(mJSONObject.getIntValue("replyCount"));
            mQuLiao.setAllowVideo(mJSONObject.getBoolean("allowVideo"));
            mQuLiao.setAllowAudio(mJSONObject.getBoolean("allowAudio"));
            mQuLiao.setPublishTime(mJSONObject.getLong("publishTime"));
            mQuLiao.setState(mJSONObject.getIntValue("state"));
            mQuLiao.setStateQuliao(mJSONObject.getIntValue("stateQuLiao"));
            mQuLiao.setReplyCount(mJSONObject.getIntValue("replys"));
            mQuLiao.setRecommend(mJSONObject.getIntValue("recommend"));
            mQuLiao.setVideo(mJSONObject.getString("video"));
            mQuLiao.setUrl(mJSONObject.getString("url"));
        } else {
            return null;
        }
        return mQuLiao;

    }

    private List<LimitShowReplyInfo> getReplyList(String result) {

        // Each element of the "replys" array becomes one reply object. If the JSON is malformed,
        // the rows parsed so far (possibly none) are returned.
        List<LimitShowReplyInfo> listReply = new ArrayList<LimitShowReplyInfo>();
        try {
            org.json.JSONObject mReplysJSONObject = new org.json.JSONObject(result);
            JSONArray mJsonArray = (JSONArray) mReplysJSONObject.get("replys");
            for (int i = 0; i < mJsonArray.length(); i++) {
                LimitShowReplyInfo mLimitShowReplyInfo = JsonUtil.json2bean(
                        mJsonArray.get(i).toString(), LimitShowReplyInfo.class);
                listReply.add(mLimitShowReplyInfo);
            }
            return listReply;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listReply;
    }

    private void refreshPraiseNum() {
        // The shown count is simply the list size.
        praiseTitle.setText(String.format(getActivity().getString(R.string.praised_count),
                praiseUserList.size()));
    }

    /**
     * 获取点赞列表
     */
    public List<User> getPraiseUserList(String result) {

        // Rebuilds the shared list from "praiseUserList", taking image from "askUserImg" and id
        // from "askUserID". An element that fails to parse still adds a blank User. Returns the
        // shared list, or null when the text does not parse.
        JSONObject resultJSONObject = JSONObject.parseObject(result);
        if (resultJSONObject != null) {
            com.alibaba.fastjson.JSONArray mJSONArray = (com.alibaba.fastjson.JSONArray) resultJSONObject
                    .get("praiseUserList");
            praiseUserList.clear();
            for (int i = 0; i < mJSONArray.size(); i++) {
                User user = new User();
                try {
                    user.setImg(JSONObject.parseObject(mJSONArray.get(i).toString())
                            .getString("askUserImg"));
                    user.setUserID(JSONObject.parseObject(mJSONArray.get(i).toString()).getInteger(
                            "askUserID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                praiseUserList.add(user);
            }
            return praiseUserList;
        }

        return null;

    }

    /**
     * Draws at most 8 square avatars, each 0.625 × screen width / 8 px with 5dp side margins, e.g.
     * 1080 px gives 84.375, so 84 px. Each is inserted at index 0, so the list shows in reverse
     * order. The default icon stays unless the user has an image.
     */
    private void showPraisedLayout(List<User> list, boolean needClearChildrenView) {
        if (needClearChildrenView) {
            praisedContainer.removeAllViews();
        }
        int headPadding = Utils.dip2px(5), headWidth = (int) (0.625f * Constant.screenWidth / 8), size;
        if (list.size() < 8) {
            size = list.size();
        } else {
            size = 8;
        }
        for (int i = 0; i < size; i++) {

            RoundedImageView headIcon = (RoundedImageView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.detail_ui_recent_visitor_round_image, null);
            headIcon.setImageResource(R.drawable.detail_last_visitor_icon);

            User user = list.get(i);
            if (user != null && !StringUtil.isEmptyString(user.getImg())) {
                loadImage(
                        user.getUserID() + File.separator + user.getImg() + "@30p",
                        headIcon);
            }
            if (user != null) {
                headIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailUi.class);
                        intent.putExtra("userID", user.getUserID());
                        startActivity(intent);
                    }
                });

            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headWidth, headWidth);
            lp.setMargins(headPadding, 0, headPadding, 0);
            headIcon.setLayoutParams(lp);
            LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) praisedContainer
                    .getLayoutParams();
            ps.height = headWidth;
            praisedContainer.setLayoutParams(ps);
            praisedContainer.addView(headIcon, 0);
        }
    }

    private boolean isUserInPraiseUserList(int uid) {
        // Matches by id only, so the minimal users added after a praise count too.
        for (User u : praiseUserList) {
            if (u.getUserID() == uid) {
                return true;
            }
        }
        return false;
    }

    private void removePraiseUserList(int uid) {
        // Removes every entry with that id, so duplicates go as well.
        ArrayList<User> delList = new ArrayList<User>();
        for (User u : praiseUserList) {
            if (u.getUserID() == uid) {
                delList.add(u);
            }
        }
        praiseUserList.removeAll(delList);
    }

    private void getUnPraiseUser() {
        String url = Url.getUri(Url.UNPRAISE_WONDERFUL_CHAT, Url.PORT);
        url = String.format(url, key);
        addAsyncTack(GET_WONDERFUL_CHAT_UNPRAISE, url, RequestMethod.POST);
    }

    private void setPraiseBtnState(boolean isPraised, TextView textView) {
        // Only the left compound drawable changes, between the praised and unpraised icons.
        Drawable praise_icon;
        if (isPraised) {
            praise_icon = getResources().getDrawable(R.drawable.icon_praised);
        } else {
            praise_icon = getResources().getDrawable(R.drawable.icon_praise);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(praise_icon, null, null, null);
    }

    /**
     * @param uid
     * @param type 对话类型（1视频 2语音）
     * @param price 对话单价（单位：美豆/分钟）
     */
    public void requestFsServer(String uid, int type, int price) {
        // Builds the call request as a JSON body: call type, per-minute fee, call time in whole
        // seconds (e.g. 5,000,123 ms gives "5000"), both user ids and the post key. It is posted
        // raw under REQUEST_MEDIA.
        org.json.JSONObject mJSONObject = new org.json.JSONObject();
        try {
            mJSONObject.put("callType", type + "");
            mJSONObject.put("fee", price + "");
            mJSONObject.put("callTime", (System.currentTimeMillis() / 1000) + "");
            mJSONObject.put("sysType", "1");
            mJSONObject.put("msgType", "0");
            mJSONObject.put("sysType", "1");
            mJSONObject.put("localUserID", getUser().getUserID() + "");
            mJSONObject.put("remoteUserID", uid + "");
            mJSONObject.put("callKey", key);
            mJSONObject.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addAsyncTack(REQUEST_MEDIA, "http://sip.example:8089/SipCall/CallTransfer",
                (Object) mJSONObject.toString(), RequestMethod.POST);
    }

    public void dealToUser(int type) {
        // Notifies the server of a call attempt on this post; the viewer buttons pass type 0.
        String url = Url.getUri(Url.DEAL_TO_USER_URL, Url.PORT);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("type", type + ""));
        addAsyncTack(GET_DEAL_TO_USER, url, parameters, RequestMethod.POST);
    }

    private void initGiftPop() {
        // The popup is built once: screen width by 700 px, with the balance text taken from the
        // user's VIP currency at that moment.
        View popView = inflater.inflate(R.layout.gift_popwindows_layout, null);
        popupWindow = new PopupWindow(popView, Constant.screenWidth, 700);
        pop_gridView = (GridView) popView.findViewById(R.id.pop_gridView);
        pop_value = (TextView) popView.findViewById(R.id.pop_value);
        pop_recharge_btn = (Button) popView.findViewById(R.id.pop_recharge_btn);
        pop_value.setText(getUser().getVip().getCurrency() + "");
        pop_gridView.setOnItemClickListener(this);
        pop_recharge_btn.setOnClickListener(this);
        mBuyGiftAdapter = new BuyGiftAdapter(getActivity());
        pop_gridView.setAdapter(mBuyGiftAdapter);
    }

    private void showPop(View parent, int x, int y) {
        // The sale gift list is reloaded on each opening before the popup shows at the bottom;
        // touches outside it dismiss it.
        mGiftList = LoginRegResponseUtil.getInstance().getSaleGiftList();
        if (giftList != null) {
            mBuyGiftAdapter.refreshListView(mGiftList);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置弹窗的位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, x, y);
        popupWindow.update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The price is checked against the cached balance first. The confirm button sends the gift
        // request with flag 1 and a count of 1, and giftId is remembered for the success branch.
        final GiftInfo mGiftInfo = mGiftList.get(position);
        giftId = mGiftInfo.getGiftID();
        if (mGiftInfo.getExchange() > getUser().getVip().getCurrency()) {
            Toast.makeText(getActivity(), "美豆不足，请充值", Toast.LENGTH_SHORT).show();
        } else {
            showInfoDialog("赠送一个" + mGiftInfo.getName() + "给ta?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = Url.getUri(Url.LIMIT_SHOW_SEND_GIFT);
                            url = String.format(url, mQuLiaoDetail.getUserId(), key,
                                    mGiftInfo.getGiftID(), 1);
                            addAsyncTack(1, url, RequestMethod.GET);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }, true);
        }
    }

    /**
     * Builds a custom share sheet inside an AlertDialog window. Each share button uses the post
     * URL text, or the default text when there is no URL, and calls one platform helper. Collect
     * works only for viewers, delete only for the author, and report for everyone.
     */
    private void showShare() {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.sharelayout, null);

        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setContentView(layout, mLayoutParams);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mWindow.findViewById(R.id.share_wechat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(mQuLiaoDetail.getUrl())) {
                    txt = String.format(
                            getString(R.string.limitShowForwordWeiboContent),
                            mQuLiaoDetail.getUrl());
                }
                shareWeixin(txt);

            }
        });

        mWindow.findViewById(R.id.share_weixinfriend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(mQuLiaoDetail.getUrl())) {
                    txt = String.format(
                            getString(R.string.limitShowForwordWeiboContent),
                            mQuLiaoDetail.getUrl());
                }
                shareSina(txt);
            }
        });

        mWindow.findViewById(R.id.share_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(mQuLiaoDetail.getUrl())) {
                    txt = String.format(
                            getString(R.string.limitShowForwordWeiboContent),
                            mQuLiaoDetail.getUrl());
                }
                shareQQ(txt);

            }
        });

        mWindow.findViewById(R.id.share_wechatfriend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(mQuLiaoDetail.getUrl())) {
                    txt = String.format(
                            getString(R.string.limitShowForwordWeiboContent),
                            mQuLiaoDetail.getUrl());
                }
                shareWeixinFriend(txt);

            }
        });

        mWindow.findViewById(R.id.share_collection).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (!isLoginUser) {
                    postAddOrDelCollectShare();
                }
            }
        });

        mWindow.findViewById(R.id.share_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (isLoginUser) {
                    delThisPage();
                }
            }
        });
        mWindow.findViewById(R.id.share_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                reportLimitShow();
            }
        });

        // The listener is assigned here, so the share helpers below have it only after this sheet
        // has been shown; they are reached only from it.
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int errorCode, Throwable throwable) {
                System.out.println("分享失败====================");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (throwable instanceof WechatClientNotExistException) {
                                Toast.makeText(getActivity(), "请先安装微信客户端",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "分享失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }

            @Override
            public void onComplete(final Platform platform, int action,
                    HashMap<String, Object> data) {
                System.out.println("分享成功====================");
                shareSuccess(platform.getName());
            }

            @Override
            public void onCancel(Platform platform, int action) {
                System.out.println("分享取消====================");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
    }

    private PlatformActionListener mPlatformActionListener;

    /**
     * Each helper shares the text and the post image's disk-cache file through one ShareSDK
     * platform and reports to mPlatformActionListener; the two WeChat variants send it as an image
     * share.
     */
    private void shareSina(String txt) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(mQuLiaoDetail.getImage()).getPath());
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(sp);
    }

    private void shareQQ(String txt) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(mQuLiaoDetail.getImage()).getPath());
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(mPlatformActionListener);
        qq.share(sp);
    }

    private void shareWeixin(String txt) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(mQuLiaoDetail.getImage()).getPath());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(mPlatformActionListener);
        wechat.share(sp);
    }

    private void shareWeixinFriend(String txt) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(mQuLiaoDetail.getImage()).getPath());
        Platform WeChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
        WeChatMoment.setPlatformActionListener(mPlatformActionListener);
        WeChatMoment.share(sp);
    }

    /**
     * Handler codes for the Weibo share results and the platform chooser.
     */
    private static final int WEIBO_RESULT_ERROR = 0;
    private static final int WEIBO_RESULT_COMPLETE = 1;
    private static final int WEIBO_RESULT_CANCEL = 2;
    private static final int CHOOSE_WEIBO = 3;

    /**
     * Turns share callbacks into handler messages so the toasts run on the handler's thread; name
     * is put into the result text.
     */
    class WeiboResultListener implements PlatformActionListener {
        String name = "";

        public WeiboResultListener(String name) {
            this.name = name;
        }

        @Override
        public void onError(Platform platform, int errorCode, Throwable throwable) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博失败");
            Message msg = new Message();
            msg.obj = name;
            msg.what = WEIBO_RESULT_ERROR;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博成功");
            Message msg = new Message();
            msg.obj = name;
            msg.what = WEIBO_RESULT_COMPLETE;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博取消");
            handler.sendEmptyMessage(WEIBO_RESULT_CANCEL);

        }

    }

}
