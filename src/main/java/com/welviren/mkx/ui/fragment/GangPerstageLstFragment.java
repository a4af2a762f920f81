/*
 * Shows a gang's prestige ranking as a paged list. It requests pages by pageIndex and gangID and
 * appends each returned page to perstageLst. Pull-to-refresh restarts from page 1, and stopping a
 * scroll with the last row visible asks for the next page. The refresh listener, the scroll
 * listener and handleNetWorkData share pageIndex, isBottom and isRequesting. isRequesting blocks
 * overlapping requests until a response clears it. The footer view is added while more pages may
 * follow and is removed once an empty page marks the end.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangPerstageInfo;
import com.welviren.mkx.ui.adapter.GangPerstageLstAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GangPerstageLstFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Taken from the hosting activity's intent; it is 0 when the extra is absent.
	 */
	private int gangID;
	
	private static final int GET_PERSTAGE_LIST_DATA = 0 ;
	
	private MyListView listView;
	private GangPerstageLstAdapter adapter;
	
	private View footerView;
	
	private View retryBtn;
	// 加载失败要显示的布局
	private View loadErrorLayout;
	// 加载数据是要显示的布局
	private View loadingView;

	private int pageIndex = 1;
	
	/**
	 * Set once the last page is known; while true, scrolling to the end loads nothing more.
	 */
	private boolean isBottom = false;

	/**
	 * Updated on every scroll callback; the idle check and the post-load selection both read these
	 * two values.
	 */
	private int visibleLast = 0; // 最后的可视项索引
	private int visibleCount = 0; // 当前窗口可见项总数

	private boolean isRequesting = false;
	
	private List<GangPerstageInfo> perstageLst = new ArrayList<GangPerstageInfo>();

	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh restarts from page 1 and re-enables paging. If a request is already
			// pending it only ends the refresh indicator.
			if (isRequesting) {
				listView.onRefreshComplete();
				return;
			}
			pageIndex = 1;
			isBottom = false;
			getPerstageData();
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int lastIndex = view.getAdapter().getCount();
				// The end of the visible range equals the adapter count only when the last row is
				// on screen, so the next page loads only then.
				if(!isBottom && visibleLast == lastIndex ){
					getPerstageData();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			visibleLast  = firstVisibleItem + visibleItemCount ;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Intent intent = getActivity().getIntent();
		gangID = intent.getIntExtra("gangID", 0);
		initTitleBar(0 , true ,0 );
		titleView.setText("威望榜");
		
		View view = inflater.inflate(R.layout.gang_perstage_fragment, container, false);
		
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		
		listView = (MyListView) view.findViewById(R.id.listView);
		
		adapter = new GangPerstageLstAdapter(getActivity());
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
		listView.setonRefreshListener(refreshListener);
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		
		loadingView.setVisibility(View.VISIBLE);
		// The first request runs with pageIndex 1, so its response clears the list before filling
		// it.
		getPerstageData();
		return view;
	}
	
	private void getPerstageData() {
		
		// Set on send and cleared in handleNetWorkData, so refresh, scroll and retry cannot start
		// a second request for the same page.
		if (!isRequesting) {
        	String url = Url.getUri(Url.GET_GANG_PSERTAGE_LIST, Url.PORT);
            url += ("?pageIndex=" + pageIndex + "&gangID="+gangID);
            addAsyncTack(GET_PERSTAGE_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
            isRequesting = true;
        }
	}
	
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getPerstageData();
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
		int resultCode = JsonUtil.getCode(result);
		
		if(resultCode == 0){
			switch (requestFlag) {
			case GET_PERSTAGE_LIST_DATA:
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "users");
				List<GangPerstageInfo> mList = JsonUtil.json2List(resultJson, GangPerstageInfo.class);
				// Cleared before the null check, so an unparsable list still allows the next
				// request.
				isRequesting = false ;
				if (mList != null) {
					if (mList.size() == 0) {
						if (pageIndex == 1) {
							perstageLst.clear();
							adapter.refreshListView(perstageLst);
						}
						// A footer means an earlier page looked full, so this empty page is taken
						// as the end of the list.
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
							Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							isBottom = true;
							if (listView.isTopRefreshing()) {
								listView.onRefreshComplete();
							}
						} else {
							listView.onRefreshComplete();
						}
					} else {
						// A first page of at most 10 entries is treated as the only page. For
						// example, 8 entries set isBottom and add no footer, while 15 entries add
						// the footer and the next request asks for page 2.
						if (pageIndex == 1 && mList.size() <= 10) {
							isBottom = true;
						} else {
							if(listView.getFooterViewsCount() == 0){
								listView.addFooterView(footerView);
							}
						}
						if (pageIndex == 1) {
							perstageLst.clear() ;
						}
						perstageLst.addAll(mList);
						adapter.refreshListView(perstageLst);
						if(pageIndex == 1){
							listView.onRefreshComplete();
							listView.setSelection(0);
						}else{
							// visibleLast - visibleCount is the firstVisibleItem from the last
							// scroll. For example, first 12 with 8 visible gives 20 - 8 = 12, so
							// the view stays where the user was after rows are appended.
							listView.setSelection(visibleLast - visibleCount);
						}
						// Only advances after a non-empty page, so an empty or failed page is
						// requested again with the same index.
						pageIndex++;
					}
				}
				break;
			default:
				break;
			}
		}else{
			if(requestFlag == GET_PERSTAGE_LIST_DATA){
				if(listView.isTopRefreshing()){
					listView.onRefreshComplete();
				}
				setTitleLoading(false);
				isRequesting = false ;
			}
			// The error layout replaces the list only when nothing has loaded yet; otherwise rows
			// already shown stay visible after a failed page.
			if(perstageLst == null || perstageLst.size() == 0){
				showLoadErrorView();
			}
		}
	}
}
