/*
 * Shows a paged list of appointments of one type, given to the constructor, with pull-to-refresh
 * at the top and load-more at the bottom. initData first shows any page-1 data cached on disk and
 * then requests the current page. handleNetWorkData replaces or appends rows, advances pageIndex
 * and writes page 1 back to the cache. isRequesting allows one request at a time, refreshPending
 * holds a refresh back until that request returns, and isBottom stops further loads once a
 * load-more returns an empty page.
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
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.AppointmentsInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.AppointmentsDetailUi;
import com.welviren.mkx.ui.adapter.AppointmentsAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyAppointmentsFragment extends MainViewFragment implements AdapterView.OnItemClickListener{
	
	public static final int MAN_TYPE = 1;
	public static final int FEMALE_TYPE = 2;
	
	private static final int LOGINTIME_THREEDAY = 4;
	
	private View view;
	private View loadErrorLayout;
	private View loadingView;
	private View retryBtn;
	private MyListView listView;
	private AppointmentsAdapter adapter;
	private View footerView;
	private int type;
	/**
	 * The next page to request, counted from 1; a refresh resets it to 1, and it is incremented
	 * only after a non-empty page has been applied.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a load-more returns an empty page; it blocks scroll-triggered loads until onRefresh
	 * clears it.
	 */
	private boolean isBottom = false;
	
	/**
	 * True from queuing a request until its response, success or error, is handled;
	 * getAppointmentsData does nothing while it is set.
	 */
	private boolean isRequesting = false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending = false;
	/**
	 * Computed as firstVisibleItem + visibleItemCount, so it is one past the last visible position
	 * and equals the adapter count when the list is scrolled to its end.
	 */
	private int visibleLast = 0;//最后一条可见的索引
	private int visibleCount = 0;//可见的条目数
	
	/**
	 * Serves as the cache file name in the image cache directory and as the prefix of the
	 * preference key that stores the save time.
	 */
	private static final String cacheKeyWord = "MyAppointments";

	/**
	 * Tags the list request so that handleNetWorkData can recognise its response.
	 */
	private final int GET_APPOINTMENTS_INFO_DATA = 0;
	
	public MyAppointmentsFragment(int type){
		this.type = type;
	}
	
	/**
	 * The rows on screen; the adapter is refreshed with this same list after each change.
	 */
	private List<AppointmentsInfo> dateList = new ArrayList<AppointmentsInfo>();

	private SharedPreferences settings;

	private boolean isLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.appointments_ui, container, false);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(listener);
		listView = (MyListView) view.findViewById(R.id.listView);
		adapter = new AppointmentsAdapter(view.getContext());
		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(this);
		// Inflated once; it is attached only while a load-more request (page above 1) is pending.
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		
		settings = MbmApplication.getInstance().getSettings();
		initData();
		return view;
	}
	
	public boolean isLoaded(){
		return isLoaded;
	}
	
	/**
	 * On the first call pageIndex is 1, so the response replaces any cached rows shown here.
	 */
	public void initData() {
		isLoaded = true;
		List<AppointmentsInfo> infos = getCacheListData();
		
		if(infos != null && infos.size() > 0){
			dateList.addAll(infos);
			adapter.refreshListView(dateList);
			// Cached rows appear at once, with the top refresh indicator running until the network
			// response arrives.
			showNormalView();
			listView.setTopRefreshing();
		}else{
			showLoadingView();
		}
		
		getAppointmentsData();
	}
	
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	private void showNormalView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void showLoadingView(){
		loadingView.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * 请求当前页的我的约会列表
	 */
	private void getAppointmentsData() {
		if (!isRequesting) {
			// The loading footer is used only for load-more pages, and the count check stops it
			// from being added twice.
			if (pageIndex > 1 && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			String url = Url.getUri(Url.MY_DATE_LIST_URI, Url.PORT);
			// The URL template is filled with type, last known latitude, last known longitude and
			// page, in that order.
			url = String.format(url,type,LocationUtil.getLastKnowLat(),
					LocationUtil.getLastKnowLon(),pageIndex);
			addAsyncTack(GET_APPOINTMENTS_INFO_DATA, url, RestfulHelper.RequestMethod.GET);
			// The flag is set after queuing and is cleared on every path of handleNetWorkData that
			// handles this request.
			isRequesting = true;
		}
	}
	
	@Override
	public void handleNetWorkData(String result,int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The full-screen loading view is hidden on any response, whatever its flag or result.
		loadingView.setVisibility(View.GONE);
		
		// A refresh came in during this request, so its data is dropped, whichever page it was.
		// onRefresh already set pageIndex to 1, so the follow-up call fetches page 1. isRequesting
		// has to be cleared first, or getAppointmentsData would ignore the call.
		if (requestFlag == GET_APPOINTMENTS_INFO_DATA && refreshPending) {
			refreshPending = false;
			isRequesting = false;
			if (listView.getFooterViewsCount() != 0) {
				listView.removeFooterView(footerView);
			}
			getAppointmentsData();
			return;
		}
		
		// A code of 0 means success; any other code goes to the error branch.
		int resultCode = JsonUtil.getCode(result);
		
		if(resultCode == 0){
			switch (requestFlag) {
			case GET_APPOINTMENTS_INFO_DATA:
				isRequesting = false;
				
				String resultJson = JsonUtil.getString(result, "dating");
				List<AppointmentsInfo> mList = JsonUtil.json2List(resultJson, AppointmentsInfo.class);
				// When the list cannot be parsed, the rows and views stay as they are;
				// isRequesting has already been cleared.
				if (mList != null) {
					showNormalView();
					if (mList.size() == 0) {
						// An empty first page means there are no appointments, so the old rows are
						// cleared.
						if (pageIndex == 1) {
							dateList.clear();
							adapter.refreshListView(dateList);
						}
						// An attached footer means this was a load-more, so the end is reported
						// and further loads stop; otherwise it was a refresh and the top indicator
						// is stopped.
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
						// Page 1 replaces the rows and later pages append. For example, with
						// pageIndex 2 and 10 rows shown, 10 new rows make 20 and pageIndex becomes
						// 3.
						if (pageIndex == 1) {
							dateList.clear();
						}
						dateList.addAll(mList);
						adapter.refreshListView(dateList);
						if (pageIndex == 1) {
							// Only page 1 is cached, so the file holds the first page from the
							// last successful refresh.
							saveCacheData(resultJson);
							listView.onRefreshComplete();//只有第一页的时候才刷新
							
							listView.setSelection(0);
						} else {
							// visibleLast - visibleCount is the first visible position, so the
							// view stays where it was. For example, first visible 5 with 6 visible
							// gives 11 - 6 = 5.
							listView.setSelection(visibleLast - visibleCount);
						}
						
						pageIndex++;
					}
				}
				
				break;

			default:
				break;
			}
		}else{
			if(requestFlag == GET_APPOINTMENTS_INFO_DATA){
				// On failure, the refresh indicator and loading footer are cleared so that a later
				// refresh or scroll can request again.
				if (listView.isTopRefreshing()) {
					listView.onRefreshComplete();
				}
				if (listView.getFooterViewsCount() != 0) {
					listView.removeFooterView(footerView);
				}
				isRequesting = false;
			}
			
			// The error view replaces the list only when no rows are held; otherwise the existing
			// rows stay visible.
			if (dateList == null || dateList.size() == 0) {
				showLoadErrorView();
			}
		}
	}
	
	private void saveCacheData(final String resultJson) {

		// The file is written on a background thread while the timestamp is committed on the
		// calling thread, so the time can be stored before the write has finished.
		new Thread() {
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + cacheKeyWord, StringUtil.getBytesUtf8(resultJson));
			}
		}.start();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(cacheKeyWord + "time", System.currentTimeMillis());
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	private List<AppointmentsInfo> getCacheListData() {
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + cacheKeyWord);
		// Returns null when the file is absent, empty or unparsable; initData treats that like an
		// empty list.
		if (data != null) {
			String resultJson = StringUtil.newStringUtf8(data);
			if (!StringUtil.isEmptyString(resultJson)) {
				return JsonUtil.json2List(resultJson, AppointmentsInfo.class);
			}
		}
		return null;
	}
	
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			pageIndex = 1;
			isBottom = false;
			// While a request is pending, the refresh is only marked; handleNetWorkData then
			// discards that response and requests page 1.
			if (isRequesting) {
				refreshPending = true;
			} else {
				getAppointmentsData();
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int lastIndex = view.getAdapter().getCount();
				// Loads the next page when scrolling stops with the last row visible, that is,
				// when visibleLast equals the adapter count, and the end has not been reached.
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
				// Retry shows the full-screen loading view again before re-requesting the current
				// page.
				showLoadingView();
				getAppointmentsData();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void updateTopView() {
		
	}

	@Override
	public void resumeMethod() {

	}

	@Override
	public void pauseMethod() {
		
	}
	

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the refresh header
		int i = position - 1;
		// The bounds check ignores the header and any footer row, whose shifted index falls
		// outside dateList.
		if(i >= 0 && i < dateList.size()){
			AppointmentsInfo info = dateList.get(i);
			Intent intent = new Intent(getActivity(), AppointmentsDetailUi.class);
			// The detail screen receives the appointment id under the "appointmentID" extra.
			intent.putExtra("appointmentID", info.id);
			getActivity().startActivity(intent);
		}
	}

}
