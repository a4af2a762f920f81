/*
 * Shows a paged list of the gifts a user received, either single gifts or gift counts depending on
 * userGiftType, in a pull-to-refresh ListView. When the view is created it shows the cached first
 * page from disk (only when limitShowKey is empty) and then requests page pageIndex from the
 * server. handleNetWorkData parses the reply and fills each gift's sender from local user storage.
 * If any senders are missing it sends a second request for them and keeps the page in cacheList
 * until that reply arrives. The isRequesting flag covers this whole chain, so scrolling to the
 * footer (next page) and pull-to-refresh (page 1) never overlap requests.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.adapter.RefreshImpl;
import com.welviren.mkx.ui.adapter.UserGiftAdapter;
import com.welviren.mkx.ui.adapter.UserGiftCountAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户礼物列表
 */
@SuppressLint("ValidFragment")
public class GiftFragmentPager extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private RefreshImpl adapter;

	private View footerView;// ListView的脚布局

	private View loadErrorLayout;
	private View loadingView;// 加载中
	private View retryBtn;

	private SwipeRefreshLayout swipeLayout;

	/**
	 * Next page to request; it only advances after a page has been merged into the list, so a
	 * failed or empty reply leaves it unchanged and the same page is asked for again.
	 */
	private int pageIndex = 1;// 当前页码
	/**
	 * Set by an empty page or a short first page; stops scroll loading until onRefresh clears it.
	 */
	private boolean isBottom = false;// 是否滑动到底部

	/**
	 * Set when a gift request is queued and cleared only when its reply chain ends, including any
	 * follow-up user request.
	 */
	private boolean isRequesting = false;// 正在请求数据

	/**
	 * visibleLast and visibleCount are written by onScroll and read to detect the footer and to
	 * restore the scroll position after a page is appended.
	 */
	private int visibleLast = 0; // 最后的可视项索引
	private int visibleCount = 0;// 可视项的数量

	private final int GET_USER_GIFT_DATA = 0;// 请求用户礼物列表数据
	private final int GET_USERS_DATA = 1;// 请求用户数据

	private int userId;// 获取礼物用户的id
	private int userGiftType;// 礼物还是礼物数

	/**
	 * Holds a parsed page while the missing senders are fetched; null otherwise.
	 */
	private List<UserGift> cacheList;// 等待填充送礼用户信息的礼物列表

	private List<UserGift> userGiftList = new ArrayList<UserGift>();

	private String limitShowKey = "";// 不为空时需要查询该用户仅自己可见的信息

	private SharedPreferences settings;// 用户本地配置文件

	public GiftFragmentPager(int userId, int userGiftType, String limitShowKey) {
		super();
		this.userId = userId;
		this.userGiftType = userGiftType;
		this.limitShowKey = limitShowKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.user_gift_fragment,
				container, false);

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);

		loadErrorLayout = rootView.findViewById(R.id.loadErrorLayout);
		loadingView = rootView.findViewById(R.id.loadingLayout);

		retryBtn = rootView.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.listView);

		// A type of 1 selects the per-gift adapter; any other value shows gift counts.
		if (userGiftType == 1) {
			adapter = new UserGiftAdapter(getActivity(), userId);
		} else {
			adapter = new UserGiftCountAdapter(getActivity(), userId);
		}

		// The footer is added before setAdapter, which older ListView versions require.
		footerView = inflater
				.inflate(R.layout.listview_footer_view, null);
		listView.addFooterView(footerView);

		listView.setAdapter((BaseAdapter) adapter);
		listView.setOnScrollListener(onScrollListener);
		settings = MbmApplication.getInstance().getSettings();
		initData();
		return rootView;
	}

	/**
	 * Ignores null or empty lists. It only has an effect before onCreateView, and initData appends
	 * any cached gifts to the list given here.
	 */
	public void setInitList(List<UserGift> mList) {
		if (mList != null && mList.size() > 0) {
			userGiftList = mList;
		}
	}

	private void initData() {
		if (StringUtil.isEmptyString(limitShowKey)) {
			List<UserGift> cacheList = getCacheListData();
			if (cacheList != null && cacheList.size() > 0) {
				userGiftList.addAll(cacheList);
			}
		}

		// Cached or preset data replaces the spinner, but page 1 is still requested so the list
		// gets refreshed.
		if (userGiftList != null && userGiftList.size() > 0) {
			adapter.refreshListView(userGiftList);
			loadingView.setVisibility(View.GONE);
		}
		getUserGiftData(userGiftType);
	}

	/**
	 * 显示加载错误界面
	 */
	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载中界面
	 */
	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while a request is in flight. The limit-show URL takes the key as its second
	 * format argument.
	 */
	private void getUserGiftData(int giftType) {
		if (!isRequesting) {
			String url;
			if (!StringUtil.isEmptyString(limitShowKey)) {
				url = Url.getUri(Url.GET_LIMIT_SHOW_USER_GIFT_LIST, Url.PORT);
				url = String.format(url, userId, limitShowKey, giftType,
						pageIndex);
			} else {
				url = Url.getUri(Url.GET_USER_GIFT_LIST, Url.PORT);
				url = String.format(url, userId, giftType, pageIndex);
			}
			addAsyncTack(GET_USER_GIFT_DATA, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
	}

	@Override
	public void handleNetWorkData(String json, int requestFlag) {
		super.handleNetWorkData(json, requestFlag);
		loadingView.setVisibility(View.GONE);
		int resultCode = JsonUtil.getCode(json);
		if (resultCode == 0) {
			List<UserGift> mList = null;
			String resultJson;
			switch (requestFlag) {
			case GET_USER_GIFT_DATA:
				// The two endpoints wrap the gift array under different keys.
				if (StringUtil.isEmptyString(limitShowKey)) {
					resultJson = JsonUtil.getString(json, "maps");
				} else {
					resultJson = JsonUtil.getString(json, "gift");
				}
				mList = JsonUtil.json2List(resultJson, UserGift.class);
				if (mList != null) {
					// An empty page hides the footer and marks the bottom. On page 1 it also
					// empties the list, for example when a refresh finds no gifts left.
					if (mList.size() == 0) {
						if (listView.getFooterViewsCount() != 0) {
							footerView.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "已经到底了~",
									Toast.LENGTH_SHORT).show();
							isBottom = true;
						} else {
							swipeLayout.setRefreshing(false);
						}
						if (pageIndex == 1) {
							userGiftList.clear();
							adapter.refreshListView(userGiftList);
							swipeLayout.setRefreshing(false);
							listView.setVisibility(View.VISIBLE);
						}
						isRequesting = false;
						return;
					} else {
						// A first page of at most 10 items is taken as the whole list: 7 items on
						// page 1 hides the footer, while 10 items on page 2 keep it visible.
						if (pageIndex == 1 && mList.size() <= 10) {
							isBottom = true;
							footerView.setVisibility(View.GONE);
						} else {
							footerView.setVisibility(View.VISIBLE);
						}
					}

					// 本地查询
					String noFillUserIds = fillLimitShowListOnLocal(mList);
					if (noFillUserIds.length() > 0) {
						// isRequesting stays true and pageIndex is not advanced; both are handled
						// when the GET_USERS_DATA reply arrives.
						String url = new StringBuilder(
								Url.getUri(Url.UBASEUSER)).append(noFillUserIds)
								.toString();
						addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
						cacheList = mList;
						if (pageIndex == 1) {
							loadingView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						return;
					}

					if (pageIndex == 1) {
						userGiftList.clear();
					}
					userGiftList.addAll(mList);
					adapter.refreshListView(userGiftList);

					// Only the first page is cached, and only when viewing the user returned by
					// getUser_2().
					if (pageIndex == 1
							&& userId == MbmApplication.getInstance()
									.getUser_2().getUserID()) {
						saveCacheData(JSON.toJSONString(userGiftList));
					}
					if (pageIndex == 1) {
						swipeLayout.setRefreshing(false);
						listView.setVisibility(View.VISIBLE);
						listView.setSelection(0);
					} else {
						// Keeps the earlier top row in place: with the first visible item at 20
						// and 6 rows shown, visibleLast is 26 and 26 - 6 selects 20 again.
						listView.setSelection(visibleLast - visibleCount);
					}
					isRequesting = false;
					pageIndex++;
				}
				break;
			case GET_USERS_DATA:
				resultJson = JsonUtil.getString(json, "user");
				List<User> users = JsonUtil.json2List(resultJson, User.class);
				// A null user list becomes empty, so the parked page is still shown with its
				// unresolved senders left unfilled.
				if (users == null) {
					users = new ArrayList<User>();
				}
				if (users.size() > 0 || cacheList != null) {
					if (cacheList != null && cacheList.size() > 0) {
						fillLimitShowList(cacheList, users);

						if (pageIndex == 1) {
							userGiftList.clear();
						}
						userGiftList.addAll(cacheList);
						adapter.refreshListView(userGiftList);

						if (pageIndex == 1
								&& userId == MbmApplication.getInstance()
										.getUser_2().getUserID()) {
							saveCacheData(JSON.toJSONString(userGiftList));
						}
						if (pageIndex == 1) {
							swipeLayout.setRefreshing(false);
							listView.setSelection(0);
						} else {
							listView.setSelection(visibleLast - visibleCount);
						}
						pageIndex++;
						cacheList = null;
						listView.setVisibility(View.VISIBLE);
					}
					// Stores the fetched users so the next local fill can find them.
					UserService.getInstance().saveUserList(users);
				}
				isRequesting = false;
				break;
			}

		} else {
			// On failure the request flag is released and pageIndex is kept, so retry or scrolling
			// asks for the same page. The error screen appears only if nothing is shown yet.
			if (requestFlag == GET_USER_GIFT_DATA
					|| requestFlag == GET_USERS_DATA) {
				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
				}

				isRequesting = false;
			}
			if (userGiftList == null || userGiftList.size() == 0) {
				showLoadErrorView();
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 用本地保存的用户数据填充送礼用户信息
	 * 
	 * @param mList
	 * @return 本地未找到的用户id，以-分隔
	 */
	private String fillLimitShowListOnLocal(List<UserGift> mList) {
		// Joins every sender id with commas, duplicates included: gifts from 5, 8 and 5 give
		// "5,8,5".
		String userIds = "";
		for (int i = 0, size = mList.size(); i < size; i++) {
			UserGift info = mList.get(i);
			userIds += info.getFromUserID() + ",";
		}
		if (userIds.length() > 0) {
			// Strips the trailing comma.
			userIds = userIds.substring(0, userIds.length() - 1);
		}
		String noFillUserIds = "";
		if (!StringUtil.isEmptyString(userIds)) {
			List<User> users = UserService.getInstance().getAllMessageUser(
					userIds);
			noFillUserIds = fillLimitShowList(mList, users);
		}
		return noFillUserIds;
	}

	/**
	 * 填充送礼用户信息
	 * 
	 * @param mList
	 * @param users
	 * @return 未找到的用户id，以-分隔
	 */
	private String fillLimitShowList(List<UserGift> mList, List<User> users) {
		if (mList != null && mList.size() > 0) {

			int size = mList.size();

			int userSize;
			String noFillUserIds = "";
			for (int i = 0; i < size; i++) {
				UserGift info = mList.get(i);
				boolean isFound = false;
				// Gifts sent by the current user are filled from getUser() without searching the
				// list.
				if (info.getFromUserID() != getUser().getUserID()) {
					userSize = users.size();
					// Searches from the end, so if an id appears twice the last matching user
					// wins.
					for (int j = userSize - 1; j >= 0; j--) {
						User user = users.get(j);
						if (info.getFromUserID() == user.getUserID()) {
							info.setFromUser(user);
							mList.set(i, info);
							isFound = true;
							break;
						}
					}
				} else {
					info.setFromUser(getUser());
					mList.set(i, info);
					isFound = true;
				}

				// Missing ids are joined by "-" and repeat once per gift, so a sender of two gifts
				// appears twice.
				if (!isFound) {
					noFillUserIds += info.getFromUserID() + "-";
				}
			}
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0,
					noFillUserIds.length() - 1) : "";
		}
		return "";
	}

	/**
	 * 保存礼物列表缓存数据
	 * 
	 * @param resultJson
	 */
	private void saveCacheData(final String resultJson) {
		// The file is written on a background thread, while the timestamp is committed at once on
		// this thread, so the timestamp can be stored before the file exists.
		new Thread() {
			@Override
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath()
						.getAbsolutePath()
						+ File.separator + getCacheKeyStr(), StringUtil
						.getBytesUtf8(resultJson));
			}
		}.start();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * 获取当前界面缓存的key
	 * 
	 * @return
	 */
	private String getCacheKeyStr() {
		// For example, userId 42 and type 1 give "42-userGift1", which serves as both the cache
		// file name and the preference key prefix.
		return userId + "-" + "userGift" + userGiftType;
	}

	/**
	 * 获取礼物缓存数据列表
	 * 
	 * @return
	 */
	private List<UserGift> getCacheListData() {
		// Returns null when the file is missing or holds an empty string.
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath()
				.getAbsolutePath()
				+ File.separator + getCacheKeyStr());
		if (data != null) {
			String resultJson = StringUtil.newStringUtf8(data);
			if (!StringUtil.isEmptyString(resultJson)) {
				List<UserGift> userGiftList = JsonUtil.json2List(resultJson,
						UserGift.class);
				return userGiftList;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Shows the spinner and requests the current pageIndex again.
		if (v.getId() == R.id.retryBtn) {
			showLoadingView();
			getUserGiftData(userGiftType);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// With a footer attached the list's adapter counts the footer row too, so
				// visibleLast equals this count only when the footer is on screen.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getUserGiftData(userGiftType);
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
	public void onRefresh() {
		// A refresh during a request is dropped and its spinner stopped, because resetting
		// pageIndex then would clash with the reply already on its way.
		if (isRequesting) {
			swipeLayout.setRefreshing(false);
			return;
		}
		// pageIndex 1 makes the reply replace the list instead of appending to it.
		pageIndex = 1;
		isBottom = false;
		getUserGiftData(userGiftType);
	}
}
