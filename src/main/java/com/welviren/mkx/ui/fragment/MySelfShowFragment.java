/*
 * Shows a paged, pull-to-refresh list of CostShow entries for the list type and title passed in
 * the activity intent. On creation a background thread reads the cached first page for this type
 * and user, and MyHandler shows it on the main thread, then starts the network request for the
 * current page. Scrolling to the end requests the next page, and isRequesting allows only one
 * request in flight at a time. First-page results replace the list and rewrite the cache file, and
 * later pages are appended. A refresh that arrives during a pending request marks it so that
 * response is dropped and page 1 is requested instead.
 */
package com.welviren.mkx.ui.fragment;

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
import com.welviren.mkx.model.CostShow;
import com.welviren.mkx.ui.adapter.MySelfShowListAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MySelfShowFragment extends BaseFragment implements AdapterView.OnItemClickListener,
	View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The request flag lets handleNetWorkData tell list responses apart from others.
	 */
	private static final int GET_MY_SELF_SHOW_LIST_DATA = 0;//获取列表数据
	/**
	 * The cache path is the image cache directory plus this prefix, the type, "_" and the user id,
	 * so each type and user has its own file.
	 */
	private final String cacheKeyWord ="videoimgcache";
	/**
	 * 网络加载失败时显示的view
	 */
	private View loadErrorLayout;

	private View footerView;

	private MySelfShowListAdapter adapter;
	private ListView listView;
	private int type;
	/**
	 * Advanced only after a non-empty page is handled, and reset to 1 by a refresh.
	 */
	private int pageIndex = 1;//请求的分页页码
	private View loadingView, retryBtn;
	private String title;
	/**
	 * Once true, scrolling to the end no longer requests pages; onRefresh clears it.
	 */
	private boolean isBottom = false;
	/**
	 * Written by onScroll; visibleLast is the index just past the last visible row.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	private boolean isRequesting = false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending = false;
	private List<CostShow> list = new ArrayList<CostShow>();
	private Handler handler = null;
	private SwipeRefreshLayout swipeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The list type defaults to 2 when the intent has no "type" extra.
		type = getActivity().getIntent().getIntExtra("type", 2);
		title= getActivity().getIntent().getStringExtra("title");
		initTitleBar(0, true, 0);
	    titleView.setText(title);

		View view = inflater.inflate(R.layout.my_self_show_fragment, container, false);
		
		swipeLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.listView);
        adapter = new MySelfShowListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // PauseOnScrollListener pauses image loading while flinging or scrolling and forwards
        // scroll events to onScrollListener.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
        footerView = inflater.inflate(R.layout.listview_footer_view, null);

		loadingView.setVisibility(View.VISIBLE);
		// The handler must exist before initCacheData starts, because that thread posts to it.
		handler = new MyHandler(this);
		initCacheData();
		return view;
	}
	
	private void initCacheData() {
		new Thread(){
			public void run() {
				List<CostShow> list = new ArrayList<CostShow>();
				// Runs off the main thread; a missing file yields null data and an empty list.
				byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+cacheKeyWord+type+"_"+getUser().getUserID());
				if(data != null){
					String resultJson = StringUtil.newStringUtf8(data);
					if(!StringUtil.isEmptyString(resultJson)){
						list.addAll((Collection<? extends CostShow>) JsonUtil.json2List(resultJson, CostShow.class));
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (ArrayList<CostShow>) list);
				// An empty list is still posted, so the handler starts the network fetch whether
				// or not a cache exists.
				Message msg = handler.obtainMessage(1, bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Holds the fragment only weakly so a queued message does not keep it alive; it is created on
	 * the main thread, so handleMessage runs there.
	 */
	static class MyHandler extends Handler{
		private WeakReference<MySelfShowFragment> reference;
		
		public MyHandler(MySelfShowFragment fragment) {
			reference = new WeakReference<MySelfShowFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			MySelfShowFragment fragment = reference.get();
			if(fragment != null){
				List<CostShow> list = (List<CostShow>) ((Bundle) msg.obj).get("list");
				if(list != null && list.size() > 0){
					fragment.loadingView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.list.addAll(list);
					fragment.adapter.refreshListView(fragment.list);
					fragment.swipeLayout.setRefreshing(false);
					fragment.listView.setSelection(0);
					fragment.setTitleLoading(true);
				}else{
					// setTitleLoading gets true when cached rows are shown and false otherwise.
					fragment.setTitleLoading(false);
				}
				// The network fetch always follows the cache load, at pageIndex 1 unless a page
				// has already advanced it.
				fragment.getSlefShowData();
			}
		}
	}
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// With the footer attached, the count includes it; for example 20 rows plus footer
				// gives 21, and first visible 15 with 6 visible makes visibleLast 21, which
				// triggers a load.
				int lastIndex = view.getAdapter().getCount();
				if(!isBottom && visibleLast == lastIndex){
					getSlefShowData();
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

	private void getSlefShowData(){
		if(!isRequesting){
			String url = Url.getUri(Url.GET_MY_SELF_SHOW_LIST,Url.PORT);
			// Page number and type fill the template in that order.
			url = String.format(url, pageIndex,type);
			addAsyncTack(GET_MY_SELF_SHOW_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
	}

	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row's position equals list.size(), so tapping it returns here.
		if(position >= list.size()){
			return;
		}
		CostShow shareItem = list.get(position);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getSlefShowData();
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		getActivity().finish();
	}
	
	private void saveCacheData(final String resultJson){
		new Thread(){
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+cacheKeyWord+type+"_"+getUser().getUserID(), 
						StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// The stale response is discarded unparsed, and the flag is cleared before page 1 is
		// requested.
		if(requestFlag == GET_MY_SELF_SHOW_LIST_DATA && refreshPending){
			refreshPending = false;
			isRequesting = false;
			getSlefShowData();
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			switch (requestFlag) {
			case GET_MY_SELF_SHOW_LIST_DATA:
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson =  JsonUtil.getString(result, "costShow");
				List<CostShow> mList = JsonUtil.json2List(resultJson, CostShow.class);
				if(mList != null){
					if(mList.size() == 0){
						// The footer is removed and isBottom set only when a footer is attached;
						// the "bottom reached" toast is skipped on page 1.
						if(listView.getFooterViewsCount()!= 0){
							listView.removeFooterView(footerView);
							if(pageIndex != 1){
								Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							}
							isBottom = true;
						}
						swipeLayout.setRefreshing(false);
						isRequesting = false;
						// An empty first page clears the rows and deletes the cache file, so the
						// next open shows no stale data.
						if(pageIndex == 1){
							list.clear();
							adapter.refreshListView(list);
						FileUtil.delFile(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+cacheKeyWord+type+"_"+getUser().getUserID());
						}
						return;
					}
					// A first page of 10 or fewer rows is taken as the whole list; otherwise the
					// footer is added once as the row that triggers further loads.
					if ((pageIndex == 1 &&  mList.size() <= 10)) {
						isBottom = true;
					}else if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
					if(pageIndex == 1){
						list.clear();
						// Only the first page is cached, serialized again from the parsed rows.
						saveCacheData(JSON.toJSONString(mList));
					}
					list.addAll(mList);
					adapter.refreshListView(list);
					if(pageIndex == 1){
						swipeLayout.setRefreshing(false);
					 listView.setSelection(0);
					}else{
						// visibleLast minus visibleCount is the first visible index; for example
						// 21 minus 6 returns to row 15.
						listView.setSelection(visibleLast - visibleCount); // 指定到上次浏览到的位置
					}
					isRequesting = false;
					// The next scroll-triggered request asks for the following page.
					pageIndex ++;
				}
				break;

			default:
				break;
			}
		}else if(requestFlag == GET_MY_SELF_SHOW_LIST_DATA){
			if(swipeLayout.isRefreshing()){
				swipeLayout.setRefreshing(false);
			}
			setTitleLoading(false);
			isRequesting = false;
			showLoadErrorView();
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		isBottom = false;
		// If a request is in flight, getSlefShowData below does nothing, and the pending response
		// triggers page 1 instead.
		refreshPending = isRequesting;
		getSlefShowData();
	}

}
