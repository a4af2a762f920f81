/*
 * Shows a paged list of recent visitors for the userId taken from the host activity's intent, with
 * pull-to-refresh, scroll-to-end paging and a retry button. Each page request goes through
 * getLastVisitorData, and its response arrives in handleNetWorkData under GET_LAST_VISITOR_DATA.
 * There, fillVisitorListOnLocal attaches users from the local UserService store. Visitors still
 * without a user trigger a second GET_USERS_DATA request, and the page waits in cacheList until
 * that answer comes back. The isRequesting flag spans both requests, so only one page load runs at
 * a time, and refreshPending makes a refresh that arrives mid-load restart from page 1.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.VisitorInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.LastVisitorAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LastVisitorListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView listView;
	private LastVisitorAdapter adapter;
	/**
	 * Page number sent to the server; it only advances after a page is shown, and the value 1
	 * means the loaded page replaces visitorList instead of being appended.
	 */
	private  int pageIndex = 1;
	/**
	 * isBottom stops scroll-triggered paging; isRequesting blocks overlapping loads until
	 * handleNetWorkData clears it; refreshPending marks a pull-to-refresh that arrived while a
	 * load was running.
	 */
	private  boolean isBottom = false, isRequesting = false, refreshPending = false;

	/**
	 * Filled in by onScroll; visibleLast is one past the last visible position, and visibleLast
	 * minus visibleCount gives back the first visible position, which is used to keep the scroll
	 * place after an append.
	 */
	private int visibleLast = 0, visibleCount = 0;
	private View footerView, loadingView, retryBtn, loadErrorLayout;
	private SwipeRefreshLayout swipeLayout;
	private final int GET_LAST_VISITOR_DATA = 0, GET_USERS_DATA = 1;
	/**
	 * visitorList backs the adapter, cacheList holds a page waiting for its users, and
	 * localVisitorList gathers the visitors that fillVisitorList matched, which serves as a
	 * fallback when the user request fails.
	 */
	private List<VisitorInfo> visitorList = new ArrayList<VisitorInfo>(),cacheList,
			localVisitorList = new ArrayList<VisitorInfo>();
	/**
	 * Stays 0 unless the activity intent carries a "userId" extra.
	 */
	private int userId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.last_visitor_fragment,
				container, false);
		initTitleBar(R.string.last_visitor_title, true, 0);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listView);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings, then passes
		// scroll events on to onScrollListener, which does the paging.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true, onScrollListener));
		
		adapter = new LastVisitorAdapter(getActivity());
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		footerView.setOnClickListener(null);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Any failure while reading the intent is only logged, and the request goes ahead with
		// userId 0.
		try {
			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("userId"))
				userId = bundle.getInt("userId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getLastVisitorData();
		return view;
	}

	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Formats userId and pageIndex into the visitor URL template; calls made while a load is
	 * running are dropped.
	 */
	private void getLastVisitorData() {
		if (!isRequesting) {
			String url = com.welviren.mkx.http.Url.getUri(
					com.welviren.mkx.http.Url.GET_USER_LAST_VISITOR_URL,
					com.welviren.mkx.http.Url.PORT);
			url = String.format(url, userId, pageIndex);
			addAsyncTack(GET_LAST_VISITOR_DATA, url,
					RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// With a footer attached, the count includes the footer. For example, 10 visitors
				// plus the footer give 11, and showing positions 4 to 10 gives visibleLast 4+7=11,
				// which triggers the next page.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getLastVisitorData();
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
		// The position maps straight onto visitorList because the list has no header views.
		VisitorInfo visitorInfo = visitorList.get(position);
		Intent intent = new Intent(getActivity(), DetailUi.class);
		intent.putExtra("userID", visitorInfo.user.getUserID());
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getLastVisitorData();
			break;
		}
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// A refresh asked for during a load: this response belongs to the old page and is
		// discarded. isRequesting is cleared first so that the page-1 request is not blocked.
		if ((requestFlag == GET_LAST_VISITOR_DATA || requestFlag == GET_USERS_DATA) && refreshPending) {
			refreshPending = false;
			isRequesting = false;
			getLastVisitorData();
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_LAST_VISITOR_DATA:
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "visitors");
				List<VisitorInfo> mList = JsonUtil.json2List(resultJson,
						VisitorInfo.class);
				if (null != mList) {
					// An empty page marks the end of the list. On page 1 it clears the shown list;
					// on later pages it only shows a toast, and pageIndex stays where it is.
					if (mList.size() == 0) {
						footerView.setVisibility(View.GONE);
						isBottom = true;
						if (pageIndex != 1) {
							Toast.makeText(getActivity(), "已经到底了~",
									Toast.LENGTH_SHORT).show();
						} else {
							visitorList.clear();
							adapter.refreshListView(visitorList);
							swipeLayout.setRefreshing(false);
						}
						isRequesting = false;
					} else {
						// A first page with fewer than 10 entries is taken as the whole list. For
						// example, 7 visitors set isBottom and hide the footer.
						if (pageIndex == 1 && mList.size() < 10) {
							isBottom = true;
							footerView.setVisibility(View.GONE);
						} else
							footerView.setVisibility(View.VISIBLE);
						localVisitorList.clear();
						// The returned ids are the visitors with no local user, joined with "-"
						// (for example "12-37"). When there are any, the page is parked and the
						// break leaves isRequesting true until the user response arrives.
						String noFillUserIds = fillVisitorListOnLocal(mList);
						if(noFillUserIds.length() > 0){
							String url = com.welviren.mkx.http.Url
									.getUri(com.welviren.mkx.http.Url.UBASEUSER)
									+ noFillUserIds;
							addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
							cacheList = mList;
							// On the first page, the loading view covers the list until the users
							// arrive.
							if(pageIndex == 1){
								loadingView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							break;
						}
						if (pageIndex == 1)
							visitorList.clear();
						visitorList.addAll(mList);
						adapter.refreshListView(visitorList);
						if (pageIndex == 1) {
							swipeLayout.setRefreshing(false);
							listView.setSelection(0);
						} else
							listView.setSelection(visibleLast - visibleCount);
						isRequesting = false;
						pageIndex++;
					}
				}
				break;
			case GET_USERS_DATA:
				String uResultJson = JsonUtil.getString(result, "user");
				List<User> users = JsonUtil.json2List(uResultJson, User.class);
				if(cacheList != null && cacheList.size() > 0){
					// Only the fill call depends on users being non-null; the pruning and display
					// below run either way.
					if(users != null)
						fillVisitorList(cacheList, users);
						// Visitors the server returned no user for are left out: the adapter and
						// onItemClick read the user without a check.
						for (int i = cacheList.size() - 1; i >= 0; i--) {
							if (cacheList.get(i).user == null)
								cacheList.remove(i);
						}
						if (pageIndex == 1)
							visitorList.clear();
						visitorList.addAll(cacheList);
						adapter.refreshListView(visitorList);
						if (pageIndex == 1) {
							swipeLayout.setRefreshing(false);
							listView.setSelection(0);
						} else
							listView.setSelection(visibleLast - visibleCount);
						pageIndex++;
						cacheList = null;
						listView.setVisibility(View.VISIBLE);
				}
				// Fetched users go into the local store, so later pages can resolve them without a
				// second request.
				if(users != null && users.size() > 0){
					UserService.getInstance().saveUserList(users);
				}
				isRequesting = false;
				break;
			}
		} else {
			if (requestFlag == GET_LAST_VISITOR_DATA || requestFlag == GET_USERS_DATA){
				if (swipeLayout.isRefreshing())
					swipeLayout.setRefreshing(false);
				isRequesting = false;
			}
			// When the user request fails, the visitors that were already matched locally are
			// shown, and the unmatched ones are left out of the list.
			if(requestFlag == GET_USERS_DATA && localVisitorList != null && localVisitorList.size() > 0){
				if (pageIndex == 1)
					visitorList.clear();
				visitorList.addAll(localVisitorList);
				adapter.refreshListView(visitorList);
				if (pageIndex == 1) {
					swipeLayout.setRefreshing(false);
					listView.setSelection(0);
				} else
					listView.setSelection(visibleLast - visibleCount);
				pageIndex++;
				localVisitorList.clear();
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Joins visitorUserIDs with commas for the local lookup. For example, [5, 9] gives "5,9". An
	 * empty page gives "" and skips the lookup entirely.
	 */
	private String fillVisitorListOnLocal(List<VisitorInfo> mList) {
		String userIds = "";
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			VisitorInfo visitor = mList.get(i);
			userIds += visitor.visitorUserID + ",";
		}
		if (userIds.length() > 0)
			userIds = userIds.substring(0, userIds.length() - 1);
		String noFillUserIds = "";  
		if (!StringUtil.isEmptyString(userIds)) {
			List<User> users = UserService.getInstance().getAllMessageUser(
					userIds);
			noFillUserIds = fillVisitorList(mList, users);
		}
		return noFillUserIds;
	}

	/**
	 * The signed-in user's own visit is filled from getUser() without a search. Other visitors are
	 * matched by id against users, and each match is also added to localVisitorList. The ids left
	 * unmatched are joined with "-", or "" when there are none or mList is empty.
	 */
	private String fillVisitorList(List<VisitorInfo> mList,
			List<User> users) {
		if(mList != null && mList.size() > 0){
			String noFillUserIds = "";  
			int size = mList.size();
			for(int i = 0; i < size; i++){
				VisitorInfo visitor = mList.get(i);
				boolean isFound = false;
				if(visitor.visitorUserID != getUser().getUserID()){
					int userSize = users.size();
					for (int j = userSize - 1; j >= 0; j--) {
						User user = users.get(j);
						if (visitor.visitorUserID == user.getUserID()) {
							visitor.user = user;
							mList.set(i, visitor);
							localVisitorList.add(visitor);
							isFound = true;
							break;
						}
					}
				}else{
					visitor.user = getUser();
					mList.set(i, visitor);
					isFound = true;
				}
				if(!isFound){
					noFillUserIds += visitor.visitorUserID + "-";
				}
			}
			
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0, noFillUserIds.length() - 1) : "";
		}
		return "";
	}

	/**
	 * Resets paging to page 1. If a load is running, refreshPending lets its response trigger the
	 * reload; otherwise getLastVisitorData starts the reload right away.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		isBottom = false;
		refreshPending = isRequesting;
		getLastVisitorData();
	}
}
