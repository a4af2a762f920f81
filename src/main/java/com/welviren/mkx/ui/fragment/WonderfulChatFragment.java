/*
 * Shows a paged, cached feed of chat posts in a multi-column list and handles follow, praise,
 * reply and share actions on its items. On creation a background thread reads the cached first
 * page from a file and posts it to the main-thread handler. The handler either shows the cache or
 * triggers a network request through addAsyncTack. Every response comes back through
 * handleNetWorkData, which first offers it to the follow, share-reward and praise interceptors and
 * only then treats it as a page of feed data. Paging state (pageIndex, isBottom, isRequesting) is
 * shared by the scroll listener, pull-to-load callbacks, swipe refresh and the response handler. A
 * page is saved to the cache only when it is page 1.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FlowViewPauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.LimitShowInfoBase;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.QuLiaoDetail;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.ActiveUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.WonderfulChatBrowserUi;
import com.welviren.mkx.ui.adapter.WonderfulChatAdapter;
import com.welviren.mkx.ui.flowview.PLA_AbsListView;
import com.welviren.mkx.ui.flowview.PLA_AdapterView;
import com.welviren.mkx.ui.flowview.XListView;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created either by the framework through the no-argument constructor or directly with a handler
 * and list type, which is why the lint check on fragment constructors is suppressed; the parent
 * handler is needed by clearNewCount and checkNewCount.
 */
