/*
 * Shows the posts for one tag, passed as the host activity's "tag" extra, as a paged
 * pull-to-refresh list that loads the next page when scrolled to its end. Each page is requested
 * by tag id, page number and the create time of the last shown item. Author names and avatars are
 * filled from the local UserService store, and ids not found there trigger a second request whose
 * reply completes the parked page. pageIndex, isBottom, isRequesting and cacheList are the state
 * these steps share: isRequesting blocks overlapping page loads, and pageIndex advances only once
 * a page is shown. The first page's raw JSON is kept in a per-user file with its save time in
 * shared preferences; initData reads it back after a VIP purchase and reloads it when it is older
 * than twelve hours.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FlowViewPauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.model.User;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.ActiveUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.adapter.LimitShowAdapter;
import com.welviren.mkx.ui.flowview.PLA_AbsListView;
import com.welviren.mkx.ui.flowview.PLA_AdapterView;
import com.welviren.mkx.ui.flowview.XListView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles taps on list rows and the swipe layout's pull gesture; both refresh gestures end in
 * refreshData.
 */
public class LimitShowListByTagFragment extends BaseFragment implements PLA_AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * User id value for the default list; while userId holds it the cache key takes the "-sort"
     * form and cached data may be shown.
     */
    public static final int DEFALUT_LIST_USER_ID = 0;
    /**
     * Message code that initData's worker thread uses to hand the decoded cache list to handler on
     * the main thread.
     */
    private static final int GET_CACHE = 1;
    private ShareTag shareTag;

    SwipeRefreshLayout swipeLayout;

    private View loadingView;
    private View noLimitShowView;
    private View loadErrorLayout;
    private View retryBtn;
    private View buyVipLayout;
    private View buyVip;
    private TextView hintText;
    private XListView listView;
    private LimitShowAdapter adapter;
    /**
     * One-based number of the next page to request; the refresh methods reset it to 1, and it
     * advances only after a page has been added to limitShowList.
     */
    private int pageIndex = 1;
    /**
     * Set when the server signals no more pages, either through an empty later page or a first
     * page of five or fewer items; it stops the scroll and load-more triggers.
     */
    private boolean isBottom = false;
    /**
     * Set when a page request is queued and cleared in handleNetWorkData, so only one page load
     * runs at a time. A page waiting for user details keeps it set until the user reply arrives.
     */
    private boolean isRequesting = false;
    /**
     * One past the index of the last visible row, and the visible row count beside it. Both are
     * updated on every scroll and used to detect the list end and to restore the position after
     * appending.
     */
    private int visibleLast = 0;
    private int visibleCount = 0;
    private final int GET_LIMIT_SHOW_DATA = 10;
    private final int GET_USERS_DATA = 11;
    public LinkedList<LimitShowInfo> limitShowList = new LinkedList<LimitShowInfo>();
    private SharedPreferences settings;
    private final String cacheKeyWord = "LimitShowList";
    /**
     * Cache age limit of twelve hours: 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private final long UPDATE_TIME = 12 * 60 * 60 * 1000;
    /**
     * Static, so the tapped index is shared by every instance of this fragment; -1 means no row is
     * waiting for a viewer result.
     */
    private static int selectPosition = -1;
    private int userId = DEFALUT_LIST_USER_ID;
    private String userName = "";
    private User user;
    /**
     * Page of posts parked while details for some of its authors are fetched. Both the cache path
     * and the network path set it, and it is cleared once merged into limitShowList.
     */
    private List<LimitShowInfo> cacheList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        settings = MbmApplication.getInstance().getSettings();
        View view = inflater.inflate(R.layout.limit_show_fragment, container, false);
        // The tag comes from the host activity's intent, so the activity must be started with a
        // "tag" parcelable; the title and every page request read it.
        shareTag = getActivity().getIntent().getParcelableExtra("tag");
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Retrieve the SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);

        initTitleBar(0, true, 0);
        // The title wraps the tag name in hash signs, e.g. name "run" gives "#run#".
        titleView.setText(String.format("#%s#", shareTag.name));
        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        loadingView = view.findViewById(R.id.loadingLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);

        ViewStub buyVipLayoutCiew = (ViewStub) view.findViewById(R.id.viewStub_buyVipLayout);
        // The buy-VIP stub is inflated at once so buyVipLayout and buyVip can be looked up below;
        // the layout is then hidden.
        buyVipLayoutCiew.inflate();
        buyVipLayout = view.findViewById(R.id.buyVipLayout);
        buyVip = view.findViewById(R.id.buyVip);
        hintText = (TextView) view.findViewById(R.id.hintText);

        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(xListViewListener);
        //滚动时暂停图片加载
        listView.setOnScrollListener(new FlowViewPauseOnScrollListener(imageLoader, true, true, onScrollListener));
        adapter = new LimitShowAdapter(getActivity(), 5, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        buyVipLayout.setVisibility(View.GONE);
        // The first page is requested from the network straight away; the file cache is read only
        // through initData.
        getLimitShowData();
    }

    /**
     * Reads the cached first page off the main thread, then posts it as a GET_CACHE message so all
     * view work happens in handler.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                List<LimitShowInfo> list = getCacheListData();
                Message msg = handler.obtainMessage(GET_CACHE, list);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment and receives initData's message there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CACHE:
                    List<LimitShowInfo> list = (List<LimitShowInfo>) msg.obj;
                    // Cached data is used only when it is non-empty and the list is the default
                    // one; otherwise the page comes from the network.
                    if (list != null && list.size() > 0 && userId == DEFALUT_LIST_USER_ID) {
                        String noFillUserIds = fillLimitShowListOnLocal(list);
                        // Some authors are missing from the local user store. Their details are
                        // fetched, and the page waits in cacheList for the GET_USERS_DATA reply.
                        if (noFillUserIds.length() > 0) {
                            // Request URL is the user endpoint followed by the dash-joined missing
                            // ids from fillLimitShowList.
                            String url = new StringBuilder(String.valueOf(Url.getUri(Url.UBASEUSER))).append(noFillUserIds).toString();
                            addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
                            cacheList = list;
                            // The loading view replaces the list only when nothing is shown yet.
                            if (pageIndex == 1 && limitShowList.size() == 0) {
                                loadingView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            limitShowList.clear();
                            limitShowList.addAll(list);
                            loadingView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.refreshListView(limitShowList);
                            // The save time is stored under the cache key plus "time", written by
                            // saveCacheData; when it is absent the default 0 always counts as
                            // expired.
                            long lastUpdateTime = settings.getLong(new StringBuilder(String.valueOf(getCacheKeyStr())).append("time").toString(), 0);
                            // A cache older than UPDATE_TIME stays on screen while a network
                            // reload runs with the top refresh indicator showing.
                            if (System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME) {
                                listView.setTopRefreshing();
                                getLimitShowData();
                            } else {
                                // Fresh cached items stand in for the current page, so the next
                                // load asks for the following one.
                                pageIndex++;
                            }
                        }
                    } else {
                        // An empty or missing cache, or a non-default list, falls back to a
                        // network load.
                        getLimitShowData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showLoadErrorView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Inflates the empty-state stub on first use and reuses it afterwards; nothing happens when
     * the fragment has no view.
     */
    private void showNoLimitShowView() {
        if (getView() != null) {
            try {
                if (noLimitShowView == null) {
                    noLimitShowView = ((ViewStub) getView().findViewById(R.id.noLimitShowViewStub)).inflate();
                }
                noLimitShowView.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) getView().findViewById(R.id.noLimitShowImg);
                TextView textView = (TextView) getView().findViewById(R.id.noLimitShowText);
                imageView.setImageResource(R.drawable.no_limit_show_other);
                textView.setText("还木有与该标签的身材秀~");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SpannableString getNoAttentionDataTips() {
        SpannableString spannableString = new SpannableString("关注用户的身材秀会显示在这里");
        // Colours the first four characters of the tip with the ARGB value 0xFF157CF5.
        spannableString.setSpan(new ForegroundColorSpan(0xFF157CF5), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;

    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        // The empty state is hidden only if it was inflated and is showing.
        if (noLimitShowView != null && noLimitShowView.getVisibility() == View.VISIBLE) {
            noLimitShowView.setVisibility(View.GONE);
        }
    }

    /**
     * The guard drops calls made while a page load is pending, so scroll, load-more and retry
     * triggers do not queue duplicates. The URL is filled with tag id, page number and
     * getTimeStamp's cursor.
     */
    private void getLimitShowData() {
        if (!isRequesting) {
            String url = Url.getUri(Url.GET_LIMITSHOW_BY_TAG);
            url = String.format(url, shareTag.tagID, pageIndex, getTimeStamp());
            addAsyncTack(GET_LIMIT_SHOW_DATA, url, RestfulHelper.RequestMethod.POST);
            isRequesting = true;
        }
    }

    /**
     * Returns null when the file gives no data or an empty string; otherwise it returns whatever
     * JsonUtil.json2List makes of the text.
     */
    private List<LimitShowInfo> getCacheListData() {
        List<LimitShowInfo> list = null;
        byte[] data = FileUtil.getFileDataByPath(new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(getCacheKeyStr()).toString());
        if (data != null) {
            String resultJson = StringUtil.newStringUtf8(data);
            if (!StringUtil.isEmptyString(resultJson)) {
                list = JsonUtil.json2List(resultJson, LimitShowInfo.class);
            }
        }
        return list;
    }

    /**
     * 清除数据
     */
    public void clearCacheListData() {
        // Empties the shown list as well as the cache file; the save time in preferences stays in
        // place.
        loadingView.setVisibility(View.VISIBLE);
        limitShowList.clear();
        adapter.refreshListView(limitShowList);
        FileUtil.delFile(new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(getCacheKeyStr()).toString());
    }

    /**
     * The file is written on a new thread, but the save time is committed at once on the caller's
     * thread, so the time can be recorded before the file exists.
     */
    private void saveCacheData(final String resultJson) {
        new Thread() {
            @Override
            public void run() {
                FileUtil.createFileByData(new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(getCacheKeyStr()).toString(), StringUtil.getBytesUtf8(resultJson));
            }
        }.start();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(new StringBuilder(String.valueOf(getCacheKeyStr())).append("time").toString(), System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Paging cursor: page 1 sends 0, and later pages send the create time of the last item in
     * limitShowList. Example: pageIndex 3 with the last item created at 1700 sends 1700.
     */
    private long getTimeStamp() {
        long timeStamp = 0;
        // 如果不是第一页，取最后一条的创建时间
        if (pageIndex > 1 && limitShowList != null && limitShowList.size() > 0) {
            LimitShowInfo info = limitShowList.get(limitShowList.size() - 1);
            timeStamp = info.getCreateTime();
        }
        return timeStamp;
    }

    /**
     * 获得最新的身材秀时间
     */
    private long getNomalFirstLimitShowTime() {
        // Scans every item for the largest create time, so list order does not matter; e.g. 30,
        // 50, 40 gives 50, and an empty list gives 0.
        long firstTime = 0;
        if (limitShowList != null && limitShowList.size() > 0) {
            for (int i = 0; i < limitShowList.size(); i++) {
                LimitShowInfo info = limitShowList.get(i);
                if (info.getCreateTime() > firstTime) {
                    firstTime = info.getCreateTime();
                }
            }
        }
        return firstTime;
    }

    /**
     * Key from the signed-in user's id and the list's user id. Example: signed-in id 42 with the
     * default list gives "42-sortLimitShowList", and userId 7 gives "42-7LimitShowList".
     */
    private String getCacheKeyStr() {
        String keyStr = "";
        if (userId == DEFALUT_LIST_USER_ID) {
            keyStr = new StringBuilder(String.valueOf(getUser().getUserID())).append("-sort").append(cacheKeyWord).toString();
        } else {
            keyStr = new StringBuilder(String.valueOf(getUser().getUserID())).append("-").append(userId).append(cacheKeyWord).toString();
        }
        return keyStr;
    }

    private PLA_AbsListView.OnScrollListener onScrollListener = new PLA_AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            // 0: 停止滚动
            if (scrollState == 0) {
                // When scrolling stops at the end, the next page loads. Example: first visible 10
                // with 5 visible gives visibleLast 15, and an adapter count of 15 triggers the
                // load unless isBottom is set.
                int lastIndex = view.getAdapter().getCount();
                if (!isBottom && visibleLast == lastIndex) {
                    getLimitShowData();
                }
            }
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleCount = visibleItemCount;
            visibleLast = firstVisibleItem + visibleItemCount;
        }
    };

    /**
     * Pulling down calls refreshData; load-more runs only while isBottom is false and is still
     * subject to getLimitShowData's guard.
     */
    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        public void onRefresh() {
            refreshData();
        }

        public void onLoadMore() {
            if (!isBottom) {
                getLimitShowData();
            }
        }
    };

    /**
     * 刷新页面
     */
    public void refreshData() {
        // While a request is in flight the refresh is skipped, so the running reply keeps its
        // own page number.
        if (isRequesting) {
            swipeLayout.setRefreshing(false);
            listView.stopRefresh();
            return;
        }
        // Resetting pageIndex and isBottom makes the reply count as page 1, so it replaces
        // limitShowList and is written to the cache.
        pageIndex = 1;
        isBottom = false;
        getLimitShowData();
    }

    /**
     * 刷新页面
     */
    public void refreshPublish() {
        // Scrolls to the top and shows the top indicator, then resets paging without an
        // isRequesting check; the request itself still passes through getLimitShowData's guard.
        showListView();
        listView.smoothScrollToPosition(0);
        listView.setTopRefreshing();
        pageIndex = 1;
        isBottom = false;
        getLimitShowData();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Shift by one, because list position 0 holds no post; row 1 maps to index 0, and the
        // range check drops row 0 and positions past the data.
        position -= 1;
        if (position >= 0 && position < limitShowList.size()) {
            LimitShowInfo info = limitShowList.get(position);
            if (info != null) {
                // State 5 posts open only for VIP users; other users get a dialog that leads to
                // the purchase screen.
                if (info.getState() == 5 && !Utils.isVip(getUser())) {
                    showInfoDialog(
                            "该身材秀过于精彩，仅对VIP开放,是否成为VIP", new android.content.DialogInterface.OnClickListener() {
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
                            }, true, true
                    );
                } else if (info.getIsActivity() == 1 && LoginRegResponseUtil.getInstance().getUseActivity() == 1) {
                    startActivity(new Intent(getActivity(), ActiveUi.class));
                } else {
                    // Stored so onActivityResult can update, move or remove this row once the
                    // viewer closes.
                    selectPosition = position;
                    Intent intent = new Intent(getActivity(), LimitShowBrowserUi.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", info.getUserID());
                    bundle.putString("headImg", info.getHeadImg());
                    bundle.putString("userName", info.getUname());
                    bundle.putInt("remainNum", info.getRemainTimes());
                    bundle.putString("imgUrl", info.getImg());
                    bundle.putString("content", info.getContent());
                    bundle.putInt("readNum", info.getReadTimes());
                    bundle.putInt("reviveState", info.getReviveState());
                    bundle.putLong("time", info.getCreateTime());
                    bundle.putString("url", info.getUrl());
                    bundle.putString("key", info.getKey());
                    bundle.putInt("praiseCount", info.getPraiseCount());
                    bundle.putInt("replyCount", info.getReplyCount());
                    bundle.putInt("isFriend", info.getIsFriend());
                    intent.putExtras(bundle);
                    // Launching through the parent fragment, when there is one, delivers the
                    // result to that fragment rather than to this one.
                    if (getParentFragment() != null) {
                        getParentFragment().startActivityForResult(intent, 0);
                    } else {
                        startActivityForResult(intent, 0);
                    }
                    if (getActivity().getIntent() != null) {
                        String from = getActivity().getIntent().getStringExtra("from");
                        // A stats event is logged only when the host activity was opened from
                        // DetailUi2Fragment, compared through the class's toString text.
                        if (DetailUi2Fragment.class.toString().equals(from)) {
                            StatService.onEvent(getActivity(), "DetailUser-LimitShow", "看ta人资料->身材秀->身材秀详情");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buyVip:
                StatService.onEvent(getActivity(), "VIPLimtShow tab", "VIP身材秀TAB->购买VIP");
                Intent intent = new Intent(getActivity(), BuyServiceUi.class);
                if (getParentFragment() != null) {
                    // Request code 2 brings the purchase result back to onActivityResult, which
                    // reloads the list through initData.
                    getParentFragment().startActivityForResult(intent, 2);
                } else {
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.retryBtn:
                // Retry swaps the error view for the loading view and requests the current page
                // again.
                loadingView.setVisibility(View.VISIBLE);
                loadErrorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                getLimitShowData();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // Hidden for every reply; it is shown again below if a first page must wait for user
        // details.
        loadingView.setVisibility(View.GONE);
        int resultCode = JsonUtil.getCode(result);
        // Code 0 means success; any other code takes the else branch, which stops the indicators.
        if (0 == resultCode) {
            switch (requestFlag) {
                case GET_LIMIT_SHOW_DATA:
                    listView.setVisibility(View.VISIBLE);
                    String resultJson = JsonUtil.getString(result, "share");
                    List<LimitShowInfo> mList = JsonUtil.json2List(
                            resultJson, LimitShowInfo.class);
                    if (mList != null) {
                        if (pageIndex == 1) {
                            // Only the first page's raw JSON is cached, before author details are
                            // filled in, so the cache path repeats the fill.
                            saveCacheData(resultJson);
                        }
                        // An empty page ends paging: on a later page it marks the bottom, and on
                        // page 1 it clears the list and shows the empty state. The break leaves
                        // the switch early and skips the fill step.
                        if (mList.size() == 0) {
                            listView.setPullLoadEnable(false);
                            if (pageIndex != 1) {
                                Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT)
                                        .show();
                                isBottom = true;
                            } else {
                                swipeLayout.setRefreshing(false);
                                listView.stopRefresh();
                                limitShowList.clear();
                                adapter.refreshListView(limitShowList);
                                showNoLimitShowView();
                            }
                            isRequesting = false;
                            break;
                        } else if (pageIndex == 1 && mList.size() <= 5) {
                            listView.setPullLoadEnable(false);
                            isBottom = true;
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        String noFillUserIds = fillLimitShowListOnLocal(mList);
                        // Authors missing locally: the page is parked in cacheList, and
                        // isRequesting stays set until the user reply arrives, which blocks
                        // further page loads.
                        if (noFillUserIds.length() > 0) {
                            String url = new StringBuilder(String.valueOf(Url.getUri(Url.UBASEUSER))).append(noFillUserIds).toString();
                            addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
                            cacheList = mList;
                            if (pageIndex == 1 && limitShowList.size() == 0) {
                                loadingView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            // Page 1 replaces the list, and later pages are appended.
                            if (pageIndex == 1) {
                                limitShowList.clear();
                                if (noLimitShowView != null) {
                                    noLimitShowView.setVisibility(View.GONE);
                                }
                            }
                            limitShowList.addAll(mList);
                            adapter.refreshListView(limitShowList);
                            if (pageIndex == 1) {
                                swipeLayout.setRefreshing(false);
                                listView.stopRefresh();
                                listView.setSelection(0);
                            } else {
                                // After appending, the list goes back to the first row that was
                                // visible before; e.g. visibleLast 15 and visibleCount 5 selects
                                // row 10.
                                listView.setSelection(visibleLast - visibleCount);
                                listView.stopLoadMore();
                            }
                            isRequesting = false;
                            pageIndex++;
                        }
                    }
                    break;
                case GET_USERS_DATA:
                    String resultJson2 = JsonUtil.getString(result, "user");
                    List<User> users = JsonUtil.json2List(resultJson2, User.class);
                    // With a null user reply, the parked page stays in cacheList unshown and
                    // pageIndex does not advance. The next load asks for the same page again.
                    if (users != null) {
                        if (cacheList != null && cacheList.size() > 0) {
                            // Fills the parked page with the fetched users; authors still not
                            // found keep the fields they had.
                            fillLimitShowList(cacheList, users);
                            if (pageIndex == 1) {
                                limitShowList.clear();
                                if (noLimitShowView != null) {
                                    noLimitShowView.setVisibility(View.GONE);
                                }
                            }
                            limitShowList.addAll(cacheList);
                            adapter.refreshListView(limitShowList);
                            if (pageIndex == 1) {
                                swipeLayout.setRefreshing(false);
                                listView.stopRefresh();
                                listView.setSelection(0);
                            } else {
                                listView.stopLoadMore();
                                listView.setSelection(visibleLast - visibleCount);
                            }
                            pageIndex++;
                            cacheList = null;
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Fetched users are saved so the next fillLimitShowListOnLocal finds them
                        // locally.
                        UserService.getInstance().saveUserList(users);
                    } else {
                        swipeLayout.setRefreshing(false);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (limitShowList.size() == 0) {
                            showLoadErrorView();
                        }
                    }
                    isRequesting = false;
                    break;
            }
        } else {
            // A failed reply to either request stops every indicator and clears isRequesting; with
            // nothing shown, the error view appears.
            if (requestFlag == GET_LIMIT_SHOW_DATA || requestFlag == GET_USERS_DATA) {
                swipeLayout.setRefreshing(false);
                listView.stopRefresh();
                listView.setTopStateNormal();
                listView.stopLoadMore();
                isRequesting = false;
            }
            if (limitShowList == null || limitShowList.size() == 0) {
                showLoadErrorView();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The range check covers a list that has shrunk since the tap, e.g. after a
                    // refresh replaced it.
                    if (selectPosition != -1 && selectPosition < limitShowList.size()) {
                        // isDelete defaults to true, so an OK reply without that extra removes the
                        // row.
                        boolean isDelete = data.getBooleanExtra("isDelete", true);
                        boolean isToTopSuccess = data.getBooleanExtra("isToTopSuccess", false);
                        if (isDelete) {
                            limitShowList.remove(selectPosition);
                        } else if (isToTopSuccess && StringUtil.isEmptyString(userName) && userId != getUser().getUserID()) {
                            long toTopTimeLong = data.getLongExtra("toTopTimeLong", 0);
                            LimitShowInfo limitShowInfo = limitShowList.get(selectPosition);
                            limitShowInfo.setTopTime(toTopTimeLong);
                            limitShowList.remove(selectPosition);
                            limitShowList.addFirst(limitShowInfo);
                        } else {
                            // Counter defaults assume one more view. Example: remainTimes 3 and
                            // readTimes 10 with no extras become 2 and 11; remainTimes 0 would
                            // give -1, so nothing changes. A praiseCount of 0 counts as absent.
                            LimitShowInfo info = limitShowList.get(selectPosition);
                            int re = info.getRemainTimes() - 1;
                            int newRe = data.getIntExtra("remainTimes", re);
                            int praiseCount = data.getIntExtra("praiseCount", 0);
                            int replyCount = data.getIntExtra("replyCount", info.getReplyCount());
                            if (newRe >= 0) {
                                info.setRemainTimes(newRe);
                                int rt = info.getReadTimes() + 1;
                                info.setReadTimes(data.getIntExtra("readTimes", rt));
                                if (praiseCount != 0) {
                                    info.setPraiseCount(praiseCount);
                                }
                                info.setReplyCount(replyCount);
                                limitShowList.set(selectPosition, info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Reset so a later result that does not follow a new tap changes no row.
                        selectPosition = -1;
                    }
                    break;
                case 2:
                    // After a purchase the buy banner is hidden and the list reloads through
                    // initData, which tries the cache before the network.
                    buyVipLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    initData();
                    break;
            }
        }
    }


    /**
     * Builds a comma list of author ids with duplicates kept, e.g. authors 5, 9, 5 give "5,9,5",
     * and looks them up in UserService. It returns the ids still missing in fillLimitShowList's
     * dash form; an empty list returns "" without a lookup.
     */
    private String fillLimitShowListOnLocal(List<LimitShowInfo> mList) {
        String userIds = "";
        for (int i = 0, size = mList.size(); i < size; i++) {
            LimitShowInfo info = mList.get(i);
            userIds += info.getUserID() + ",";
        }
        if (userIds.length() > 0) {
            userIds = userIds.substring(0, userIds.length() - 1);
        }
        String noFillUserIds = "";
        if (!StringUtil.isEmptyString(userIds)) {
            List<User> users = UserService.getInstance().getAllMessageUser(userIds);
            noFillUserIds = fillLimitShowList(mList, users);
        }
        return noFillUserIds;
    }

    /**
     * Fills each post's author name, avatar, sex and User from users, or from the signed-in user
     * for the user's own posts, and returns unmatched ids joined by "-". Example: authors 5 and 9
     * with only 5 known give "9", and 9 twice gives "9-9". The scan runs from the end, so with
     * duplicate users the last one wins. users is read without a null check when any post has
     * another author.
     */
    private String fillLimitShowList(List<LimitShowInfo> list, List<User> users) {
        if (list != null && list.size() > 0) {
            String noFillUserIds = "";
            for (int i = 0, size = list.size(); i < size; i++) {
                LimitShowInfo info = list.get(i);
                boolean isFound = false;
                if (info.getUserID() != getUser().getUserID()) {
                    for (int j = users.size() - 1; j >= 0; j--) {
                        User user = users.get(j);
                        if (info.getUserID() == user.getUserID()) {
                            info.setUname(user.getUname());
                            info.setHeadImg(user.getImg());
                            info.setSex(user.getSex());
                            info.setIsFriend(user.getIsFriend());
                            info.user = user;
                            list.set(i, info);
                            isFound = true;
                            break;
                        }
                    }
                } else {
                    info.setUname(getUser().getUname());
                    info.setHeadImg(getUser().getImg());
                    info.setSex(getUser().getSex());
                    info.user = getUser();
                    list.set(i, info);
                    isFound = true;
                }
                if (!isFound) {
                    noFillUserIds += info.getUserID() + "-";
                }
            }
            // Trims the trailing dash, e.g. "9-9-" becomes "9-9"; no misses gives "".
            return noFillUserIds.length() > 0 ? noFillUserIds.substring(0, noFillUserIds.length() - 1) : "";
        }
        return "";
    }

    /**
     * The swipe layout's pull gesture shares refreshData with the list's own pull header.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }
}
