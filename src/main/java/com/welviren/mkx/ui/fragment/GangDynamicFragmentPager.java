/*
 * Shows one gang's event history as a paged pull-to-refresh list. Pulling down reloads page 1, and
 * pulling up loads the next page. The event type and gang ID arrive through the fragment
 * arguments. dynamicPageIndex is the next page to request: it starts at 1, drops back to 1 on
 * refresh or retry, and goes up by one after each non-empty page. Each request first enables both
 * pull directions. The response handler then turns pull-up off when no more data is expected, and
 * it switches between the list, loading and error views.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangFundsEvent;
import com.welviren.mkx.ui.adapter.GangDynamicAdapter;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshBase;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GangDynamicFragmentPager extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private View loadErrorview;
	private View loadingView;
	private GangDynamicAdapter charmDynamicAdapter;
	private PullToRefreshListView dynamicPullToRefreshListView;
	/**
	 * The adapter holds this same list, so rows are changed by editing the list in place and then
	 * calling notifyDataSetChanged.
	 */
	private List<GangFundsEvent> dynamicEvents = new ArrayList<GangFundsEvent>();
	private int dynamicPageIndex;
	private int dynamicType;
	private int gangID;
	private static final int GET_GANG_CHARMDYNAMIC_REQUEST = 4;
	
	public GangDynamicFragmentPager() {
	}

	/**
	 * The values go in the arguments, which a page that the system restores with the empty
	 * constructor gets back.
	 */
	@SuppressLint("ValidFragment")
	public GangDynamicFragmentPager(int dynamicType,int gangID) {
		Bundle arguments = new Bundle();
		arguments.putInt("dynamicType", dynamicType);
		arguments.putInt("gangID", gangID);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments set by the two-argument constructor.
		dynamicType = getArguments().getInt("dynamicType");
		gangID = getArguments().getInt("gangID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gangdynamic_ui, container,
				false);
		initView(view,inflater);
		return view;
	}

	public void initView(View view,LayoutInflater inflater) {
		dynamicPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.dynamics);
		// Only pull-down is allowed until the first request, which enables both directions.
		dynamicPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		dynamicPullToRefreshListView.setShowIndicator(false);
		dynamicPullToRefreshListView.setOnRefreshListener(this);
		charmDynamicAdapter = new GangDynamicAdapter(getActivity(), dynamicEvents);
		dynamicPullToRefreshListView.getRefreshableView().setAdapter(charmDynamicAdapter);
		
		dynamicPageIndex=1;
		loadErrorview = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		view.findViewById(R.id.retryBtn).setOnClickListener(this);
		
		getGangDynamic(dynamicType);
	}
	
	private void getGangDynamic(int dynamicType){
		// Both directions are enabled before every request, including a pull-down refresh. A
		// response that ends the data turns pull-up off again.
		dynamicPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		String url = Url.getUri(Url.GET_GANG_DYNAMIC, Url.PORT);
		String urlString = String.format(url,gangID,dynamicPageIndex,dynamicType);
		addAsyncTack(GET_GANG_CHARMDYNAMIC_REQUEST, urlString, RestfulHelper.RequestMethod.GET);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			dynamicPageIndex = 1;
			showLoadingView();
			// There is no break, but this is the only case, so control just leaves the switch.
			getGangDynamic(dynamicType);
		}
	}

	private void showListView() {
		dynamicPullToRefreshListView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadErrorview.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		dynamicPullToRefreshListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadErrorview.setVisibility(View.GONE);
	}

	private void showErrorView() {
		dynamicPullToRefreshListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadErrorview.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Stops the refresh spinner for success and failure alike.
		dynamicPullToRefreshListView.onRefreshComplete();
		int resultCode = JsonUtil.getCode(result);
			if (resultCode == 0) {
				// On success the list view is shown even if the event list in the response is
				// null. In that case no rows or page index change.
				showListView();
				String resultJson = JsonUtil.getString(result,
						"GangFundsEvents");
				List<GangFundsEvent> mList = JsonUtil.json2List(
						resultJson, GangFundsEvent.class);
				if (mList != null){
					if(mList.size() == 0){
						// An empty first page leaves the list as it was. An empty later page means
						// the end was reached, so pull-up is turned off.
						if(dynamicPageIndex !=1){
							Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							dynamicPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else{
						// a short first page means there is nothing more to load
						if(dynamicPageIndex == 1 && mList.size()< 8){
							dynamicPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if(dynamicPageIndex==1){
							// Clearing only on page 1 makes a pull-down refresh replace the rows,
							// while later pages are appended.
							dynamicEvents.clear();
						}
						dynamicEvents.addAll(mList);
						charmDynamicAdapter.notifyDataSetChanged();
						// For example, a first page of 5 events disables pull-up, fills the list
						// with those 5 and sets the index to 2.
						dynamicPageIndex++;
					}
				}
			}else{
				// A failed request shows the error screen only when nothing has been loaded yet.
				// Otherwise the rows already shown are kept and only pull-up is turned off.
				if (dynamicPageIndex == 1 && dynamicEvents.size() == 0) {
					showErrorView();
				}
				dynamicPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes the response clear the list before the new rows are added.
			dynamicPageIndex=1;
			getGangDynamic(dynamicType);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Requests the page at dynamicPageIndex, which the last non-empty response has already
			// advanced.
			getGangDynamic(dynamicType);
	}

}
