/*
 * Shows a paged list of gift-sender entries for one gang in a pull-to-refresh MyListView fed by
 * GangGiftLstAdapter. onCreateView reads the gangID extra, wires the views and fires the first
 * request. getDynamicData builds the GET URL and enqueues it through addAsyncTack, and
 * handleNetWorkData either replaces dynamicLst with page 1 or appends later pages. Scrolling to
 * the end while idle asks for the next page, and pull-to-refresh restarts at page 1; isRequesting
 * and refreshPending keep these to one outstanding list request.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangGitfsenderInfo;
import com.welviren.mkx.ui.adapter.GangGiftLstAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GangGiftLstFragment extends BaseFragment implements View.OnClickListener {

	private static final int GET_DYNAMIC_LIST_DATA = 0;
	private View loadErrorLayout;
	private View loadingView;
	private View retryBtn;
	
	/**
	 * Next page to request: it starts at 1 and rises only after a non-empty page is applied, so it
	 * is 2 once the first page shows.
	 */
	private int pageIndex = 1;
	/**
	 * Set when an empty page arrives while the footer is shown, or when page 1 has at most 10
	 * entries; it blocks scroll loads until a refresh clears it.
	 */
	private boolean isBottom = false;
	/**
	 * One past the last visible position, as recorded by onScroll.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	private boolean isRequesting = false;
	private boolean refreshPending = false;
	/**
	 * createTime of the first entry on the latest page 1; it is sent as the time parameter and
	 * stays 0 until a first page arrives.
	 */
	private long firstDynamicTime = 0;
	private int type = 0;
	private MyListView listView;
	private View footerView;
	private GangGiftLstAdapter adapter;

	private int gangID;
	private List<GangGitfsenderInfo> dynamicLst = new ArrayList<GangGitfsenderInfo>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		gangID = getActivity().getIntent().getIntExtra("gangID", 0);
		initTitleBar(0, true, 0);
		titleView.setText("帮派礼物");
		View rootView = inflater.inflate(R.layout.gang_gift_fragment, container, false);
		loadErrorLayout = rootView.findViewById(R.id.loadErrorLayout);
		loadingView = rootView.findViewById(R.id.loadingLayout);
		retryBtn = rootView.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (MyListView) rootView.findViewById(R.id.listView);
		adapter = new GangGiftLstAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true, onScrollListener));
		listView.setonRefreshListener(refreshListener);
		// Inflated without a parent and attached only while more pages are expected.
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		
		loadingView.setVisibility(View.VISIBLE);
		getDynamicData();
		
		return rootView;
	}
	

	/**
	 * Only one list request runs at a time; isRequesting is cleared only when a
	 * GET_DYNAMIC_LIST_DATA response arrives, so a scroll during a request is dropped and a refresh
	 * is sent once that response arrives.
	 */
	private void getDynamicData() {
		if(!isRequesting) {
			String url = Url.getUri(Url.GET_GANG_GIFT_LIST, Url.PORT);
			// With pageIndex 2, gangID 7 and the defaults, this appends
			// "?pageIndex=2&gangID=7&type=0&time=0".
			url = url + "?pageIndex=" + pageIndex + "&gangID=" + gangID + "&type=" + type + "&time=" + firstDynamicTime;
			addAsyncTack(GET_DYNAMIC_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
	}
	
	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getDynamicData();
			break;
		}
		
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// A refresh pulled during a request lands here: the response is dropped whatever its
		// result, and page 1 is requested at once.
		if (requestFlag == GET_DYNAMIC_LIST_DATA && refreshPending) {
			refreshPending = false;
			isRequesting = false;
			pageIndex = 1;
			isBottom = false;
			getDynamicData();
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0) {
			
			switch (requestFlag) {
			case GET_DYNAMIC_LIST_DATA:
				isRequesting = false;
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result,"gift");
				List<GangGitfsenderInfo> mList = JsonUtil.json2List(resultJson, GangGitfsenderInfo.class);
				if (mList != null) {
					// An empty page 1 clears the list. If the footer is showing, removing it marks
					// the end, so no further scroll loads are made.
					if (mList.size() == 0) {
						if (pageIndex == 1) {
							dynamicLst.clear();
							adapter.refreshListView(dynamicLst);
							listView.onRefreshComplete();
						}
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
							Toast.makeText(getActivity(), "已经到底了~",
									Toast.LENGTH_SHORT).show();
							isBottom = true;
						} else if (pageIndex != 1) {
							listView.onRefreshComplete();
						}
						return;
					}
					// A first page of 10 or fewer entries is treated as complete and gets no
					// footer; 11 entries add the footer so scrolling can load more.
					if (pageIndex == 1 && mList.size() <= 10) {
						isBottom = true;
					} else {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
					}
					if(pageIndex == 1) {
						dynamicLst.clear();
						firstDynamicTime = mList.get(0).createTime;
					}
					dynamicLst.addAll(mList);
					adapter.refreshListView(dynamicLst);
					
					if (pageIndex == 1) {
						listView.onRefreshComplete();
						listView.setSelection(0);
					} else {
						// Keeps the reader in place after appending: with visibleLast 20 and
						// visibleCount 6, the selection moves to row 14.
						listView.setSelection(visibleLast - visibleCount);
					}
					pageIndex++;
				}
				break;
				
			}
		} else {
			if(requestFlag == GET_DYNAMIC_LIST_DATA) {
				if (listView.isTopRefreshing()) {
					listView.onRefreshComplete();
				}
				setTitleLoading(false);
				isRequesting = false;
			}
			// The error screen replaces the list only when nothing has loaded yet; otherwise the
			// rows already shown stay visible.
			if(dynamicLst == null || dynamicLst.size() == 0) {
				showLoadErrorView();
			}
		}
	}
	
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The refresh is deferred, not dropped, and handleNetWorkData sends it when the
			// pending response arrives.
			if (isRequesting) {
				refreshPending = true;
				return;
			}
			pageIndex = 1;
			isBottom = false;
			getDynamicData();
		}
	};
	
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// This count comes from the view's own adapter, so a footer row is included. A
				// load starts only once the last row is fully reached.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getDynamicData();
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

}
