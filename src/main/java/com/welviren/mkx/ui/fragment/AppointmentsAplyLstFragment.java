/*
 * Shows a paged list of dating applications for one appointment, shows the list passed in the
 * launching Intent first, and lets the user open an applicant's detail screen by tapping a row.
 * Scrolling to the end asks for the next page and pull-to-refresh asks for page 1 again; both go
 * through getApplyData, whose reply is handled in handleNetWorkData under the GET_APLY_DATA flag.
 * The fields pageIndex, isBottom and isRequesting are shared by these paths: the reply handler
 * merges rows, adds or removes the footer, sets isBottom and advances the page. Two helpers attach
 * locally stored User objects to visitor entries and report the visitor ids they could not match.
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
import com.welviren.mkx.model.DatingApply;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.VisitorInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.AppointmentsAplyLstAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentsAplyLstFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View loadErrorLayout,loadingView,retryBtn;
	private MyListView listView;
	private AppointmentsAplyLstAdapter adapter;
	private View footerView;
	/**
	 * Starts at 2 because the Intent's list stands for page 1, so the first scroll-triggered
	 * request asks for page 2.
	 */
	private int pageIndex = 2;
	private String appointmentsID;
	/**
	 * Once true, reaching the end of the list no longer sends a request; a refresh sets it back to
	 * false.
	 */
	private boolean isBottom = false;
	/**
	 * Keeps a single request in flight; handleNetWorkData clears it on the handled success and
	 * error paths.
	 */
	private boolean isRequesting = false;
	/**
	 * One past the last visible position, taken from onScroll and compared with the adapter count
	 * to detect the end.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	private final int GET_APLY_DATA = 0;
	private List<DatingApply> aplyList = new ArrayList<DatingApply>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		appointmentsID = getActivity().getIntent().getStringExtra("appointmentsID");
		aplyList = (List<DatingApply>) getActivity().getIntent().getSerializableExtra("aplyList");
		View view = inflater.inflate(R.layout.appointments_aply_lst_fragment, container, false);
		initTitleBar(R.string.apply_lst_title,true,0);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		loadingView.setVisibility(View.GONE);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (MyListView) view.findViewById(R.id.listView);
		// The wrapper pauses image loading while the list scrolls and forwards the scroll events
		// to onScrollListener.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
		listView.setonRefreshListener(refreshListener);
		adapter = new AppointmentsAplyLstAdapter(getActivity());
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		adapter.refreshListView(aplyList);
		// Ten or fewer rows count as the only page: for example 8 rows set isBottom and add no
		// footer, while 15 rows add the footer and allow paging.
		if(aplyList.size()<=10){
			isBottom = true;
		}else{
			if(listView.getFooterViewsCount() == 0){
				listView.addFooterView(footerView);
			}
		}
		return view;
	}
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
				// A pull-to-refresh made while a page is still loading ends at once and keeps the paging state.
				if(isRequesting){
					listView.onRefreshComplete();
					return;
				}
				pageIndex = 1;
				isBottom = false;
				getApplyData();
		}
	};
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// The list's adapter count includes header and footer views, so the check fires
				// only when the last row, footer included, is in view.
				int lastIndex = view.getAdapter().getCount();
				if(!isBottom && visibleLast == lastIndex){
					getApplyData();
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
	private void getApplyData(){
		if(!isRequesting){
			long time = 0;
			// Later pages send the time of the first row; page 1 and an empty list send 0.
			if(pageIndex>1 && aplyList != null && aplyList.size() > 0){
				time = aplyList.get(0).time;
			}
			String url = Url.getUri(Url.DATE_GET_APPLY_LST_URL,Url.PORT);
			// The URL template takes the appointment id, page number and time, in that order.
			String urlString = String.format(url, appointmentsID,pageIndex,time);
			addAsyncTack(GET_APLY_DATA, urlString, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header; the footer lies past the last item
		if(position < 1 || position > aplyList.size()){
			return;
		}
		// Position 0 is the header, so list position 3 maps to aplyList index 2.
		DatingApply info = aplyList.get(position-1);
		Intent intent = new Intent(getActivity(), DetailUi.class);
		intent.putExtra("userID", info.userID);
		getActivity().startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			// The loading view replaces both the error layout and the list until the reply
			// arrives.
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getApplyData();
			break;
		default:
			break;
		}
	}
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// A result code of 0 means success; any other code goes to the error branch below.
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			switch (requestFlag) {
			case GET_APLY_DATA:
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "datingApply");
				List<DatingApply> mList = (List<DatingApply>) JsonUtil
						.json2List(resultJson, DatingApply.class);
				if(mList != null){
					// An empty first page empties the list. An empty later page with a footer shown
					// means the paged end was reached.
					if(mList.size() == 0){
						if(pageIndex == 1){
							aplyList.clear();
							adapter.refreshListView(aplyList);
							if(listView.getFooterViewsCount() != 0){
								listView.removeFooterView(footerView);
							}
							isBottom = true;
							listView.onRefreshComplete();
						}else if(listView.getFooterViewsCount() != 0){
							listView.removeFooterView(footerView);
							Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							isBottom = true;
						}else{
							listView.onRefreshComplete();
						}
						isRequesting = false;
						return;
					}else{
						// Only a short first page ends paging; a short later page keeps the
						// footer, so the next scroll still requests and only an empty reply sets
						// isBottom.
						if(pageIndex == 1 && mList.size()<=10){
							isBottom = true;
							if(listView.getFooterViewsCount() != 0){
								listView.removeFooterView(footerView);
							}
						}else{
							if(listView.getFooterViewsCount() == 0){
								listView.addFooterView(footerView);
							}
						}
						// Page 1 replaces the rows and later pages append to them.
						if(pageIndex == 1){
							aplyList.clear();
						}
						aplyList.addAll(mList);
						adapter.refreshListView(aplyList);
						if(pageIndex == 1){
							listView.onRefreshComplete();
							listView.setSelection(0);
						}else{
							// This restores the first visible row: with firstVisibleItem 12 and 6
							// rows visible, visibleLast is 18, so selection goes to 12.
							listView.setSelection(visibleLast - visibleCount);
						}
						isRequesting = false;
						// The page advances only after a non-empty page, so a failed or empty
						// request repeats the same page.
						pageIndex++;
					}
				}
				break;

			default:
				break;
			}
		}else{
			if (requestFlag == GET_APLY_DATA) {
				// A failed refresh must stop the pull-to-refresh indicator, or it keeps spinning.
				if (listView.isTopRefreshing()) {
					listView.onRefreshComplete();
				}
				isRequesting = false;
			}
			// The error layout appears only when there is nothing to show; otherwise the rows
			// already loaded stay visible.
			if(aplyList == null || aplyList.size() == 0){
				showLoadErrorView();
			}
		}
	}
	
	
	

	
	/**
	 * Joins the visitor ids with commas (ids 3 and 7 give "3,7"), looks those users up locally and
	 * returns the ids left unmatched; an empty list returns "".
	 */
	private String fillVisitorListOnLocal(List<VisitorInfo> mList) {
		String userIds = "";
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			VisitorInfo info = mList.get(i);
			userIds += info.visitorUserID + ",";
		}
		if (userIds.length() > 0) {
			// Drops the trailing comma left by the loop.
			userIds = userIds.substring(0, userIds.length() - 1);
		}
		String noFillUserIds = "";
		if (!StringUtil.isEmptyString(userIds)) {
			List<User> users = UserService.getInstance().getAllMessageUser(
					userIds);
			noFillUserIds = fillVisitorList(mList, users);
		}
		return noFillUserIds;
	}

	/**
	 * 填充user并过滤user
	 */
	private String fillVisitorList(List<VisitorInfo> list, List<User> users) {
		if (list != null && list.size() > 0) {
			String noFillUserIds = "";
			int size = list.size();
			for (int i = 0; i < size; i++) {
				VisitorInfo info = list.get(i);
				boolean isFound = false;
				// The signed-in user's own entry takes getUser() directly without a search.
				if (info.visitorUserID != getUser().getUserID()) {
					int userSize = users.size();
					// The search runs from the end, so if a user appears twice the later entry is
					// used.
					for (int j = userSize - 1; j >= 0; j--) {
						User user = users.get(j);
						if (info.visitorUserID == user.getUserID()) {
							info.user = user;
							list.set(i, info);
							isFound = true;
							break;
						}
					}
				} else {
					info.user = getUser();
					list.set(i, info);
					isFound = true;
				}
				if (!isFound) {
					// Unmatched ids are joined with "-", and the trailing dash is trimmed on
					// return (for example 4 and 9 give "4-9").
					noFillUserIds += info.visitorUserID + "-";
				}
			}
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
					noFillUserIds.length() - 1) : "";
		}
		return "";
	}
}
