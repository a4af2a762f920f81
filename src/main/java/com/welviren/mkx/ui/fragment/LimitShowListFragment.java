/*
 * Shows a paged, multi-column list of LimitShowInfo items, first from a file cache and then from
 * the server, and lets the user open, reply to, praise, follow and share each item. initView wires
 * the list and adapter, then initData reads the cache on a worker thread and posts it to handler;
 * handler either shows the cache and refreshes it once it is older than UPDATE_TIME, or requests
 * the first page at once. getLimitShowData builds a request from type, sortType, userId and
 * pageIndex. handleNetWorkData first offers each response to the attention, share-reward and
 * praise interceptors, and only then merges list pages into limitShowList and advances pageIndex.
 * isRequesting, isBottom and pageIndex together gate paging, while
 * currentClickedLimitShowInfoPosition and selectPosition tie later responses and activity results
 * back to the item that started them.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.ActiveUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.adapter.LimitShowAdapter;
import com.welviren.mkx.ui.flowview.PLA_AbsListView;
import com.welviren.mkx.ui.flowview.PLA_AdapterView;
import com.welviren.mkx.ui.flowview.XListView;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The lint suppression allows the constructor that takes arguments; when the system recreates the
 * fragment it calls the no-argument constructor, so mainViewHandler stays null and type and
 * sortType stay 0.
 */
@SuppressLint("ValidFragment")
public class LimitShowListFragment extends BaseFragment implements PLA_AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LimitShowAdapter.OnItemViewClickListener {

    /**
     * A userId equal to this value marks the general list rather than one user's list; it picks
     * the URL branch, the cache key format, and whether checkNewCount and clearNewCount message
     * mainViewHandler.
     */
    public static final int DEFALUT_LIST_USER_ID = 0;
    /**
     * Request flag for list pages; addAsyncTack passes it back to handleNetWorkData, where it
     * reaches the list code only after none of the interceptors claims the response.
     */
    private final int GET_LIMIT_SHOW_DATA = 10;
    private LimitShowAdapter adapter;
    private XListView listView;
    private View loadingView;
    private ImageView load_error_img;
    private View loadErrorLayout;
    private View retryBtn;
    private View buyVipLayout;
    private View noLimitShowView;
    /**
     * The next page to request, starting at 1. It is incremented only after a non-empty page is
     * merged or a fresh cache is shown, and reset to 1 by refreshData, refreshPublish and the VIP
     * purchase result.
     */
    private int pageIndex = 1;
    private User user;
    /**
     * Backing list for the adapter, also read by the timestamp helpers and by onActivityResult; it
     * is a LinkedList so an item moved to the top can be put back with addFirst.
     */
    public LinkedList<LimitShowInfo> limitShowList = new LinkedList<LimitShowInfo>();
    /**
     * Set when a later page comes back empty or the first page holds five items or fewer; while
     * true, scroll-to-end and load-more skip requests, until refreshData or refreshPublish clears
     * it.
     */
    private boolean isBottom = false;
    /**
     * Suffix of every cache key, so both the cache file name and the matching "time" preference
     * key end with it.
     */
    private final String cacheKeyWord = "LimitShowList_above_4.2";
    /**
     * Set once a list request has been queued and cleared by the list branches of
     * handleNetWorkData; while it is true getLimitShowData does nothing, so repeated scroll or
     * refresh events do not send overlapping page requests.
     */
    private boolean isRequesting = false;
    /**
     * Chooses the endpoint in getLimitShowData and the empty-view content, forms part of the
     * general-list cache key, and is sent as arg1 in clearNewCount.
     */
    public int type;
    /**
     * One past the last visible row, written by onScroll; compared with the adapter count to
     * detect the end, and used with visibleCount to keep the scroll position after a page is
     * appended.
     */
    private int visibleLast = 0;
    private int visibleCount = 0;
    private SharedPreferences settings;
    /**
     * 12 * 60 * 60 * 1000 ms is 12 hours; a cached first page older than this is shown and then
     * reloaded from the server.
     */
    private final long UPDATE_TIME = 12 * 60 * 60 * 1000;
    private int userId = DEFALUT_LIST_USER_ID;
    private String userName = "";
    private LimitShowInfoBase infoBase;
    /**
     * List index of the item opened in the browser screen, -1 when none; onActivityResult reads it
     * for request code 0. Being static, one value is shared by every instance of this fragment.
     */
    private static int selectPosition = -1;
    /**
     * Set on every item or item-view click; the interceptors look up the adapter item at this
     * position when a follow or praise response arrives, so they update whichever item was clicked
     * last.
     */
    private int currentClickedLimitShowInfoPosition;
    /**
     * Sent as a URL parameter in the general list requests, part of the general-list cache key,
     * and sent as arg2 in clearNewCount.
     */
    private int sortType;
    private SwipeRefreshLayout swipeLayout;
    private static final int REQUEST_FLAG_REMOVE_ATTENTION = 17;
    private static final int REQUEST_FLAG_TAKE_ATTENTION = 18;
    private static final int GET_SHARE_REWARD_YINGYONGBAO = 19;
    private static final int PRAISE_LIMIT_SHOW = 21;
    private int shareRewardType;


