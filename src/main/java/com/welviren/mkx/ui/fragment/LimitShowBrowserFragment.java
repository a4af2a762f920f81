/*
 * Shows one body-show post in detail (image or video, text, author marks, gifts, praising users,
 * replies) and lets the viewer praise, reply, gift, pin, follow, share, report, collect or delete
 * it. On open it draws the post passed in the intent, or reads a per-user JSON cache file on a
 * worker thread, and then always requests fresh data from the server. Every request goes through
 * addAsyncTack with one of the integer flags below and returns through handleNetWorkData, which
 * switches on that flag. Several actions change the screen first and roll back if the request
 * fails. A Handler carries cache reads, share results and download progress to the UI.
 */
package com.welviren.mkx.ui.fragment;

import android.animation.ObjectAnimator;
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
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import com.alibaba.fastjson.JSON;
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
import com.welviren.mkx.model.LimishowInfoDetail;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.LimitShowInfoBase;
import com.welviren.mkx.model.LimitShowReplyInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.PraiseUser;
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
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.ui.adapter.BuyGiftAdapter;
import com.welviren.mkx.ui.view.MeituiProgress;
import com.welviren.mkx.ui.view.MyScrollView;
import com.welviren.mkx.ui.view.MyViewPager;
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
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 闪照的浏览界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LimitShowBrowserFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory,
        VideoDownLoadTask2.VideoDownloadCb, MyScrollView.ScrollViewListener, AdapterView.OnItemClickListener, MyScrollView.OnScrollToBottomListener {

    private String TAG = "LimitShowBrowserFragment";
    public static final String LOCAL_PREFIX_STR = "file://";
    /**
     * Request flags: each is passed to addAsyncTack with its URL and switched on in
     * handleNetWorkData, so a new request needs a distinct value here and a matching case in both
     * the success switch and the failure chain there.
     */
    private static final int BROWSE_LIMIT_PHOTO = 0;// 浏览闪照
    private static final int RESULT_SEND_GIFT = 1;// 送礼
    private static final int PRAISE_LIMIT_SHOW = 2;// 点赞
    private static final int GET_LIMIT_SHOW_REPLY = 3;// 获取更多的评论
    private static final int SEND_LIMIT_SHOW_REPLY = 4;// 发送评论
    /**
     * Handler message code, not a request flag: initData posts the cached JSON with it after
     * reading the file on a worker thread, and the handler renders it.
     */
    private static final int GET_CACHE_WHAT = 5;
    /**
     * Flag for the pin request sent by postToTop; on success the countdown label is shown and the
     * pin cost is taken from the local balance.
     */
    private static final int TO_TOP = 14;

    private static final int GET_LIMIT_SHOW_PRAISE = 6;// 获取更多的赞
    private static final int GET_REPLY_USERS_DATA = 7;// 获取评论中的用户信息
    private static final int GET_PRAISE_USERS_DATA = 8;// 获取赞中的用户信息
    private static final int REPORT_LIMIT_PHOTO = 9;// 举报
    private static final int DELETE_LIMIT_PHOTO = 10;// 删除闪照
    private static final int FORWORD_LIMIT_SHOW = 11;// 转发闪照
    private static final int GET_CURRENT_USER_INFO = 12;// 获取当前用户信息
    /**
     * Handler message code for download progress; it stays clear of the handler's other codes 0 to
     * 5 so progress ticks never reach another case.
     */
    private static final int DOWNLOADVIDEOPROGRESS = 100;// 下载的进度

    /**
     * Flag for claiming the first-share reward; the request URL carries the type field, which
     * shareSuccess sets to 1 for QQ and 2 for QZone.
     */
    private static final int GET_SHARE_REWARD_YINGYONGBAO = 16;// 领取分享奖励
    private static final int ADDORDELCOLLECTSHARE = 15;// 添加或者删除收藏

    /**
     * Follow and unfollow flags; their responses are taken by InterceptNetworkDataByTakeAttention
     * before the main switch in handleNetWorkData sees them.
     */
    private static final int REQUEST_FLAG_REMOVE_ATTENTION = 17;
    private static final int REQUEST_FLAG_TAKE_ATTENTION = 18;             //关注删除关注用户

    /**
     * Handler message codes for share results from WeiboResultListener and for opening the share
     * choice dialog; they reuse the values 0 to 3 but are used only with the handler, not with
     * addAsyncTack.
     */
    private final int WEIBO_RESULT_ERROR = 0;
    private final int WEIBO_RESULT_COMPLETE = 1;
    private final int WEIBO_RESULT_CANCEL = 2;
    private final int CHOOSE_WEIBO = 3;

    private TextView readNumber;// 阅读数量
    private TextView nameText;// 用户的名字

    private TextView timeText;
    private TextView contentText;//文本的内容
    private ImageView contentImage;// 内容的图片
    private ImageView smallImage;// 小图片
    private ImageView headImage;// 用户头像
    private ImageView typeImage;// 闪照类型图标

    private View loadingView;
    /**
     * Reply input bar; starts hidden and is hidden again after a reply is sent, shown when the
     * reply title or a reply row is tapped.
     */
    public View replyInputLayout;// 评论的输入框布局
    private EditText replyEditText;// 评论
    private View switch_keyboard_btn;//切换表情 键盘
    private View replySendBtn;// 发送按钮

    private LinearLayout markContainer;

    private LinearLayout replyContentLayout;// 评论的内容布局
    private LinearLayout praisedContainer;//获取赞的用户列表
    private LinearLayout giftLayout;//获取打赏用户的礼品
    private LinearLayout noReplyLayout;// 没有评论时显示
    private LinearLayout praisedLayout;// 点赞布局

    private MyScrollView contentScrollView;// 内容的滑动控件
    private View imageLayout;// 图片显示布局
    private View replyLayout;// 评论布局
    private View replyLoadMoreBtn;// 加载更多评论布局
    private View replyLoadingView;// 加载更多评论布局
    private View moreGiftTextView;//更多礼物
    private View giftView;//礼物布局


    private TextView praiseTitle;// 一共多少人喜欢
    private TextView replyTitle;// 切换到评论界面

    public ActionBar bar;

    private TextView toTopTime;// 置顶时间

    private View allview;
    private TextView praiseBtn;
    private TextView chatBtn;// 聊天
    private TextView detailgiftBtn;// 礼物

    private ImageView attentionImg;// 关注


    private View videoPlayImage;


    /**
     * Current page of replies; replaced by each reply-page response and filled in place with user
     * names and images before the rows are built.
     */
    private List<LimitShowReplyInfo> replyList = new ArrayList<LimitShowReplyInfo>();
    /**
     * Gifts received by the post, newest first; setGiftView draws only the first three and
     * addNewGift prepends locally sent gifts.
     */
    private List<UserGift> giftList = new ArrayList<UserGift>();
    /**
     * Users who praised the post; replaced by the praise-list response and extended with the
     * viewer after a successful praise.
     */
    private List<PraiseUser> mPraiseUserlist = new ArrayList<PraiseUser>();

    /**
     * True when the viewer wrote the post; set in setContent and used to block gifting, chatting
     * with and following oneself and to offer delete instead of collect.
     */
    private boolean isLoginUser = false;

    /**
     * Next reply page to request. The value 1 makes addReplyContent clear the old rows and makes
     * showReplyContent show the empty view instead of an all-loaded toast.
     */
    private int replyPageIndex = 1;
    private int praisePageIndex = 1;
    /**
     * Id of the user being answered, 0 for a plain comment; sent with the reply, used for the
     * success toast and reset after success.
     */
    private int wantToReplyUserId = 0;// 想要回复的用户id

    /**
     * Shown by the Weibo share flow; every handler message and every finished image load dismiss
     * it when set.
     */
    private ProgressDialog progressDialog;

    private View toTop; // 置顶

    /**
     * Preferences file named after the current user's id, holding the praised-key list and the
     * switch for the no-Wi-Fi video notice.
     */
    private SharedPreferences settings;

    /**
     * Keeps the praise-user request to the first onCreateView of this fragment instance.
     */
    private boolean isFirstLoadPraiseData = true;

    /**
     * In-memory copy of the praised post keys, filled lazily from settings by getLocalPraiseList
     * and written back by savePraiseListToLocal.
     */
    private List<String> cachePraiseList = new ArrayList<String>();

    /**
     * Reward platform chosen in shareSuccess (1 for QQ, 2 for QZone), read by getReward and by the
     * reward response; the same field is handed to EmojiFragment in initEmoji.
     */
    private int type;

    private LayoutInflater inflater;// inflate器

    /**
     * Praise flag from the opener; 1 keeps the praise button selected even if the key is not in
     * the local list.
     */
    private int isPraise = 0;// 当前用户对这个是否点过赞
    /**
     * Post key from the intent; formatted into every post request URL and into the cache file name
     * from getCacheKeyStr.
     */
    private String key;
    private boolean isDelete = false;

    private VideoDownLoadTask2 videoTask;
    private boolean isInitTab = true;
    private final String TAG_KEYBOARD = "keyboard";
    private final String TAG_FACE = "face";
    private List<EmojiFragment> fragmentPagers = null;
    private MyViewPager emojiPager;


    private boolean findMethod;
    /**
     * 1 when the viewer follows the author; set optimistically before the follow response arrives
     * and returned to the opener in onBackPressed.
     */
    private int hasAttention;//判断是否关注
    /**
     * Full parsed detail (post, replies, gifts, collect flag); null when the post came only from
     * the intent, in which case the right-button menu has two items.
     */
    private LimishowInfoDetail infoDetail;
    /**
     * Gift picked last in the popup; read when the send-gift response arrives to store the chat
     * message and prepend the gift row.
     */
    private int giftId = -1;
    private boolean isToTopSuccess; // 是否置顶成功
    /**
     * Remaining pin time in milliseconds, taken from the server's topTime field and shown rounded
     * to minutes.
     */
    private long toTopTimeLong; // 置顶时间
    /**
     * Read only by the completion listener; while it is false a finished video goes back to its
     * preview.
     */
    private boolean isLoop = false;
    /**
     * True from the VideoView's prepared callback until playback completes; decides whether a tap
     * resumes the loaded video or loads it again.
     */
    private boolean isPlay = false;
    private LimitShowInfoBase limitInfo;
    private VideoView videoView;
    private MeituiProgress progressBar;
    private GridView pop_gridView;
    private TextView pop_value;
    private Button pop_recharge_btn;
    private BuyGiftAdapter mBuyGiftAdapter;
    private PopupWindow popupWindow;
    /**
     * Gifts on sale, refreshed each time showPop opens; onItemClick indexes into it by grid
     * position, so it must match the adapter's contents.
     */
    private List<GiftInfo> mGiftList;
    /**
     * Result callback shared by the four direct share buttons; assigned at the end of showShare,
     * after the buttons get their listeners but before any of them can be tapped.
     */
    private PlatformActionListener mPlatformActionListener;// 第三方分享的回调接口

    /**
     * Set after the buttons slide back from the bottom so the return animation runs once per visit
     * to the bottom.
     */
    private boolean hasResetAnimator = false;    //是否重置了动画

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The hosting activity must be LimitShowBrowserUi; the cast fails for any other host.
        findMethod = ((LimitShowBrowserUi) getActivity()).findMethod;
        bar = ((LimitShowBrowserUi) getActivity()).bar;
        // Preferences are per user, so keys praised under one account do not mark posts as praised
        // for another.
        settings = getActivity().getSharedPreferences(getUser()
                .getUserID()
                + "", Context.MODE_PRIVATE);
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Follow and praise state come from the opener so the buttons are right before any
        // response arrives.
        hasAttention = bundle.getInt("hasAttention", 0);
        isPraise = bundle.getInt("isPraised", 0);
        // 取得闪照的id
        key = bundle.getString("key");
        try {
            // A missing or malformed limitInfo extra is swallowed here and leaves limitInfo null,
            // which sends onCreateView down the cache path below.
            String jsonStr = bundle.getString("limitInfo");
            limitInfo = JsonUtil.json2bean(jsonStr,
                    LimitShowInfo.class);
        } catch (Exception e) {
        }

        allview = inflater.inflate(R.layout.limit_show_browser_fragment,
                container, false);

        // initView must run first: it sets the inflater field that initGiftPop uses to build the
        // gift popup.
        initView(allview);
        initGiftPop();
        //加载读取 这条 id的本地缓存数据
        if (limitInfo == null) {
            // Without a post from the intent, initData reads the cache off the main thread and the
            // handler's GET_CACHE_WHAT case renders it and then requests the server copy.
            initData();
        } else {
            // With a post already in hand the screen is drawn at once, and requestLimitShow then
            // replaces it with the server copy and its replies and gifts.
            setLimitShow(null, limitInfo);
            initInfo();
            setContent(true);
            showReplyContent();
            requestLimitShow();
        }

        // Praising users are fetched once per fragment instance rather than on every view
        // recreation.
        if (isFirstLoadPraiseData) {

            getPraiseUser(praisePageIndex);

            isFirstLoadPraiseData = false;

        }

        // limitInfo can still be null here on the cache path; the method then only sets the follow
        // icon from hasAttention.
        setAttentionImgBackground(limitInfo);

        return allview;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the runtime for a garbage collection once the view hierarchy, with its bitmaps, has
        // been released.
        System.gc();
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // Reads the cache on a worker thread and hands the string to the handler, because views
        // may only be touched on the handler's thread. A missing file arrives as an empty string,
        // which the handler treats as no cache.
        new Thread() {
            @Override
            public void run() {
                String cacheJsonStr = getReadLimitShowCache(key);
                Message msg = handler.obtainMessage(GET_CACHE_WHAT);
                Bundle bundle = new Bundle();
                bundle.putString("cacheJsonStr", cacheJsonStr);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        // The inflater is kept in a field for the reply rows and for initGiftPop.
        inflater = LayoutInflater.from(getActivity());
        initTitleBar(0, true, 0);
        titleView.setText("身材秀浏览");

        headImage = (ImageView) view.findViewById(R.id.headImage);

        nameText = (TextView) view.findViewById(R.id.nameText);

        markContainer = (LinearLayout) view.findViewById(R.id.markContainer);

        emojiPager = (MyViewPager) view.findViewById(R.id.emojiPager);

        switch_keyboard_btn = view.findViewById(R.id.switch_keyboard_btn);

        contentScrollView = (MyScrollView) view
                .findViewById(R.id.contentScrollView);
        // This fragment receives scroll changes, used to hide the keyboard, and bottom events,
        // used to slide the gift and pin buttons out of the way.
        contentScrollView.setScrollViewListener(this);
        contentScrollView.setBottomListener(this);        // 图片显示布局
        imageLayout = view.findViewById(R.id.imageLayout);

        videoPlayImage = view.findViewById(R.id.videoPlayImage);

        contentImage = (ImageView) view.findViewById(R.id.contentImage);
        // Both images start as screen-width squares; ImageCallBack later resizes contentImage to
        // the loaded bitmap's aspect ratio.
        contentImage.setLayoutParams(getContentImgParams(contentImage));

        smallImage = (ImageView) view.findViewById(R.id.smallImage);
        smallImage.setLayoutParams(getContentImgParams(smallImage));

        contentText = (TextView) view.findViewById(R.id.contentText);
        // Needed so the link spans that Util.getTag puts into the content text respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());


        timeText = (TextView) view.findViewById(R.id.time);

        readNumber = (TextView) view.findViewById(R.id.readNumber);
        typeImage = (ImageView) view.findViewById(R.id.typeImage);

        moreGiftTextView = view.findViewById(R.id.moreGiftTextView);
        giftView = view.findViewById(R.id.giftView);

        giftLayout = (LinearLayout) view.findViewById(R.id.giftLayout);

        praiseBtn = (TextView) view.findViewById(R.id.praiseBtn);

        chatBtn = (TextView) view.findViewById(R.id.goToChat);
        detailgiftBtn = (TextView) view.findViewById(R.id.detailgiftBtn);

        loadingView = view.findViewById(R.id.loadingView);

        replyContentLayout = (LinearLayout) view
                .findViewById(R.id.replyContentLayout);
        noReplyLayout = (LinearLayout) view.findViewById(R.id.noReplyLayout);
        replyLayout = view.findViewById(R.id.replyLayout);
        praisedLayout = (LinearLayout) view.findViewById(R.id.praisedLayout);
        praisedContainer = (LinearLayout) view.findViewById(R.id.praisedContainer);
        replyLoadMoreBtn = view.findViewById(R.id.replyLoadMoreBtn);
        replyLoadingView = view.findViewById(R.id.replyLoadingView);

        toTopTime = (TextView) view.findViewById(R.id.toTopTime);
        // Gives the pin countdown label a half-transparent background (alpha 125 of 255).
        toTopTime.getBackground().setAlpha(125);
        replyInputLayout = view.findViewById(R.id.replyInputLayout);


        replyEditText = (EditText) view.findViewById(R.id.replyEditText);
        replySendBtn = view.findViewById(R.id.replySendBtn);
        // 点赞切换按钮
        praiseTitle = (TextView) view.findViewById(R.id.praiseTitle);
        // 评论切换按钮
        replyTitle = (TextView) view.findViewById(R.id.replyTitle);
        attentionImg = (ImageView) view.findViewById(R.id.attentionImg);


        switch_keyboard_btn.setOnClickListener(this);
        headImage.setOnClickListener(this);
        detailgiftBtn.setOnClickListener(this);
        praiseBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
        replyLoadMoreBtn.setOnClickListener(this);
        replySendBtn.setOnClickListener(this);
        replyTitle.setOnClickListener(this);
        moreGiftTextView.setOnClickListener(this);

        toTop = view.findViewById(R.id.toTop);
        toTop.setOnClickListener(this);
        view.findViewById(R.id.shareBtn).setOnClickListener(this);
        attentionImg.setOnClickListener(this);
        // With a key, the praise button starts selected when the key is in the local praised list
        // or the opener reported the post as praised.
        if (!StringUtil.isEmptyString(key))
            setPraiseBtnState(isPraised(key), praiseBtn);

        // 视频播放view
        videoView = (VideoView) view.findViewById(R.id.videoView);

        // A touch-down on a playing video pauses it and shows the play icon; on a paused video
        // that has been prepared, it hides the icon and resumes. Returning false lets the touch go
        // on to other handlers.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        videoPlayImage.setVisibility(View.VISIBLE);
                    } else {
                        if (videoView != null && isPlay) {
                            videoPlayImage.setVisibility(View.INVISIBLE);
                            videoView.start();
                        }
                    }
                }

                return false;
            }
        });

        progressBar = (MeituiProgress) view.findViewById(R.id.progressBar);

        // 回复输入框
        replyEditText.setOnClickListener(this);
        // The reply bar starts hidden with no hint; the reply title, a reply row or
        // showReplyInputLayout open it.
        if (getActivity() != null) {
            replyInputLayout.setVisibility(View.GONE);
            replyEditText.setHint("");
        }
    }

    /**
     * Reuses the view's own FrameLayout params and sets both sides to the screen width, e.g. 1080
     * x 1080 on a 1080-pixel-wide screen; the view must sit in a FrameLayout for the cast to hold.
     */
    private FrameLayout.LayoutParams getContentImgParams(ImageView contentImage) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
        params.width = Constant.screenWidth;
        params.height = Constant.screenWidth;
        return params;
    }

    /**
     * Shows the pin time left in whole minutes, rounded with Math.rint and at least 1: 150000 ms
     * gives 150 / 60.0 = 2.5, which rint rounds to 2; 20000 ms gives 0.33, rounded to 0 and shown
     * as 1. The label is set once and not counted down.
     */
    private void startToTimeCountdown() {
        toTopTime.setVisibility(View.VISIBLE);
        double time = Math.rint((toTopTimeLong / 1000) / 60.0);
        toTopTime.setText("置顶还剩：" + (time < 1 ? 1 : (int) time) + "分钟");
    }

    /**
     * 初始化上面的信息
     */
    private void initInfo() {
        // Fills name, tagged content, creation time, read count and praise count from limitInfo
        // and redraws the gift strip, so it needs limitInfo and giftList set first by
        // setLimitShow.
        nameText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), limitInfo.user.getUname()));
        contentText.setText(Util.getTag(limitInfo.getContent(), limitInfo.labels, getActivity(), true));
        timeText.setText(TimeUtil.convertTimeToStr(limitInfo.getCreateTime()));
        readNumber.setText(String.format(getString(R.string.limit_read_number),
                limitInfo.getReadTimes()));
        praiseTitle
                .setText(String.format(getActivity().getString(R.string.praised_count),
                        limitInfo.getPraiseCount()));
        // Publish type 1 selects the video icon; any other value the image icon.
        typeImage.setImageResource(limitInfo.getPublishType() == 1 ? R.drawable.limit_show_video_type_icon : R.drawable.limit_show_img_type_icon);
        setGiftView();

    }

    private void setContent(boolean isCacheData) {
        // Ownership is decided by comparing the author's id with the logged-in user's id; the
        // result drives several click handlers.
        isLoginUser = limitInfo.user.getUserID() == getUser().getUserID();

        // The avatar path is author id, separator, image name and "@30p" for the small version;
        // without an image name, sex 1 gets the male default icon and any other value the female
        // one.
        if (!StringUtil.isEmptyString(limitInfo.user.getImg())) {
            loadHeadImage(limitInfo.user.getUserID() + File.separator
                    + limitInfo.user.getImg() + "@30p", headImage,
                    limitInfo.user.getSex());
        } else {
            headImage.setImageResource(limitInfo.user.getSex() == 1 ? R.drawable.male_default_icon : R.drawable.female_default_icon);
        }

        showContentView();
        loadContentImage();
    }

    /**
     * 设置赠送的礼品的视图
     */
    private void setGiftView() {
        // Rebuilds the gift strip from giftList, drawing at most the first three: five gifts draw
        // three rows, zero hides the whole gift area. A gift id missing from the local catalogue
        // still adds a row, just left empty.
        if (giftList != null) {
            giftLayout.removeAllViews();
            int giftSize = giftList.size() < 3 ? giftList.size() : 3;
            if (giftSize == 0) {
                giftView.setVisibility(View.GONE);
            } else {
                giftView.setVisibility(View.VISIBLE);
                for (int i = 0; i < giftSize; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.limit_show_browser_gift_item, null);
                    ImageView ditailGiftIcon = (ImageView) view.findViewById(R.id.giftIcon);
                    TextView nameText = (TextView) view.findViewById(R.id.nameText);
                    TextView contentText = (TextView) view.findViewById(R.id.contentText);
                    TextView timeText = (TextView) view.findViewById(R.id.timeText);
                    UserGift userGift = giftList.get(i);
                    // Gift name and picture come from the locally held gift catalogue, looked up
                    // by the gift id on the received gift.
                    GiftInfo info = LoginRegResponseUtil.getInstance().getGiftInfo(userGift.getGiftID());
                    if (info != null) {
                        BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(info), ditailGiftIcon);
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
     * 添加新的礼物
     */
    private void addNewGift(List<Integer> newGiftList) {
        // Prepends one locally built UserGift per sent id, from the viewer to the author, stamped
        // with device time plus the application's interval time, so new gifts show first without
        // reloading the post.
        if (newGiftList != null && newGiftList.size() > 0) {
            List<UserGift> tempGiftList = new ArrayList<>();
            for (Integer giftID : newGiftList) {
                UserGift userGift = new UserGift();
                userGift.setFromUserID(getUser().getUserID());
                userGift.setToUserID(limitInfo.user.getUserID());
                userGift.setGiftID(giftID);
                userGift.setFromUserName(getUser().getUname());
                userGift.setCreateTime(System.currentTimeMillis() + MbmApplication.getInstance().getIntervalTime());
                tempGiftList.add(userGift);
            }
            giftList.addAll(0, tempGiftList);
            // Once the list passes 10 entries it is cut to its first 9; 12 entries become 9.
            if (giftList.size() > 10) {
                giftList = new ArrayList<>(giftList.subList(0, 9));
            }
            setGiftView();

            // The cached response is read synchronously, its gift array replaced, and written back
            // on a worker thread so a later cache render shows the new gifts; when parsing yields
            // no object the cache is left as it is.
            JSONObject jsonObj = JSONObject.parseObject(getReadLimitShowCache(key));
            if (jsonObj != null) {
                jsonObj.put("gift", giftList);
                saveReadLimitShowCache(key, jsonObj.toJSONString());
            }
        }

    }

    /**
     * 获取闪照的附加信息
     */
    private void requestLimitShow() {
        // POSTs the browse request for the key; its success in handleNetWorkData rewrites the
        // cache and re-renders the whole screen.
        String url = Url.getUri(Url.BROWSE_LIMIT_PHOTO_URL, Url.PORT);
        String urlString = String.format(url, key);
        addAsyncTack(BROWSE_LIMIT_PHOTO, urlString, RequestMethod.POST);
    }

    /**
     * 显示内容布局
     */
    private void showContentView() {
        imageLayout.setVisibility(View.VISIBLE);

    }

    // 显示评论
    private void showReplyContent() {
        // Renders replyList only once every user in it has a name: ids not found locally are
        // fetched with GET_REPLY_USERS_DATA and rendering waits for that response. A page of more
        // than 10 replies shows the load-more button, 10 or fewer hides it. An empty list on page
        // 1 shows the empty view, on later pages a toast that all replies are loaded.
        if (replyList != null && replyList.size() > 0) {
            noReplyLayout.setVisibility(View.GONE);
            // Fills names from the current user and the local user table and returns the ids still
            // missing, joined with "-", or an empty string.
            String noFillUserIds = fillReplyListOnLocal(replyList);
            if (noFillUserIds.length() > 0) {
                String url = Url.getUri(Url.UBASEUSER) + noFillUserIds;
                addAsyncTack(GET_REPLY_USERS_DATA, url, RequestMethod.GET);
                showReplyLoadingView();
            } else {
                // 本地数据
                addReplyContent(replyList);
                // 判断是否显示评论加载更多按钮
                if (replyList.size() <= 10) {
                    hideReplyLoadMoreView();// 隐藏评论加载更多视图
                } else {
                    showReplyLoadMoreBtn();// 显示评论加载更多按钮
                }
                // The page index advances only after a page has been drawn, so a failed user
                // lookup retries the same page.
                replyPageIndex++;
            }

        } else {
            if (replyPageIndex == 1) {
                noReplyLayout.setVisibility(View.VISIBLE);
            }
            if (getActivity() != null && replyPageIndex != 1)
                Toast.makeText(getActivity(), "所有评论都已加载完毕~", Toast.LENGTH_SHORT).show();
            hideReplyLoadMoreView();// 隐藏评论加载更多视图

        }
    }

    /**
     * The load-more button and its spinner are shown one at a time; this and the next two helpers
     * set both views together.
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

    /**
     * 获取更多的评论
     */
    private void getMoreReply(int pageIndex) {

        // Requests reply page pageIndex; the response replaces replyList and goes back through
        // showReplyContent.
        String url = Url.getUri(Url.GET_LIMIT_SHOW_REPLY_URL, Url.PORT);
        String urlString = String.format(url, key, pageIndex);
        addAsyncTack(GET_LIMIT_SHOW_REPLY, urlString, RequestMethod.GET);

    }

    /**
     * 获取赞的用户
     *
     * @param pageIndex
     */
    private void getPraiseUser(int pageIndex) {
        // Requests a page of praising users; the response replaces mPraiseUserlist and redraws the
        // avatar row from empty.
        String url = Url.getUri(Url.GET_LIMIT_SHOW_PRAISE_USER_URL, Url.PORT);
        String urlString = String.format(url, key, pageIndex);
        addAsyncTack(GET_LIMIT_SHOW_PRAISE, urlString, RequestMethod.GET);
    }

    /**
     * 发送评论给闪照
     *
     * @param pUid    对某人的id
     * @param content 内容
     */
    private void sendReplyContent(int pUid, String content) {
        String url = Url.getUri(Url.SEND_LIMIT_SHOW_REPLY_URL, Url.PORT);
        // The content is URL-encoded with the platform default charset before being formatted into
        // the URL; pUid 0 posts a plain comment rather than an answer.
        String urlString = String.format(url, pUid, key, URLEncoder.encode(content));
        addAsyncTack(SEND_LIMIT_SHOW_REPLY, urlString, RequestMethod.POST);
    }

    /**
     * 给闪照点赞
     */
    private void praiseLimitShow() {
        // Sent after onClickPraise has already raised the count and stored the key; the failure
        // branch in handleNetWorkData undoes part of that.
        String url = Url.getUri(Url.PRAISE_LIMIT_SHOW, Url.PORT);
        String urlString = String.format(url, key);
        addAsyncTack(PRAISE_LIMIT_SHOW, urlString, RequestMethod.GET);
    }

    /**
     * 发送置顶给闪照，有回复置顶成功
     */
    private void postToTop() {
        // The balance is not checked here; onClick compares it with the pin cost before the
        // confirmation dialog leads here.
        String url = Url.getUri(Url.LIMITSHOW_TO_TOP);
        addAsyncTack(TO_TOP, String.format(url, key), RequestMethod.POST);
    }

    /**
     * 显示购买美豆对话框
     *
     * @param msg
     */
    private void showBuyCoinDialog(String msg) {
        // Confirming logs an analytics event and opens the top-up screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StatService.onEvent(getActivity(), "LimitShowTab",
                        "身材秀详情->购买美豆");
                Intent intent = new Intent(getActivity(), TicketUi.class);
                startActivity(intent);
            }
        };
        showInfoDialog(msg, listener, true, true);
    }

    /**
     * 显示置顶对话框
     */
    private void showTotopCoinDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                postToTop();
            }
        };

        // The prompt shows the current pin cost; only the confirm button sends the pin request.
        showInfoDialog("确定花" + LoginRegResponseUtil.getInstance().getTopCost() + "美豆为该身材秀置顶？",
                listener, true, true);
    }

    /**
     * 加载内容图片
     */
    private void loadContentImage() {
        // For an image post (publish type 0) a "@30p" thumbnail loads into smallImage as a
        // placeholder while the full image loads into contentImage; other types hide the thumbnail
        // view. Both loads report to ImageCallBack, which tells them apart by the "@" in the URI.
        if (limitInfo.getPublishType() == 0) {
            // 闪照
            imageLoader.displayImage(limitInfo.getImg() + "@30p",
                    smallImage, getDisplayImageOptions(), new ImageCallBack(
                            false));
        } else {
            smallImage.setVisibility(View.GONE);
        }
        imageLoader.displayImage(limitInfo.getImg(), contentImage,
                getDisplayImageOptions(), new ImageCallBack(false));
    }

    /**
     * Runs for both thumbnail and full image under a lock on this fragment. Only the full image
     * hides the spinner and sets the tap listener, so the image cannot be opened from the
     * thumbnail alone; video posts also get the play overlay and its listener.
     */
    private void setContentImageLoadFinish(boolean isSmall) {
        synchronized (this) {
            if (getActivity() != null) {
                if (!isSmall) {
                    loadingView.setVisibility(View.GONE);
                    contentImage.setOnClickListener(this);
                }
                if (limitInfo.getPublishType() == 1) {
                    videoPlayImage.setVisibility(View.VISIBLE);
                    videoPlayImage.setOnClickListener(this);
                } else {
                    videoPlayImage.setVisibility(View.GONE);
                }
            }
            // The progress dialog is dismissed even when the fragment is already detached.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * 切换到点赞界面
     */
    private void switchToPraiseView() {

        replyLayout.setVisibility(View.GONE);

    }

    /**
     * 切换到评论界面
     */
    private void switchToReplyView() {
        // Opens the reply bar with focus and shows the soft keyboard.
        replyInputLayout.setVisibility(View.VISIBLE);
        replyEditText.requestFocus();
        Util.showIM(replyEditText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every case reads limitInfo, so clicks do nothing until a post has been loaded.
        if (limitInfo != null)
            switch (v.getId()) {
                case R.id.headImage:
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", limitInfo.user.getUserID());
                    startActivity(intent);
                    break;
                case R.id.contentImage:
                case R.id.videoPlayImage:
                    // Video posts: resume if already prepared, otherwise play from a local path,
                    // from the finished download, or download first.
                    if (limitInfo.getPublishType() == 1) {
                        // 判断是否是第一次播放完成
                        if (videoView != null && videoView.getVisibility() == View.VISIBLE && isPlay) {
                            videoPlayImage.setVisibility(View.INVISIBLE);
                            videoView.start();
                        } else {
                            // 视频
                            if (limitInfo.video.startsWith(LOCAL_PREFIX_STR)) {
                                // 本地缓存
                                String videoPath = limitInfo.video.substring(LOCAL_PREFIX_STR.length());
                                playVideo(videoPath);
                            } else {
                                boolean isVideoExist = FileUtil
                                        .isVideoExist(limitInfo.video);
                                if (isVideoExist) {
                                    playVideo(FileUtil.getVideoFinishFile(
                                            limitInfo.video).getAbsolutePath());
                                } else {
                                    // Without a finished download, a network state other than 1
                                    // asks first, unless the user ticked the box that turns this
                                    // notice off; otherwise the download starts at once.
                                    if (Utils.getNetworkState(getActivity()) != 1
                                            && settings.getBoolean("video.show.nowifi.notice", true)) {// 非wifi网络
                                        showNoticeDialog();
                                    } else {
                                        startDownload();
                                    }
                                }
                            }
                        }
                    } else {
                        // 闪照
                        Intent in = new Intent(getActivity(), ShowImgUi.class);
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<Integer> orderType = new ArrayList<Integer>();

                        list.add(limitInfo.getImg() + "@30p");
                        orderType.add(0);
                        in.putExtra("fileNameList", list);
                        in.putIntegerArrayListExtra("orderType", orderType);
                        in.putExtra("isShare", 0);
                        in.putExtra("isShowBottomBtn", false);
                        in.putExtra("loginUser", isLoginUser ? 0 : 1);
                        getActivity().startActivity(in);

                    }
                    break;

                case R.id.replyEditText:
                    // Tapping the text field closes the emoji pager and sets the toggle back to
                    // the face icon, since the keyboard takes over.
                    if (emojiPager.getVisibility() == View.VISIBLE) {
                        emojiPager.setVisibility(View.GONE);
                        switch_keyboard_btn.setTag(TAG_FACE);
                        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
                    }
                    break;
                case R.id.replySendBtn:

                    StatService.onEvent(getActivity(), "LimitShowTab",
                            "身材秀详情->评论");

                    String replyContent = replyEditText.getText().toString();
                    // Empty text is refused before any request; otherwise the send button stays
                    // disabled until the response re-enables it, which blocks double sends.
                    if (StringUtil.isEmptyString(replyContent)) {
                        Toast.makeText(getActivity(), "评论内容不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        replySendBtn.setClickable(false);
                        showWaitingDialog("发送评论中,请稍候", true);
                        sendReplyContent(wantToReplyUserId, replyContent);
                    }
                    break;
                case R.id.replyTitle:
                    switchToReplyView();
                    break;
                case R.id.replyLoadMoreBtn:
                    // The spinner replaces the button while the page at replyPageIndex loads.
                    showReplyLoadingView();
                    getMoreReply(replyPageIndex);
                    break;
                case R.id.praiseBtn:// 赞按钮的点击事件
                    onClickPraise();
                    break;
                case R.id.moreGiftTextView:
                    // Opens the full gift list only when at least one gift is known, passing the
                    // list itself as a serializable extra.
                    if (giftList != null && giftList.size() > 0) {
                        Intent intent1 = new Intent(getActivity(), UserGiftUi.class);
                        intent1.putExtra("userID", limitInfo.user.getUserID());
                        intent1.putExtra("key", key);
                        intent1.putExtra("from", LimitShowBrowserFragment.class.toString());
                        intent1.putExtra("gifts", (Serializable) giftList);
                        startActivity(intent1);
                    }
                    break;
                case R.id.pop_recharge_btn:// 充值
                    popupWindow.dismiss();
                    Intent rechargeIntent = new Intent(getActivity(), TicketUi.class);
                    startActivity(rechargeIntent);
                    break;
                case R.id.goToChat://聊天
                    onClickChat();
                    break;
                case R.id.shareBtn:
                    showShare();
                    break;
                case R.id.detailgiftBtn:// 送礼物按钮的点击事件
                    // The author cannot gift their own post; anyone else gets the gift popup
                    // anchored at the bottom of the screen.
                    if (!isLoginUser) {
                        showPop(allview, 0, 0);
                    } else {
                        showInfoDialog("不能给自己送礼！");
                    }
                    break;
                case R.id.toTop:// 置顶
                    // Pinning is offered only when the balance covers the pin cost; otherwise the
                    // dialog leads to the top-up screen.
                    if (getUser().getVip().getCurrency() < LoginRegResponseUtil.getInstance().getTopCost()) {
                        showBuyCoinDialog("当前美豆不足,请充值后再置顶!");
                    } else {
                        showTotopCoinDialog();
                    }
                    break;
                case R.id.switch_keyboard_btn: // 切换表情 键盘
                    // The toggle's tag records its current icon: the keyboard tag means the emoji
                    // pager is up, so it goes back to typing; the face tag hides the keyboard and
                    // opens the pager.
                    if (switch_keyboard_btn.getTag() == TAG_KEYBOARD) {
                        if (emojiPager.getVisibility() == View.VISIBLE) {
                            emojiPager.setVisibility(View.GONE);
                        }
                        replyEditText.requestFocus();
                        Util.showIM(replyEditText);
                        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
                        switch_keyboard_btn.setTag(TAG_FACE);
                    } else {
                        //隐藏键盘
                        Util.hideIM(replyEditText);
                        replyEditText.setVisibility(View.VISIBLE);
                        initEmoji();
                        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_keyborad_selector);
                        switch_keyboard_btn.setTag(TAG_KEYBOARD);
                    }
                    break;
                case R.id.attentionImg: //是否关注
                    takeAttention(limitInfo);
                    break;

                default:
                    break;
            }

    }

    /**
     * Cannot be cancelled: confirming starts the download and, with the box ticked, turns this
     * notice off for the current user; declining closes the activity.
     */
    private void showNoticeDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.play_video_notice_no_wifi_dialog, null);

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
                .setNegativeButton(R.string.exitdesc, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).show();

    }

    /**
     * 初始化键盘
     */
    private void initEmoji() {
        // Builds the one-page emoji pager on first use, with the child fragment manager so the
        // page belongs to this fragment, and later only shows it again.
        if (fragmentPagers == null) {
            fragmentPagers = new ArrayList<>();
            fragmentPagers.add(new EmojiFragment(replyEditText, 0, type, null, 0));

            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            emojiPager.setAdapter(adapter);
            emojiPager.setVisibility(View.VISIBLE);
        } else {
            emojiPager.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化回复框
     */
    private void showReplyInputLayout(boolean needFocus) {

        // Resets to a plain comment (target 0, no hint) before opening the bar.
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


    /**
     * 送礼物点击
     */
    private void onClickGift() {
        // Opens the gift purchase screen for a result; onActivityResult prepends whatever gift ids
        // it reports.
        StatService.onEvent(getActivity(), "LimitShowTab-SendGift", "身材秀详情->送礼");
        if (!isLoginUser) {
            // 到达购买礼物界面
            Intent intent = new Intent(getActivity(), BuyGiftUi.class);
            intent.putExtra("from", LimitShowBrowserFragment.class.toString());
            intent.putExtra("key", key);
            intent.putExtra("userID", limitInfo.user.getUserID());
            startActivityForResult(intent, RESULT_SEND_GIFT);
        } else {
            Toast.makeText(getActivity(), "不能给自己送礼~", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 让点击的赞或者聊天播放动画
     *
     * @param v    view
     * @param time 持续的时间
     * @param anl  回调的类
     */
    private void playAnimtion(View v, int time, Animation.AnimationListener anl) {
        // Grows the view from half to full size about its centre while fading from 75% to full
        // opacity, both over time ms and played once; fillAfter keeps the last frame.
        AnimationSet mAnimationSet = new AnimationSet(false);
        ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(time);
        sa.setRepeatCount(0);
        Animation aa = new AlphaAnimation(0.75f, 1.0f);
        aa.setDuration(time);
        aa.setRepeatCount(0);

        mAnimationSet.addAnimation(sa);
        mAnimationSet.addAnimation(aa);
        mAnimationSet.setFillAfter(true);
        if (anl != null)
            mAnimationSet.setAnimationListener(anl);
        v.startAnimation(mAnimationSet);
    }

    private void onClickChat() {
        // Authors get a toast instead of a chat with themselves.
        if (!isLoginUser) {
            gotoChat(limitInfo.user.getUserID(), 0, limitInfo.user.getSex());
        } else {
            Toast.makeText(getActivity(), "不能跟自己聊天~", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 点赞点击事件
     */
    private void onClickPraise() {
        // A key already in the local list only toasts. Otherwise the count and button change at
        // once, a praise icon plays for one second in an overlay that hides itself, the key is
        // stored locally, and then the request is sent.
        if (isPraised(key)) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.already_praised), Toast.LENGTH_SHORT).show();
        } else {
            StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->赞");

            // For example 12 praises are shown as 13 before the server has answered.
            limitInfo.setPraiseCount(limitInfo.getPraiseCount() + 1);
            praiseTitle.setText(String.format(getActivity().getString(R.string.praised_count), limitInfo.getPraiseCount()));
            setPraiseBtnState(true, praiseBtn);
            publish_sel_layout.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            publish_sel_layout.setVisibility(View.VISIBLE);
            animtion_img.setVisibility(View.VISIBLE);
            sel_layout.setVisibility(View.GONE);
            animtion_img
                    .setImageResource(R.drawable.icon_praised);
            playAnimtion(
                    animtion_img,
                    1000,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(
                                Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(
                                Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            publish_sel_layout.setVisibility(View.GONE);
                            animtion_img.setVisibility(View.GONE);
                        }
                    });
            // 将id写入到本地
            addPraiseList(key);
            praiseLimitShow();

        }
    }

    /**
     * 设置点赞按钮是否点击了
     */
    private void setPraiseBtnState(boolean isPraised, TextView textView) {
        // Selected when either the local list or the opener's praise flag says so.
        if (isPraised || isPraise == 1) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    private class ImageCallBack implements ImageLoadingListener {

        public ImageCallBack(boolean isBlur) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Each load start shows the spinner again; among these callbacks only a full-image
            // finish hides it.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            boolean isSmall = imageUri.contains("@");
            setContentImageLoadFinish(isSmall);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (view.getId() == R.id.contentImage) {
                // Keeps the bitmap's aspect at screen width: an 800 x 600 bitmap on a 1080-pixel
                // screen gets height 600 * 1080 / 800 = 810.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
                params.width = Constant.screenWidth;
                params.height = loadedImage.getHeight() * Constant.screenWidth / loadedImage.getWidth();
                contentImage.setLayoutParams(params);
            }

            boolean isSmall = imageUri.contains("@");
            if (loadedImage == null) {
                setContentImageLoadFinish(isSmall);

            } else {
                // Once the full image is in, the thumbnail placeholder is hidden.
                if (!isSmall)
                    smallImage.setVisibility(View.GONE);
                setContentImageLoadFinish(isSmall);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage, String path) {
        }

    }

    // 显示选择授权dialog
    private void showChooseOauthDialog() {
        // Dialog offering a Sina Weibo share. The share runs on a worker thread behind a progress
        // dialog that cannot be cancelled; the handler message from WeiboResultListener dismisses
        // it. Either button closes the choice dialog.
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.choose_weibo_dialog, null);
        // 新浪微博
        final View sinaBtn = layout.findViewById(R.id.sinaBtn);

        final View cancelBtn = layout.findViewById(R.id.cancelBtn);

        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        View.OnClickListener onClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sinaBtn:
                        progressDialog = ProgressDialog.show(getActivity(), "",
                                "请稍候...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {

                                    Platform platformSina = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);

                                    Platform.ShareParams shareParams = new Platform.ShareParams();
                                    shareParams.text = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());
                                    // The image is attached only if the image loader's disc cache
                                    // already holds the file for this post.
                                    if (!StringUtil.isEmptyString(limitInfo.getImg()) && imageLoader.getDiscCache().get(limitInfo.getImg()).exists()) {
                                        shareParams.imagePath = imageLoader.getDiscCache().get(limitInfo.getImg()).getPath();
                                    }

                                    // The result arrives through WeiboResultListener, which
                                    // forwards it to the handler.
                                    platformSina.setPlatformActionListener(new WeiboResultListener("新浪"));
                                    platformSina.share(shareParams);

                                } catch (Exception e) {
                                }
                            }
                        }.start();
                        break;
                }
                if (dialog != null)
                    dialog.dismiss();

            }
        };
        sinaBtn.setOnClickListener(onClickEvent);
        cancelBtn.setOnClickListener(onClickEvent);

    }

    /**
     * Turns platform callbacks into handler messages carrying the label given here, so the toast
     * is shown on the handler's thread.
     */
    class WeiboResultListener implements PlatformActionListener {
        String name = "";

        public WeiboResultListener(String name) {
            this.name = name;
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博失败");
            Message msg = new Message();
            msg.obj = this.name;
            msg.what = WEIBO_RESULT_ERROR;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博成功");
            Message msg = new Message();
            msg.obj = this.name;
            msg.what = WEIBO_RESULT_COMPLETE;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享微博取消");
            handler.sendEmptyMessage(WEIBO_RESULT_CANCEL);
        }
    }

    /**
     * 生成评论
     */
    private void addReplyContent(List<LimitShowReplyInfo> replyList) {
        // Appends one row per reply; on page 1 the old rows are cleared first so a refresh does
        // not duplicate them. The avatar uses the "@30p" version when an image name exists, and a
        // target id above 0 shows the reply-to line with that user's name.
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

                if (!StringUtil.isEmptyString(info.getReplyUserImg())) {
                    loadHeadImage(info.getReplyUserID() + File.separator + info.getReplyUserImg() + "@30p",
                            imageView, info.getReplyUserSex());
                } else {
                    loadHeadImage(info.getReplyUserID() + File.separator + info.getReplyUserImg(),
                            imageView, info.getReplyUserSex());
                }
                nameText.setText(info.getReplyUserName() + "");
                timeText.setText(TimeUtil.convertTimeToStr(info.getCreateTime()));

                if (info.getUserID() > 0) {
                    replyLayout.setVisibility(View.VISIBLE);
                    userNameTextView.setText(info.getUserName());
                }
                contentText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), info.getContent() + ""));

                // Author id and name are copied into finals so this row's listener keeps its own
                // values.
                final int uid = info.getReplyUserID();
                final String name = info.getReplyUserName();
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Tapping the avatar opens the profile; tapping elsewhere on the row
                            // starts an answer to that user with a "reply to" hint.
                            case R.id.headImage:
                                Intent intent = new Intent(getActivity(), DetailUi.class);
                                intent.putExtra("userID", uid);
                                getActivity().startActivity(intent);
                                break;

                            default:
                                replyInputLayout.setVisibility(View.VISIBLE);
                                wantToReplyUserId = uid;
                                replyEditText.setHint("回复" + name + ":");
                                replyEditText.requestFocus();
                                Util.showIM(replyEditText);
                                break;
                        }
                    }
                };

                imageView.setOnClickListener(listener);
                // The viewer's own replies get no row listener, so one cannot answer oneself.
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
     * 当自己回复后，将发送的内容直接添加到自己的回复中
     */

    private void addReplyContentOnTop(final LimitShowReplyInfo replyInfo) {
        // Inserts a locally built reply at the top without a reload; unlike server rows it has
        // only the avatar click and no reply-to action.
        if (replyInfo != null) {

            View layout = inflater.inflate(R.layout.limit_show_reply_layout,
                    null);
            ImageView imageView = (ImageView) layout
                    .findViewById(R.id.headImage);

            TextView nameText = (TextView) layout
                    .findViewById(R.id.nameTextView);

            TextView timeText = (TextView) layout
                    .findViewById(R.id.timeTextView);
            TextView contentText = (TextView) layout
                    .findViewById(R.id.contentTextView);
            View replyLayout = layout.findViewById(R.id.replyLayout);
            TextView userNameTextView = (TextView) layout.findViewById(R.id.userNameTextView);

            if (!StringUtil.isEmptyString(replyInfo.getReplyUserImg())) {
                loadHeadImage(replyInfo.getReplyUserID() + File.separator
                                + replyInfo.getReplyUserImg() + "@30p", imageView,
                        replyInfo.getReplyUserSex());
            } else {
                loadHeadImage(replyInfo.getReplyUserID() + File.separator
                        + replyInfo.getReplyUserImg(), imageView,
                        replyInfo.getReplyUserSex());
            }

            nameText.setText(replyInfo.getReplyUserName() + "");
            timeText.setText(TimeUtil.convertTimeToStr(replyInfo
                    .getCreateTime()));
            if (replyInfo.getUserID() > 0) {
                replyLayout.setVisibility(View.VISIBLE);
                userNameTextView.setText(replyInfo.getUserName());
            }
            contentText.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),
                    replyInfo.getContent() + ""));

            final int uid = replyInfo.getReplyUserID();
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.headImage:
                            Intent intent = new Intent(getActivity(),
                                    DetailUi.class);
                            intent.putExtra("userID", uid);
                            getActivity().startActivity(intent);
                            break;

                        default:
                            break;
                    }
                }
            };

            imageView.setOnClickListener(listener);

            replyContentLayout.addView(layout, 0);
        }
    }

    /**
     * 获取更多关于人的信息
     *
     * @param mList
     * @return
     */
    private String fillReplyListOnLocal(List<LimitShowReplyInfo> mList) {
        // Collects each distinct target and author id into a comma list, e.g. replies with
        // (target, author) ids (0, 5) and (5, 7) give "0,5,7", loads those users from the local
        // store and lets fillLimitShowList copy their details in. Returns the ids still unknown,
        // or an empty string.
        String userIds = "";
        int size = mList.size();
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < size; i++) {

            LimitShowReplyInfo info = mList.get(i);
            if (set.add(info.getUserID())) {
                userIds += info.getUserID() + ",";
            }
            if (set.add(info.getReplyUserID())) {
                userIds += info.getReplyUserID() + ",";
            }

        }
        if (userIds.length() > 0)
            userIds = userIds.substring(0, userIds.length() - 1);

        String noFillUserIds = "";
        if (!StringUtil.isEmptyString(userIds)) {

            List<User> users = UserService.getInstance().getAllMessageUser(
                    userIds);
            noFillUserIds = fillLimitShowList(mList, users);

        }

        return noFillUserIds;
    }

    /**
     * 获取到本地的用户列表去匹配，并且保存数据
     *
     * @param list
     * @param users
     */
    private String fillLimitShowList(List<LimitShowReplyInfo> list,
                                     List<User> users) {
        // For each reply fills the target fields (userID) and author fields (replyUserID) from the
        // current user or, failing that, from users searched last to first. Ids found nowhere are
        // collected once each and joined with "-", e.g. "7-9", which showReplyContent appends to
        // the user lookup URL.
        if (list != null && list.size() > 0) {
            int thisUserId = getUser().getUserID();
            String noFillUserIds = "";
            HashSet<Integer> set = new HashSet<Integer>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                LimitShowReplyInfo info = list.get(i);

                boolean isFound = false;

                boolean isReplyFound = false;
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
                // The scan of cached users stops as soon as both sides of the reply are filled.
                if (!isFound || !isReplyFound) {
                    // 看这里是否找到
                    int userSize = users.size();
                    for (int j = userSize - 1; j >= 0; j--) {

                        User user = users.get(j);
                        if (!isFound && info.getUserID() == user.getUserID()) {
                            info.setUserName(user.getUname());
                            info.setUserHeadImg(user.getImg());
                            isFound = true;
                        }
                        if (!isReplyFound
                                && info.getReplyUserID() == user.getUserID()) {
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

                // The set keeps an id from being requested twice when it misses in several
                // replies.
                if (!isFound && set.add(info.getUserID())) {
                    noFillUserIds += info.getUserID() + "-";
                }
                if (!isReplyFound && set.add(info.getReplyUserID())) {
                    noFillUserIds += info.getReplyUserID() + "-";
                }
            }

            return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
                    noFillUserIds.length() - 1) : "";

        } else {
            return "";
        }
    }

    /**
     * 获取更多赞的信息
     *
     * @param mList
     * @return
     */
    private String fillPraiseUserListOnLocal(List<User> mList) {
        // Same lookup as fillReplyListOnLocal for a list of users: distinct ids joined with
        // commas, loaded locally, then matched by fillPraiseUserList.
        String userIds = "";
        int size = mList.size();
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < size; i++) {

            User user = mList.get(i);
            if (set.add(user.getUserID())) {
                userIds += user.getUserID() + ",";
            }

        }
        if (userIds.length() > 0)
            userIds = userIds.substring(0, userIds.length() - 1);

        String noFillUserIds = "";
        if (!StringUtil.isEmptyString(userIds)) {

            List<User> users = UserService.getInstance().getAllMessageUser(
                    userIds);
            noFillUserIds = fillPraiseUserList(mList, users);

        }

        return noFillUserIds;
    }

    /**
     * 获取到本地的用户列表去匹配，并且保存数据
     *
     * @param list
     * @param users
     */
    private String fillPraiseUserList(List<User> list, List<User> users) {
        // Replaces each entry with the current user or the matching cached user; unmatched ids are
        // returned once each, joined by "-".
        if (list != null && list.size() > 0) {
            int thisUserId = getUser().getUserID();
            String noFillUserIds = "";
            HashSet<Integer> set = new HashSet<Integer>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                User user = list.get(i);
                boolean isFound = false;
                if (user.getUserID() != thisUserId) {
                    // 看这里是否找到
                    int userSize = users.size();
                    for (int j = userSize - 1; j >= 0; j--) {

                        User cacheUser = users.get(j);
                        if (cacheUser.getUserID() == user.getUserID()) {
                            isFound = true;
                            user = cacheUser;
                            break;
                        }
                    }
                } else {
                    user = getUser();
                    isFound = true;
                }
                if (isFound) {
                    list.set(i, user);
                } else {
                    if (!isFound && set.add(user.getUserID())) {
                        noFillUserIds += user.getUserID() + "-";
                    }
                }

            }

            return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
                    noFillUserIds.length() - 1) : "";

        } else {
            return "";
        }
    }

    /**
     * 获取缓存的点赞id列表
     *
     * @return
     */
    private List<String> getLocalPraiseList() {
        // Loads the space-separated key string only while the in-memory list is empty. With
        // nothing stored, splitting "" yields one empty string that is skipped, so the list stays
        // empty and the preference is read again on the next call.
        if (cachePraiseList.size() <= 0) {
            String[] strs = settings.getString("limitshow.praise.user", "")
                    .split(" ");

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
     * 将列表点赞的key写入file
     */
    private void savePraiseListToLocal() {
        // Writes the keys back separated by spaces with a trailing one, e.g. "a b ", which
        // getLocalPraiseList splits again.
        List<String> list = getLocalPraiseList();
        StringBuffer sb = new StringBuffer();
        for (String str : list) {
            sb.append(str + " ");
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("limitshow.praise.user", sb.toString());
        editor.commit();

    }

    /**
     * 判断这个key 是否已经被点赞了
     *
     * @param key
     * @return
     */
    private boolean isPraised(String key) {
        return getLocalPraiseList().contains(key);
    }

    /**
     * 将key 加入到获取的cache 记录中去
     *
     * @param key
     */
    private void addPraiseList(String key) {
        // A key already present is not stored twice.
        if (!isPraised(key)) {
            getLocalPraiseList().add(key);
            savePraiseListToLocal();
        }
    }

    /**
     * 将key从列表中移除
     *
     * @param key
     */
    private void removePraiseList(String key) {
        // Removes the first matching key and saves at once; an absent key changes nothing.
        if (isPraised(key)) {
            List<String> list = getLocalPraiseList();
            int size = list.size();
            String keyStr = "";
            for (int i = 0; i < size; i++) {
                keyStr = list.get(i);
                if (keyStr.equals(key)) {
                    list.remove(i);
                    savePraiseListToLocal();
                    return;
                }
            }

        }
    }

    /**
     * 获取这个id 存id
     *
     * @param key
     * @return
     */
    private String getCacheKeyStr(String key) {
        // The cache file sits in the image cache folder and is named user id + "limitshow3" + key,
        // so each account caches posts separately.
        return FileUtil.getImageCachePath().getAbsolutePath() + File.separator
                + getUser().getUserID() + "limitshow3" + key;
    }

    /**
     * 保存这个闪照
     *
     * @param key
     * @param jsonStr
     */
    private void saveReadLimitShowCache(final String key, final String jsonStr) {
        // Writes the UTF-8 bytes on a new thread; callers go on without waiting for the write.
        new Thread() {
            public void run() {
                FileUtil.createFileByData(getCacheKeyStr(key), StringUtil
                        .getBytesUtf8(jsonStr));

            }

            ;
        }.start();

    }

    /**
     * 获取缓存的闪照：包括闪照，回复，赠送的礼物
     *
     * @param key
     * @return
     */
    private String getReadLimitShowCache(String key) {
        // Returns an empty string when no data can be read, which callers treat as no cache.
        String resultJson = "";
        byte[] data = FileUtil.getFileDataByPath(getCacheKeyStr(key));

        if (data != null) {
            resultJson = StringUtil.newStringUtf8(data);
        }
        return resultJson;
    }

    /**
     * 设置key 相同的分享
     *
     * @param jsonStr
     * @param info
     */
    private void setLimitShow(String jsonStr, LimitShowInfoBase info) {

        // 取得闪照内容
        if (info == null) {
            // With info null, parses jsonStr as the full detail and takes the post, replies and
            // gifts from it; a failed parse returns before touching views and keeps the previous
            // limitInfo. The name is then coloured for VIPs and up to 3 marks are drawn.
            infoDetail = JsonUtil.json2bean(jsonStr,
                    LimishowInfoDetail.class);
            if (infoDetail == null) {
                return;
            }
            limitInfo = infoDetail.share;
            replyList = infoDetail.replys;
            giftList = infoDetail.gift;
        } else {
            limitInfo = info;
        }

        // Mark icons are square, sized by the limitshow_mark_size dimension.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.limitshow_mark_size),
                (int) getActivity().getResources().getDimension(R.dimen.limitshow_mark_size));

        // 设置标记
        if (limitInfo.user.getUserID() == getUser().getUserID()) {
            nameText.setTextColor(getResources().getColor(Utils.isVip(getUser()) ? R.color.vip_name_text : R.color.color_333333));     //自己是vip名字与别人不一样
            Utils.loadMarks(markContainer, getUser(), getActivity(), 3, layoutParams);
        } else {
            nameText.setTextColor(getResources().getColor(Utils.isVip(limitInfo.user) ? R.color.vip_name_text : R.color.color_333333));
            Utils.loadMarks(markContainer, limitInfo.user, getActivity(), 3, layoutParams);
        }

    }


    @Override
    public void onLeftButtonClick() {
        // The title bar's back button takes the same result-returning path as the system back key.
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        // Menu items by index: 0 share, 1 report, 2 delete for the author or the collect toggle
        // for others. The third item exists only for the author or once infoDetail is loaded, so
        // index 2 cannot be picked otherwise.
        String[] chooseList = null;
        if (isLoginUser) {
            chooseList = new String[]{"分享", "举报", "删除身材秀"};
        } else {

            if (infoDetail == null) {
                chooseList = new String[]{"分享", "举报"};
            } else {
                chooseList = new String[]{"分享", "举报", infoDetail.isCollect == 0 ? "收藏" : "取消收藏"};
            }

        }
        new AlertDialog.Builder(getActivity()).setTitle("选择")
                .setItems(chooseList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                shareLimitShow();
                                break;
                            case 1:
                                reportLimitShow();
                                break;
                            case 2:
                                if (isLoginUser) {
                                    deleteLimitShow();
                                } else {
                                    postAddOrDelCollectShare();
                                }
                                break;

                            default:
                                break;
                        }
                        dialog.dismiss();

                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * 添加或者删除收藏
     */
    private void postAddOrDelCollectShare() {
        // The same request toggles collection; the response's isCollect says which way it went.
        String url = Url.getUri(Url.POST_ADDORDELCOLLECTSHARE);
        url = String.format(url, key);
        addAsyncTack(ADDORDELCOLLECTSHARE, url, RequestMethod.POST);
    }

    // 分享
    private void shareLimitShow() {
        // Uses the one-key share UI with the post URL in the text and the disc-cached image;
        // nothing happens when the post has no URL.
        if (!StringUtil.isEmptyString(limitInfo.getUrl())) {
            String text = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());

            OnekeyShare onekeyShare = ShareSdk.showShare(getActivity(), false, null, text, imageLoader.getDiscCache().get(limitInfo.getImg()).getPath(),
                    limitInfo.getUrl());
            // Toasts go through runOnUiThread and are skipped once the fragment is detached.
            onekeyShare.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, final Throwable throwable) {
                    System.out.println("分享失败====================");
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (throwable instanceof WechatClientNotExistException) {
                                    Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                    System.out.println("分享成功====================");
                    shareSuccess(platform.getName());
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    System.out.println("分享取消====================");
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                            }
                        });

                }
            });

            onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // With the app share reward switched on, QQ and QZone shares get a fixed
                    // promotional text.
                    if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
                            && ("QZone".equals(platform.getName()) || "QQ".equals(platform.getName()))) {
                        paramsToShare.setText("我在这了发现好多好身材，现在下载还有好礼相送，快来一起分享好身材吧");
                    }

                }
            });
        }

    }

    //分享成功
    private void shareSuccess(final String name) {
        // Claims a first-share reward only when the reward switch is 1, the build channel is one
        // of the two listed values, and the platform is QQ or QZone not yet rewarded according to
        // the user's config; otherwise it just toasts success. A null config counts as not yet
        // rewarded.
        String channel = Utils.getApplicationMetaValue(MbmApplication.getInstance(), "BaiduMobAd_CHANNEL");
        int isShareQQReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQQReward();
        int isShareQzoneReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQzoneReward();

        if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1 && ("111".equals(channel) || "603".equals(channel))
                && ("QQ".equals(name) && isShareQQReward == 0 || "QZone".equals(name) && isShareQzoneReward == 0)) {       //符合条件才显示
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showWaitingDialog("正在领取奖励，请稍后...", false);
                        // type set here is read by getReward and later by the reward response to
                        // mark which platform has been rewarded.
                        type = "QQ".equals(name) ? 1 : 2;
                        getReward();
                    }
                });
        } else {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                    }
                });
        }

    }

    /**
     * 请求奖励
     */
    private void getReward() {
        String urlString = Url.getUri(Url.GET_SHARE_REWARD_YINGYONGBAO);
        urlString = String.format(urlString, type);
        addAsyncTack(GET_SHARE_REWARD_YINGYONGBAO, urlString, RequestMethod.GET);
    }

    /**
     * 举报
     */
    private void reportLimitShow() {
        // The chosen reason's index, 0 to 5, goes into the report URL.
        new AlertDialog.Builder(getActivity()).setTitle("举报")
                .setItems(new String[]{"盗图", "淫秽色情", "诈骗", "垃圾广告", "人生攻击", "不实信息"}, new DialogInterface.OnClickListener() {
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
     * 删除这个闪照
     */
    private void deleteLimitShow() {
        // Success lowers the local share count and closes the screen with isDelete set.
        showWaitingDialog("删除中，请稍等", true);
        String url = Url.getUri(Url.DELETE_LIMIT_SHOW, Url.PORT);
        String urlString = String.format(url, key);
        addAsyncTack(DELETE_LIMIT_PHOTO, urlString, RequestMethod.GET);

    }

    @Override
    public boolean onBackPressed() {
        // An open emoji pager is closed first; otherwise the post's counters and the delete, pin
        // and follow state are returned with RESULT_OK and the activity finishes. The event is
        // always reported as handled.
        if (emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            switch_keyboard_btn.setTag(TAG_FACE);
            switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
        } else {
            Intent intent = new Intent();
            if (limitInfo != null) {
                intent.putExtra("remainTimes", limitInfo.getRemainTimes());
                intent.putExtra("readTimes", limitInfo.getReadTimes());
                intent.putExtra("praiseCount", limitInfo.getPraiseCount());
                intent.putExtra("replyCount", limitInfo.getReplyCount());
            }
            intent.putExtra("isDelete", isDelete);
            intent.putExtra("isToTopSuccess", isToTopSuccess);
            intent.putExtra("toTopTimeLong", toTopTimeLong);
            intent.putExtra("hasAttention", hasAttention);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        // Central response dispatcher. It stops when detached, hides the spinner for all but
        // praise and reply paging, dismisses the waiting dialog for the listed requests, and lets
        // follow responses be consumed first. Code 0 goes to the success switch; other codes get
        // per-request handling further down.
        super.handleNetWorkData(result, requestFlag);
        if (getActivity() == null)
            return;
        if (requestFlag != PRAISE_LIMIT_SHOW
                && requestFlag != GET_LIMIT_SHOW_REPLY)
            loadingView.setVisibility(View.GONE);

        if (requestFlag == BROWSE_LIMIT_PHOTO
                || requestFlag == REPORT_LIMIT_PHOTO
                || requestFlag == DELETE_LIMIT_PHOTO
                || requestFlag == GET_CURRENT_USER_INFO
                || requestFlag == SEND_LIMIT_SHOW_REPLY)
            dismissWaitingDialog();

        int resultCode = JsonUtil.getCode(result);
        // 拦截应用服务关注或取消关注的逻辑
        boolean dataIsBeIntercepted = InterceptNetworkDataByTakeAttention(result, requestFlag);
        if(dataIsBeIntercepted)return;                          //网络数据被拦截无需继续调用

        if (resultCode == 0) {
            // 成功返回json
            switch (requestFlag) {
                // Resets paging to 1 so replies are redrawn from scratch, caches the raw response,
                // shows the pin label when topTime is positive, then re-renders everything from
                // the response.
                case BROWSE_LIMIT_PHOTO:// 浏览这个闪照并且完成回调
                    // 取得闪照内容
                    replyPageIndex = 1;
                    saveReadLimitShowCache(key, result); // 将闪照内容加入缓存
                    // topTime is read from inside the share object as text and parsed as a long.
                    toTopTimeLong = Long.valueOf(JsonUtil.getString(JsonUtil.getString(result, "share"), "topTime"));
                    if (toTopTimeLong > 0) {
                        startToTimeCountdown();
                    }
                    setLimitShow(result, null);
                    initInfo();
                    setContent(false);
                    showContentView();
                    showReplyContent();
                    break;
                case RESULT_SEND_GIFT: {
                    // Takes the spent currency from the local user, with 0 as the floor: 30 held
                    // and 50 spent leaves 0. A user without VIP info gets a new one before saving.
                    int consumeCurrency = (int) JsonUtil.getObject(result, "consumeCurrency");
                    // 减去部分美豆
                    User mUser = getUser();
                    UserVipInfo userVipInfo = mUser.getVip();
                    int currency = 0;
                    if (userVipInfo != null) {
                        currency = userVipInfo.getCurrency();
                    } else {
                        userVipInfo = new UserVipInfo();
                    }
                    currency = currency - consumeCurrency;
                    if (currency < 0)
                        currency = 0;
                    userVipInfo.setCurrency(currency);
                    mUser.setVip(userVipInfo);
                    MbmApplication.getInstance().setUser(mUser, null);
                    // 礼物赠送成功发消息
                    Toast.makeText(getActivity(), "礼品赠送成功~", Toast.LENGTH_SHORT)
                            .show();
                    // With a known receiver, a gift message is stored in the local chat and the
                    // gift picked in onItemClick is prepended to the strip.
                    if (limitInfo.user.getUserID() > 0) {
                        MessageInfoService.getInstance().insertMsgInLocal(
                                ExpressionUtil.getGifgMsgContent(giftId),
                                limitInfo.user.getUserID(), 0, 11, 1,
                                0);
                        ArrayList<Integer> alList = new ArrayList<>();
                        alList.add(giftId);
                        addNewGift(alList);
                    }

                }
                break;
                case PRAISE_LIMIT_SHOW: {// 点赞成功
                    // Adds the viewer's avatar to the front of the praise row without clearing the
                    // avatars already there.
                    if (getActivity() != null) {
                        List<PraiseUser> list = new ArrayList<PraiseUser>();
                        PraiseUser mPraiseUser = new PraiseUser();
                        mPraiseUser.setAskUserID(getUser().getUserID());
                        mPraiseUser.setAskUserImg(getUser().getImg());
                        mPraiseUser.setAskUserSex(getUser().getSex());
                        list.add(mPraiseUser);
                        mPraiseUserlist.addAll(list);
                        showPraisedLayout(list, false);
                        Toast.makeText(getActivity(), "已成功发送了赞~", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case GET_LIMIT_SHOW_REPLY:// 获取闪照评论列表
                    String resultJson = JsonUtil.getString(result, "replys");

                    replyList = JsonUtil.json2List(resultJson,
                            LimitShowReplyInfo.class);

                    showReplyContent();
                    break;
                case SEND_LIMIT_SHOW_REPLY:// 发送评论
                    if (getActivity() != null) {
                        // wantToReplyUserId still holds the target here; it picks the toast text
                        // and the new row's target before being reset below.
                        if (wantToReplyUserId == 0) {
                            Toast.makeText(getActivity(), "评论发送成功~",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "回复成功~",
                                    Toast.LENGTH_SHORT).show();
                        }

                        limitInfo.setReplyCount(limitInfo.getReplyCount() + 1);

                        LimitShowReplyInfo info = new LimitShowReplyInfo();
                        // The text is read before the field is cleared further down, so the new
                        // row shows what was sent.
                        info.setContent(replyEditText.getText().toString());
                        info.setCreateTime(System.currentTimeMillis()
                                + MbmApplication.getInstance().getIntervalTime());
                        info.setReplyUserID(getUser().getUserID());
                        info.setReplyUserName(getUser().getUname());
                        info.setReplyUserImg(getUser().getImg());
                        info.setReplyUserSex(getUser().getSex());
                        info.setUserID(wantToReplyUserId);
                        // A target missing from the local user table only loses its name and
                        // image; the exception is caught so the row is still added.
                        try {
                            User userInfo = UserService.getInstance().getUserByUserID(wantToReplyUserId);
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
                            switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
                        }

                        replyEditText.setText("");
                        wantToReplyUserId = 0;
                        replyInputLayout.setVisibility(View.GONE);

                        noReplyLayout.setVisibility(View.GONE);

                    }

                    break;

                // Replaces the praise list with the server's and redraws the avatar row from
                // empty.
                case GET_LIMIT_SHOW_PRAISE:// 获取闪照点赞列表
                    mPraiseUserlist = JsonUtil.json2List(
                            JsonUtil.getObject(result, "praiseUserList")
                                    .toString(), PraiseUser.class);

                    showPraisedLayout(mPraiseUserlist, true);

                    break;
                // Users fetched for the pending reply page are merged in, the page is rendered,
                // and the users are saved to the local table for later lookups.
                case GET_REPLY_USERS_DATA: // 获取到回复的个人信息后
                    resultJson = JsonUtil.getString(result, "user");
                    List<User> users = JsonUtil.json2List(resultJson, User.class);
                    if (users != null) {

                        if (replyList != null && replyList.size() > 0) {
                            noReplyLayout.setVisibility(View.GONE);

                            fillLimitShowList(replyList, users);

                            addReplyContent(replyList);

                            // 判断是否显示评论加载更多按钮
                            if (replyList.size() <= 10) {
                                hideReplyLoadMoreView();// 隐藏评论加载更多视图
                            } else {
                                showReplyLoadMoreBtn();// 显示评论加载更多按钮
                            }
                            replyPageIndex++;

                        } else {

                            noReplyLayout.setVisibility(View.VISIBLE);

                        }

                        UserService.getInstance().saveUserList(users);
                    }
                    break;
                case GET_PRAISE_USERS_DATA:

                    resultJson = JsonUtil.getString(result, "user");
                    users = JsonUtil.json2List(resultJson, User.class);

                    break;
                case REPORT_LIMIT_PHOTO:
                    // 处理举报

                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_LIMIT_PHOTO:

                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // 删除本地用户配置的闪照次数
                    User user = getUser();
                    UserShareInfo userShareInfo = user.getShare();
                    int shareCount = 0;
                    if (userShareInfo != null) {
                        shareCount = userShareInfo.getShareCount();
                    } else {
                        userShareInfo = new UserShareInfo();
                    }
                    shareCount--;
                    if (shareCount < 0)
                        shareCount = 0;
                    userShareInfo.setShareCount(shareCount);
                    user.setShare(userShareInfo);
                    MbmApplication.getInstance().setUser(user, null);

                    // 通知列表删除这个闪照
                    isDelete = true;
                    onBackPressed();

                    break;
                case FORWORD_LIMIT_SHOW:
                    // 转发成功
                    readNumber.setText(String.format(getString(R.string.limit_read_number), limitInfo.getReadTimes()));
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                // Saves the returned user, then re-renders the screen from the cached post.
                case GET_CURRENT_USER_INFO:
                    String dataString = JsonUtil.getString(result, "user");
                    Object resultObject = JsonUtil
                            .json2bean(dataString, User.class);
                    if (resultObject != null) {
                        User currentUser = (User) resultObject;
                        UserService.getInstance().saveUser(currentUser);// 缓存到本地

                        String cacheJsonStr = getReadLimitShowCache(key);
                        setLimitShow(cacheJsonStr, null);
                        initInfo();
                        setContent(false);
                        showContentView();
                        showReplyContent();

                    }
                    break;
                // Marks success and shows the new pin time. When the viewer pins someone else's
                // post, a thank-you reply is added locally and stored as a chat message. The pin
                // cost is then taken from the local balance without a floor.
                case TO_TOP: {
                    Toast.makeText(getActivity(), "成功置顶~", Toast.LENGTH_SHORT).show();
                    isToTopSuccess = true;
                    toTopTimeLong = Long.valueOf(JsonUtil.getString(result, "topTime"));
                    startToTimeCountdown();
                    if (getUser().getUserID() != limitInfo.user.getUserID()) {
                        limitInfo.setReplyCount(limitInfo.getReplyCount() + 1);
                        LimitShowReplyInfo info = new LimitShowReplyInfo();
                        info.setContent("我给你的身材秀置顶了，怎么感谢我呀？");
                        info.setCreateTime(System.currentTimeMillis()
                                + MbmApplication.getInstance().getIntervalTime());
                        info.setReplyUserID(getUser().getUserID());
                        info.setReplyUserName(getUser().getUname());
                        info.setReplyUserImg(getUser().getImg());
                        info.setReplyUserSex(getUser().getSex());
                        MessageInfoService.getInstance().insertMsgInLocal("我给你的身材秀置顶了，怎么感谢我呀？", limitInfo.user.getUserID(), 0, 1, 1, 0);
                        addReplyContentOnTop(info);
                    }

                    int currency = getUser().getVip().getCurrency() - LoginRegResponseUtil.getInstance().getTopCost();
                    User mUser = getUser();
                    mUser.getVip().setCurrency(currency);
                    MbmApplication.getInstance().setUser(mUser, null);
                }
                break;
                case ADDORDELCOLLECTSHARE: {
                    // isCollect 0 means removed, anything else added; the flag is kept in the
                    // cached detail so the menu text stays correct.
                    int isCollect = JsonUtil.getInt(result, "isCollect");    //获取返回是否收藏
                    Toast.makeText(getActivity(), isCollect == 0 ? R.string.delete_collect_success_hint : R.string.add_collect_success_hint, Toast.LENGTH_SHORT).show();
                    if (infoDetail != null) {
                        infoDetail.isCollect = isCollect;
                        String jsonStr = JSON.toJSONString(infoDetail);
                        saveReadLimitShowCache(key, jsonStr);    //添加缓存
                    }
                    break;
                }
                // Builds the reward text from the positive amounts, e.g. glamour 5 and currency 10
                // give "首次分享成功，获得5魅力值, 10美豆", adds them to the stored user, and marks the platform
                // in type as rewarded so shareSuccess will not claim it again.
                case GET_SHARE_REWARD_YINGYONGBAO: {
                    dismissWaitingDialog();
                    String rewardTip = "";
                    String rewardStr = JsonUtil.getString(result, "reward");
                    int glamour = JsonUtil.getInt(rewardStr, "glamour");
                    int currency1 = JsonUtil.getInt(rewardStr, "currency");
                    User user2 = MbmApplication.getInstance().getUser_2();
                    if (glamour > 0) {
                        rewardTip = "首次分享成功，获得" + glamour + "魅力值";
                        UserGiftInfo giftInfo = user2.getGift();
                        if (giftInfo != null) {
                            giftInfo.setGlamour(giftInfo.getGlamour() + glamour);
                            user2.setGift(giftInfo);
                        }
                    }
                    if (currency1 > 0) {
                        if (StringUtil.isEmptyString(rewardTip)) {
                            rewardTip = "首次分享成功，获得" + currency1 + "美豆";
                        } else {
                            rewardTip += ", " + currency1 + "美豆";
                        }
                        UserVipInfo vipInfo = user2.getVip();
                        if (vipInfo != null) {
                            vipInfo.setCurrency(vipInfo.getCurrency() + currency1);
                            user2.setVip(vipInfo);
                        }
                    }

                    UserConfig config = user2.getConfig();
                    if (config == null) {
                        config = new UserConfig();
                    }
                    if (type == 1) {
                        config.setIsShareQQReward(1);
                    } else if (type == 2) {
                        config.setIsShareQzoneReward(1);
                    }
                    user2.setConfig(config);
                    Toast.makeText(getActivity(), rewardTip, Toast.LENGTH_SHORT).show();
                    MbmApplication.getInstance().setUser(user2, null);
                    break;
                }
            }
        } else if (requestFlag == BROWSE_LIMIT_PHOTO) {
            // Code 29 on browse shows the "does not exist" dialog whose button goes back.
            if (resultCode == 29) {
                // 闪照不存在
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                };
                showInfoDialog("身材秀不存在", listener, false, false);
            }
        } else if (requestFlag == RESULT_SEND_GIFT) {
            // Code 25 toasts insufficient currency; any other failure a generic send-gift failure.
            if (resultCode == 25) {
                Toast.makeText(getActivity(),
                        "美豆不足!", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(),
                        "送礼失败！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestFlag == FORWORD_LIMIT_SHOW) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "数据连接失败，请稍候再试", Toast.LENGTH_SHORT)
                        .show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (requestFlag == PRAISE_LIMIT_SHOW) {
            // Code 44 undoes the early count increase but keeps the key; other failures drop the
            // key so the user can praise again, leaving the count raised.
            if (resultCode == 44) {
                limitInfo.setPraiseCount(limitInfo.getPraiseCount() - 1);
                praiseTitle
                        .setText(String.format(getActivity().getString(R.string.praised_count), limitInfo.getPraiseCount()));
            } else {
                if (!StringUtil.isEmptyString(key))
                    removePraiseList(key); // 将id从本地移除
            }
        } else if (requestFlag == GET_LIMIT_SHOW_REPLY
                || requestFlag == GET_REPLY_USERS_DATA) {
            // Brings back the load-more button so the user can retry.
            showReplyLoadMoreBtn();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "评论获取失败，请稍候再试",
                        Toast.LENGTH_SHORT).show();
        } else if (requestFlag == GET_LIMIT_SHOW_PRAISE
                || requestFlag == GET_PRAISE_USERS_DATA) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "赞失败，请稍候再试",
                        Toast.LENGTH_SHORT).show();
        } else if (requestFlag == SEND_LIMIT_SHOW_REPLY) {
            // 发送评论
            if (getActivity() != null) {
                // Code 53 reports a mute, permanent when expireTimes is 0 and otherwise with the
                // time left; 65 reports being blocked; others a generic failure. The send button
                // is re-enabled in every case.
                if (resultCode == 53) {
                    int expireTimes = (int) JsonUtil.getObject(result,
                            "expireTimes");
                    if (expireTimes == 0) {
                        Toast.makeText(getActivity(), "评论失败，您被永久禁言了!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                "评论失败，您被禁言了!\n"
                                        + TimeUtil.countSurplusTime(expireTimes)
                                        + "后才可以继续评论",
                                Toast.LENGTH_SHORT).show();

                    }
                } else if (resultCode == 65) {
                    // 自己被拉黑了，不能发送评论
                    Toast.makeText(getActivity(), "您被对方拉黑，暂时无法评论，请尝试送礼物给ta吧",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "评论失败，请稍候再试",
                            Toast.LENGTH_SHORT).show();
                }
                replySendBtn.setClickable(true);
            }
        } else if (requestFlag == REPORT_LIMIT_PHOTO) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "举报失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
        } else if (requestFlag == DELETE_LIMIT_PHOTO) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "删除失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
        } else if (requestFlag == GET_CURRENT_USER_INFO) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "获取个人信息失败，请退出后重新进来",
                        Toast.LENGTH_SHORT).show();
        } else if (requestFlag == TO_TOP) {
            // Codes 47, 25 and 58 each get their own toast; any other code a generic pin failure.
            if (resultCode == 47) {
                //图片已经被删除
                Toast.makeText(getActivity(), "身材秀已经不存在了~", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 25) {
                Toast.makeText(getActivity(), "您的美豆不足~", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 58) {
                Toast.makeText(getActivity(), "置顶位置已经用完~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "置顶失败~", Toast.LENGTH_SHORT).show();
            }
        } else if (requestFlag == GET_SHARE_REWARD_YINGYONGBAO) {
            // Codes 54 and 55 toast; other reward failures only close the waiting dialog.
            dismissWaitingDialog();
            switch (resultCode) {
                case 54:
                    Toast.makeText(getActivity(), "奖励信息不存在", Toast.LENGTH_SHORT).show();
                    break;
                case 55:
                    Toast.makeText(getActivity(), "已领取过奖励", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the gift purchase screen flagged isSendGift adds the returned
        // gift ids.
        if ((resultCode == Activity.RESULT_OK) && requestCode == RESULT_SEND_GIFT && data.getBooleanExtra("isSendGift", false)) {
            // 送礼成功
            if (data.hasExtra("sendGiftList")) {
                ArrayList<Integer> sendGiftList = data.getIntegerArrayListExtra("sendGiftList");
                addNewGift(sendGiftList);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending image load and drops the bitmap reference, then cancels a running video
        // download.
        if (contentImage != null) {
            imageLoader.cancelDisplayTask(contentImage);
            contentImage.setImageBitmap(null);
        }
        if (videoTask != null) {
            videoTask.cancel();
            videoTask = null;
        }
    }

    @Override
    public View makeView() {
        // View factory for a ViewSwitcher: a centred, white, 16 sp single-line text that ends with
        // an ellipsis when too long.
        TextView tv = new TextView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv;
    }

    /**
     * Shows progress over the preview and downloads the video; this fragment receives
     * downloadProgress and downloadResult.
     */
    private void startDownload() {
        showProgressView();
        videoTask = new VideoDownLoadTask2(this);
        videoTask.execute(limitInfo.video);
    }

    private void showProgressView() {
        videoPlayImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the media container a screen-width square and hides everything drawn over the
     * VideoView.
     */
    private void showVideoView() {

        setSquareView(imageLayout);

        progressBar.setVisibility(View.GONE);

        contentImage.setVisibility(View.GONE);

        smallImage.setVisibility(View.GONE);

        videoPlayImage.setVisibility(View.GONE);
    }

    /**
     * Goes back to the preview image with the play overlay.
     */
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

    /**
     * 播放视频的过程
     *
     * @param videoPath
     */
    private void playVideo(String videoPath) {
        // Starts playback at once and then installs the error, prepared and completion listeners.
        videoView.setVideoPath(videoPath);
        videoView.start();
        showVideoView();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // On error the preview comes back, playback stops and the finished file is deleted so
            // the next attempt downloads again. If the video was never prepared, listeners are
            // removed and the user may download again or leave; otherwise the activity finishes.
            // Returning true marks the error handled, so the completion listener is not called.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 播放错误 ,展示预览图
                LogUtil.i(TAG, "ERROR HERE arg1=" + what + " arg2=" + extra);
                showVideoPre();
                videoView.stopPlayback();
                FileUtil.delFile(FileUtil.getVideoFinishFile(
                        limitInfo.video).getAbsolutePath());
                if (!isPlay) {
                    isPlay = false;
                    // 播放出错 去掉播放事件
                    videoView.setOnErrorListener(null);
                    videoView.setOnPreparedListener(null);
                    videoView.setOnClickListener(null);
                    videoView.setVisibility(View.GONE);
                    showInfoDialog("", "该视频无法播放,是否重新下载?",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    startDownload();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (getActivity() != null) {
                                        getActivity().setResult(
                                                Activity.RESULT_CANCELED);
                                        getActivity().finish();
                                    }
                                }
                            }, null, null, false);

                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if not already playing, then marks the video prepared for the tap
                // handlers.
                if (!videoView.isPlaying()) {
                    videoView.start();

                }
                isPlay = true;
                Log.d(TAG, "vide prepared here");
            }

        });

        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With isLoop false, completion returns to the preview and clears isPlay,
                        // so the next tap loads the video again.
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
    public void downloadResult(boolean result, String errStr,
                               String videoPath) {
        // Success plays the finished file derived from the video URL; failure shows errStr in a
        // dialog whose button closes the activity.
        if (result) {
            playVideo(FileUtil.getVideoFinishFile(
                    limitInfo.video).getAbsolutePath());

        } else {
            // 下载失败 提示错误信息后退出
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
        // Posts the text, e.g. "42%", to the handler, which writes it into the progress view.
        Message msg = new Message();
        msg.what = DOWNLOADVIDEOPROGRESS;
        msg.obj = progress + "%";
        handler.sendMessage(msg);
    }

    /**
     * Lets the hosting activity close the reply bar and the keyboard from outside.
     */
    public void closeReply() {
        replyInputLayout.setVisibility(View.GONE);
        Util.hideIM(replyEditText);
    }

    @Override
    public void onScrllChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Any vertical movement hides the keyboard.
        if (Math.abs(t - oldt) > 0) {
            Util.hideIM(replyEditText);
        }
    }

    /**
     * Bound to the thread that created the fragment. Every message first dismisses progressDialog,
     * download ticks included, and nothing is done once the fragment is detached.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                switch (msg.what) {
                    case DOWNLOADVIDEOPROGRESS:

                        progressBar.setText("" + msg.obj);
                        break;
                    case GET_CACHE_WHAT: {
                        String cacheJsonStr = msg.getData().getString("cacheJsonStr");
                        // Cache present: render it now; absent: show a waiting dialog. Fresh data
                        // is requested in both cases.
                        if (!StringUtil.isEmptyString(cacheJsonStr)) {
                            // 存在缓存
                            setLimitShow(cacheJsonStr, null);
                            initInfo();
                            setContent(true);
                            showReplyContent();
                        } else {
                            // 没有缓存
                            showWaitingDialog("加载中，请稍候", true);
                        }
                        requestLimitShow();// 请求闪照信息

                    }
                    break;
                    case WEIBO_RESULT_ERROR:// 分享微博失败
                        Toast.makeText(getActivity(), msg.obj + "微博分享失败",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WEIBO_RESULT_COMPLETE:// 分享微博成功
                        Toast.makeText(getActivity(), msg.obj + "微博分享成功",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WEIBO_RESULT_CANCEL:// 分享微博取消
                        Toast.makeText(getActivity(), "微博分享取消",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case CHOOSE_WEIBO:
                        // 选择微博dialog的显示
                        showChooseOauthDialog();
                        break;
                }
            }
        }
    };

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // At the bottom the gift and pin buttons slide 350 px to the right; leaving the bottom
        // slides them back once, guarded by hasResetAnimator. Repeated bottom events replay the
        // outward slide.
        if (isBottom) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(detailgiftBtn, "translationX", 0, 350);
            animator.setDuration(500).start();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(toTop, "translationX", 0, 350);
            animator1.setDuration(500).start();
            hasResetAnimator = false;
        } else {
            if (!hasResetAnimator) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(detailgiftBtn, "translationX", 350, 0);
                animator.setDuration(500).start();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(toTop, "translationX", 350, 0);
                animator1.setDuration(500).start();
                hasResetAnimator = true;
            }
        }
    }

    /**
     * Draws at most 8 avatars, each square and 0.625 of the screen width divided by 8 wide: a
     * 1080-pixel screen gives 84. Each is inserted at index 0, so the list shows reversed.
     * needClearChildrenView false keeps existing avatars, as after a new praise.
     */
    private void showPraisedLayout(List<PraiseUser> list,boolean needClearChildrenView) {
        int showCount=8;
        int headWidth;
        if (list != null) {
            if(needClearChildrenView){
                praisedContainer.removeAllViews();
            }

            int headPadding = Utils.dip2px(3);
            headWidth = (int) (Constant.screenWidth * 0.625f / showCount);
            int detailRecentVisitorCount = list.size() < showCount ? list.size() : showCount;
            for (int i = 0; i < detailRecentVisitorCount; i++) {
                RoundedImageView headIcon = (RoundedImageView) LayoutInflater.from(getActivity()).
                        inflate(R.layout.detail_ui_recent_visitor_round_image, null);
                headIcon.setImageResource(R.drawable.detail_last_visitor_icon);
                // 此处添加图片缓存

                final PraiseUser user = list.get(i);
                // Without an image name the placeholder icon set above stays.
                if (user != null && !StringUtil.isEmptyString(user.getAskUserImg())) {
                    BaseFragment.loadImage(user.getAskUserID() + File.separator
                            + user.getAskUserImg() + "@30p", headIcon);

                }
                if (user != null) {
                    headIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailUi.class);
                            intent.putExtra("userID", user.getAskUserID());
                            startActivity(intent);
                        }
                    });

                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headWidth, headWidth);
                lp.setMargins(headPadding, 0, headPadding, 0);
                headIcon.setLayoutParams(lp);
                // The container's height is set to one avatar's width.
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) praisedContainer.getLayoutParams();
                ps.height=headWidth;
                praisedContainer.setLayoutParams(ps);

                    praisedContainer.addView(headIcon, 0);

            }
        }

    }

    /**
     * Takes only follow and unfollow responses. An empty result shows the network tip and reverts
     * a follow. Success updates the post, the field, the local database and the icon. A failed
     * follow is reverted except for code 6, handled as already following, with dialogs for 20 and
     * 21. A failed unfollow returns false.
     */
    private boolean InterceptNetworkDataByTakeAttention(String result, int requestFlag) {
        boolean flag = false;
        int resultCode = JsonUtil.getCode(result);
        if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION
                || requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {        //拦截请求标识
            flag = true;
            if (StringUtil.isEmptyString(result)) {
                if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION)
                    revertTakeAttention();
                showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
                return flag;
            }
            if (resultCode == 0) {    //请求成功
                if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                    showTipsBar(R.string.collect_success, R.drawable.chat_message_received);
                    limitInfo.setIsFriend(1);
                    limitInfo.setHasAttention(1);
                    hasAttention=1;
                   UserDao.getInstance().updateIsFriend(limitInfo.getUserID(), 1);      //用户已经关注，更新数据库
                    setAttentionImgBackground(limitInfo);      //背景改为关注
                } else if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION) {
                    limitInfo.setIsFriend(0);
                    limitInfo.setHasAttention(0);
                    hasAttention=0;
                    UserDao.getInstance().updateIsFriend(limitInfo.getUserID(), 0);      //用户取消关注，更新数据库
                    setAttentionImgBackground(limitInfo);      //背景改为未关注
                }
            } else {      //请求失败
                if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                    if (resultCode != 6)
                        revertTakeAttention();
                    if (resultCode == 20) {
                        ceilingDialog(R.string.collect_desc4, resultCode);
                        return flag;
                    } else if (resultCode == 21) {
                        ceilingDialog(R.string.collect_desc5, resultCode);
                        return flag;
                    } else if (resultCode == 6) { //已经关注
                        showTipsBar("已经关注", R.drawable.chat_message_received);
                        limitInfo.setIsFriend(1);
                        limitInfo.setHasAttention(1);
                        hasAttention=1;
                        setAttentionImgBackground(limitInfo);    //背景改为已关注
                        return flag;
                    }
                    showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
                    return flag;
                }
                // 其余失败的请求交给后续处理
                flag = false;
            }
        }
        return  flag;
    }

    /**
     * 达到添加关注上限
     */
    private void ceilingDialog(int msg, final int resultCode) {
        // Confirming opens the service purchase screen only for code 20.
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


    /**
     * 是否关注
     *
     * @param limitInfo
     */
    private void takeAttention(final LimitShowInfoBase limitInfo) {
        // Authors cannot follow themselves. A follow is sent with the state already set to
        // followed, and the response confirms or reverts it. An unfollow asks first and changes
        // nothing until the response.
        if (limitInfo != null) {
            if (isLoginUser) {         //判断是否自己发布的身材秀
                showInfoDialog(getActivity().getString(R.string.can_not_attention_selt));
            } else {
                if (hasAttention == 0) {      //未关注
                    StatService.onEvent(mActivity, "LimitshowListFragment", "点击关注用户->关注");
                    String url = Url.getUri(Url.SAVE_USER_URI);
                    url = String.format(url, limitInfo.getUserID());
                    addAsyncTack(REQUEST_FLAG_TAKE_ATTENTION, url, RequestMethod.GET);
                    limitInfo.setIsFriend(1);
                    limitInfo.setHasAttention(1);     //已经关注
                    hasAttention=1;
                }
                else {      //已关注
                    showInfoDialog(getString(R.string.del_collect_user_desc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(mActivity, "LimitshowListFragment", "点击关注用户->取消关注");
                            String url = Url.getUri(Url.DELETE_USER_URI);
                            url = String.format(url, limitInfo.getUserID());
                            addAsyncTack(REQUEST_FLAG_REMOVE_ATTENTION, url, RequestMethod.GET);
                            dialog.cancel();
                        }
                    }, true, true);
                }
            }
        }

    }

    /**
     * Clears the follow state set in takeAttention and redraws the icon.
     */
    private void revertTakeAttention() {
        if (limitInfo != null)
            limitInfo.setIsFriend(0);
        hasAttention = 0;
        setAttentionImgBackground(limitInfo);
    }

    /**
     * Copies hasAttention into the post before choosing the icon, so the two stay equal.
     */
    private void setAttentionImgBackground(LimitShowInfoBase limitInfo) {
        if (limitInfo != null)
            limitInfo.setHasAttention(hasAttention);
        if (hasAttention == 0)
            attentionImg.setBackgroundResource(R.drawable.mbm_take_attention_n);
        else
            attentionImg.setBackgroundResource(R.drawable.mbm_take_attention_p);
    }

    /**
     * Custom share sheet: four platform buttons using the post URL text, or a default text without
     * a URL, plus collect for non-authors, delete for the author and report.
     */
    private void showShare() {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sharelayout, null);
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setContentView(layout, mLayoutParams);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window accept keyboard input.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if (limitInfo.user.getUserID() == getUser().getUserID()) {
            mWindow.findViewById(R.id.share_del).setVisibility(View.VISIBLE);
        } else {
            mWindow.findViewById(R.id.share_del).setVisibility(View.GONE);
        }
        mWindow.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(limitInfo.getUrl())) {
                    txt = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());
                }
                shareWeixin(
                        txt);
            }
        });
        mWindow.findViewById(R.id.share_weixinfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(limitInfo.getUrl())) {
                    txt = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());
                }
                shareSina(
                        txt);
            }
        });
        mWindow.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(limitInfo.getUrl())) {
                    txt = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());
                }
                shareQQ(
                        txt);
            }
        });
        mWindow.findViewById(R.id.share_wechatfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                String txt = getString(R.string.limitShowdefault);
                if (!StringUtil.isEmptyString(limitInfo.getUrl())) {
                    txt = String.format(getString(R.string.limitShowForwordWeiboContent), limitInfo.getUrl());
                }
                shareWeixinFriend(
                        txt);
            }
        });
        mWindow.findViewById(R.id.share_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (!isLoginUser) {
                    postAddOrDelCollectShare();
                }
            }
        });
        mWindow.findViewById(R.id.share_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (isLoginUser) {
                    deleteLimitShow();
                }
            }
        });
        mWindow.findViewById(R.id.share_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                reportLimitShow();
            }
        });

        // One callback serves all four platform shares; success goes through shareSuccess for the
        // reward check.
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, final Throwable throwable) {
                System.out.println("分享失败====================");
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(throwable instanceof WechatClientNotExistException) {
                                Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                System.out.println("分享成功====================");
                shareSuccess(platform.getName());
            }

            @Override
            public void onCancel(Platform platform, int action) {
                System.out.println("分享取消====================");
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                        }
                    });

            }
        };

    }

    private void shareSina(String txt) {

        // Shares the text with the disc-cached image path; results go to mPlatformActionListener.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(limitInfo.getImg()).getPath());
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(sp);

    }


    private void shareQQ(String txt) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(limitInfo.getImg()).getPath());
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(mPlatformActionListener);
        qq.share(sp);
    }

    private void shareWeixin(String txt) {

        Platform.ShareParams sp = new Platform.ShareParams();
        // WeChat shares are sent as image shares with the disc-cached picture.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(limitInfo.getImg()).getPath());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(mPlatformActionListener);
        wechat.share(sp);
    }

    private void shareWeixinFriend(String txt) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(txt);
        sp.setImagePath(imageLoader.getDiscCache().get(limitInfo.getImg()).getPath());
        Platform WeChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
        WeChatMoment.setPlatformActionListener(mPlatformActionListener);
        WeChatMoment.share(sp);

    }

    private void initGiftPop() {

        // The popup is screen wide and 700 px tall; the balance label is read once here and is not
        // refreshed later.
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

        // Reloads the sale list each time and shows the popup at the bottom; the background
        // drawable is what lets touches outside dismiss it.
        mGiftList = LoginRegResponseUtil.getInstance().getSaleGiftList();


        if (mGiftList != null) {
            mBuyGiftAdapter.refreshListView(mGiftList);
        }

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, x, y);
        popupWindow.update();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records giftId first, then refuses when the gift's exchange price exceeds the balance;
        // otherwise asks to confirm and sends the gift request with receiver id, key, gift id and
        // a trailing 1.
        final GiftInfo mGiftInfo = mGiftList.get(position);
        giftId = mGiftInfo.getGiftID();
        if (mGiftInfo.getExchange() > getUser().getVip().getCurrency()) {
            Toast.makeText(getActivity(), "美豆不足，请充值", Toast.LENGTH_SHORT).show();
        } else {
            showInfoDialog("赠送一个" + mGiftInfo.getName() + "给ta?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = Url.getUri(Url.LIMIT_SHOW_SEND_GIFT);
                    url = String.format(url, limitInfo.user.getUserID(), key, mGiftInfo.getGiftID(), 1);
                    addAsyncTack(RESULT_SEND_GIFT, url, RequestMethod.GET);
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
     * Serves the fragments in fragmentPagers by position; initEmoji puts a single page there.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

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
}
