/*
 * Shows a paged server list with pull-to-refresh, loading more when scrolled to the end, and a
 * per-user file cache of the first page. On creation a background thread reads the cached page and
 * posts it to MyHandler on the main thread, which shows it and then starts the first network
 * request. getRequestMoreData, handleNetWorkData and onRefresh share pageIndex, isRequesting and
 * isBottom, so that only one request is in flight and pages advance in order. Tapping an item
 * opens a detail screen, and a delete result from the limit-show browser removes every entry with
 * the same key.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.RequestMoreInfo;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.adapter.RequestMoreListAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestMoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private RequestMoreListAdapter adapter;

	private View loadErrorLayout;
	private View retryBtn;
	private View loadingView;
	private View footerView;

	/**
	 * Prefix of the cache file name; the user ID is appended so each user gets a separate file,
	 * and the same string keys the list inside the Bundle sent to MyHandler.
	 */
	private final String cacheKeyWord = "requestMoreList";

	/**
	 * Next page to request, starting at 1; it advances only after a page has been merged into the
	 * list.
	 */
	private int pageIndex = 1;
	/**
	 * Set once the server signals there is no more data, and cleared by onRefresh; while it is
	 * set, scrolling to the end requests nothing.
	 */
	private boolean isBottom = false;
	/**
	 * visibleLast is one past the last visible row, and visibleCount is the number of rows on
	 * screen; onScroll keeps both up to date.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	/**
	 * isRequesting blocks a second request while one is pending, and requestingPageIndex records
	 * which page was asked for, so a stale reply can be spotted.
	 */
	private boolean isRequesting = false;
	private int requestingPageIndex = 0;

	private List<RequestMoreInfo> requestMoreList = new ArrayList<RequestMoreInfo>();
	/**
	 * Row tapped last, kept so onActivityResult knows which key to remove; -1 means nothing is
	 * selected.
	 */
	private static int selectPosition = -1;

	/**
	 * One value is a request code for startActivityForResult and the other a request flag for
	 * addAsyncTack; they belong to separate channels, so sharing the value 0 does not clash.
	 */
	private static final int RESULT_ITME_CLICK = 0;
	private static final int GET_REQUEST_MORE_LIST_DATA = 0;
	
	private Handler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		initTitleBar(0, true, 0);
		titleView.setText(getActivity().getResources().getString(R.string.praise));
		View view = inflater.inflate(R.layout.request_more_fragment, container, false);
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);

		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new RequestMoreListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// PauseOnScrollListener pauses image loading during scrolls and passes the scroll events
		// on to onScrollListener, which drives paging.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));

		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);

		loadingView.setVisibility(View.VISIBLE);
		
		// The handler must exist before initCacheData starts its thread, because that thread posts
		// to it.
		handler = new MyHandler(this);
		
		initCacheData();
		return view;
	}

	private void initCacheData() {
		new Thread() {
			public void run() {
				List<RequestMoreInfo> list = new ArrayList<RequestMoreInfo>();
				// For user 42 the file is the image cache directory plus "requestMoreList42", the
				// same path that saveCacheData writes and handleNetWorkData deletes.
				StringBuilder path = new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(cacheKeyWord).append(getUser().getUserID());
				byte[] data = FileUtil.getFileDataByPath(path.toString());
				if (data != null) {
					String resultJson = StringUtil.newStringUtf8(data);
					if (!StringUtil.isEmptyString(resultJson)) {
						// If the file is missing or empty, the list stays empty but is still sent,
						// so MyHandler always goes on to request data from the network.
						list.addAll((Collection<? extends RequestMoreInfo>) JsonUtil.json2List(resultJson, RequestMoreInfo.class));
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putSerializable(cacheKeyWord, (ArrayList<RequestMoreInfo>) list);
				// The message's what is 1; MyHandler reads only the Bundle.
				Message message = handler.obtainMessage(1, bundle);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 获取消息列表
	 */
	private void getRequestMoreData() {
		if (!isRequesting) {
			String url = Url.getUri(Url.GET_REQUEST_MORE_LIST, Url.PORT);
			// Sends the create time of the first listed item, or 0 when the list is empty,
			// followed by the page number; a fresh start with no cache asks with 0 and 1.
			url = String.format(url, requestMoreList.size() > 0 ? requestMoreList.get(0).getCreateTime() : 0L, pageIndex);
			addAsyncTack(GET_REQUEST_MORE_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
			requestingPageIndex = pageIndex;
		}
	}

	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击底部加载视图时不处理
		if (position < 0 || position >= requestMoreList.size()) {
			return;
		}
		RequestMoreInfo info = requestMoreList.get(position);
		selectPosition = position;
		// Type 1 opens the limit-show browser for a result, so a deletion made there can be
		// applied here; type 2 opens the picture detail with no result; other types do nothing.
		if (info.getType() == 1) {
			Intent intent = new Intent(getActivity(), LimitShowBrowserUi.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", info.getKey());
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_ITME_CLICK);
		} else if (info.getType() == 2) {
			Intent intent = new Intent(getActivity(), BeautfulPicDetailUi.class);
			intent.putExtra("key", info.getKey());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getRequestMoreData();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_ITME_CLICK:
				// A missing extra counts as a delete, because the default is true.
				boolean isDelete = data.getBooleanExtra("isDelete", true);
				if (isDelete) {
					String deleteKey = requestMoreList.get(selectPosition).getKey();
					int size = requestMoreList.size();
					// Walking backwards keeps the indices of rows not yet checked valid while
					// removing; every row that shares the deleted key is removed, not only the
					// tapped one.
					for (int i = size - 1; i >= 0; i--) {
						if (deleteKey.equals(requestMoreList.get(i).getKey())) {
							requestMoreList.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					selectPosition = -1;
				}
				break;

			default:
				break;
			}
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The adapter count includes the footer row, so with 20 items it is 21, and
				// visibleLast reaches 21 only once the footer is on screen.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && (visibleLast == lastIndex)) {
					getRequestMoreData();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			visibleLast = firstVisibleItem + visibleItemCount;
		}
	};
	
	private void saveCacheData(final String resultJson) {
		new Thread() {
			public void run() {
				FileUtil.createFileByData(
						new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(cacheKeyWord).append(getUser().getUserID()).toString(),
						StringUtil.getBytesUtf8(resultJson));
			}
		}.start();
	}

	/**
	 * 网络请求返回数据处理
	 */
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_REQUEST_MORE_LIST_DATA:
				// A reply for a page other than the current one is dropped, and the current page
				// is requested instead; for example, a refresh that resets pageIndex to 1 while
				// page 3 is loading.
				if (requestingPageIndex != pageIndex) {
					isRequesting = false;
					getRequestMoreData();
					break;
				}
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "asks");
				List<RequestMoreInfo> mList = JsonUtil.json2List(resultJson, RequestMoreInfo.class);
				if (mList != null) {
					// An empty page marks the end; on page 1 it means the server has nothing, so
					// the cache file and the shown list are cleared as well.
					if (mList.size() == 0) {
						footerView.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
						isBottom = true;
						swipeLayout.setRefreshing(false);
						isRequesting = false;
						if (pageIndex == 1) {
							FileUtil.delFile(new StringBuilder(FileUtil.getImageCachePath().getAbsolutePath()).append(File.separator).append(cacheKeyWord).append(getUser().getUserID()).toString());
							requestMoreList.clear();
							adapter.refreshListView(requestMoreList);
						}
						break;
					}
					// A first page of 10 or fewer items is taken as the whole list; for example, 8
					// items set isBottom, so no second page is requested.
					if(pageIndex == 1 && mList.size() <= 10){
						isBottom = true;
						footerView.setVisibility(View.GONE);
					} else {
						footerView.setVisibility(View.VISIBLE);
					}
					// Page 1 replaces the list, including any cached rows, and is written to the
					// cache; later pages are appended.
					if (pageIndex == 1) {
						requestMoreList.clear();
						//第一页缓存起来
						saveCacheData(JSON.toJSONString(mList));
					}
					requestMoreList.addAll(mList);
					adapter.refreshListView(requestMoreList);
					if (pageIndex == 1) {
						swipeLayout.setRefreshing(false);
						listView.setSelection(0);
					} else {
						// Keeps the view near where the user was: with visibleLast 21 and
						// visibleCount 6, row 15 is selected.
						listView.setSelection(visibleLast - visibleCount);
					}
					isRequesting = false;
					pageIndex += 1;
				}
				break;
			}
		} else {
			// On a non-zero code the loading flags are reset so a later scroll or refresh can
			// retry, and the error view appears only when there is nothing to show.
			if (requestFlag == GET_REQUEST_MORE_LIST_DATA) {
				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
				}
				setTitleLoading(false);
				isRequesting = false;
			}
			if (requestMoreList == null || requestMoreList.size() == 0) {
				showLoadErrorView();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 and clears the end marker; the reply then replaces the whole list.
		pageIndex = 1;
		isBottom = false;
		getRequestMoreData();
	}
	
	static class MyHandler extends Handler {
		/**
		 * Holds the fragment weakly so a pending message does not keep a destroyed fragment alive;
		 * once the reference is cleared, the message is ignored.
		 */
		private WeakReference<RequestMoreFragment> reference = null;

		public MyHandler(RequestMoreFragment fragment){
			reference = new WeakReference<RequestMoreFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RequestMoreFragment fragment = reference.get();
			if (fragment != null) {
				List<RequestMoreInfo> list = (List<RequestMoreInfo>) ((Bundle) msg.obj).get(fragment.cacheKeyWord);
				// Cached rows are shown at once and the title loading state is turned on while
				// fresh data is fetched; in both branches the network request follows.
				if (list != null && list.size() > 0) {
					fragment.loadingView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.requestMoreList.addAll(list);
					fragment.adapter.refreshListView(fragment.requestMoreList);
					fragment.swipeLayout.setRefreshing(false);
					fragment.listView.setSelection(0);
					fragment.setTitleLoading(true);
				} else {
					fragment.setTitleLoading(false);
				}
				fragment.getRequestMoreData();
			}
		}
	}
}