@SuppressLint("ValidFragment")
public class WonderfulChatFragment extends BaseFragment implements
        PLA_AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        WonderfulChatAdapter.OnItemViewClickListener {

    /**
     * Multi-column list that holds the feed; its own pull-to-refresh is turned off in initView and
     * only its load-more footer and top indicator are driven from here.
     */
    private XListView listView;

    /**
     * Receives the whole wonderfulChatList through refreshListView after every change to it.
     */
    private WonderfulChatAdapter adapter;
    private View loadingView;
    private View retryBtn;
    private View loadErrorLayout;
    /**
     * Lazily inflated from a ViewStub the first time an empty-state message is needed, so it stays
     * null until then and every use checks for null.
     */
    private View noLimitShowView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Inflated eagerly in initView and hidden once a purchase activity returns with request code
     * 2.
     */
    private View buyVipLayout;

    /**
     * One-based index of the next page to request; reset to 1 by refresh paths and advanced only
     * after a non-empty page is applied, or after a fresh cache is shown.
     */
    private int pageIndex = 1;
    /**
     * Set once the server returns an empty later page or a short first page; blocks further
     * load-more requests until a refresh resets it.
     */
    private boolean isBottom = false;
    /**
     * Guards getWonderfulChatData so only one feed request is in flight; every feed response path
     * that finishes the request clears it again.
     */
    private boolean isRequesting = false;
    /**
     * Index just past the last visible item, and the number of visible items, both updated on
     * every scroll; used to detect the list end and to restore the scroll position after a page is
     * appended.
     */
    private int visibleLast = 0;
    private int visibleCount = 0;

    /**
     * Request flags passed to addAsyncTack; handleNetWorkData uses them to route each response to
     * the right interceptor or to the feed branch, so each value must stay distinct.
     */
    private final int GET_LIMIT_SHOW_DATA = 10;

    private final int GET_WONDERFUL_CHAT_DATA = 11;
    private static final int REQUEST_FLAG_REMOVE_ATTENTION = 17;
    private static final int REQUEST_FLAG_TAKE_ATTENTION = 18;
    private static final int GET_SHARE_REWARD_YINGYONGBAO = 19;
    private static final int PRAISE_LIMIT_SHOW = 21;

    /**
     * Position of the item whose button was last tapped; the interceptors read it to find the
     * adapter item to update when the response arrives.
     */
    private int currentClickedLimitShowInfoPosition;
    /**
     * Reused holder for the fields sent to the browser screen; it is serialized right after being
     * filled, so sharing one instance does not leak values between taps.
     */
    private LimitShowInfoBase infoBase;
    private Handler mainViewHandler;
    private SharedPreferences settings;
    /**
     * Items currently shown, in display order; page 1 replaces its contents and later pages are
     * appended to it.
     */
    public LinkedList<QuLiaoDetail> wonderfulChatList = new LinkedList<QuLiaoDetail>();
    /**
     * Suffix of the cache file name and of its preference key; see getCacheKeyStr.
     */
    private final String cacheKeyWord = "wonderfulChatList";
    /**
     * A userId of 0 means the list is the signed-in user's general feed; any other value means the
     * list belongs to a specific user and changes the cache key, empty-state text and badge
     * messages.
     */
    public static final int DEFALUT_LIST_USER_ID = 0;
    /**
     * Cached data older than 12 hours is refreshed: 12 * 60 * 60 * 1000 = 43,200,000 ms.
     */
    private final long UPDATE_TIME = (long) 12 * 60 * 60 * 1000;
    /**
     * Static, so it is shared by every instance; -1 means no item is waiting for a result from the
     * detail screen.
     */
    private static int selectPosition = -1;
    /**
     * List kind: 1, 2 and 3 select different server queries in getWonderfulChatData, 2 to 4 choose
     * the empty-state text, and the value is part of the cache key and the badge-clear message.
     */
    public int type;
    private int shareType;
    /**
     * Message code for the handler that receives the list read from the cache file.
     */
    private static final int GET_CACHE = 1;
    private int userId = DEFALUT_LIST_USER_ID;
    private String userName = "";
    private User user;

    public WonderfulChatFragment() {
        super();
    }

    /**
     * The third argument is accepted but not stored.
     */
    public WonderfulChatFragment(Handler handler, int type, int sortType) {
        super();
        this.mainViewHandler = handler;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The user whose list is shown comes from the hosting activity's extras. When a bundle is
        // present but holds no "user", the signed-in user's id is used, which also leaves
        // general-feed mode. When there is no bundle at all, userId stays 0. Any exception while
        // reading is printed and ignored, keeping the defaults.
        super.onCreateView(inflater, container, savedInstanceState);

        settings = MbmApplication.getInstance().getSettings();

        View view = inflater.inflate(R.layout.wonderful_chat_fragment,
                container, false);

        try {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("user")) {
                    user = (User) bundle.getSerializable("user");
                }
                if (user != null) {
                    userId = user.getUserID();
                    userName = user.getUname();
                } else {
                    userId = MbmApplication.getInstance().getUser_2()
                            .getUserID();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        initView(view);
        return view;
    }

    /**
     * Wires views and listeners, then starts loading. initData must come last because the cache
     * callback uses listView, adapter and loadingView.
     */
    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);
        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        loadingView = view.findViewById(R.id.loadingLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        // The retry button routes to onClick below, which calls the base class first.
        retryBtn.setOnClickListener(this);

        ((ViewStub) view.findViewById(R.id.viewStub_buyVipLayout)).inflate();
        buyVipLayout = view.findViewById(R.id.buyVipLayout);

        listView = (XListView) view.findViewById(R.id.wonderfullistView);

        // Pull-to-refresh is handled by the SwipeRefreshLayout instead; the list's
        // xListViewListener still serves load-more and the top refresh indicator.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(xListViewListener);

        // The pause-on-scroll wrapper forwards scroll events to onScrollListener, which drives
        // automatic paging.
        listView.setOnScrollListener(new FlowViewPauseOnScrollListener(
                imageLoader, true, true, onScrollListener));
        // The adapter is created with the list's column count so it can lay out items per column.
        adapter = new WonderfulChatAdapter(getActivity(), type,
                listView.getColumnNumber());
        adapter.setOnItemViewClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        initData();

    }

    /**
     * Reads and converts the cached list off the main thread, then hands it to handler with
     * GET_CACHE. A null or empty result makes the handler fall back to a network request.
     */
    private void initData() {
        new Thread() {
            public void run() {
                List<QuLiaoDetail> list = processListData(getCacheListData());
                Message msg = handler.obtainMessage(GET_CACHE, list);
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows only the error layout with its retry button, hiding the loading view, list and any
     * empty-state view.
     */
    private void showLoadErrorView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (noLimitShowView != null) {
            noLimitShowView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when viewing a specific user's list or when type is 2; the general feed of other
     * types shows nothing when empty. The stub is inflated once and then reused. When no
     * type-specific text applies, the message depends on whether the list belongs to the signed-in
     * user or to someone else. Exceptions, for example a missing view, are printed and ignored.
     */
    private void showNoLimitShowView() {
        if ((userId != DEFALUT_LIST_USER_ID || type == 2) && getView() != null) {
            try {
                if (noLimitShowView == null) {
                    noLimitShowView = ((ViewStub) getView().findViewById(
                            R.id.noLimitShowViewStub)).inflate();
                }
                noLimitShowView.setVisibility(View.VISIBLE);
                ImageView noLimitShowImg = (ImageView) getView().findViewById(
                        R.id.noLimitShowImg);
                TextView noLimitShowText = (TextView) getView().findViewById(
                        R.id.noLimitShowText);
                if (type == 2) {
                    noLimitShowImg
                            .setImageResource(R.drawable.ic_attention_limitshow_no_data);
                    noLimitShowText.setTextColor(Color.parseColor("#666666"));
                    noLimitShowText.setText(getNoAttentionDataTips());
                } else if (type == 3) {
                    noLimitShowText.setText(R.string.local_no_limitshow);
                } else if (type == 4) {
                    noLimitShowImg.setImageResource(R.drawable.no_limit_show_other);
                    noLimitShowText.setText("还没有收藏的身材秀哦！");
                } else if (userId == getUser().getUserID()) {
                    noLimitShowImg.setImageResource(R.drawable.no_limit_show_me);
                    noLimitShowText.setText("你还没有身材秀\n赶紧上传吧！");
                } else {
                    noLimitShowImg.setImageResource(R.drawable.no_limit_show_other);
                    noLimitShowText.setText("对方还木有身材秀~");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Colors the first four characters of the tip (span 0 to 4) blue; SPAN_EXCLUSIVE_INCLUSIVE
     * lets the color extend to text inserted at the end of that range.
     */
    private SpannableString getNoAttentionDataTips() {
        SpannableString msp = new SpannableString("关注用户的身材秀会显示在这里");
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#157cf5")), 0, 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return msp;
    }

    /**
     * Shows the list and hides the empty-state view if it was visible; the error layout is left as
     * it is.
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        if (noLimitShowView != null
                && noLimitShowView.getVisibility() == View.VISIBLE) {
            noLimitShowView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the feed URL from a five-placeholder template. The first value is 0, 1 or 2 for type
     * 1, 2 or 3. It is followed by pageIndex, then 0 for type 1 or the current time for types 2
     * and 3, then the signed-in user's id and a final 0. Example: type 2, page 3 gives format(url,
     * 1, 3, now, id, 0). For any other type no request is sent, yet isRequesting is still set.
     */
    private void getWonderfulChatData() {
        if (!isRequesting) {
            String url = Url.getUri(Url.GET_WONDERFUL_CHAT_BY_TYPE_URL,
                    Url.PORT);
            String url2;
            if (type == 1) {
                url2 = String
                        .format(url, 0, pageIndex, 0,
                                MbmApplication.getInstance().getUser_2()
                                        .getUserID(), 0);
                addAsyncTack(GET_WONDERFUL_CHAT_DATA, url2, RestfulHelper.RequestMethod.POST);
            } else if (type == 2) {
                url2 = String.format(url, 1, pageIndex, System
                                .currentTimeMillis(), MbmApplication.getInstance()
                                .getUser_2().getUserID(), 0);
                addAsyncTack(GET_WONDERFUL_CHAT_DATA, url2,
                        RestfulHelper.RequestMethod.POST);
            } else if (type == 3) {
                url2 = String.format(url, 2, pageIndex, System
                                .currentTimeMillis(), MbmApplication.getInstance()
                                .getUser_2().getUserID(), 0);
                addAsyncTack(GET_WONDERFUL_CHAT_DATA, url2,
                        RestfulHelper.RequestMethod.POST);
            }

            isRequesting = true;
        }
    }

    /**
     * Returns null when the cache file is missing or its UTF-8 text is empty; otherwise returns
     * the parsed items, which may be fewer than stored if parsing stops early.
     */
    private List<QuLiaoDetail> getCacheListData() {
        byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath()
                .getAbsolutePath()
                + File.separator
                + getCacheKeyStr());
        if (data != null) {
            final String resultJson = StringUtil.newStringUtf8(data);
            if (!StringUtil.isEmptyString(resultJson)) {

                return getQuLiaoDetailList(resultJson);
            }
        }
        return null;
    }

    /**
     * Empties the shown list and deletes the cache file but keeps the saved timestamp; the loading
     * view stays visible until a later response hides it.
     */
    public void clearCacheListData() {
        loadingView.setVisibility(View.VISIBLE);
        wonderfulChatList.clear();
        adapter.refreshListView(wonderfulChatList);
        FileUtil.delFile(FileUtil.getImageCachePath().getAbsolutePath()
                + File.separator
                + getCacheKeyStr());
    }

    /**
     * The file is written on a background thread while the timestamp is committed at once on the
     * calling thread. For a short time the timestamp can therefore be newer than the file
     * contents.
     */
    private void saveCacheData(final String resultJson) {
        new Thread() {
            @Override
            public void run() {
                FileUtil.createFileByData(
                        FileUtil.getImageCachePath().getAbsolutePath()
                                + File.separator
                                + getCacheKeyStr(), StringUtil
                                .getBytesUtf8(resultJson));

            }

            ;
        }.start();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getCacheKeyStr() + "time",
                System.currentTimeMillis());
        editor.commit();

    }

    /**
     * Returns the creation time of the last loaded item when a later page is due, and 0 for page 1
     * or an empty list.
     */
    private long getTimeStamp() {
        long timeStamp = 0;
        if (pageIndex > 1) {
            if (wonderfulChatList != null && wonderfulChatList.size() > 0) {
                QuLiaoDetail limitShowInfo = wonderfulChatList.get(wonderfulChatList.size() - 1);
                timeStamp = limitShowInfo.getCreateTime();
            }
        }
        return timeStamp;
    }

    /**
     * Returns the largest creation time in the list, or 0 when it is empty; for times 300, 900 and
     * 500 it returns 900.
     */
    private long getNomalFirstLimitShowTime() {
        long timeStamp = 0;
        if (wonderfulChatList != null && wonderfulChatList.size() > 0) {
            for (int i = 0; i < wonderfulChatList.size(); i++) {
                QuLiaoDetail limitShowInfo = wonderfulChatList.get(i);
                if (limitShowInfo.getCreateTime() > timeStamp) {
                    timeStamp = limitShowInfo.getCreateTime();
                }
            }
        }
        return timeStamp;
    }

    /**
     * Builds a name that separates cache files by signed-in user and list. For signed-in user 42
     * in general mode with type 1, it gives "42-type1wonderfulChatList". For the same user viewing
     * user 7, it gives "42-7wonderfulChatList". The same string plus "time" is the preference key
     * of the save time.
     */
    private String getCacheKeyStr() {
        String cacheKeyStr = "";

        if (userId == DEFALUT_LIST_USER_ID) {
            cacheKeyStr = getUser().getUserID() + "-type" + type
                    + cacheKeyWord;
        } else {
            cacheKeyStr = getUser().getUserID() + "-" + userId + cacheKeyWord;
        }
        return cacheKeyStr;
    }

    /**
     * When a request is already running, only the spinners are stopped so the user's gesture ends;
     * otherwise paging restarts from page 1.
     */
    public void refreshData() {
        if (isRequesting) {
            swipeLayout.setRefreshing(false);
            listView.stopRefresh();
            return;
        }
        pageIndex = 1;
        isBottom = false;
        getWonderfulChatData();
    }

    /**
     * Scrolls to the top and shows the list's top indicator before reloading page 1. Unlike
     * refreshData it does not stop early on its own, but getWonderfulChatData still skips the
     * request while another is in flight.
     */
    public void refreshPublish() {
        showListView();
        listView.smoothScrollToPosition(0);
        listView.setTopRefreshing();
        pageIndex = 1;
        isBottom = false;
        getWonderfulChatData();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                            long id) {
        // The listener's position is one ahead of the data index, so it is shifted down by one;
        // the first row and anything past the end of the list are ignored.
        position = position - 1;
        if (position < 0 || position >= wonderfulChatList.size()) {
            return;
        }

        QuLiaoDetail limitShowInfo = null;
        if (wonderfulChatList != null && wonderfulChatList.size() > 0) {
            limitShowInfo = wonderfulChatList.get(position);
        }
        currentClickedLimitShowInfoPosition = position;
        if (limitShowInfo != null) {
            // Stored so onActivityResult can update or remove this item when the detail screen
            // returns with request code 0.
            selectPosition = position;
            Intent intent = new Intent(getActivity(),
                    WonderfulChatBrowserUi.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", limitShowInfo.getKey());
            bundle.putBoolean("hasAttention", limitShowInfo.isHasAttention());
            intent.putExtras(bundle);
            // Starting the activity from the parent fragment, when there is one, makes the result
            // arrive at that parent rather than at this fragment.
            if (getParentFragment() != null) {
                getParentFragment().startActivityForResult(intent, 0);
            } else {
                startActivityForResult(intent, 0);
            }
            if (getActivity().getIntent() != null) {
                String from = getActivity().getIntent().getStringExtra(
                        "from");
                // Records a statistics event only when the hosting activity was opened with a
                // "from" extra equal to the detail fragment's class string.
                if (DetailUi2Fragment.class.toString().equals(from)) {
                    StatService.onEvent(getActivity(), "DetailUser-LimitShow",
                            "看ta人资料->身材秀->身材秀详情");
                }
            }
        }
    }

    /**
     * Copies the display fields of the given item into the shared infoBase, overwriting every
     * field it sets, and returns that same instance.
     */
    private LimitShowInfoBase getBaseInfo(LimitShowInfo limitInfo) {
        if (infoBase == null) {
            infoBase = new LimitShowInfoBase();
        }
        infoBase.setImg(limitInfo.getImg());
        infoBase.setContent(limitInfo.getContent());
        infoBase.setReadTimes(limitInfo.getReadTimes());
        infoBase.setState(limitInfo.getState());
        infoBase.setKey(limitInfo.getKey());
        infoBase.setUrl(limitInfo.getUrl());
        infoBase.setPraiseCount(limitInfo.getPraiseCount());
        infoBase.setReplyCount(limitInfo.getReplyCount());
        infoBase.setPublishType(limitInfo.getPublishType());
        infoBase.labels = limitInfo.labels;
        infoBase.gangBadge = limitInfo.gangBadge;
        infoBase.mark = limitInfo.mark;
        infoBase.gangID = limitInfo.gangID;
        infoBase.vip = limitInfo.vip;
        infoBase.user = limitInfo.user;
        infoBase.video = limitInfo.video;
        return infoBase;

    }

    /**
     * Retry shows the loading view and requests the current page again. The buy button logs an
     * event and opens the purchase screen with request code 2, which onActivityResult handles by
     * reloading.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.retryBtn:
                loadingView.setVisibility(View.VISIBLE);
                loadErrorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                getWonderfulChatData();
                break;
            case R.id.buyVip:
                StatService.onEvent(getActivity(), "VIPLimtShow tab",
                        "VIP身材秀TAB->购买VIP");
                Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 2);
                } else {
                    startActivityForResult(intent, 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the loading view for every response. Handling then stops at the first interceptor that
     * claims the flag: follow, then share reward, then praise. Only unclaimed responses are
     * treated as feed data or as errors.
     */
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        loadingView.setVisibility(View.GONE);
        if (InterceptNetworkDataByTakeAttention(result, requestFlag)) {
            // The adapter is refreshed here because the follow interceptor changes item flags
            // without notifying it.
            adapter.notifyDataSetChanged();
            return;
        }
        if (InterceptNetworkDataByTakeShare(result, requestFlag)) {
            return;
        }
        if (InterceptNetworkDataByTakePraise(result, requestFlag)) {
            return;
        }
        // A result code of 0 means success; any other code for a feed request resets the refresh
        // state and shows the error view if nothing is loaded yet.
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            switch (requestFlag) {
                case GET_WONDERFUL_CHAT_DATA:
                    listView.setVisibility(View.VISIBLE);

                    List<QuLiaoDetail> quLiaoList = getQuLiaoDetailList(JsonUtil.getString(result, "quliao"));
                    if (quLiaoList != null) {
                        if (pageIndex == 1) {
                            // Only page 1 is cached, as the raw "quliao" array text, so the cache
                            // always holds the newest first page.
                            saveCacheData(JsonUtil.getString(result, "quliao"));
                        }

                        // An empty page turns off load-more. On a later page it marks the end and
                        // shows a toast. On page 1 it clears the list and shows the empty-state
                        // view. pageIndex does not advance in either case.
                        if (quLiaoList.size() == 0) {
                            listView.setPullLoadEnable(false);
                            if (pageIndex != 1) {
                                Toast.makeText(getActivity(),
                                        "已经到底了~", Toast.LENGTH_SHORT).show();
                                isBottom = true;
                            } else {
                                swipeLayout.setRefreshing(false);
                                listView.stopRefresh();
                                wonderfulChatList.clear();
                                adapter.refreshListView(wonderfulChatList);

                                showNoLimitShowView();
                            }
                            isRequesting = false;
                        } else {
                            // A first page of 5 items or fewer is taken as the whole list, so
                            // load-more is disabled; 6 items or more enable it.
                            if (pageIndex == 1 && quLiaoList.size() <= 5) {
                                listView.setPullLoadEnable(false);
                                isBottom = true;
                            } else {
                                listView.setPullLoadEnable(true);
                            }

                            if (pageIndex == 1) {
                                wonderfulChatList.clear();
                                if (noLimitShowView != null) {
                                    noLimitShowView.setVisibility(View.GONE);
                                }

                                if (loadErrorLayout != null) {
                                    loadErrorLayout.setVisibility(View.GONE);
                                }

                            }

                            // processListData sets each item's display name on the shared objects;
                            // the copy it returns is not needed here.
                            wonderfulChatList.addAll(quLiaoList);
                            processListData(wonderfulChatList);
                            adapter.refreshListView(wonderfulChatList);
                            if (pageIndex == 1) {
                                listView.stopRefresh();
                                listView.setSelection(0);
                                swipeLayout.setRefreshing(false);
                            } else {
                                // Keeps the user near where they were before the append: with 10
                                // items up to the list end and 4 visible, visibleLast is 14 and
                                // the selection goes to 10.
                                listView.setSelection(visibleLast - visibleCount);
                                listView.stopLoadMore();
                            }
                            isRequesting = false;
                            pageIndex++;
                        }
                    }

                    // Runs for every successful feed response, so the parent clears its new-item
                    // badge for this type even when the page was empty.
                    clearNewCount();
                    break;

            }
        } else {
            if (requestFlag == GET_WONDERFUL_CHAT_DATA) {
                swipeLayout.setRefreshing(false);
                listView.stopRefresh();
                listView.setTopStateNormal();
                isRequesting = false;
            }
            // The error view replaces the list only when nothing is loaded yet; otherwise existing
            // items stay visible after a failure.
            if (wonderfulChatList == null || wonderfulChatList.size() == 0) {
                showLoadErrorView();
            }
        }
    }

    /**
     * Parses a JSON array into items. Every field except "headPictrue" is required. A missing
     * field or a bad array raises JSONException, and the items parsed up to that point are
     * returned. For input that is not an array, the list is empty.
     */
    private List<QuLiaoDetail> getQuLiaoDetailList(String result) {
        List<QuLiaoDetail> quLiaoList = new ArrayList<QuLiaoDetail>();
        try {
            JSONArray quLiaoListArray = new JSONArray(result);

            for (int i = 0; i < quLiaoListArray.length(); i++) {
                QuLiaoDetail mQuLiaoDetail = new QuLiaoDetail();
                JSONObject mJSONObject = quLiaoListArray.getJSONObject(i);
                mQuLiaoDetail.setKey(mJSONObject.getString("key"));
                mQuLiaoDetail.setUserId(mJSONObject.getInt("userId"));
                mQuLiaoDetail.setHeadPictrue(mJSONObject.optString("headPictrue"));
                mQuLiaoDetail.setNickname(mJSONObject.getString("nickname"));
                mQuLiaoDetail.setLoginTime(mJSONObject.getLong("loginTime"));
                mQuLiaoDetail.setReadCount(mJSONObject.getInt("readCount"));
                mQuLiaoDetail.setHasAttention(mJSONObject.getInt("hasAttention"));
                mQuLiaoDetail.setImage(mJSONObject.getString("image"));
                mQuLiaoDetail.setContent(mJSONObject.getString("content"));
                mQuLiaoDetail.setVideoCostPerMinute(mJSONObject.getInt("videoCostPerMinute"));
                mQuLiaoDetail.setAudioCostPerMinute(mJSONObject.getInt("audioCostPerMinute"));
                mQuLiaoDetail.setAllowVideo(mJSONObject.getBoolean("allowVideo"));
                mQuLiaoDetail.setAllowAudio(mJSONObject.getBoolean("allowAudio"));
                mQuLiaoDetail.setPublishTime(mJSONObject.getLong("publishTime"));
                mQuLiaoDetail.setVideo(mJSONObject.getString("video"));
                mQuLiaoDetail.setState(mJSONObject.getInt("state"));
                quLiaoList.add(mQuLiaoDetail);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quLiaoList;
    }

    /**
     * Returns the array text without the objects whose "key" ends with the given key. On a
     * JSONException the objects copied so far are returned.
     */
    private String removeQuLiaoDetailList(String result, String key) {
        JSONArray quLiaoNewListArray = new JSONArray();

        try {
            JSONArray quLiaoListArray = new JSONArray(result);
            for (int i = 0; i < quLiaoListArray.length(); i++) {
                JSONObject mJSONObject = quLiaoListArray.getJSONObject(i);
                if (!mJSONObject.getString("key").endsWith(key)) {
                    quLiaoNewListArray.put(mJSONObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quLiaoNewListArray.toString();
    }

    /**
     * Sends message code 2 to the parent handler, and only in general-feed mode.
     */
    private void checkNewCount() {
        if (userId == DEFALUT_LIST_USER_ID) {
            Message msg = new Message();
            msg.what = 2;
            mainViewHandler.sendMessage(msg);
        }
    }

    /**
     * Sends message code 3 with the list type in arg1 to the parent handler, only in general-feed
     * mode, so the parent can clear the count for that type.
     */
    private void clearNewCount() {
        if (userId == DEFALUT_LIST_USER_ID) {
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = type;
            mainViewHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 0 comes from the detail and reply screens and code 2
        // from the purchase screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The stored position must still be inside the list, because the list may have
                    // been reloaded while the other screen was open.
                    if (selectPosition != -1
                            && selectPosition < wonderfulChatList.size()) {

                        boolean isDelete = data.getBooleanExtra("isDelete",
                                false);
                        if (isDelete) {
                            // A deleted item is also removed from the cached JSON so it does not
                            // reappear on the next cached start. The cache is rewritten only if
                            // the file exists, but the item is removed from memory in either case.
                            byte[] resultJsonData = FileUtil.getFileDataByPath(FileUtil
                                    .getImageCachePath().getAbsolutePath()
                                    + File.separator
                                    + getCacheKeyStr());
                            if (resultJsonData != null) {
                                final String resultJson = StringUtil.newStringUtf8(resultJsonData);
                                saveCacheData(removeQuLiaoDetailList(resultJson, wonderfulChatList.get(selectPosition).getKey()));
                            }
                            wonderfulChatList.remove(selectPosition);
                        }
                        adapter.notifyDataSetChanged();
                        // Cleared so a later result without a new tap cannot act on the same
                        // position.
                        selectPosition = -1;

                    }
                    break;
                case 2:
                    // After a purchase the VIP prompt is hidden and loading restarts from the
                    // cache, which leads to a network request when the cache is empty or old.
                    buyVipLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    pageIndex = 1;
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the thread that created the fragment, so the cached list from initData is applied on
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_CACHE) {
                final List<QuLiaoDetail> list = (List<QuLiaoDetail>) msg.obj;
                // The cache is shown only in general-feed mode; lists of a specific user always
                // load from the network.
                if (list != null && list.size() > 0
                        && userId == DEFALUT_LIST_USER_ID) {
                    wonderfulChatList.clear();
                    wonderfulChatList.addAll(list);

                    processListData(wonderfulChatList);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.refreshListView(wonderfulChatList);
                    long lastFreshTime = settings.getLong(getCacheKeyStr()
                            + "time", 0);
                    // A cache older than UPDATE_TIME is shown first and then refreshed from page
                    // 1. A newer cache counts as page 1, so pageIndex moves to 2 and the next
                    // load-more fetches the following page.
                    if (System.currentTimeMillis() - lastFreshTime > UPDATE_TIME) {
                        listView.setTopRefreshing();
                        getWonderfulChatData();
                    } else {
                        pageIndex++;
                    }
                } else {
                    getWonderfulChatData();
                }

            }
        }
    };

    /**
     * Returns the input unchanged when it is null or empty. Otherwise returns a new list of the
     * same objects, each with its name set from the nickname after face-code conversion.
     */
    private List<QuLiaoDetail> processListData(List<QuLiaoDetail> list) {
        if (list == null || list.size() == 0) {
            return list;
        }

        List<QuLiaoDetail> cacheList = new ArrayList<QuLiaoDetail>();

        for (QuLiaoDetail info : list) {
            // getActivity() is called here even from the cache thread in initData.
            info.name = ExpressionUtil.convetIOSFaceToStr(getActivity(), info.getNickname());
            cacheList.add(info);
        }

        return cacheList;
    }

    /**
     * Loads the next page automatically when scrolling stops with the last item in view, unless
     * the end was already reached.
     */
    private PLA_AbsListView.OnScrollListener onScrollListener = new PLA_AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            // 0: scrolling has stopped
            if (scrollState == 0) {
                int lastIndex = view.getAdapter().getCount();
                if (!isBottom && visibleLast == lastIndex) {
                    getWonderfulChatData();
                }
            }
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Kept up to date on every scroll so both the end check above and the selection after
            // a load-more use the latest values.
            visibleCount = visibleItemCount;
            visibleLast = firstVisibleItem + visibleItemCount;
        }

    };

    /**
     * The list's own refresh callback goes through the same guard as the swipe refresh, and its
     * load-more does nothing once the end is reached.
     */
    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refreshData();
        }

        @Override
        public void onLoadMore() {
            if (!isBottom) {
                getWonderfulChatData();
            }
        }
    };

    /**
     * Called by the SwipeRefreshLayout; it shares refreshData's in-flight guard.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * The position is stored before dispatch so that the follow and praise responses can find the
     * same adapter item.
     */
    @Override
    public void OnItemViewClicked(View v, LimitShowInfo info, int position) {
        currentClickedLimitShowInfoPosition = position;
        switch (v.getId()) {
            case R.id.lly_attention:
                takeAttention(info);
                break;
            case R.id.lly_reply:
                takeReply(info);
                break;
            case R.id.lly_share:
                takeShare(info);
                break;
            case R.id.lly_praise:
                takePraise(info);
                break;
            default:
                break;
        }

    }

    /**
     * Following is applied to the item at once, before the server answers, and the interceptor
     * rolls it back on failure. Unfollowing needs a confirmation dialog, and its flags change only
     * when the server answers with success. Following one's own posts is refused with a toast and
     * no request.
     */
    private void takeAttention(final LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            if (limitShowInfo.user.getUserID() == getUser().getUserID()) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.can_not_attention_selt),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (limitShowInfo.getHasAttention() == 0) {
                StatService.onEvent(mActivity, "LimitshowListFragment", "点击关注用户->关注");
                String url = Url.getUri(Url.SAVE_USER_URI);
                url = String.format(url, limitShowInfo.getUserID());
                addAsyncTack(REQUEST_FLAG_TAKE_ATTENTION, url,
                        RestfulHelper.RequestMethod.GET);
                limitShowInfo.setIsFriend(1);
                limitShowInfo.setHasAttention(1);
                adapter.notifyDataSetChanged();
            } else {
                showInfoDialog(getString(R.string.del_collect_user_desc),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                StatService.onEvent(mActivity, "LimitshowListFragment",
                                        "点击关注用户->取消关注");

                                String url = Url
                                        .getUri(Url.DELETE_USER_URI);
                                url = String.format(url,
                                        limitShowInfo.getUserID());
                                addAsyncTack(REQUEST_FLAG_REMOVE_ATTENTION, url,
                                        RestfulHelper.RequestMethod.GET);
                                dialog.cancel();
                            }
                        }, true, true);
            }

        }
    }

    /**
     * Works optimistically. The count is raised, the key is stored locally and the item is marked
     * before the request is sent. A second tap on a praised item only shows a toast. The praise
     * interceptor takes the count back down for one error code.
     */
    private void takePraise(LimitShowInfo limitShowInfo) {
        if (limitShowInfo == null) {
            return;
        }
        String limitShowKey = limitShowInfo.getKey();
        if (limitShowInfo.getIsPraise() == 1) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.already_praised),
                    Toast.LENGTH_SHORT).show();
        } else {
            StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->赞");
            limitShowInfo.setPraiseCount(limitShowInfo.getPraiseCount() + 1);
            savePraiseListToLocal(limitShowKey);
            limitShowInfo.setIsPraise(1);
            adapter.notifyDataSetChanged();
            String url = Url.getUri(Url.PRAISE_LIMIT_SHOW, Url.PORT);
            url = String.format(url, limitShowKey);
            addAsyncTack(PRAISE_LIMIT_SHOW, url, RestfulHelper.RequestMethod.GET);
        }
    }

    /**
     * A post marked as an activity opens the activity screen when the app-wide setting also allows
     * it. A post with state 5 prompts a non-VIP user to buy VIP, unless the list belongs to the
     * signed-in user. All other cases open the reply screen with the post data serialized as JSON
     * and request code 0.
     */
    private void takeReply(LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            if (limitShowInfo.getIsActivity() == 1
                    && LoginRegResponseUtil.getInstance().getUseActivity() == 1) {
                startActivity(new Intent(getActivity(), ActiveUi.class));
            } else {
                if (limitShowInfo.getState() == 5 && !Utils.isVip(getUser())
                        && userId != getUser().getUserID()) {
                    showInfoDialog(
                            "该身材秀过于精彩，仅对VIP开放,是否成为VIP",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(getActivity(),
                                            BuyServiceUi.class);
                                    if (getParentFragment() != null) {
                                        getParentFragment().startActivity(intent);
                                    } else {
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            }, true, true);
                } else {
                    Intent intent = new Intent(getActivity(),
                            LimitShowBrowserUi.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", limitShowInfo.getKey());
                    bundle.putString("limitInfo",
                            JSON.toJSONString(getBaseInfo(limitShowInfo)));
                    bundle.putBoolean("isReply", true);
                    intent.putExtras(bundle);
                    if (getParentFragment() != null) {
                        getParentFragment().startActivityForResult(intent, 0);
                    } else {
                        startActivityForResult(intent, 0);
                    }
                    if (getActivity().getIntent() != null) {
                        String from = getActivity().getIntent()
                                .getStringExtra("from");
                        if (DetailUi2Fragment.class.toString().equals(from)) {
                            StatService.onEvent(getActivity(),
                                    "DetailUser-LimitShow",
                                    "看ta人资料->身材秀->身材秀详情->评论");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when the item has a share URL. The share text is built from a string resource and
     * the URL, and the image is the disc-cached copy of the item's picture.
     */
    private void takeShare(LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null
                && !StringUtil.isEmptyString(limitShowInfo.getUrl())) {
            String shareMsg = String.format(
                    getString(R.string.limitShowForwordWeiboContent),
                    limitShowInfo.getUrl());
            OnekeyShare onekeyShare = ShareSdk.showShare(getActivity(), false,
                    null, shareMsg, imageLoader
                            .getDiscCache().get(limitShowInfo.getImg())
                            .getPath(), limitShowInfo.getUrl());
            // The share callbacks may run off the main thread, so toasts are posted with
            // runOnUiThread. Each post is skipped when the fragment is no longer attached to an
            // activity.
            onekeyShare.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, final Throwable throwable) {
                    System.out.println("分享失败====================");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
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
                public void onComplete(final Platform platform, int i,
                                       HashMap<String, Object> hashMap) {
                    System.out.println("分享成功====================");
                    // shareSuccess decides between a reward request and a plain success toast.
                    shareSuccess(platform.getName());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    System.out.println("分享取消====================");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "分享取消",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            //重新编辑分享内容
            onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // When the app's share reward setting is 1, shares to the "QZone" and "QQ"
                    // platforms use a fixed promotional text instead of the generated message.
                    if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1) {
                        if ("QZone".equals(platform.getName()) || "QQ".equals(platform.getName())) {
                            String shareMsg = "我在这了发现好多好身材，现在下载还有好礼相送，快来一起分享好身材吧";
                            paramsToShare.setText(shareMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * A reward is requested only when three conditions all hold. The app-wide share reward setting
     * must be 1, and the app's channel meta value must be "111" or "603". The platform must be
     * "QQ" or "QZone" and the user's reward flag for that platform must still be 0. A missing user
     * config counts as flag 0. In all other cases only a success toast is shown.
     */
    private void shareSuccess(final String shareName) {
        String currentPackageChannel = Utils.getApplicationMetaValue(
                MbmApplication.getInstance(), "BaiduMobAd_CHANNEL");

        int isShareQQReward = 0;
        if (getUser().getConfig() != null) {
            isShareQQReward = getUser().getConfig().getIsShareQQReward();
        }

        int isShareQzoneReward = 0;
        if (getUser().getConfig() != null) {
            isShareQzoneReward = getUser().getConfig().getIsShareQzoneReward();
        }

        //AppShareReward 1 啟用
        String appShareRewardConfig = LoginRegResponseUtil.getInstance().getAppShareReward() + "";
        boolean enable = appShareRewardConfig.equals("1");
        if (enable
                && ("111".equals(currentPackageChannel) || "603"
                .equals(currentPackageChannel))
                && (("QQ".equals(shareName) && isShareQQReward == 0) || ("QZone"
                .equals(shareName) && isShareQzoneReward == 0))) { // 第一次使用腾讯公司的分享方式

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showWaitingDialog("正在领取奖励，请稍后...", false);
                        // shareType carries the share platform, 1 for QQ and 2 for QZone. getReward and
                        // InterceptNetworkDataByTakeShare read it, while type selects the list kind and the
                        // cache key.
                        shareType = "QQ".equals(shareName) ? 1 : 2;
                        getReward();
                    }
                });
            }

        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "分享成功",
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }


        }
    }

    /**
     * The URL takes shareType, so shareSuccess must set it before calling this; the response is
     * handled by InterceptNetworkDataByTakeShare.
     */
    private void getReward() {
        String url = Url.getUri(Url.GET_SHARE_REWARD_YINGYONGBAO);
        url = String.format(url, shareType);

        addAsyncTack(GET_SHARE_REWARD_YINGYONGBAO, url, RestfulHelper.RequestMethod.GET);
    }

    /**
     * Resets the clicked item's friend flag and shows a dialog with the given text; only result
     * code 20 makes its button open the purchase screen.
     */
    private void ceilingDialog(int stringId, final int resultCode) {
        if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
            ((LimitShowInfo) adapter
                    .getItem(currentClickedLimitShowInfoPosition)).setIsFriend(0);
        }
        showInfoDialog(getString(stringId),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resultCode == 20) {
                            Intent intent = new Intent(getActivity(),
                                    BuyServiceUi.class);
                            startActivity(intent);
                        }

                    }
                }, true, true);
    }

    /**
     * Reads the space-separated keys of praised posts from settings. Empty pieces are dropped, so
     * a missing value or a trailing space gives no empty entries: "a b " yields ["a", "b"].
     */
    public static List<String> getLocalPraiseList() {
        List<String> cachePraiseList = new ArrayList<String>();
        String cachePraise = MbmApplication.getInstance().getSettings()
                .getString("limitshow.praise.user", "");
        String[] arrays = cachePraise.split(" ");
        if (arrays.length > 0) {
            cachePraiseList.clear();
            for (String key : arrays) {
                if (!StringUtil.isEmptyString(key)) {
                    cachePraiseList.add(key);
                }
            }
        }
        return cachePraiseList;
    }

    /**
     * Appends the given key to the stored list and commits it. Keys already present are not
     * checked for, so the same key can be stored more than once.
     */
    private void savePraiseListToLocal(String userID) {
        List<String> list = getLocalPraiseList();
        StringBuffer sb = new StringBuffer();
        for (String key : list) {
            sb.append(key + " ");
        }
        sb.append(userID + " ");
        // 保存点赞的身材秀
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("limitshow.praise.user", sb.toString());
        editor.commit();
    }

    /**
     * 关注用户
     */
    private boolean InterceptNetworkDataByTakeAttention(String result, int requestFlag) {
        // Claims only follow and unfollow responses. An empty response counts as a network failure
        // and undoes the follow flags. On success, following sets the item's flags and the local
        // friend record to 1, and unfollowing sets them to 0. For a failed follow, codes 20 and 21
        // open ceilingDialog with their own texts. Code 6 shows an "already followed" tip and
        // keeps the flags, and any other code shows the failure tip and undoes them. A failed
        // unfollow is not claimed and falls through to the general error path. Items are changed
        // only when the adapter returns a LimitShowInfo at the stored position.
        int resultCode = JsonUtil.getCode(result);
        if ((requestFlag == REQUEST_FLAG_REMOVE_ATTENTION
                || requestFlag == REQUEST_FLAG_TAKE_ATTENTION)
                && StringUtil.isEmptyString(result)) {
            showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
            if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition)).setIsFriend(0);
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition)).setHasAttention(0);
            }
            return true;
        }
        if (resultCode == 0) {
            if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                showTipsBar(R.string.collect_success,
                        R.drawable.chat_message_received);
                if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setIsFriend(1);
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setHasAttention(1);
                    UserDao.getInstance()
                            .updateIsFriend(
                                    ((LimitShowInfo) adapter
                                            .getItem(currentClickedLimitShowInfoPosition))
                                            .getUserID(), 1);
                }
                return true;
            }
            if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION) {
                if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setIsFriend(0);
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setHasAttention(0);
                    UserDao.getInstance()
                            .updateIsFriend(
                                    ((LimitShowInfo) adapter
                                            .getItem(currentClickedLimitShowInfoPosition))
                                            .getUserID(), 0);
                }
                return true;
            }
        } else {
            if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                if (resultCode == 20) {
                    int stringId = R.string.collect_desc4;
                    ceilingDialog(stringId, resultCode);
                } else if (resultCode == 21) {
                    int stringId = R.string.collect_desc5;
                    ceilingDialog(stringId, resultCode);
                } else if (resultCode == 6) {
                    showTipsBar("已经关注", R.drawable.chat_message_received);
                } else {
                    showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
                }
                if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo
                        && resultCode != 6) {
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setIsFriend(0);
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setHasAttention(0);
                }
                return true;
            }

        }
        return false;
    }

    /**
     * 分享获取奖励
     */
    private boolean InterceptNetworkDataByTakeShare(String result, int requestFlag) {
        // Claims only share-reward responses and closes the waiting dialog either way. On success
        // the nested "reward" object gives "glamour" and "currency" amounts, and each positive
        // amount is added to the signed-in user's totals and to the toast. Glamour 5 and currency
        // 10 give "首次分享成功，获得5魅力值, 10美豆". Codes 54 and 55 show their own toasts and other failure
        // codes show nothing.
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            if (requestFlag == GET_SHARE_REWARD_YINGYONGBAO) { // 领取分享奖励成功
                dismissWaitingDialog();

                String shareRewardTip = "";
                String reward = JsonUtil.getString(result, "reward");
                int glamourReward = JsonUtil.getInt(reward, "glamour");

                int coinReward = JsonUtil.getInt(reward, "currency");

                User user2 = MbmApplication.getInstance().getUser_2();
                if (glamourReward > 0) {
                    shareRewardTip = "首次分享成功，获得" + glamourReward + "魅力值";

                    UserGiftInfo giftInfo = user2.getGift();
                    if (giftInfo != null) {
                        giftInfo.setGlamour(giftInfo.getGlamour()
                                + glamourReward);
                        user2.setGift(giftInfo);
                    }

                }
                if (coinReward > 0) {
                    if (StringUtil.isEmptyString(shareRewardTip)) {
                        shareRewardTip = "首次分享成功，获得" + coinReward + "美豆";
                    } else {
                        shareRewardTip += ", " + coinReward + "美豆";
                    }

                    UserVipInfo vipInfo = user2.getVip();
                    if (vipInfo != null) {
                        vipInfo.setCurrency(vipInfo.getCurrency() + coinReward);
                        user2.setVip(vipInfo);
                    }

                }

                // A missing config is created so the per-platform reward flag can be stored. The
                // flag matches the shareType set in shareSuccess.
                UserConfig config = user2.getConfig();
                if (config == null) {
                    config = new UserConfig();
                }

                if (shareType == 1) {
                    config.setIsShareQQReward(1);
                } else if (shareType == 2) {
                    config.setIsShareQzoneReward(1);
                }

                user2.setConfig(config);

                Toast.makeText(getActivity(), shareRewardTip,
                        Toast.LENGTH_SHORT).show();
                // refresh user info
                MbmApplication.getInstance().setUser(user2, null);
                return true;
            }
        } else {
            if (requestFlag == GET_SHARE_REWARD_YINGYONGBAO) {// 领取分享奖励失败
                dismissWaitingDialog();
                switch (resultCode) {
                    case 54:
                        Toast.makeText(getActivity(), "奖励信息不存在",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 55:
                        Toast.makeText(getActivity(), "已领取过奖励",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 点赞功能
     */
    private boolean InterceptNetworkDataByTakePraise(String result, int requestFlag) {
        // Claims only praise responses. Success just refreshes the view, because the count was
        // already raised in takePraise. Code 44 takes the count back down by one on the clicked
        // item when it is a LimitShowInfo, but it leaves the praised mark and the stored key as
        // they are.
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            if (requestFlag == PRAISE_LIMIT_SHOW) {
                adapter.notifyDataSetChanged();
                return true;
            }
        } else {
            if (requestFlag == PRAISE_LIMIT_SHOW) {
                if (resultCode == 44) {
                    if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                        ((LimitShowInfo) adapter
                                .getItem(currentClickedLimitShowInfoPosition))
                                .setPraiseCount(((LimitShowInfo) adapter
                                        .getItem(currentClickedLimitShowInfoPosition))
                                        .getPraiseCount() - 1);
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }

        }
        return false;
    }

    @Override
    public void onDestroyView() {
        System.gc();
        super.onDestroyView();
    }
}
