/*
 * Shows a paged list of nearby appointments from the server. The list changes with a saved or
 * chosen filter condition and a sex value, and a cached copy of the first page is shown while
 * fresh data loads. onCreateView restores the filter and picks sexType, then initData shows the
 * cache and either fetches at once or first waits for a location fix in callBackProc.
 * getAppointmentsData builds the query and queues one async request, and handleNetWorkData parses
 * its "dating" list to replace or extend the rows. The shared flags isRequesting, reloadPending,
 * pageIndex and isBottom coordinate pull-to-refresh, scroll paging and filter changes so that only
 * one list request is in flight at a time.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.AppointmentsInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NearbyCondition;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.AppointmentsDetailUi;
import com.welviren.mkx.ui.adapter.AppointmentsAdapter;
import com.welviren.mkx.ui.view.AppointmentsConditionPopu;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近的约会列表
 *
 */
@SuppressLint("ValidFragment")
public class AppointmentsFragment extends MainViewFragment implements AdapterView.OnItemClickListener,
        LocationUtil.LocationCallBack, AppointmentsConditionPopu.AppointConditionPopuI {

    /**
     * Same values as the literal 1 and 2 that onCreateView stores in sexType.
     */
    public static final int MAN_TYPE = 1;
    public static final int FEMALE_TYPE = 2;

    /**
     * Login-time value sent in the query when no filter condition exists.
     */
    private static final int LOGINTIME_THREEDAY = 4;

    /**
     * Prefix for the cache file name and its timestamp preference key; getCacheKeyStr appends
     * sexType, so sexType 2 gives "Appointments2".
     */
    private static final String cacheKeyWord = "Appointments";

    private AppointmentsAdapter adapter;

    private NearbyCondition condition;

    private MyListView listView;

    private AppointmentsConditionPopu appConditionPopu;

    private SharedPreferences settings;

    private User thisUser;

    /**
     * Next page to request; 1 means the reply replaces the list, and it is incremented after each
     * non-empty reply.
     */
    private int pageIndex = 1;

    /**
     * Set when a later page comes back empty; while true, scrolling to the end requests nothing
     * until a refresh or filter change resets it.
     */
    private boolean isBottom = false;// 是否是底部
    private boolean isRequesting = false;
    /**
     * Guards the single in-flight request and is cleared only in handleNetWorkData.
     */
    private boolean reloadPending = false;// 请求期间刷新或筛选，回复后重新请求第一页

    /**
     * visibleLast is firstVisibleItem plus visibleItemCount from the last onScroll, so it equals
     * the adapter count when the last row is visible.
     */
    private int visibleLast = 0;// 最后一个item
    private int visibleCount = 0;// 可见item数量

    /**
     * Request flag passed to addAsyncTack and matched in handleNetWorkData to recognise list
     * replies.
     */
    private final int GET_APPOINTMENTS_INFO_DATA = 0x0;

    private View view, loadErrorLayout, loadingView;

    private View footerView, retryBtn;

    private TextView gpsErrorView;

    /**
     * Rows shown in the list; filled from the cache or from replies and handed to the adapter
     * after each change.
     */
    private List<AppointmentsInfo> dateList = new ArrayList<AppointmentsInfo>();

    /**
     * Sex value sent in the query and part of the cache key, so each sex has its own cached first
     * page.
     */
    private int sexType;

    public AppointmentsFragment() {
    }

    /**
     * Both values are overwritten in onCreateView: condition by the saved filter and sexType by
     * that filter or the user's sex.
     */
    public AppointmentsFragment(NearbyCondition condition, int sex) {
        this.condition = condition;
        this.sexType = sex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Null when no filter has been saved for the current user.
        condition = getAppCondition();
        view = inflater.inflate(R.layout.appointments_ui, container, false);
        updateTopView();
        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        loadingView = view.findViewById(R.id.loadingLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(listener);
        listView = ((MyListView) view.findViewById(R.id.listView));
        adapter = new AppointmentsAdapter(view.getContext());
        listView.setAdapter(adapter);
        listView.setonRefreshListener(refreshListener);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(this);
        footerView = inflater.inflate(R.layout.listview_footer_view, null);
        settings = MbmApplication.getInstance().getSettings();
        gpsErrorView = (TextView) view.findViewById(R.id.gpsErrorView);
        gpsErrorView.setOnClickListener(listener);
        thisUser = getUser();
        // Without a saved filter the opposite sex is listed: user sex 1 gives 2, anything else
        // gives 1.
        if (condition == null) {
            sexType = thisUser.getSex() == 1 ? 2 : 1;
        } else {
            sexType = condition.sex;
        }
        initData();
        return view;
    }

    /**
     * Reads the filter JSON saved under a key that includes the user ID, so each user keeps their
     * own filter; returns null when nothing is stored.
     */
    private NearbyCondition getAppCondition() {
        SharedPreferences preferences = MbmApplication.getInstance().getSettings();
        String jsonStr = preferences.getString("app_conditionStr_" + MbmApplication.getInstance().getUser_2().getUserID(), null);
        NearbyCondition mCondition = null;
        if (jsonStr != null) {
            mCondition = JsonUtil.json2bean(jsonStr,
                    NearbyCondition.class);
        }
        return mCondition;
    }

    private boolean isLoaded = false;

    public boolean isLoaded() {
        return isLoaded;
    }

    public void initData() {
        // Set before any loading so callers of isLoaded see true as soon as loading has started.
        isLoaded = true;

        List<AppointmentsInfo> infos = getCacheListData();
        if (infos != null && infos.size() > 0) {
            dateList.addAll(infos);
            adapter.refreshListView(dateList);
            showNormalView();
            // Keeps the refresh header showing over the cached rows while the first page is
            // fetched.
            listView.setTopRefreshing();
        } else {
            showLoadingView();
        }

        // Without a condition the query needs the device position, so the fetch waits for
        // callBackProc; with a condition the fetch starts now and the location is refreshed with
        // no callback.
        if (condition == null) {
            LocationUtil.getInstance().getLocation(this);
        } else {
            getAppointmentsData();
            LocationUtil.getInstance().getLocation(null);
        }
    }

    private void showLoadErrorView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (gpsErrorView != null) {
            gpsErrorView.setVisibility(View.GONE);
        }
    }

    private void showNormalView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (gpsErrorView != null) {
            gpsErrorView.setVisibility(View.GONE);
        }
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        if (gpsErrorView != null) {
            gpsErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Only takes over the screen when no rows are listed, so cached or loaded rows stay visible
     * after a failed location fix.
     */
    private void showGpsErrorView() {
        if (dateList.size() <= 0) {
            gpsErrorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            pageIndex = 1;
            isBottom = false;
            if (isRequesting) {
                reloadPending = true;
            }
            getAppointmentsData();
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page when scrolling stops with the last row visible, e.g. first item
            // 10 and 8 visible gives visibleLast 18, which matches an adapter count of 18.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int lastIndex = view.getAdapter().getCount();
                if (!isBottom && visibleLast == lastIndex) {
                    getAppointmentsData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleCount = visibleItemCount;
            visibleLast = firstVisibleItem + visibleItemCount;
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retryBtn:
                    showLoadingView();
                    getAppointmentsData();
                    break;
                case R.id.gpsErrorView:
                    // With GPS on the location is retried; otherwise the system location settings
                    // are opened.
                    if (Utils.isGpsOpen(getActivity())) {
                        showLoadingView();
                        LocationUtil.getInstance().getLocation(
                                AppointmentsFragment.this);
                    } else {
                        openGpsSettingsView();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void getAppointmentsData() {
        if (!isRequesting) {
            // The footer is a loading row for later pages and is added at most once.
            if (pageIndex > 1 && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            String url = Url.getUri(Url.DATE_LIST_URI, Url.PORT);
            String urlString;
            // With no condition or a provinceid of -1, the search centre is the last known device
            // position; otherwise it is the condition's lat and lon. The URL template must take
            // the seven arguments in this order: device lat, device lon, sex, search lat, search
            // lon, login time, page.
            if (condition == null || condition.provinceid == -1) {
                int loginTime = condition == null ? LOGINTIME_THREEDAY : condition.loginTime;
                urlString = String.format(url,
                        LocationUtil.getLastKnowLat(),
                        LocationUtil.getLastKnowLon(), sexType,
                        LocationUtil.getLastKnowLat(), LocationUtil.getLastKnowLon(),
                        loginTime, pageIndex);
            } else {
                urlString = String.format(url,
                        LocationUtil.getLastKnowLat(),
                        LocationUtil.getLastKnowLon(), sexType, condition.lat,
                        condition.lon, condition.loginTime, pageIndex);
            }
            addAsyncTack(GET_APPOINTMENTS_INFO_DATA, urlString,
                    RestfulHelper.RequestMethod.GET);
            // Set only after the request is queued. It is cleared only when a
            // GET_APPOINTMENTS_INFO_DATA reply arrives, so calls made meanwhile are dropped. A
            // refresh or filter change made meanwhile is requested again once that reply arrives.
            isRequesting = true;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // A reply that arrives after a refresh or filter change is discarded unparsed, even on
        // success, and page 1 is requested again with the current condition.
        if (requestFlag == GET_APPOINTMENTS_INFO_DATA && reloadPending) {
            reloadPending = false;
            isRequesting = false;
            if (listView.getFooterViewsCount() != 0) {
                listView.removeFooterView(footerView);
            }
            getAppointmentsData();
            return;
        }
        // Clearing isRequesting before the code check makes this flag the sole gate for the next
        // request.
        loadingView.setVisibility(View.GONE);
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            switch (requestFlag) {
                case GET_APPOINTMENTS_INFO_DATA:
                    isRequesting = false;
                    String resultJson = JsonUtil.getString(result, "dating");
                    List<AppointmentsInfo> mList = JsonUtil.json2List(resultJson,
                            AppointmentsInfo.class);
                    // A null list leaves the rows and pageIndex unchanged.
                    if (mList != null) {
                        showNormalView();
                        // An empty reply on page 1 empties the list. A present footer means a
                        // later page was requested, so the end has been reached and paging stops;
                        // otherwise only the refresh header is closed.
                        if (mList.size() == 0) {
                            if (pageIndex == 1) {
                                dateList.clear();
                                adapter.refreshListView(dateList);
                            }
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                                Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
                                isBottom = true;
                            } else {
                                listView.onRefreshComplete();
                            }
                        } else {
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                            }
                            if (pageIndex == 1) {
                                dateList.clear();
                            }
                            dateList.addAll(mList);
                            adapter.refreshListView(dateList);
                            // Only page 1 is cached. Later pages keep the scroll position:
                            // visibleLast minus visibleCount is the old first visible item, e.g.
                            // 18 minus 8 gives 10.
                            if (pageIndex == 1) {
                                saveCacheData(resultJson);
                                listView.onRefreshComplete();
                                listView.setSelection(0);
                            } else {
                                listView.setSelection(visibleLast - visibleCount);
                            }
                            pageIndex++;
                        }
                    }
                    break;
            }

        } else {
            // On a failed list reply the refresh header and footer are removed and the request
            // flag is cleared so retry, refresh or scrolling can request again; the error layout
            // only replaces an empty list.
            if (requestFlag == GET_APPOINTMENTS_INFO_DATA) {
                if (listView.isTopRefreshing()) {
                    listView.onRefreshComplete();
                }
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
                isRequesting = false;
            }
            if (dateList == null || dateList.size() == 0) {
                showLoadErrorView();
            }

        }
    }

    /**
     * The reply JSON is written to the cache file on a background thread, while the timestamp is
     * saved under the cache key plus "time" on the calling thread.
     */
    private void saveCacheData(final String resultJson) {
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

    private String getCacheKeyStr() {
        String cacheKey = cacheKeyWord + sexType;
        return cacheKey;
    }

    @SuppressWarnings("unchecked")
    private List<AppointmentsInfo> getCacheListData() {
        byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator
                + getCacheKeyStr());
        if (data != null) {
            String resultJson = StringUtil.newStringUtf8(data);
            if (!StringUtil.isEmptyString(resultJson)) {
                return JsonUtil.json2List(resultJson, AppointmentsInfo.class);
            }
        }
        return null;
    }

    /**
     * Opens the system location settings; any exception from startActivity, such as no activity
     * handling the intent, is caught and printed.
     */
    private void openGpsSettingsView() {
        try {
            Intent callGPSSettingIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivity(callGPSSettingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表有下拉刷新头部，位置需减1
        int index = position - 1;
        if (index >= 0 && index < dateList.size()) {
            AppointmentsInfo info = dateList.get(index);
            Intent intent = new Intent(getActivity(), AppointmentsDetailUi.class);
            intent.putExtra("appointmentID", info.id);
            getActivity().startActivity(intent);
        }
    }

    /**
     * The popup starts from the current condition and sex and reports the user's choice through
     * HandAppointCondtion.
     */
    @Override
    public void onRightButtonClick() {
        appConditionPopu = new AppointmentsConditionPopu(getActivity(), this, condition, sexType);
        appConditionPopu.showAsDropDown(titleBar, 0, 0);
    }

    @Override
    public void resumeMethod() {

    }

    @Override
    public void pauseMethod() {

    }

    @Override
    public void HandAppointCondtion(NearbyCondition condition) {
        this.condition = condition;
        sexType = condition.sex;
        dateList.clear();
        adapter.refreshListView(dateList);
        pageIndex = 1;
        isBottom = false;
        if (isRequesting) {
            reloadPending = true;
        }
        if (!listView.isTopRefreshing()) {
            listView.setTopRefreshing();
        }
        getAppointmentsData();
    }

    @Override
    public void updateTopView() {
        initTitleBar(R.string.around_title_appointments, true, 0);
        baseBtn.setBackgroundResource(R.drawable.ic_filter);
        baseBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBackProc(boolean result) {
        if (LocationUtil.getLastKnowLat() == 0 && LocationUtil.getLastKnowLon() == 0) {
            if (listView.isTopRefreshing()) {
                listView.onRefreshComplete();
            }
            if (Utils.isGpsOpen(getActivity())) {
                gpsErrorView.setText(R.string.system_gps_cannot_get_error);
                showGpsErrorView();
            } else {
                showGpsErrorView();
            }
        } else {
            // A valid fix shows the filter button and starts the list request using that position.
            baseBtn.setVisibility(View.VISIBLE);
            getAppointmentsData();
        }
    }

}