    /**
     * Message code that initData's worker thread uses to hand the parsed cache to handler.
     */
    private static final int GET_CACHE = 1;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment, the
     * main thread; cache results from the worker thread are applied to views here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GET_CACHE) {
                List<LimitShowInfo> list = (List<LimitShowInfo>) msg.obj;
                // Tells mainViewHandler about the general list before the cache is shown, whether
                // or not a cache exists.
                checkNewCount();
                // The cache is shown only for the general list; a user's own list, or a missing or
                // empty cache, goes straight to the network for page 1.
                if (list != null && list.size() > 0 && userId == LimitShowListFragment.DEFALUT_LIST_USER_ID) {
                    limitShowList.clear();
                    limitShowList.addAll(list);
                    // processListData sets name and contentSp on each item in place; its returned
                    // copy is not needed here.
                    processListData(limitShowList);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.refreshListView(limitShowList);
                    // saveCacheData stores the save time under the cache key plus "time"; a
                    // missing entry reads as 0, so the age is huge and a reload follows.
                    long lastUpdateTime = settings.getLong(getCacheKeyStr() + "time", 0);
                    // Example: a cache saved 13 hours ago exceeds the 12-hour UPDATE_TIME and page
                    // 1 is reloaded; one saved 2 hours ago is kept and pageIndex becomes 2, so the
                    // next load-more asks for the page after the cached one.
                    if (System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME) {
                        // The top refresh indicator stays up until handleNetWorkData calls
                        // stopRefresh for page 1; pageIndex stays 1 so the reload replaces the
                        // cached items.
                        listView.setTopRefreshing();
                        getLimitShowData();
                    } else {
                        pageIndex++;
                    }
                } else {
                    getLimitShowData();
                }
            }
        }
    };
    /**
     * Inner scroll listener, reached through the FlowViewPauseOnScrollListener set in initView; it
     * drives load-more by scrolling alone, apart from the XListView footer.
     */
    private PLA_AbsListView.OnScrollListener onScrollListener = new PLA_AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            // 0: scrolling has stopped
            if (scrollState == 0) {

                // When the last visible position equals the adapter's count, scrolling stopped at
                // the end. Example: first visible 18 plus 4 visible gives visibleLast 22; with a
                // count of 22 the next page is requested unless isBottom is set.
                int lastIndex = view.getAdapter().getCount();
                if (!isBottom && visibleLast == lastIndex) {
                    getLimitShowData();
                }
            }
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Both values are kept for onScrollStateChanged and for restoring the position in
            // handleNetWorkData after a page is appended.
            visibleCount = visibleItemCount;
            visibleLast = firstVisibleItem + visibleItemCount;
        }
    };

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Used when the system recreates the fragment; the fields then keep their defaults, so type
     * and sortType are 0 and no handler receives count messages.
     */
    public LimitShowListFragment() {

        super();
    }


    private Handler mainViewHandler;

    /**
     * mainViewHandler receives what=2 from checkNewCount and what=3 from clearNewCount; type and
     * sortType choose the endpoint and the cache key.
     */
    public LimitShowListFragment(Handler mainViewHandler, int mLimitShowType, int sortType) {

        super();
        this.mainViewHandler = mainViewHandler;
        this.type = mLimitShowType;
        this.sortType = sortType;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // settings must be set before initData runs, because handler and saveCacheData read and
        // write the cache time through it.
        settings = MbmApplication.getInstance().getSettings();
        View view = inflater.inflate(R.layout.limit_show_fragment, container, false);
        // A "user" extra in the host activity's intent turns this into that user's list: userId
        // becomes nonzero, which changes the URLs, the cache key and the empty view. Any exception
        // here leaves the general list.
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
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView runs after userId is settled, because it starts initData, whose cache key
        // depends on userId.
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests a garbage collection when the fragment leaves view; System.gc is only a hint to
        // the runtime.
        if (!isVisibleToUser) {
            System.gc();
        }
    }

    /**
     * Binds the views, attaches listeners and the adapter, and only then starts the cache load,
     * since the cache result is applied to these views.
     */
    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);
        loadErrorLayout = view
                .findViewById(R.id.loadErrorLayout);
        load_error_img = (ImageView) view.findViewById(R.id.load_error_img);
        loadingView = view.findViewById(R.id.loadingLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        // The retry button reports to this fragment's onClick, which resets the views and requests
        // again.
        retryBtn.setOnClickListener(this);
        ViewStub viewStub = (ViewStub)view.findViewById(R.id.viewStub_buyVipLayout);
        // The VIP stub is inflated up front so buyVipLayout can be found now and hidden later in
        // onActivityResult request code 2.
        viewStub.inflate();
        buyVipLayout = view.findViewById(R.id.buyVipLayout);
        listView = (XListView) view.findViewById(R.id.listView);
        // Pull-down refresh comes from swipeLayout instead; the XListView listener is still used
        // for load-more and for the header shown by setTopRefreshing.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(xListViewListener);
        // The wrapping listener takes imageLoader and two flags, and it passes scroll callbacks on
        // to onScrollListener, which drives paging.
        listView.setOnScrollListener(new FlowViewPauseOnScrollListener(imageLoader, true, true, onScrollListener));
        // The adapter is given the list's column number so its rows match the multi-column layout.
        adapter = new LimitShowAdapter(getActivity(), type,listView.getColumnNumber());
        adapter.setOnItemViewClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        initData();
    }

    private void initData() {


        // Reading and parsing the cache file runs on a worker thread; the result, null when there
        // is no cache, is posted to handler, which decides whether to load from the network.
        new Thread() {
            @Override
            public void run() {
                List<LimitShowInfo> list = processListData(getCacheListData());
                android.os.Message msg = handler.obtainMessage(GET_CACHE, list);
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
     * Used only when a list request fails and nothing is shown; it hides the list and the empty
     * view so only the error layout and retry button remain.
     */
    private void showLoadErrorView() {
        loadingView.setVisibility(View.GONE);
        load_error_img.setImageDrawable(ImageUtil.getDrawableFromId(getActivity(), R.drawable.loding_error_img));
        loadErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (noLimitShowView != null) {
            noLimitShowView.setVisibility(View.GONE);
        }

    }

    private void showNoLimitShowView() {
        // Only a user's list or type 2 gets an empty view; other general lists simply stay empty.
        if (userId != DEFALUT_LIST_USER_ID || type == 2) {

            // getView is null if the view was destroyed before the response arrived, and the stub
            // lookup below needs it.
            if (getView() == null) {
                return;
            }
            try {
                // A ViewStub can be inflated only once, so the inflated view is kept in
                // noLimitShowView and reused on later calls.
                if (noLimitShowView == null) {
                    ViewStub viewStub = (ViewStub) getView().findViewById(R.id.noLimitShowViewStub);
                    noLimitShowView = viewStub.inflate();
                }

                noLimitShowView.setVisibility(View.VISIBLE);

                ImageView imageView = (ImageView) getView().findViewById(R.id.noLimitShowImg);
                TextView textView = (TextView) getView().findViewById(R.id.noLimitShowText);

                // type is checked before userId, so types 2, 3 and 4 get their own text even on a
                // user's list; the last two branches tell the viewer's own list from another
                // user's.
                if (type == 2) {

                    imageView.setImageResource(R.drawable.ic_attention_limitshow_no_data);
                    textView.setTextColor(0xff666666);
                    textView.setText(getNoAttentionDataTips());

                } else if (type == 3) {

                    textView.setText(R.string.local_no_limitshow);

                } else if (type == 4) {

                    imageView.setImageResource(R.drawable.no_limit_show_other);
                    textView.setText("还没有收藏的身材秀哦！");

                } else if (userId == getUser().getUserID()) {

                    imageView.setImageResource(R.drawable.no_limit_show_me);
                    textView.setText("你还没有身材秀\n赶紧上传吧！");

                } else {

                    imageView.setImageResource(R.drawable.no_limit_show_other);
                    textView.setText("对方还木有身材秀~");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private SpannableString getNoAttentionDataTips() {

        SpannableString spannableString = new SpannableString("关注用户的身材秀会显示在这里");
        // Colors the first four characters of the tip with an opaque ARGB color;
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take the color too.
        spannableString.setSpan(new ForegroundColorSpan(0xff157cf5), 0, 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableString;
    }


    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        // Only hides the empty view if it was inflated and is showing; the error layout is left as
        // it is.
        if (noLimitShowView != null && noLimitShowView.getVisibility() == View.VISIBLE) {
            noLimitShowView.setVisibility(View.GONE);
        }

    }

    /**
     * 获取身材秀数据
     */

    private void getLimitShowData() {

        // The URL templates are filled by String.format, so each argument list must match its
        // template's order; for the general type 0 list that is the getTimeStamp cursor, sortType,
        // 0 and pageIndex.
        if (!isRequesting) {
            String urlString = null;
            if (userId == DEFALUT_LIST_USER_ID) {
                if (type == 0) {
                    String url = Url.getUri(Url.GET_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);
                    urlString = String.format(url, getTimeStamp(), sortType, 0, pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                } else if (type == 1) {
                    String url = Url.getUri(Url.GET_VIP_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);

                    // This endpoint gets its query by concatenation; "time" is the newest
                    // createTime in the list, not the paging cursor.
                    urlString = url + "pageIndex=" + pageIndex + "&type=" + sortType + "&time="
                            + getNomalFirstLimitShowTime();
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                } else if (type == 2) {
                    String url = Url.getUri(Url.GET_ATTENTION_LIMIT_SHOW_URL, Url.PORT);
                    // Type 2 is filled with pageIndex and the newest createTime, and is the only
                    // list request sent with GET.
                    url = String.format(url, pageIndex, getNomalFirstLimitShowTime());
                    addAsyncTack(GET_LIMIT_SHOW_DATA, url, RestfulHelper.RequestMethod.GET);
                } else if (type == 3) {
                    String url = Url.getUri(Url.GET_LOCAL_LIMIT_SHOW_URL);
                    // Type 3 adds the last known latitude and longitude from LocationUtil, and its
                    // template is built without Url.PORT.
                    url = String.format(url, getTimeStamp(), sortType, LocationUtil.getLastKnowLat(),
                            LocationUtil.getLastKnowLon(), pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, url, RestfulHelper.RequestMethod.POST);
                } else if (type == 5) {
                    String url = Url.getUri(Url.GET_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);
                    // Type 5 passes the type value itself where type 0 passes sortType, with 0 in
                    // the user slot of the general list.
                    urlString = String.format(url, getTimeStamp(), type, 0, pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                }
            } else {
                if (type == 0) {
                    String url = Url.getUri(Url.GET_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);
                    // A user's type 0 list fixes the second argument to 2 and puts userId in the
                    // third slot.
                    urlString = String.format(url, getTimeStamp(), 2, userId, pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                } else if (type == 1) {
                    String url = Url.getUri(Url.GET_VIP_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);

                    urlString = url + "pageIndex=" + pageIndex + "&type=" + 2 + "&userID=" + userId + "&time="
                            + getNomalFirstLimitShowTime();
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                } else if (type == 4) {
                    // Type 4 takes only userId and pageIndex, with no time cursor.
                    String url = Url.getUri(Url.GET_COLLECT_LIMITSHOW_LIST);
                    url = String.format(url, userId, pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, url, RestfulHelper.RequestMethod.POST);
                } else if (type == 5) {
                    String url = Url.getUri(Url.GET_LIMIT_SHOW_BY_TYPE_URL, Url.PORT);
                    urlString = String.format(url, getTimeStamp(), type, userId, pageIndex);
                    addAsyncTack(GET_LIMIT_SHOW_DATA, urlString, RestfulHelper.RequestMethod.POST);
                }
            }
            // Cleared again only by the list branches of handleNetWorkData; any call made before
            // that returns without a request.
            isRequesting = true;
        }

    }


    /**
     * 获取缓存的列表数据
     */
    private List<LimitShowInfo> getCacheListData() {
        // The cache file lives in the image cache directory under getCacheKeyStr; a missing file
        // or an empty string yields null, which makes handler fetch page 1.
        byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()
                + File.separator + getCacheKeyStr());
        if (data != null) {
            String resultJson = StringUtil.newStringUtf8(data);
            if (!StringUtil.isEmptyString(resultJson)) {
                return JsonUtil.json2List(resultJson, LimitShowInfo.class);
            }
        }
        return null;
    }

    /**
     * Clears what is shown, including the adapter, and deletes the cache file for the current key;
     * the loading view stays visible until a later response hides it.
     */
    public void clearCacheListData() {
        loadingView.setVisibility(View.VISIBLE);
        limitShowList.clear();
        adapter.refreshListView(limitShowList);
        FileUtil.delFile(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getCacheKeyStr());
    }

    /**
     * 缓存数据
     */
    private void saveCacheData(final String resultJson) {

        // The file write runs on a worker thread, while the time preference is committed on the
        // calling thread; only page 1 JSON reaches this method.
        new Thread() {
            @Override
            public void run() {
                FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator
                        + getCacheKeyStr(), StringUtil.getBytesUtf8(resultJson));
            }
        }.start();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Paging cursor: 0 for page 1, otherwise the createTime of the last item in limitShowList.
     * Example: at pageIndex 3 with a last item created at 1500, the request carries 1500.
     */
    private long getTimeStamp() {
        long createTime = 0;
        if (pageIndex > 1 && limitShowList != null && limitShowList.size() > 0) {
            LimitShowInfo info = limitShowList.get(limitShowList.size() - 1);
            createTime = info.getCreateTime();
        }
        return createTime;
    }

    /**
     * Scans the whole list because items can be moved to the front out of createTime order.
     * Example: createTimes 30, 90, 60 give 90; an empty list gives 0.
     */
    private long getNomalFirstLimitShowTime() {
        long topCreateTime = 0;
        if (limitShowList != null && limitShowList.size() > 0) {
            for (int i = 0; i < limitShowList.size(); i++) {
                LimitShowInfo info = limitShowList.get(i);
                if (info.getCreateTime() > topCreateTime) {
                    topCreateTime = info.getCreateTime();
                }
            }
            return topCreateTime;
        }
        return topCreateTime;
    }


    /**
     * Keys start with the signed-in user's ID so accounts keep separate caches. Example: user 7 on
     * the general list with sortType 1 and type 0 gets "7-sort10" plus cacheKeyWord; user 7
     * viewing user 42 gets "7-42" plus cacheKeyWord.
     */
    private String getCacheKeyStr() {
        String str = "";
        if (userId == DEFALUT_LIST_USER_ID) {
            str = getUser().getUserID() + "-sort" + sortType + type + cacheKeyWord;
        } else {
            str = getUser().getUserID() + "-" + userId + cacheKeyWord;
        }
        return str;
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Resets paging; the current items stay on screen until page 1 arrives and
        // handleNetWorkData replaces them.
        pageIndex = 1;
        isBottom = false;
        getLimitShowData();
    }

    /**
     * 刷新数据
     */
    public void refreshPublish() {
        // Like refreshData, but also brings the list back from the empty view, scrolls to the top
        // and shows the top refresh header until page 1 arrives.
        showListView();
        listView.smoothScrollToPosition(0);
        listView.setTopRefreshing();
        pageIndex = 1;
        isBottom = false;
        getLimitShowData();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The list's positions count one row before the first item, so one is subtracted before
        // indexing limitShowList; the bounds check drops clicks outside the items.
        position -= 1;
        if (position >= 0 && position < limitShowList.size()) {
            LimitShowInfo info = limitShowList.get(position);
            currentClickedLimitShowInfoPosition = position;
            if (info != null) {
                // Items with isActivity 1 open ActiveUi, but only when the login response also has
                // its activity flag set to 1.
                if (info.getIsActivity() == 1 &&
                        LoginRegResponseUtil.getInstance().getUseActivity() == 1) {
                    startActivity(new Intent(getActivity(), ActiveUi.class));
                } else if (info.getState() == 5 && !Utils.isVip(getUser())
                        && userId != getUser().getUserID()) {
                    showInfoDialog("该身材秀过于精彩，仅对VIP开放,是否成为VIP",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                                    if (getParentFragment() != null) {
                                        getParentFragment().startActivity(intent);
                                    } else {
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            }, true, true);
                } else {
                    // Stored before opening the browser screen so onActivityResult can update this
                    // item when it returns with request code 0.
                    selectPosition = position;
                    Intent intent = new Intent(getActivity(), LimitShowBrowserUi.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("key", info.getKey());
                    bundle.putInt("hasAttention", info.getHasAttention());
                    // The browser screen gets a JSON copy of the item's base fields built by
                    // getBaseInfo.
                    bundle.putString("limitInfo", JSON.toJSONString(getBaseInfo(info)));
                    bundle.putInt("isPraised", info.getIsPraise());
                    intent.putExtras(bundle);

                    // When nested, the parent fragment starts the activity, so the result arrives
                    // at the parent's onActivityResult rather than this one's.
                    if (getParentFragment() != null) {
                        getParentFragment().startActivityForResult(intent, 0);
                    } else {
                        startActivityForResult(intent, 0);
                    }
                    // The statistics event fires only when the host activity was opened with a
                    // "from" extra equal to DetailUi2Fragment's class string.
                    if (getActivity().getIntent() != null){
                        String from = getActivity().getIntent().getStringExtra("from");
                        if(DetailUi2Fragment.class.toString().equals(from))  {
                            StatService.onEvent(getActivity(), "DetailUser-LimitShow", "看ta人资料->身材秀->身材秀详情");

                        }
                    }

                }
            }
        }
    }

    /**
     * Reuses one LimitShowInfoBase across calls and overwrites every field each time; callers
     * serialize it at once. Reference fields such as labels, user and video are assigned, not
     * copied.
     */
    private LimitShowInfoBase getBaseInfo(LimitShowInfo info) {
        if (infoBase == null) {
            infoBase = new LimitShowInfoBase();
        }
        infoBase.setImg(info.getImg());
        infoBase.setContent(info.getContent());
        infoBase.setReadTimes(info.getReadTimes());
        infoBase.setState(info.getState());
        infoBase.setKey(info.getKey());
        infoBase.setUrl(info.getUrl());
        infoBase.setPraiseCount(info.getPraiseCount());
        infoBase.setReplyCount(info.getReplyCount());
        infoBase.setPublishType(info.getPublishType());
        infoBase.labels = info.labels;
        infoBase.gangBadge = info.gangBadge;
        infoBase.mark = info.mark;
        infoBase.gangID = info.gangID;
        infoBase.vip = info.vip;
        infoBase.user = info.user;
        infoBase.video = info.video;
        return infoBase;
    }

    /**
     * Retry resets the views to the loading state and requests again with the current pageIndex.
     * The VIP button uses request code 2, which onActivityResult handles by reloading.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.retryBtn:
                loadingView.setVisibility(View.VISIBLE);
                loadErrorLayout.setVisibility(View.GONE);
                load_error_img.setImageDrawable(null);
                listView.setVisibility(View.GONE);
                getLimitShowData();
                break;

            case R.id.buyVip:
                StatService.onEvent(getActivity(), "VIPLimtShow tab", "VIP身材秀TAB->购买VIP");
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
     * Order matters: each interceptor claims only its own request flags, so only list responses
     * and unclaimed failures reach the code below. An attention response also refreshes the
     * adapter; || skips the praise interceptor whenever the share one claims the response.
     */
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        loadingView.setVisibility(View.GONE);
        if(InterceptNetworkDataByTakeAttention(result,requestFlag)){
            adapter.notifyDataSetChanged();
            return;
        }
        if(InterceptNetworkDataByTakeShare(result,requestFlag)||InterceptNetworkDataByTakePraise(result,requestFlag)){
            return;
        }

        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            switch (requestFlag) {
                case GET_LIMIT_SHOW_DATA:
                    listView.setVisibility(View.VISIBLE);
                    // The items come from the "share" field of the response; only page 1 JSON is
                    // cached, so the cache always holds a first page.
                    String resultJson = JsonUtil.getString(result, "share");
                    List<LimitShowInfo> mList = JsonUtil.json2List(resultJson, LimitShowInfo.class);
                    if (mList != null) {
                        if (pageIndex == 1) {
                            saveCacheData(resultJson);
                        }
                        // An empty later page means the end, so isBottom is set; an empty first
                        // page clears the list and shows the empty view.
                        if (mList.size() == 0) {
                            listView.setPullLoadEnable(false);
                            if (pageIndex != 1) {
                                Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
                                isBottom = true;
                            }else {
                                swipeLayout.setRefreshing(false);
                                listView.stopRefresh();
                                limitShowList.clear();
                                adapter.refreshListView(limitShowList);
                                showNoLimitShowView();
                            }
                            isRequesting = false;
                        } else{
                            // A first page of five items or fewer is treated as the whole list.
                            // Example: 4 items turn load-more off and set isBottom; 20 items turn
                            // it on.
                            if (pageIndex == 1 && mList.size() <= 5) {
                                listView.setPullLoadEnable(false);
                                isBottom = true;
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // Clearing before addAll makes a page 1 refresh replace the items
                            // instead of appending to them.
                            if (pageIndex == 1) {
                                limitShowList.clear();
                                if (noLimitShowView != null) {
                                    noLimitShowView.setVisibility(View.GONE);
                                }
                                if (loadErrorLayout != null) {
                                    loadErrorLayout.setVisibility(View.GONE);
                                    load_error_img.setImageDrawable(null);
                                }
                            }

                            limitShowList.addAll(mList);
                            // Sets name and contentSp on every item in place, including ones
                            // already shown.
                            processListData(limitShowList);
                            adapter.refreshListView(limitShowList);

                            if (pageIndex == 1) {
                                listView.stopRefresh();
                                listView.setSelection(0);
                                swipeLayout.setRefreshing(false);
                            } else {
                                // visibleLast minus visibleCount is the first visible row before
                                // the append. Example: 22 and 4 give 18, so the view stays where
                                // it was.
                                listView.setSelection(visibleLast - visibleCount);
                                listView.stopLoadMore();
                            }
                            isRequesting = false;
                            // pageIndex moves on only after a non-empty page is merged, so a
                            // failure or an empty page retries the same page.
                            pageIndex++;

                        }
                    }
                    // Runs after every successful list response, even when no list could be
                    // parsed.
                    clearNewCount();
                    break;
            }
        } else {
            // A failed list response stops every refresh and load indicator and clears
            // isRequesting so a retry can send again.
            if (requestFlag == GET_LIMIT_SHOW_DATA){
                swipeLayout.setRefreshing(false);
                listView.stopRefresh();
                listView.setTopStateNormal();
                listView.stopLoadMore();
                isRequesting = false;
            }
            // The error view replaces the list only when nothing is shown; otherwise the current
            // items stay on screen.
            if (limitShowList == null || limitShowList.size() == 0) {
                showLoadErrorView();
            }

        }

    }

    /**
     * Sends what=2 to mainViewHandler for the general list only; when no handler was given,
     * nothing is sent.
     */
    private void checkNewCount() {
        if (userId == DEFALUT_LIST_USER_ID) {
            Message msg = new Message();
            msg.what = 2;
            if (mainViewHandler != null) {
                mainViewHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Sends what=3 with type in arg1 and sortType in arg2, only for the general list.
     */
    private void clearNewCount() {
        if (userId == DEFALUT_LIST_USER_ID) {
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = type;
            msg.arg2 = sortType;
            if (mainViewHandler != null) {
                mainViewHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Only RESULT_OK results change anything; request code 0 comes from the browser screen and 2
     * from the VIP purchase screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode ==Activity.RESULT_OK){
            switch (requestCode) {
                case 0:
                    // The bounds check drops a result whose item is gone, for example after a
                    // refresh shrank the list.
                    if (selectPosition != -1 && selectPosition < limitShowList.size()) {
                        // An OK result without the "isDelete" extra counts as a deletion, because
                        // the default is true.
                        boolean isDelete = data.getBooleanExtra("isDelete", true);
                        boolean isToTopSuccess = data
                                .getBooleanExtra("isToTopSuccess", false);
                        int hasAttention = data.getIntExtra("hasAttention", -1);
                        if (isDelete) {
                            limitShowList.remove(selectPosition);
                        } else if (isToTopSuccess
                                && StringUtil.isEmptyString(userName) && userId != getUser().getUserID()) {
                            long toTopTimeLong = data.getLongExtra("toTopTimeLong", 0);
                            LimitShowInfo limitShowInfo = limitShowList
                                    .get(selectPosition);
                            limitShowInfo.setTopTime(toTopTimeLong);
                            limitShowList.remove(selectPosition);
                            limitShowList.addFirst(limitShowInfo);
                            selectPosition = 0;
                        } else {
                            int re, newRe;
                            LimitShowInfo info = limitShowList.get(selectPosition);
                            // Without a "remainTimes" extra the item loses one. Example:
                            // remainTimes 3 with no extra gives 2 and readTimes goes up by one; a
                            // returned value below 0 skips every update in this branch.
                            re = info.getRemainTimes() - 1;
                            newRe = data.getIntExtra("remainTimes", re);
                            int praiseCount = data.getIntExtra("praiseCount", 0);
                            int replyCount = data.getIntExtra("replyCount", info.getReplyCount());
                            if (newRe >= 0) {
                                info.setRemainTimes(newRe);
                                int rt = info.getReadTimes() + 1;
                                info.setReadTimes(data.getIntExtra("readTimes", rt));
                                // A returned praiseCount of 0, also the default, leaves the item's
                                // count unchanged.
                                if (praiseCount != 0)
                                    info.setPraiseCount(praiseCount);
                                info.setReplyCount(replyCount);
                                limitShowList.set(selectPosition, info);
                            }
                        }
                        // -1 means the browser sent no follow state; a deleted item has none to take.
                        if (hasAttention != -1 && !isDelete) {
                            limitShowList.get(selectPosition).setHasAttention(
                                    hasAttention);
                        }
                        adapter.notifyDataSetChanged();
                        // Reset so a later result without a fresh click cannot update a stale
                        // index.
                        selectPosition = -1;
                    }
                    break;
                case 2:
                    // After a purchase the VIP layout is hidden and the list reloads through the
                    // cache path, starting again at page 1.
                    buyVipLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    pageIndex = 1;
                    initData();
                    break;
            }
        }

    }


    /**
     * Sets name from the uploader's name through ExpressionUtil and contentSp from the content and
     * labels on each item in place, and returns a new ArrayList of the same objects; null or empty
     * input is returned as it is.
     */
    private List<LimitShowInfo> processListData(List<LimitShowInfo> list) {
        if (list != null && list.size() != 0) {
            List<LimitShowInfo> cacheList = new ArrayList<>();
            for (LimitShowInfo info : list) {
                info.name = ExpressionUtil.convetIOSFaceToStr(getActivity(), info.user.getUname());
                info.contentSp = Util.getTag(info.getContent(), info.labels, getActivity(),false);
                cacheList.add(info);
            }
            return cacheList;
        }
        return list;
    }

    /**
     * Pull-down on swipeLayout; refreshData reloads page 1.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void OnItemViewClicked(View v, LimitShowInfo data, int position) {
        // Recorded before dispatching so the interceptors can find this item when its follow or
        // praise response arrives.
        currentClickedLimitShowInfoPosition = position;
        LimitShowInfo item = ((LimitShowInfo) data);
        switch (v.getId()) {
            case R.id.lly_attention:
                takeAttention(item);
                break;
            case R.id.praise_layout:
                takePraise(item);
                break;
            case R.id.lly_reply:
                takeReply(item);
                break;
            case R.id.lly_share:
                takeShare(item);
                break;
        }
    }

    /**
     * Your own item only shows a toast. Following is optimistic: the flags are set to 1 and shown
     * before the request, and InterceptNetworkDataByTakeAttention reverts them on failure.
     * Unfollowing asks first and changes the flags only when the response arrives.
     */
    private void takeAttention(final LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            if (limitShowInfo.user.getUserID() == getUser().getUserID()) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.can_not_attention_selt), Toast.LENGTH_SHORT).show();
            } else {
                if (limitShowInfo.getHasAttention() == 0) {
                    StatService.onEvent(mActivity,"LimitshowListFragment","点击关注用户->关注");
                    String url = Url.getUri(Url.SAVE_USER_URI);
                    url = String.format(url, limitShowInfo.getUserID());
                    addAsyncTack(REQUEST_FLAG_TAKE_ATTENTION, url, RestfulHelper.RequestMethod.GET);
                    limitShowInfo.setIsFriend(1);
                    limitShowInfo.setHasAttention(1);
                    adapter.notifyDataSetChanged();
                } else {
                    showInfoDialog(getString(R.string.del_collect_user_desc), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(mActivity,"LimitshowListFragment","点击关注用户->取消关注");
                            String url = Url.getUri(Url.DELETE_USER_URI);
                            url = String.format(url, limitShowInfo.getUserID());
                            addAsyncTack(REQUEST_FLAG_REMOVE_ATTENTION, url, RestfulHelper.RequestMethod.GET);
                            dialog.cancel();
                        }
                    }, true, true);

                }

            }
        }

    }

    /**
     * Praise is optimistic: the count, the locally saved key and isPraise change before the
     * request is sent, and only a result code 44 takes the count back down.
     */
    private void takePraise(final LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            String limitShowKey = limitShowInfo.getKey();
            if (limitShowInfo.getIsPraise() == 1) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.already_praised), Toast.LENGTH_SHORT).show();
            } else {
                StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->赞");
                //更新用户已点赞数据
                limitShowInfo.setPraiseCount(limitShowInfo.getPraiseCount() + 1);
                savePraiseListToLocal(limitShowKey);
                limitShowInfo.setIsPraise(1);
                adapter.notifyDataSetChanged();
                //再发送赞的请求
                String url = Url.getUri(Url.PRAISE_LIMIT_SHOW, Url.PORT);
                String urlString = String.format(url, limitShowKey);
                addAsyncTack(PRAISE_LIMIT_SHOW, urlString, RestfulHelper.RequestMethod.GET);
            }
        }
    }

    /**
     * Uses the same activity and VIP gating as onItemClick, but opens the browser screen with
     * isReply set and without the follow and praise extras.
     */
    private void takeReply(LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            if (limitShowInfo.getIsActivity() == 1 && LoginRegResponseUtil.getInstance().getUseActivity() == 1) {
                startActivity(new Intent(getActivity(), ActiveUi.class));
            } else if (limitShowInfo.getState() == 5 && !Utils.isVip(getUser())
                    && userId != getUser().getUserID()) {
                showInfoDialog("该身材秀过于精彩，仅对VIP开放,是否成为VIP",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                                if (getParentFragment() != null) {
                                    getParentFragment().startActivity(intent);
                                } else {
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        }, true, true);
            } else {

                Intent intent = new Intent(getActivity(), LimitShowBrowserUi.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", limitShowInfo.getKey());
                bundle.putString("limitInfo", JSON.toJSONString(getBaseInfo(limitShowInfo)));
                bundle.putBoolean("isReply", true);
                intent.putExtras(bundle);
                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 0);
                } else {
                    startActivityForResult(intent, 0);
                }
                if (getActivity().getIntent() != null){
                    String from = getActivity().getIntent().getStringExtra("from");
                    if(DetailUi2Fragment.class.toString().equals(from))  {
                        StatService.onEvent(getActivity(), "DetailUser-LimitShow", "看ta人资料->身材秀->身材秀详情->评论");

                    }
                }

            }
        }
    }


    /**
     * A null item or an empty URL returns without sharing. The shared image is the imageLoader
     * disc cache file for the item's image URL.
     */
    private void takeShare(LimitShowInfo limitShowInfo) {
        if (limitShowInfo != null) {
            if (StringUtil.isEmptyString(limitShowInfo.getUrl())) {
                return;
            }
        } else {
            return;
        }
        String text = String.format(getString(R.string.limitShowForwordWeiboContent), limitShowInfo.getUrl());
        OnekeyShare onekeyShare = ShareSdk.showShare(getActivity(), false, null, text,
                imageLoader.getDiscCache().get(limitShowInfo.getImg()).getPath(), limitShowInfo.getUrl());
        // These callbacks may run off the main thread, so each toast is posted with runOnUiThread
        // after checking that the fragment still has an activity.
        onekeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, final Throwable arg2) {

                System.out.println("分享失败====================");

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (arg2 instanceof WechatClientNotExistException) {
                                Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

                System.out.println("分享成功====================");


                shareSuccess(arg0.getName());
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

                System.out.println("分享取消====================");


                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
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
                // When the app's share-reward flag is 1, the text sent to the "QZone" and "QQ"
                // platforms is replaced with fixed reward text.
                if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
                        && ("QZone".equals(platform.getName())||"QQ".equals(platform.getName()))) {
                    paramsToShare.setText("我在这了发现好多好身材，现在下载还有好礼相送，快来一起分享好身材吧");
                }
            }
        });
    }

    /**
     * A reward is requested only when the app's share-reward flag is 1, the BaiduMobAd_CHANNEL
     * meta value is "111" or "603", and the shared platform's reward flag in the user's config is
     * 0; a missing config counts as 0. Any other share only shows a toast.
     */
    private void shareSuccess(final String platformName) {

        String channel = Utils.getApplicationMetaValue(MbmApplication.getInstance(), "BaiduMobAd_CHANNEL");

        int isShareQQReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQQReward();
        int isShareQzoneReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQzoneReward();
        if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
                && ("111".equals(channel)||"603".equals(channel))
                && (("QQ".equals(platformName) && isShareQQReward == 0) || ("QZone".equals(platformName) && isShareQzoneReward == 0))) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showWaitingDialog("正在领取奖励，请稍后...", false);
                        // The platform is kept in shareRewardType, apart from the list type.
                        // getReward and the reward handler then read it as 1 for QQ and 2 for QZone.
                        shareRewardType = "QQ".equals(platformName) ? 1 : 2;
                        getReward();
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * Sends shareRewardType as the URL parameter; the response is handled by
     * InterceptNetworkDataByTakeShare, which also closes the waiting dialog.
     */
    private void getReward() {
        String urlString = Url.getUri(Url.GET_SHARE_REWARD_YINGYONGBAO);
        urlString = String.format(urlString, shareRewardType);
        addAsyncTack(GET_SHARE_REWARD_YINGYONGBAO, urlString, RestfulHelper.RequestMethod.GET);
    }

    /**
     * Clears isFriend on the clicked item; the dialog's button opens BuyServiceUi only when the
     * result code is 20.
     */
    private void ceilingDialog(int msg, final int resultCode) {
        if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
            ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                    .setIsFriend(0);
        }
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
     * An empty response to a follow or unfollow request counts as a failure and reverts the
     * clicked item. Codes 0 and 84 count as success and update every adapter row of that user and
     * the UserDao record.
     */
    private boolean InterceptNetworkDataByTakeAttention(String result, int requestFlag){

        int resultCode = JsonUtil.getCode(result);
        boolean handled = false;
        if((requestFlag == REQUEST_FLAG_REMOVE_ATTENTION || requestFlag == REQUEST_FLAG_TAKE_ATTENTION)
                &&StringUtil.isEmptyString(result)){
            showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
            if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                        .setIsFriend(0);
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                .setHasAttention(0);
            }
            handled = true;
            return handled;
        }
        if (resultCode == 0||resultCode==84) {


            // On success refreshListViewAttention sets the state on every row for the same user,
            // not only the clicked one.
            if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
                showTipsBar(R.string.collect_success, R.drawable.chat_message_received);
                if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setIsFriend(1);
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                    .setHasAttention(1);
                    adapter.refreshListViewAttention(((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .getUserID(),1);
                    UserDao.getInstance().updateIsFriend(((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition)).getUserID(),1);
                }
                return true;

            } else if (requestFlag == REQUEST_FLAG_REMOVE_ATTENTION) {
                if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .setIsFriend(0);
                    ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                    .setHasAttention(0);
                    adapter.refreshListViewAttention(((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                            .getUserID(),0);
                    UserDao.getInstance().updateIsFriend(((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition)).getUserID(),0);
                }
                return true;
            }
        }else if (requestFlag == REQUEST_FLAG_TAKE_ATTENTION) {
            if (resultCode == 20) {
                ceilingDialog(R.string.collect_desc4, resultCode);
            } else if (resultCode == 21) {
                ceilingDialog(R.string.collect_desc5, resultCode);
            } else  if (resultCode == 6) {
                showTipsBar("已经关注", R.drawable.chat_message_received);

            } else {
                showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
            }
            if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo && resultCode != 6) {
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                        .setIsFriend(0);
                ((LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition))
                .setHasAttention(0);
            }

            return true;
        }
        // A failed unfollow falls through unclaimed, so handleNetWorkData's failure branch sees it
        // and may show the error view if the list is empty.
        return handled;

    }

    /**
     * Claims only reward responses. Example: a reward of glamour 10 and currency 5 adds both to
     * the stored user and shows one tip naming both amounts.
     */
    private boolean InterceptNetworkDataByTakeShare(String result, int requestFlag){
        int resultCode = JsonUtil.getCode(result);
        boolean handled = true;
        if (resultCode == 0) {
            switch (requestFlag) {
                case GET_SHARE_REWARD_YINGYONGBAO:
                    dismissWaitingDialog();
                    String rewardStr = JsonUtil.getString(result, "reward");
                    int glamour = JsonUtil.getInt(rewardStr, "glamour");
                    int currency = JsonUtil.getInt(rewardStr, "currency");
                    String rewardTip = "";
                    User appUser = MbmApplication.getInstance().getUser_2();
                    if (glamour > 0) {
                        rewardTip = "首次分享成功，获得" + glamour + "魅力值";
                        UserGiftInfo giftInfo = appUser.getGift();
                        if (giftInfo != null) {
                            giftInfo.setGlamour(giftInfo.getGlamour() + glamour);
                            appUser.setGift(giftInfo);
                        }
                    }
                    if (currency > 0) {
                        if (StringUtil.isEmptyString(rewardTip)) {
                            rewardTip = "首次分享成功，获得" + currency + "美豆";
                        } else {
                            rewardTip += ", " + currency + "美豆";
                        }
                        UserVipInfo vipInfo = appUser.getVip();
                        if (vipInfo != null) {
                            vipInfo.setCurrency(vipInfo.getCurrency() + currency);
                            appUser.setVip(vipInfo);
                        }
                    }
                    // Marking the platform's reward flag in the user config makes shareSuccess
                    // skip the reward request next time for that platform.
                    UserConfig config = appUser.getConfig();
                    if (config == null) {
                        config = new UserConfig();
                    }
                    if (shareRewardType == 1) {
                        config.setIsShareQQReward(1);
                    } else if (shareRewardType == 2) {
                        config.setIsShareQzoneReward(1);
                    }
                    appUser.setConfig(config);
                    Toast.makeText(getActivity(), rewardTip, Toast.LENGTH_SHORT).show();
                    // Stores the updated user back in the application so the new totals and flags
                    // outlast this fragment.
                    MbmApplication.getInstance().setUser(appUser, null);
                    return handled;
            }
        } else {
            switch (requestFlag) {
                case GET_SHARE_REWARD_YINGYONGBAO:
                    dismissWaitingDialog();
                    // Codes 54 and 55 get their own toasts; any other failure only closes the
                    // waiting dialog.
                    switch (resultCode) {
                        case 54:
                            Toast.makeText(getActivity(), "奖励信息不存在", Toast.LENGTH_SHORT).show();
                            return handled;
                        case 55:
                            Toast.makeText(getActivity(), "已领取过奖励", Toast.LENGTH_SHORT).show();
                            return handled;
                    }
                    return handled;
            }
        }
        return false;
    }

    /**
     * Claims only praise responses: success refreshes the list, code 44 takes back the optimistic
     * count on the clicked item, and other failures leave it as it is.
     */
    private boolean InterceptNetworkDataByTakePraise(String result, int requestFlag){
        int resultCode = JsonUtil.getCode(result);
        boolean handled = true;
        if (resultCode == 0) {
            switch (requestFlag) {
                case PRAISE_LIMIT_SHOW:
                    adapter.notifyDataSetChanged();
                    return handled;
            }
        } else {
            switch (requestFlag) {
                case PRAISE_LIMIT_SHOW:
                    if (resultCode == 44){
                        if (adapter.getItem(currentClickedLimitShowInfoPosition) instanceof LimitShowInfo) {
                            LimitShowInfo info = (LimitShowInfo) adapter.getItem(currentClickedLimitShowInfoPosition);
                            info.setPraiseCount(info.getPraiseCount() -1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return handled;
            }
        }
        return false;
    }

    /**
     * 用户存储已赞过的身材秀key
     */

    public static List<String> getLocalPraiseList() {
        // Keys are stored as one space-separated string, so a key must not contain a space.
        // Example: "a b " yields ["a", "b"]; empty pieces from an empty string are skipped.
        List<String> cachePraiseList = new ArrayList<String>();
        String list = MbmApplication.getInstance().getSettings().getString("limitshow.praise.user", "");
        String[] strs = list.split(" ");
        if (strs.length > 0) {
            cachePraiseList.clear();
            for (String key : strs) {
                if (!StringUtil.isEmptyString(key)) {
                    cachePraiseList.add(key);
                }
            }
            return cachePraiseList;
        }
        return cachePraiseList;
    }

    private void savePraiseListToLocal(String key) {
        // Rewrites the whole string with the new key appended and a trailing space. Example: "a b
        // " plus "c" gives "a b c "; no duplicate check is made, as takePraise saves only items
        // not yet praised.
        List<String> list = getLocalPraiseList();
        StringBuffer sb = new StringBuffer();
        for (String str : list) {
            sb.append(str + " ");
        }
        sb.append(key + " ");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("limitshow.praise.user", sb.toString());
        editor.commit();
    }

    /**
     * Public so the list can call back into paging; onRefresh reloads page 1 and onLoadMore asks
     * for the next page unless isBottom is set.
     */
    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refreshData();
        }

        @Override
        public void onLoadMore() {
            if (!isBottom) {
                getLimitShowData();
            }
        }
    };
}
