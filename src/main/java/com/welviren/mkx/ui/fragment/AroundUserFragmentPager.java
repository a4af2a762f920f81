/*
 * Shows a paged list of nearby users, filtered by sex, login recency and optionally a chosen city,
 * fetched from a REST endpoint. onCreateView builds the views and calls initData, which shows a
 * first page cached on disk if one exists, then either waits for a location fix (callBackProc) or
 * requests at once when a saved filter exists. getUserData builds the URL from the last known
 * coordinates and pageIndex and queues an async request; handleNetWorkData replaces or extends
 * userList, caches page one and advances pageIndex. isRequesting allows one request in flight, and
 * isStaleRequest makes a response that predates a refresh or filter change be dropped and
 * reissued.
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
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NearbyCondition;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.AroundUserAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.ui.view.NearbyConditionPopu;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AroundUserFragmentPager extends BaseFragment implements
		AdapterView.OnItemClickListener, LocationUtil.LocationCallBack, NearbyConditionPopu.ConditionPopuI {
	private View view;
	private View loadErrorLayout;
	private View loadingView;
	private MyListView listView;
	private View retryBtn;
	private View footerView;
	private TextView gpsErrorView;
	private AroundUserAdapter adapter;
	/**
	 * Next page to request; reset to 1 by a refresh or filter change and incremented only after a
	 * non-empty page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a later page comes back empty; it stops scroll-triggered loading until a refresh or
	 * filter change clears it.
	 */
	private boolean isBottom = false;
	private boolean isRequesting = false;
	private boolean isStaleRequest = false;
	/**
	 * Updated by onScroll as first visible position plus visible count, i.e. one past the last
	 * visible row; compared with the adapter count to detect the end of the list.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	private final int GET_AROUND_USER_DATA = 0;
	private List<BaseUserInfo> userList = new ArrayList<BaseUserInfo>();
	/**
	 * initData picks the opposite sex of the current user: a user with sex 1 gets FEMALE_TYPE (2),
	 * any other value gets MAN_TYPE (1).
	 */
	public final static int FEMALE_TYPE = 2;
	public final static int MAN_TYPE = 1;
	/********** 是否加载过数据 ***********/
	private boolean isLoaded = false;
	private SharedPreferences settings;
	private NearbyConditionPopu conditionPopu;
	private NearbyCondition condition;
	private int sexType;
	/**
	 * The cache file name and timestamp key are this word plus sexType, e.g. "AroundUser2", so
	 * each sex keeps its own cached first page.
	 */
	private static final String cacheKeyWord = "AroundUser";
	/**
	 * Login-time parameter sent when no saved filter exists.
	 */
	private static final int LOGINTIME_THREEDAY = 4;

	/**
	 * The condition and sexType given here are replaced in onCreateView and initData by the saved
	 * filter or the user's sex.
	 */
	public AroundUserFragmentPager(NearbyCondition condition, int sexType) {
		super();
		this.condition = condition;
		this.sexType = sexType;
	}

	public AroundUserFragmentPager() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A filter saved in preferences replaces any constructor value; null when none is saved
		// for the current user.
		condition = getCondition();
		view = inflater.inflate(R.layout.around_user_pager, container, false);
		// Must follow the condition lookup, since the title shows the filter's city name.
		updateTopView();
		loadErrorLayout = (View) view.findViewById(R.id.loadErrorLayout);
		loadingView = (View) view.findViewById(R.id.loadingLayout);
		retryBtn = (View) view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(listener);
		listView = (MyListView) view.findViewById(R.id.listView);
		gpsErrorView = (TextView) view.findViewById(R.id.gpsErrorView);
		gpsErrorView.setOnClickListener(listener);
		adapter = new AroundUserAdapter(view.getContext());
		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(this);
		// Inflated once without a parent; it is attached only while a page after the first is
		// loading.
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		settings = MbmApplication.getInstance().getSettings();
		// Runs last because it uses the adapter, list view and settings set up above.
		initData();
		return view;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * 初始化请求数据
	 * */
	public void initData(){
		if (condition == null) {
			sexType = getUser().getSex() == 1 ? FEMALE_TYPE : MAN_TYPE;
		} else{
			sexType = condition.sex;
		}
		isLoaded = true;
		List<BaseUserInfo> infos = getCacheListData();
		// Cached users are shown at once, with the top refresh indicator marking that fresh data
		// is on its way.
		if (infos != null && infos.size() > 0) {
			userList.addAll(infos);
			adapter.refreshListView(userList);
			showNormalView();
			listView.setTopRefreshing();
		} else {
			showLoadingView();
		}
		// Without a saved filter the request waits for the location callback; with one it is sent
		// now using the last known coordinates, and a location update is still requested with no
		// callback.
		if (condition == null) {
			LocationUtil.getInstance().getLocation(this);
		} else {
			getUserData();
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
	 * Only takes over the screen when nothing is loaded; with cached or fetched users the list
	 * stays visible.
	 */
	private void showGpsErrorView() {
		if (userList.size() <= 0) {
			gpsErrorView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retryBtn:
				showLoadingView();
				getUserData();
				break;
			case R.id.gpsErrorView:
				if (Utils.isGpsOpen(getActivity())) {
					showLoadingView();
					LocationUtil.getInstance().getLocation(
							AroundUserFragmentPager.this);
				} else {
					openGpsSettingsView();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 打开GPS设置界面
	 */
	private void openGpsSettingsView() {
		try {
			Intent callGPSSettingIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(callGPSSettingIntent);
		} catch (Exception e) {
			// 设备上不存在设置界面
			e.printStackTrace();
		}
	}

	private void getUserData() {
		if(isRequesting){
			return;
		}
		// Pages after the first show the footer as a loading row; the count check keeps it from
		// being added twice.
		if (pageIndex > 1 && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		String url = Url.getUri(Url.AROUND_USER_URI, Url.PORT);
		String urlString;
		// Without a city filter (no condition, or provinceid -1) the device coordinates fill both
		// coordinate pairs; with a city the second pair is the city's lat/lon. Argument order is
		// lat, lon, sex, login time, lat, lon, page.
		if (condition == null || condition.provinceid == -1) {
			int loginTime = condition == null ? LOGINTIME_THREEDAY : condition.loginTime;
			urlString = String.format(url, LocationUtil.getLastKnowLat(),
					LocationUtil.getLastKnowLon(), sexType, loginTime,
					LocationUtil.getLastKnowLat(),
					LocationUtil.getLastKnowLon(), pageIndex);
		} else {
			urlString = String.format(url, LocationUtil.getLastKnowLat(),
					LocationUtil.getLastKnowLon(), sexType,
					condition.loginTime, Double.valueOf(condition.lat), Double.valueOf(condition.lon), pageIndex);
		}
		addAsyncTack(GET_AROUND_USER_DATA, urlString,RestfulHelper.RequestMethod.GET);
		// Cleared again in handleNetWorkData on success or failure, so a response that never
		// arrives blocks every further request.
		isRequesting = true;
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// A response to a request made before the filter changed is dropped and the new filter is requested.
		if (requestFlag == GET_AROUND_USER_DATA && isStaleRequest) {
			isStaleRequest = false;
			isRequesting = false;
			if (listView.getFooterViewsCount() != 0) {
				listView.removeFooterView(footerView);
			}
			getUserData();
			return;
		}
		loadingView.setVisibility(View.GONE);
		int resultCode = JsonUtil.getCode(result);
		// A code of 0 is treated as success; anything else goes to the failure branch below.
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_AROUND_USER_DATA:
				isRequesting = false;
				String resultJson = JsonUtil.getString(result,"user");
				List<BaseUserInfo> mList = JsonUtil.json2List(resultJson, BaseUserInfo.class);
				if (mList != null) {
					showNormalView();
					// An empty page with the footer attached means a later page hit the end; an
					// empty first page only stops the refresh indicator and leaves the current
					// rows in place.
					if (mList.size() == 0) {
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
							Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT)
									.show();
							isBottom = true;
						} else {
							listView.onRefreshComplete();
						}
					} else {// 获得用户数据
						UserService.getInstance().saveBaseUserList(mList);
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
						}
						// Page 1 replaces the list and refreshes the cache; later pages append.
						if (pageIndex == 1) {
							userList.clear();
						}
						userList.addAll(mList);
						adapter.refreshListView(userList);
						if (pageIndex == 1) {
							saveCacheData(resultJson);
							listView.onRefreshComplete();
							listView.setSelection(0);
						} else {
							// Keeps the rows that were on screen: rows 10 to 17 visible gives
							// visibleLast 18 and visibleCount 8, so selection returns to 10.
							listView.setSelection(visibleLast - visibleCount);
						}
						pageIndex++;
					}
				}
				break;

			default:
				break;
			}
		} else {
			// On failure the indicators are stopped and isRequesting cleared so retry or scrolling
			// can request again; the error layout appears only when there is nothing to show.
			if(requestFlag == GET_AROUND_USER_DATA){
				if (listView.isTopRefreshing()) {
					listView.onRefreshComplete();
				}
				if (listView.getFooterViewsCount() != 0) {
					listView.removeFooterView(footerView);
				}
				isRequesting = false;
			}
			if (userList == null || userList.size() == 0) {
				showLoadErrorView();
			}
		}

	}
	/**
	 * 保存缓存数据
	 * 
	 * @param resultJson
	 */
	private void saveCacheData(final String resultJson) {
		// The file write runs on a separate thread while the timestamp, e.g. key
		// "AroundUser2time", is committed on the calling thread.
		new Thread() {
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath()
						.getAbsolutePath()
						+ File.separator
						+ getCacheKeyStr(),
						StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
		editor.commit();
	}
	
	private String getCacheKeyStr() {
		String str =  cacheKeyWord + sexType;
		return str;
	}

	/**
	 * 获取缓存中数据
	 */
	private List<BaseUserInfo> getCacheListData() {
		List<BaseUserInfo> list = null;
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath()
				.getAbsolutePath()
				+ File.separator
				+ getCacheKeyStr());
		if (data != null) {
			String resultJson = StringUtil.newStringUtf8(data);
			if (!StringUtil.isEmptyString(resultJson)) {
				list = JsonUtil.json2List(resultJson, BaseUserInfo.class);
			}
		}
		return list;
	}
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// If a request is in flight, this getUserData call returns early; marking it stale
			// makes handleNetWorkData discard that response and reissue the request for page 1.
			pageIndex = 1;
			isBottom = false;
			if (isRequesting) {
				isStaleRequest = true;
			}
			getUserData();
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only once scrolling stops with the last row visible and the end
			// has not been reached.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getUserData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			visibleLast = firstVisibleItem + visibleItemCount;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of userList indexes; position 0 and positions past the
		// users, such as the footer, are ignored.
		int i = position - 1;
		if (i >= 0 && i < userList.size()) {
			BaseUserInfo info = userList.get(i);
			Intent intent = new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", info.getUserID());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void callBackProc(boolean result) {
		// Both coordinates at 0 are treated as no fix; the result flag is not used.
		if (LocationUtil.getLastKnowLat() == 0 && LocationUtil.getLastKnowLon() == 0) {
			if (listView.isTopRefreshing()) {
				listView.onRefreshComplete();
			}
			// Both branches show the GPS error view; only when GPS is on is its text switched to
			// the cannot-get-location message.
			if (Utils.isGpsOpen(getActivity())) {
				gpsErrorView.setText(R.string.system_gps_cannot_get_error);
				showGpsErrorView();
			} else {
				showGpsErrorView();
			}
		} else {
			baseBtn.setVisibility(View.VISIBLE);
			getUserData();
		}
	}

	@Override
	public void onRightButtonClick() {
		// The popup starts from the current filter and sex and returns the user's choice through
		// HandCondtion.
		conditionPopu = new NearbyConditionPopu(getActivity(), this, condition, sexType);
		conditionPopu.showAsDropDown(titleBar, 0, 0);
	}
	
	public void updateTopView(){
		initTitleBar(R.string.around_user_title, true, 0);
		baseBtn.setBackgroundResource(R.drawable.ic_filter);
		baseBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		// The city name replaces the title only when a city was chosen (provinceid other than -1).
		if (condition != null && condition.provinceid != -1) {
			titleView.setText(condition.cityname);
		}
	}

	private NearbyCondition getCondition() {
		SharedPreferences preferences = MbmApplication.getInstance()
				.getSettings();
		// Filters are stored per user under "conditionStr_" plus the user ID, as JSON.
		String jsonStr = preferences.getString("conditionStr_"
				+ MbmApplication.getInstance().getUser_2().getUserID(), null);
		NearbyCondition condition = jsonStr != null ? (NearbyCondition) JsonUtil
				.json2bean(jsonStr, NearbyCondition.class) : null;
		return condition;
	}
	@Override
	public void HandCondtion(NearbyCondition condition) {
		this.condition = condition;
		this.sexType = condition.sex;
		updateTopView();
		userList.clear();
		adapter.refreshListView(userList);
		pageIndex = 1;
		isBottom = false;
		if (isRequesting) {
			isStaleRequest = true;
		}
		if (!listView.isTopRefreshing()) {
			listView.setTopRefreshing();
		}
		getUserData();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the location callback so a late fix does not reach this destroyed fragment.
		LocationUtil.getInstance().removeCb(this);
	}
}
