/*
 * Shows the current user's newest replies as a paged list, opening with a cached copy and then
 * refreshing it from the network. On view creation a background thread reads a per-user JSON cache
 * file and posts the result through MyHandler to the UI thread, which shows any cached rows and
 * then sends the first page request. Page responses arrive in handleNetWorkData: if any reply's
 * user names or avatars cannot be filled from UserService, a second request fetches those users
 * while the page waits in cacheList. Page 1 replaces replyList and rewrites the cache, and later
 * pages append to it. isRequesting allows only one page request at a time, and onRefresh uses
 * refreshPending to drop a response that is still pending and request page 1 instead.
 */
package com.welviren.mkx.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.welviren.mkx.model.LimitShowReplyInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.ReplyLimitShowUi;
import com.welviren.mkx.ui.adapter.NewReplyListAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewReplyFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NewReplyListAdapter.OnItemViewClickListener{
	/**
	 * Request flags passed to addAsyncTack and returned in handleNetWorkData; GET_USERS_DATA is
	 * also the message code for the cache handoff to MyHandler.
	 */
	private static final int GET_NEW_REPLY_LIST_DATA = 0;
	private static final int GET_USERS_DATA = 1;
	
	/**
	 * File name prefix for the cache, with the user ID appended: user 42 gives "newReplyList42"
	 * inside the image cache directory.
	 */
	private final String cacheKeyWord = "newReplyList";
	private SwipeRefreshLayout swipeLayout;
	private View retryBtn;
	private ListView listView;
	private View loadingView;
	private View footerView;
	private View loadErrorLayout;
	private NewReplyListAdapter adapter;
	/**
	 * Next page to request; it advances only after a page has been added to replyList, and
	 * onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a page comes back empty, or when page 1 has at most 10 items; while set, scrolling
	 * to the end loads nothing more.
	 */
	private boolean isBottom = false;
	/**
	 * Filled in by onScroll; visibleLast is the position one past the last visible row, and it is
	 * used both to trigger paging and to restore the scroll position after an append.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	/**
	 * True from sending a page request until its response, or the follow-up user request, has been
	 * handled.
	 */
	private boolean isRequesting = false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending = false;
	/**
	 * Rows shown by the adapter; the positions in onItemClick index into this list.
	 */
	private List<LimitShowReplyInfo> replyList = new ArrayList<LimitShowReplyInfo>();
	/**
	 * Page held back until the user info it needs arrives in the GET_USERS_DATA response.
	 */
	private List<LimitShowReplyInfo> cacheList;
	private Handler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(0, true, 0);
        titleView.setText(getActivity().getString(R.string.comment));
        
		View view = inflater.inflate(R.layout.new_reply_fragment, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (ListView)view.findViewById(R.id.listView);
		adapter = new NewReplyListAdapter(getActivity());
		adapter.setOnItemViewClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// PauseOnScrollListener pauses image loading during scroll and fling, and forwards every
		// scroll event to onScrollListener.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		// Must exist before initCacheData starts, because the background thread posts its result
		// through it.
		handler = new MyHandler(this);
		initCacheData();
		return view;
	}
	
	private void initCacheData(){
		new Thread(){
			@Override
			public void run() {
				// Stays empty when the file is missing, blank or unparsable; the empty list is
				// still posted so that the handler sends the first network request.
				List<LimitShowReplyInfo> list = new ArrayList<LimitShowReplyInfo>();
				byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()
						+ File.separator + cacheKeyWord + getUser().getUserID());
				if (data != null) {
					String resultJson = StringUtil.newStringUtf8(data);
					if (!StringUtil.isEmptyString(resultJson)) {
						List<LimitShowReplyInfo> infos = JsonUtil.json2List(resultJson, LimitShowReplyInfo.class);
						if(infos != null){
							list.addAll(infos);
						}
					}
				}
				// Hand the cached list over to the UI thread
				Bundle bundle = new Bundle();
				// The cast holds because list was created as an ArrayList.
				bundle.putSerializable("replyList", (ArrayList<LimitShowReplyInfo>)list);
				Message message = handler.obtainMessage(GET_USERS_DATA, bundle);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void getNewReplyData(){
		if(!isRequesting){
			// Newest known creation time, taken from the first row, or 0 when no rows are shown;
			// it is sent as the second URL argument after pageIndex.
			long l = 0;
			if(replyList.size() > 0){
				l = replyList.get(0).getCreateTime();
			}
			String url = Url.getUri(Url.GET_NEW_REPLY_LIST, Url.PORT);
			url = String.format(url, pageIndex, l);
			addAsyncTack(GET_NEW_REPLY_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
			// Calls made while this is true are ignored, so scrolling or retrying during a pending
			// request sends nothing.
			isRequesting = true;
		}
	}
	
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Skips the footer row, whose position equals replyList.size().
		if(position < replyList.size()){
			final LimitShowReplyInfo info = replyList.get(position);
			// Only types 1 and 2 open the dialog; the label of the second choice depends on the
			// type.
			if(info.getType() == 1 || info.getType() == 2){
				new AlertDialog.Builder(getActivity()).setTitle("选择").setItems(new String[]{
						"回复",info.getType() == 1 ? "查看身材秀" : "查看美套图"
				}, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(getActivity(), ReplyLimitShowUi.class);
							Bundle bundle = new Bundle();
							bundle.putString("key", info.getKey());
							// The reply is addressed to the reply's replyUserID.
							bundle.putInt("userID", info.getReplyUserID());
							bundle.putInt("type", info.getType());
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 1:
							if(info.getType() == 1){
								Intent intent1 = new Intent(getActivity(), LimitShowBrowserUi.class);
								Bundle bundle1 = new Bundle();
								bundle1.putString("key", info.getKey());
								intent1.putExtras(bundle1);
								startActivity(intent1);
							}else if(info.getType() == 2){
								Intent intent2 = new Intent(getActivity(), BeautfulPicDetailUi.class);
								intent2.putExtra("key", info.getKey());
								startActivity(intent2);
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		}
	}
	
	/**
	 * Writes to the same path that initCacheData reads, on a background thread.
	 */
	private void saveCacheData(final String resultJson){
		new Thread(){
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath()
						+ File.separator + cacheKeyWord + getUser().getUserID(), StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			// The list stays hidden until a successful response makes it visible again.
			getNewReplyData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		getActivity().finish();
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// A refresh arrived while this response was pending, so the response is discarded;
		// isRequesting is cleared so that getNewReplyData can send page 1, because onRefresh has
		// already reset pageIndex.
		if((requestFlag == GET_NEW_REPLY_LIST_DATA || requestFlag == GET_USERS_DATA) && refreshPending){
			refreshPending = false;
			isRequesting = false;
			getNewReplyData();
			return;
		}
		// A nonzero code goes to the error branch.
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_NEW_REPLY_LIST_DATA:
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "replies");
				List<LimitShowReplyInfo> mList = JsonUtil.json2List(resultJson, LimitShowReplyInfo.class);
				if(mList != null){
					// An empty page marks the end of the list; on page 1 the cache file is also
					// deleted, so stale replies are not shown on the next launch.
					if(mList.size() == 0){
						Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
						isBottom = true;
						footerView.setVisibility(View.GONE);
						swipeLayout.setRefreshing(false);
						isRequesting = false;
						if(pageIndex == 1){
							FileUtil.delFile(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + cacheKeyWord + getUser().getUserID());
						}
						break;
					}
					// A first page of 10 or fewer items is treated as the whole list: 7 replies
					// hide the footer and stop scroll loading.
					if(pageIndex == 1 && mList.size() <= 10){
						isBottom = true;
						footerView.setVisibility(View.GONE);
					}else{
						footerView.setVisibility(View.VISIBLE);
					}
					// Missing user IDs come back "-"-joined, such as "5-9", and are appended
					// directly to the UBASEUSER URL.
					String noFillUserIds = fillReplyListOnLocal(mList);
					if(noFillUserIds.length() > 0){
						String url = Url.getUri(Url.UBASEUSER) + noFillUserIds;
						addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
						// isRequesting stays true while the page waits here, so no further page
						// request can start.
						cacheList = mList;
						if(pageIndex == 1){
							loadingView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						break;
					}
					// Page 1 replaces whatever is shown, including the rows loaded from the cache,
					// and becomes the new cache contents.
					if(pageIndex == 1){
						replyList.clear();
						saveCacheData(JSON.toJSONString(mList));
					}
					replyList.addAll(mList);
					adapter.refreshListView(replyList);
					if(pageIndex == 1){
						swipeLayout.setRefreshing(false);
						listView.setSelection(0);
					}else{
						// Keeps the view in place after appending: with visibleLast 25 and
						// visibleCount 6, row 19 becomes the first visible row.
						listView.setSelection(visibleLast - visibleCount);
					}
					isRequesting = false;
					++pageIndex;
				}
				break;
			case GET_USERS_DATA:
				String resultJson1 = JsonUtil.getString(result, "user");
				List<User> users = JsonUtil.json2List(resultJson1, User.class);
				if (users != null) {
					// Same finishing path as a page that was filled locally, using the users just
					// fetched.
					if(cacheList != null && cacheList.size() > 0){
						fillLimitShowList(cacheList, users);
						if(pageIndex == 1){
							replyList.clear();
							saveCacheData(JSON.toJSONString(cacheList));
						}
						replyList.addAll(cacheList);
						adapter.refreshListView(replyList);
						if(pageIndex == 1){
							swipeLayout.setRefreshing(false);
							listView.setSelection(0);
						}else{
							listView.setSelection(visibleLast - visibleCount);
						}
						++pageIndex;
						cacheList = null;
						listView.setVisibility(View.VISIBLE);
					}
					// Stores the fetched users so later pages can be filled without a request.
					UserService.getInstance().saveUserList(users);
				}
				isRequesting = false;
				break;
			}
		} else {
			// Clears the request state only for this fragment's own flags, and shows the error
			// view only when no rows are visible.
			if(requestFlag == GET_NEW_REPLY_LIST_DATA || requestFlag == GET_USERS_DATA){
				if(swipeLayout.isRefreshing()){
					swipeLayout.setRefreshing(false);
				}
				isRequesting = false;
			}
			if(replyList == null || replyList.size() == 0){
				showLoadErrorView();
			}
		}
	}
	
	/**
	 * Collects the distinct user and reply-user IDs comma-joined: the pairs (3,5) and (3,9) give
	 * "3,5,9". It then looks them up in UserService and fills the page from the result.
	 */
	private String fillReplyListOnLocal(List<LimitShowReplyInfo> mList){
		String userIds = "";
		int listSize = mList.size();
		HashSet<Integer> set = new HashSet<Integer>();
		for(int i=0; i<listSize; ++i){
			LimitShowReplyInfo info = mList.get(i);
			// HashSet.add returns true only the first time an ID is seen, so each ID is listed
			// once.
			if(set.add(info.getUserID())){
				userIds += info.getUserID()+ ",";
			}
			if(set.add(info.getReplyUserID())){
				userIds += info.getReplyUserID() + ",";
			}
		}
		if(userIds.length() > 0){
			userIds = userIds.substring(0, userIds.length() - 1);
		}
		String noFillUserIds = "";
		if(!StringUtil.isEmptyString(userIds)){
			List<User> users = UserService.getInstance().getAllMessageUser(userIds);
			noFillUserIds = fillLimitShowList(mList, users);
		}
		return noFillUserIds;
	}
	
	// Returns the "-"-joined IDs of users whose data could not be filled in
	private String fillLimitShowList(List<LimitShowReplyInfo> list, List<User> users){
		if(list != null && list.size() > 0){
			// The current user's own data comes from getUser, so their ID never needs a lookup.
			int thisUserId = getUser().getUserID();
			String noFillUserIds = "";
			HashSet<Integer> set = new HashSet<Integer>();
			int size = list.size();
			for(int i=0; i<size; ++i){
				LimitShowReplyInfo info = list.get(i);
				boolean isFound = false;
				boolean isReplyFound = false;
				if(info.getUserID() == thisUserId){
					info.setUserName(getUser().getUname());
					info.setUserHeadImg(getUser().getImg());
					isFound = true;
				}
				if(info.getReplyUserID() == thisUserId){
					info.setReplyUserName(getUser().getUname());
					info.setReplyUserImg(getUser().getImg());
					info.setReplyUserSex(getUser().getSex());
					isReplyFound = true;
				}
				if(!(isFound && isReplyFound)){
					int userSize = users.size();
					// Searches from the end of the list and stops once both users are found, so if
					// an ID appears more than once the last entry wins.
					for(int j=userSize - 1; j >= 0; --j){
						User user = users.get(j);
						if(!isFound && info.getUserID() == user.getUserID()){
							info.setUserName(user.getUname());
							info.setUserHeadImg(user.getImg());
							isFound = true;
						}
						if(!isReplyFound && info.getReplyUserID() == user.getUserID()){
							info.setReplyUserName(user.getUname());
							info.setReplyUserImg(user.getImg());
							info.setReplyUserSex(user.getSex());
							isReplyFound = true;
						}
						if(isFound && isReplyFound){
							break;
						}
					}
				}
				if(isFound || isReplyFound){
					list.set(i, info);
				}
				// A separate set keeps each unfilled ID to a single entry in the result.
				if(!isFound && set.add(info.getUserID())){
					noFillUserIds += info.getUserID() + "-";
				}
				if(!isReplyFound && set.add(info.getReplyUserID())){
					noFillUserIds += info.getReplyUserID() + "-";
				}
			}
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0, noFillUserIds.length() - 1) : "";
		}
		return "";
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		isBottom = false;
		// Marks an in-flight response as stale; getNewReplyData then does nothing, because
		// isRequesting is still set.
		refreshPending = isRequesting;
		getNewReplyData();
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// The adapter count includes the footer row, so with 20 replies it is 21, and
				// visibleLast reaches 21 only once the footer is on screen.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getNewReplyData();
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

	/**
	 * Holds the fragment weakly, so a pending message does not keep it alive; if the fragment has
	 * been collected, the message is ignored.
	 */
	static class MyHandler extends Handler{
		private WeakReference<NewReplyFragment> reference;
		
		public MyHandler(NewReplyFragment fragment) {
			reference = new WeakReference<NewReplyFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewReplyFragment fragment = reference.get();
			if(fragment != null){
				List<LimitShowReplyInfo> list = (List<LimitShowReplyInfo>) ((Bundle)msg.obj).get("replyList");
				if(list != null && list.size() > 0){
					fragment.replyList.addAll(list);
					fragment.adapter.refreshListView(fragment.replyList);
					fragment.loadingView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.swipeLayout.setRefreshing(false);
					fragment.listView.setSelection(0);
					// The title shows loading while the cached rows wait to be replaced; a
					// successful page-1 response turns it off.
					fragment.setTitleLoading(true);
				}else{
					fragment.setTitleLoading(false);
				}
				// The first network request is sent here, after the cache handoff, whether or not
				// cached rows were found.
				fragment.getNewReplyData();
			}
		}
	}

	@Override
	public void OnItemViewClicked(View v, LimitShowReplyInfo info, int position) {
		switch (v.getId()) {
		case R.id.replyBtn:
			Intent intent = new Intent(getActivity(), ReplyLimitShowUi.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", info.getKey());
			bundle.putInt("userID", info.getReplyUserID());
			bundle.putInt("type", info.getType());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.limitShowInfoContainer:
			if(info.getType() == 1){
				Intent intent1 = new Intent(getActivity(), LimitShowBrowserUi.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("key", info.getKey());
				intent1.putExtras(bundle1);
				startActivity(intent1);
			}else if(info.getType() == 2){
				Intent intent2 = new Intent(getActivity(), BeautfulPicDetailUi.class);
				intent2.putExtra("key", info.getKey());
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}
}
