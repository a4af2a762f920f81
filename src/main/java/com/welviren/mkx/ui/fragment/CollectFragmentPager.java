package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.RelationShipUser;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.CollectListAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
@SuppressLint("ValidFragment")
public class CollectFragmentPager extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener,AdapterView.OnItemLongClickListener,SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Next page to request; it starts at 2 because page 1 is handed in through setUserList, and
	 * each successful list reply advances it by one.
	 */
	private int collectPageIndex = 2;
	/**
	 * Both views send their list request under this ID, so handleNetWorkData treats both replies
	 * the same way.
	 */
	private static final int GET_COLLECT_ME_USER_REQUEST = 0;	//谁收藏了我Request ID
	private static final int GET_PAYFANS_REQUEST = 3;	//消费粉丝Request ID
	private static final int DELETE_USER_REQUEST = 4;	//删除收藏用户 请求ID
	private ListView collectListView;
	private LinearLayout loadingLayout;
	private View collectFooterView;
	public static boolean isCollectChanged = false;
	private CollectListAdapter collectAdapter;
	private SwipeRefreshLayout swipeLayout;
	private View noFansView;
	/**
	 * IDs, as strings, picked for deletion; deleteLocalUsers consumes and clears them after the
	 * delete reply.
	 */
	private List<String> delUserIDs = new ArrayList<String>();
	/**
	 * Once true, the scroll listener stops fetching pages until onRefresh clears it.
	 */
	private boolean isCollectMeBottom;
	private boolean isCollectMeRequesting;
	private final int MY_COLLECT_VIEW = 0;
	private final int COLLECT_ME_VIEW = 1;
	private int viewType;
	/**
	 * Written by onScroll: the visible row count, and the index one past the last visible row;
	 * used to trigger paging and to restore the scroll position.
	 */
	private int collectMeVisibleCount = 0;
	private int collectMeVisibleLast = 0;
	private CollectFragment collectFragment;
	private List<RelationShipUser> userList = new ArrayList<RelationShipUser>();
	private boolean isAnswered;// the lists came (initData), perhaps before this page was built
	private boolean isRefreshPending;// a refresh came while a page load was in flight
	
	public List<RelationShipUser> getUserList() {
		return userList;
	}

	/**
	 * Entries are copied into this pager's own list object; initData must still be called to
	 * display them.
	 */
	public void setUserList(List<RelationShipUser> userList) {
		this.userList.clear();
		this.userList.addAll(userList);
	}

	public CollectFragmentPager() {
		super();
	}
	
	/**
	 * viewType picks the URLs, the empty view and whether long-click editing is on; the fragment
	 * is told to update its count after a delete.
	 */
	public CollectFragmentPager(int viewType,CollectFragment fragment) {
		super();
		this.viewType = viewType;
		this.collectFragment = fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.collect_ui_fragment, container, false);
		initView(view, inflater);
		return view;
	}
	
	/**
	 * The footer is added before setAdapter, which older Android versions require.
	 * PauseOnScrollListener pauses image loading during scrolls and forwards events to
	 * onScrollListener. Only COLLECT_ME_VIEW inflates the empty-state stub, so noFansView stays
	 * null in the other view.
	 */
	private void initView(View view, LayoutInflater inflater) {
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		collectListView = (ListView) view.findViewById(R.id.collectListView);
		collectFooterView = inflater.inflate(R.layout.listview_footer_view, null);
		collectListView.addFooterView(collectFooterView);
		collectAdapter = new CollectListAdapter(getActivity(),viewType);
		collectListView.setAdapter(collectAdapter);
		collectListView.setOnItemClickListener(this);
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true, onScrollListener);
		collectListView.setOnScrollListener(listener);
		collectListView.setOnItemClickListener(this);
		if(viewType == MY_COLLECT_VIEW){
			collectListView.setOnItemLongClickListener(this);
		}else{
			ViewStub viewStub2 = (ViewStub) view.findViewById(R.id.nofanslayoutViewStub);
			viewStub2.inflate();
			noFansView = view.findViewById(R.id.noFansView);
		}
		collectListView.setOnScrollListener(listener);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		initData2();
	}

	/**
	 * Runs when the view is built. An empty list shows the empty state only if initData already
	 * ran; otherwise the loading layout stays until it does. A list shorter than 8 hides the
	 * footer and marks the end, so 5 users means no scroll paging.
	 */
	public void initData2() {
		if(userList.size() == 0){
			isCollectMeBottom = true;
			if(isAnswered){
				loadingLayout.setVisibility(View.GONE);
				showNoDataView();
			}
		}else{
			if(userList.size() < 8){
				isCollectMeBottom = true;
				collectFooterView.setVisibility(View.GONE);
			}else{
				collectFooterView.setVisibility(View.VISIBLE);
			}
			showCollectView();
			collectAdapter.refreshListView(userList);
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		isAnswered = true;
		// A page whose view is not made yet shows the list, or its empty text, in initData2 once it is.
		if (getView() == null) {
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		if(userList.size() == 0){
			showNoDataView();
			isCollectMeBottom = true;
		}else{
			if(userList.size() < 8){
				isCollectMeBottom = true;
				collectFooterView.setVisibility(View.GONE);
			}else{
				collectFooterView.setVisibility(View.VISIBLE);
			}
			showCollectView();
		}
		collectAdapter.refreshListView(userList);
	}

	/**
	 * noFansView is touched only for COLLECT_ME_VIEW, the only view that inflated it.
	 */
	private void showCollectView() {
		collectListView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		switch (viewType) {
		case COLLECT_ME_VIEW:
			noFansView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void showNoCollectView(){
		collectListView.setVisibility(View.GONE);
	}
	
	private void showNoCollectMeView(){
		loadingLayout.setVisibility(View.GONE);
		collectListView.setVisibility(View.GONE);
		noFansView.setVisibility(View.VISIBLE);
	}
	
	private void showNoDataView(){
		if(viewType == COLLECT_ME_VIEW){
			showNoCollectMeView();
		}else{
			showNoCollectView();
		}
	}
	
	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is the idle state. The list view's adapter count includes the footer, so
			// loading starts when the footer is the last visible row: with 20 users the count is
			// 21, and rows 13 to 20 plus the footer visible give collectMeVisibleLast 13 + 8 = 21.
			if (scrollState == 0) {
				int lastIndex = view.getAdapter().getCount();
				if((!isCollectMeBottom) && (collectMeVisibleLast == lastIndex)){
					getCollectUser();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			collectMeVisibleCount = visibleItemCount;
			collectMeVisibleLast = firstVisibleItem + visibleItemCount;
		}
	};
	
	/**
	 * 获取谁已收藏我的列表
	 */
	private void getCollectMeUser() {
		// Skips the call while a list request is in flight, so repeated scroll stops send no
		// duplicate requests.
		if(!isCollectMeRequesting){
			isCollectMeRequesting = true;
			String url = Url.getUri(Url.COLLECT_ME_URI);
			url = String.format(url, collectPageIndex);
			addAsyncTack(GET_COLLECT_ME_USER_REQUEST,
					url, RestfulHelper.RequestMethod.GET);
		}
	}
	
	/**
	 * 获取我收藏的列表
	 */
	private void getMyCollectUser() {
		if(!isCollectMeRequesting){
			isCollectMeRequesting = true;
			String url = Url.getUri(Url.COLLECTOR_URI);
			url = String.format(url, collectPageIndex);
			addAsyncTack(GET_COLLECT_ME_USER_REQUEST,
					url, RestfulHelper.RequestMethod.GET);
		}
	}
	
	private void getCollectUser() {
		if(viewType == COLLECT_ME_VIEW){
			getCollectMeUser();
		}else{
			getMyCollectUser();
		}
	}
	
	/**
	 *删除我收藏的用户
	 */
	private void deleteCollectUser(String userIDs) {
		// The single ID is formatted into the URL; local removal waits until the reply arrives.
		String url = Url.getUri(Url.DELETE_USER_URI);
		url = String.format(url, userIDs);
		addAsyncTack(DELETE_USER_REQUEST, url, RestfulHelper.RequestMethod.GET);
	}
	
	/**
	 * 删除当前视图中的用户
	 */
	private void deleteLocalUsers(List<String> delUserIDs) {
		// Works on the adapter's list. Emptying it resets the title bar and turns off edit mode.
		// The parameter is the delUserIDs field, so clearing it empties the pending IDs. The first
		// visible row is re-selected after the refresh to keep the scroll position.
		List<RelationShipUser> userList = collectAdapter.getUserList();
		List<RelationShipUser> delUserList = new ArrayList<RelationShipUser>();
		for(RelationShipUser user:userList){
			int userID = user.getUserID();
			if(delUserIDs.contains(String.valueOf(userID))){
				delUserList.add(user);
			}
		}
		userList.removeAll(delUserList);
	    if(userList.size() == 0){
	    	//没有可删除的用户后隐藏按钮
	    	initTitleBar(R.string.collectTitle, true, 0);
	    	baseback.setVisibility(View.INVISIBLE);
	    	baseBtn.setVisibility(View.INVISIBLE);
	    	collectAdapter.setCheckBoxState(false);
		}
	    delUserIDs.clear();
	    int firstPosition = collectListView.getFirstVisiblePosition();
	    collectAdapter.refreshListView(userList);
	    collectListView.setSelection(firstPosition);
	    loadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A position at or past the adapter count is the footer row and is ignored.
		if (collectAdapter.getCount() > position) {
			if(collectAdapter.getCheckBoxState()){//编辑状态
				if(viewType == MY_COLLECT_VIEW){
					List<RelationShipUser> userList = collectAdapter.getUserList();
					if(position < userList.size()){
						RelationShipUser data = userList.get(position);
						userList.remove(position);
						userList.add(position, data);
						
						String userID = String.valueOf(data.getUserID());
						delUserIDs.add(userID);
						
						int firstPosition = collectListView.getFirstVisiblePosition();
						collectAdapter.refreshListView(userList);
						collectListView.setSelection(firstPosition);
					}
				}
			}else{//非编辑状态
				List<RelationShipUser> userList = null;
				if(viewType == MY_COLLECT_VIEW){
					userList = collectAdapter.getUserList();
				}else if(viewType == COLLECT_ME_VIEW){
					userList = collectAdapter.getUserList();
				}
				
				// Opens the detail screen with the clicked user's ID and name.
				if(position < userList.size()){
					Intent intent = new Intent(getActivity(), DetailUi.class);
					intent.putExtra("userID", userList.get(position).getUserID());
					intent.putExtra("uname", userList.get(position).getUname());
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * A fixed two-row menu whose row index equals the dialog's which value: 0 is chat, 1 is
	 * delete.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.collect_long_click_item,
					null);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			TextView textView = (TextView) view.findViewById(R.id.text);
			
			if (position == 0) {
				textView.setText(R.string.detail_chat);
				textView.setTextColor(getResources().getColor(R.color.text_light_blue));
				imageView.setImageResource(R.drawable.collect_icon_chat);
			}else {
				textView.setText(R.string.detail_delete_user);
				textView.setTextColor(getResources().getColor(R.color.text_red));
				imageView.setImageResource(R.drawable.collect_icon_delete);
			}
			return view;
		}
	}

	/**
	 * Returns true to consume the long press, so onItemClick does not also fire. mPosition is a
	 * final copy so the dialog listener can read it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		final int mPosition = position;
		if (collectAdapter.getCount() > position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<RelationShipUser> userList = collectAdapter.getUserList();
					if(which == 0){
						RelationShipUser rUser = userList.get(mPosition);
						gotoChat(rUser.getUserID(), 0, rUser.getSex());
					}else if (1 == which) {
						// The delete request goes out now; the ID is also queued so
						// deleteLocalUsers can drop the row when the reply comes.
						deleteCollectUser(new StringBuilder(
								String.valueOf(userList.get(mPosition)
										.getUserID())).toString());
						delUserIDs.add(new StringBuilder(String
								.valueOf(userList.get(mPosition).getUserID()))
								.toString());
					}
				}
			};
			builder.setAdapter((new ListAdapter()), listener);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingLayout.setVisibility(View.GONE);
		if(requestFlag == GET_COLLECT_ME_USER_REQUEST && isRefreshPending){
			// This reply belongs to the load that was running before the refresh; ask for page 1 now.
			isRefreshPending = false;
			isCollectMeRequesting = false;
			getCollectUser();
			return;
		}
		// Code 0 means success; any other code only matters for list requests.
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			if(requestFlag == GET_COLLECT_ME_USER_REQUEST){
				String dataString = JsonUtil.getString(result, "friend");
				Object resultObject = JsonUtil.json2List(dataString, RelationShipUser.class);
				if (resultObject != null) {
					List<RelationShipUser> dataList = (List<RelationShipUser>) resultObject;
					// An empty page ends paging on any page, but a short page ends it only on page
					// 1; for example, 3 users on page 4 still leave paging on until an empty page
					// arrives.
					if (dataList.size() == 0) {
						if(collectPageIndex == 1){
							showNoDataView();
						}
						isCollectMeBottom = true;
					} else if (collectPageIndex == 1 && dataList.size() < 8) {
						isCollectMeBottom = true;
					}
					if(isCollectMeBottom){
						collectFooterView.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
					}else{
						collectFooterView.setVisibility(View.VISIBLE);
					}
					// Page 1 replaces the list; later pages append to it.
					if(collectPageIndex == 1){
						userList.clear();
					}
					userList.addAll(dataList);
					if(userList.size() > 0){
						showCollectView();
					}
					collectAdapter.refreshListView(userList);
					// Page 1 stops the refresh spinner and scrolls to the top. Later pages
					// re-select the row that was first visible: last 21 minus count 8 gives 13.
					if(collectPageIndex == 1){
						swipeLayout.setRefreshing(false);	
						collectListView.setSelection(0);
					}else{
						collectListView.setSelection(collectMeVisibleLast - collectMeVisibleCount);
					}
				}
				isCollectMeRequesting = false;
				// The page advances after any successful list reply, even when the list fails to
				// parse.
				collectPageIndex++;
			}else if(DELETE_USER_REQUEST == requestFlag){
				// The loading layout shows while local rows are removed; deleteLocalUsers hides it
				// again.
				loadingLayout.setVisibility(View.VISIBLE);
				if(collectFragment != null){
					collectFragment.updateCount();
				}
				deleteLocalUsers(delUserIDs);
			}
		}else {
			// The page index is not advanced, so the next scroll or refresh requests the same page
			// again.
			if(requestFlag == GET_COLLECT_ME_USER_REQUEST){
				Toast.makeText(getActivity(), "获取数据失败，请下拉重新获取", Toast.LENGTH_SHORT).show();
				isCollectMeRequesting = false;
				swipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * While a load is running, the guard makes the getCollectUser call here do nothing;
	 * isRefreshPending makes the reply handler drop that load's reply and request page 1 instead.
	 */
	@Override
	public void onRefresh() {
		collectPageIndex = 1;
		isCollectMeBottom = false;
		if(isCollectMeRequesting){
			isRefreshPending = true;
		}
		getCollectUser();
	}
}
