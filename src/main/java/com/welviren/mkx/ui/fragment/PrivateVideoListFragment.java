/*
 * Shows a paged list of one user's private videos, called 专属秀 here, and lets the owner play or
 * delete them. The cached first page is shown at once, then pages are fetched from the server.
 * Each page gets sender and receiver names and avatars from the local user store, and any users
 * not stored there are fetched before the page is shown. A single isRequesting flag allows only
 * one request at a time. pageIndex moves on only after a page is shown, and cacheList holds a page
 * while its user lookup is pending.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.PrivateVideoInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.PrivateVideoListAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @description 私密视频列表页面
 */
public class PrivateVideoListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	/** 拉取视频列表数据 */
	private static final int GET_VIDEO_LIST_DATA = 0;
	/** 拉取相关用户数据 */
	private static final int GET_USERS_DATA = 1;
	/** 支付私密视频 */
	private static final int REQUEST_PAY_PRIVATE_VIDEO = 2;
	/** 删除专属秀*/
	private static final int DELETE_VIDEO = 3;
	/** 页索引 */
	private int pageIndex = 1;
	/** 是否滑动到底部 */
	private boolean isBottom = false;
	/** 记录当前可见item最后一位 */
	private int visibleLast = 0;
	/** 当前显示item个数 */
	private int visibleCount = 0;
	/** 是否正在数据拉取中 */
	private boolean isRequesting = false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending = false;
	/**
	 * Suffix of the cache file name and of the SharedPreferences timestamp key built by
	 * getCacheKeyStr.
	 */
	private final String cacheKeyWord = "privateVideoList";
	/**
	 * 得到用户ID
	 */
	private int userID;
	/**
	 * 页面布局
	 */
	private View loadingView, loadErrorLayout, retryBtn, footerView;
	/**
	 * 用户视频列表
	 */
	private MyListView listView;
	/**
	 * 私密视频列表
	 */
	private List<PrivateVideoInfo> videoList = new ArrayList<PrivateVideoInfo>();
	/**
	 * 视频列表适配器
	 */
	private PrivateVideoListAdapter adapter;
	/**
	 * Page held back while its GET_USERS_DATA lookup is pending; set to null once it has been
	 * merged into videoList.
	 */
	private List<PrivateVideoInfo> cacheList;
	/**
	 * 参数
	 */
	private String name = "TA";
	/**
	 * True when the list belongs to the logged-in user; it chooses the title and cache key, is
	 * passed to the adapter, and only then do item taps respond.
	 */
	private boolean isLoginUser = true;
	private SharedPreferences settings;
	/**
	 * The "fromUserID/video" path of the last tapped item, kept so the pay response can open the
	 * player with it.
	 */
	private String privateVideoUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A missing "userId" extra leaves userID at 0, which then goes into the request URL and
		// the cache key.
		userID = getActivity().getIntent().getIntExtra("userId", 0);
		if (getActivity().getIntent().hasExtra("userName"))
			name = getActivity().getIntent().getStringExtra("userName");
		initTitleBar(0, true, 0);
		isLoginUser = getUser().getUserID() == userID;
		if (isLoginUser)
			titleView.setText("我的专属秀");
		else
			titleView.setText(name + "的专属秀");
		// Its own layout: new_reply_fragment holds NewReplyFragment's plain list, this list is a MyListView.
		View view = inflater.inflate(R.layout.private_video_list_fragment, container, false);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (MyListView) view.findViewById(R.id.listView);
		adapter = new PrivateVideoListAdapter(getActivity(), isLoginUser);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The wrapper pauses image loading during scrolls and flings and forwards every scroll
		// event to onScrollListener, which drives paging.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
		listView.setonRefreshListener(refreshListener);
		// Inflated once; the paging code adds and removes this same view, so getFooterViewsCount
		// tells whether more pages are expected.
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		loadingView.setVisibility(View.VISIBLE);
		settings = MbmApplication.getInstance().getSettings();
		getPrivateDataList();
		return view;
	}

	/**
	 * @description 获取本地数据
	 */
	private void getPrivateDataList() {
		// Cached rows are shown at once and the spinner is hidden. Page 1 is still requested, and
		// its response clears videoList before adding, so cached rows are replaced, not
		// duplicated.
		List<PrivateVideoInfo> infos = getCacheListData();
		if (infos != null && infos.size() > 0) {
			videoList.addAll(infos);
			adapter.refreshListView(videoList);
			loadingView.setVisibility(View.GONE);
		}
		getPrivateVideoList();
	}

	/**
	 * 获取用户专属秀列表
	 */
	private void getPrivateVideoList() {
		// A call while any request is pending is dropped. A pull-to-refresh is instead replayed
		// through refreshPending.
		if (isRequesting)
			return;
		String url = Url.getUri(Url.GET_PRIVATE_VIDEO_LIST, Url.PORT);
		// The template is filled with the list owner's ID and the current page number, in that
		// order.
		url = String.format(url, userID, pageIndex);
		addAsyncTack(GET_VIDEO_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
		isRequesting = true;
	}

	/**
	 * @param position 需要删除的列表位置
	 * @param fromUserID 视频上传用户ID
	 * @param videoStr 私密视频名字
	 * @description 删除私密视频
	 */
	private void deletePrivateVideo(int position, int fromUserID, String videoStr)
	{
		if (isRequesting)
			return;
		String url = Url.getUri(Url.DELETE_PRIVATE_VIDEO, Url.PORT);
		url = String.format(url, fromUserID, videoStr);
		// The list index travels as the flag string and comes back as flagStr, where it picks the
		// row to remove.
		addAsyncTack(DELETE_VIDEO, url, position + "", RestfulHelper.RequestMethod.POST);
		isRequesting = true;
	}
	
	/**
	 * 支付私密视频
	 */
	private void payPrivateVideo(int fromUserID) {
		if (isRequesting)
			return;
		String url = Url.getUri(Url.PAY_PRIVATE_VIDEO);
		// Only the uploader's ID goes into this URL; the video path is kept in privateVideoUrl for
		// after payment.
		url = String.format(url, fromUserID);
		addAsyncTack(REQUEST_PAY_PRIVATE_VIDEO, url, RestfulHelper.RequestMethod.POST);
		isRequesting = true;
	}

	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter positions are one ahead of videoList, so position 1 maps to index 0. Position 0
		// and anything past the last video, such as the footer, are ignored.
		if (position < 1 || position > videoList.size())
			return;
		// Taps on another user's list do nothing.
		if (isLoginUser) {
			// A user with sex 1 who is not VIP is sent to the service purchase screen instead of
			// the video.
			if (MbmApplication.getInstance().getUser_2().getSex() == 1 && !Utils.isVip(MbmApplication.getInstance().getUser_2())) {
				showInfoDialog(getActivity().getResources().getString(R.string.msg_buy_vip_tips), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), BuyServiceUi.class);
						startActivity(intent);
					}
				}, true, true);
			} else {
				PrivateVideoInfo info = videoList.get(position - 1);
				readPrivateVideo(info.fromUserID, info.fromUserID + "/" + info.video);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Returning false for an out-of-range row leaves the long-press unhandled.
		if (position < 1 || position > videoList.size())
			return false;
		showInfoDialog("是否删除专属秀?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWaitingDialog("删除专属秀中...", false);
				// position is final and captured when the long-press happens; the same index is
				// later removed from videoList.
				PrivateVideoInfo info = videoList.get(position - 1);
				deletePrivateVideo(position - 1, info.fromUserID, info.video);
			}
		}, true, true);
		return true;
	}

	private void readPrivateVideo(final int fromUserID, String privateVideoUrl) {
		this.privateVideoUrl = privateVideoUrl;
		User user = getUser();
		final int cost = LoginRegResponseUtil.getInstance().getPrivateVideoCost();
		// A charge applies only when the configured cost is positive and the viewer's sex is 1;
		// otherwise the video plays directly.
		if (cost > 0 && user.getSex() == 1) {
			int currency = 0;
			if (user.getVip() != null)
				currency = user.getVip().getCurrency();
			// The comparison is strict: with cost 10 and a balance of 10, enough is false and the
			// dialog offers the top-up screen.
			final boolean enough = currency > cost;
			String s = enough ? "观看专属秀需要消费" + cost + "美豆，您是否要观看?" : "观看专属秀需要消费" + cost + "美豆，您的美豆不足，是否去购买美豆?";
			showInfoDialog(s, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (enough) {
						showWaitingDialog("支付专属秀中，请稍候", true);
						payPrivateVideo(fromUserID);
					} else {
						Intent intent = new Intent(getActivity(), TicketUi.class);
						intent.putExtra("isShowExchange", false);
						startActivity(intent);
					}
				}
			}, true, true);
		} else {
			Intent intent = new Intent(getActivity(), PlayVideoUi.class);
			intent.putExtra("videoUrl", privateVideoUrl);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			// Shows the spinner again and requests the current pageIndex.
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getPrivateVideoList();
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		getActivity().finish();
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag, String flagStr) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		dismissWaitingDialog();
		// A refresh arrived while this list or user request was pending. The response is dropped
		// and isRequesting is cleared so that page 1, set by onRefresh, can be requested now.
		if ((requestFlag == GET_VIDEO_LIST_DATA || requestFlag == GET_USERS_DATA) && refreshPending) {
			refreshPending = false;
			isRequesting = false;
			getPrivateVideoList();
			return;
		}
		// A code of 0 means success; any other code goes to the error branch below.
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_VIDEO_LIST_DATA:// 私密视频列表
				String resultJson = JsonUtil.getString(result, "videos");
				List<PrivateVideoInfo> mList = JsonUtil.json2List(resultJson, PrivateVideoInfo.class);
				if (mList != null) {
					// Only page 1 is written to the cache, so the cache mirrors the top of the
					// list.
					if (pageIndex == 1)
						saveCacheData(JSON.toJSONString(mList));
					// An empty page ends paging. The "reached the end" toast is shown only past
					// page 1, and an empty page 1 clears the list.
					if (mList.size() == 0) {
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
							if (pageIndex != 1)
								Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							isBottom = true;
						}
						if (pageIndex == 1) {
							videoList.clear();
							adapter.refreshListView(videoList);
							listView.onRefreshComplete();
						}
						isRequesting = false;
					} else {
						// A first page of 10 or fewer items is taken as the whole list: no footer
						// and no more loads. Otherwise the footer is attached once.
						if (pageIndex == 1 && mList.size() <= 10) {
							isBottom = true;
						} else {
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
							}
						}
						// Returns the IDs still missing after the local lookup, joined by dashes,
						// e.g. "7-9"; an empty string means every name was filled.
						String noFillUserIds = fillListOnLocal(mList);
						if (noFillUserIds.length() > 0) {
							// The dash-joined IDs are appended straight onto the base user URL.
							String url = Url.getUri(Url.UBASEUSER) +(noFillUserIds);
							addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
							// The page waits in cacheList for the user response. On page 1 the
							// list is hidden behind the spinner until then.
							cacheList = mList;
							if (pageIndex == 1){
								loadingView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							// isRequesting stays set until the user lookup returns.
							return;
						} else {
							if (pageIndex == 1)
								videoList.clear();
							videoList.addAll(mList);
							adapter.refreshListView(videoList);
							if (pageIndex == 1) {
								listView.onRefreshComplete();
								listView.setSelection(0);
							} else
								listView.setSelection(visibleLast - visibleCount);
							isRequesting = false;
							// The page number moves on only once a page is actually shown.
							pageIndex++;
						}
					}
					isRequesting = false;
				}
				break;
			case GET_USERS_DATA:// 相关用户信息
				// A null user list becomes empty, so fillList leaves unknown names unset instead
				// of failing.
				resultJson = JsonUtil.getString(result, "user");
				List<User> users = JsonUtil.json2List(resultJson, User.class);
				if (users == null)
					users = new ArrayList<User>();
				if (cacheList != null && cacheList.size() > 0) {
					List<PrivateVideoInfo> tList = cacheList;
					// The IDs fillList still reports missing are not requested again here; the
					// page is shown with whatever was found.
					fillList(tList, users);
					if (pageIndex == 1)
						videoList.clear();
					listView.setVisibility(View.VISIBLE);
					videoList.addAll(tList);
					adapter.refreshListView(videoList);
					if (pageIndex == 1) {
						listView.onRefreshComplete();
						listView.setSelection(0);
					} else
						listView.setSelection(visibleLast - visibleCount);
					pageIndex++;
					cacheList = null;
				}
				// Fetched users are saved so later pages can be filled by fillListOnLocal without
				// a network call.
				if (users.size() > 0)
					UserService.getInstance().saveUserList(users);
				isRequesting = false;
				break;
			case REQUEST_PAY_PRIVATE_VIDEO:
				int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if (userVipInfo != null)
					currency = userVipInfo.getCurrency();
				else
					userVipInfo = new UserVipInfo();
				// The balance is lowered locally to match the server's charge and clamped at zero,
				// e.g. 5 - 8 gives 0.
				currency = currency - delCurrency;
				if (currency < 0)
					currency = 0;
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				MbmApplication.getInstance().setUser(user, null);
				Toast.makeText(getActivity(), "已扣除" + delCurrency + "美豆", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), PlayVideoUi.class);
				intent.putExtra("videoUrl", privateVideoUrl);
				getActivity().startActivity(intent);
				isRequesting = false;
				break;
			case DELETE_VIDEO:
				Toast.makeText(getActivity(), "成功删除专属秀", Toast.LENGTH_SHORT).show();
				isRequesting = false;
				// flagStr is the videoList index sent by deletePrivateVideo.
				int position = Integer.valueOf(flagStr);
				videoList.remove(position);
				adapter.refreshListView(videoList);
				// 清空本地缓存
				saveCacheData("");
				break;
			}
		} else {
			switch (requestFlag) {
			case GET_VIDEO_LIST_DATA:// 私密视频列表
			case GET_USERS_DATA:
				// The refresh header is closed only if a top refresh is running.
				if (listView.isTopRefreshing())
					listView.onRefreshComplete();
				break;
			case REQUEST_PAY_PRIVATE_VIDEO:
				// Code 25 gets its own message; every other failure code gets the general one.
				if (resultCode == 25) {
					showInfoDialog("美豆不足");
				} else {
					showInfoDialog("支付专属秀失败~");
				}
				break;
			case DELETE_VIDEO:
				showInfoDialog("删除专属秀失败~");
				break;
			}
			isRequesting = false;
			// The error view replaces the list only when nothing is shown; with rows present, a
			// failed request leaves them visible.
			if (videoList == null || videoList.size() == 0)
				showLoadErrorView();
		}
	}

	/**
	 * @param mList
	 * @description 通过本地数据填充列表
	 */
	private String fillListOnLocal(List<PrivateVideoInfo> mList) {
		// Collects each distinct sender and receiver ID, comma-joined: items (3,5) and (3,8) give
		// "3,5,8". The locally stored users are then passed to fillList.
		String userIds = "";
		int size = mList.size();
		HashSet<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < size; i++) {
			PrivateVideoInfo info = mList.get(i);
			if (set.add(info.fromUserID))
				userIds += info.fromUserID + ",";
			if (set.add(info.toUserID))
				userIds += info.toUserID + ",";
		}
		if (userIds.length() > 0)
			userIds = userIds.substring(0, userIds.length() - 1);
		String noFillUserIds = "";
		if (!StringUtil.isEmptyString(userIds)) {
			List<User> users = UserService.getInstance().getAllMessageUser(userIds);
			noFillUserIds = fillList(mList, users);
		}
		return noFillUserIds;
	}

	/**
	 * @param list
	 * @param users
	 * @description 填充私密视频列表中的用户信息
	 */
	private String fillList(List<PrivateVideoInfo> list, List<User> users) {
		if (list != null && list.size() > 0) {
			// The logged-in user's own fields come from getUser, so that user never needs a
			// lookup.
			int thisUserId = getUser().getUserID();
			String noFillUserIds = "";
			HashSet<Integer> set = new HashSet<Integer>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				PrivateVideoInfo info = list.get(i);
				boolean isFound = false;
				boolean isReplyFound = false;
				
				// 设置发送方的用户信息
				if (info.fromUserID == thisUserId) {
					info.fromUserName = getUser().getUname();
					info.fromUserHeadImg = getUser().getImg();
					info.fromUserSex = getUser().getSex();
					isFound = true;
				}
				// 设置回复方的用户信息
				if (info.toUserID == thisUserId) {
					info.toUserName = getUser().getUname();
					info.toUserHeadImg = getUser().getImg();
					isReplyFound = true;
				}

				if (!isFound || !isReplyFound) {
					// Scans users from the end, so when an ID appears twice the later entry wins.
					// The loop stops once both sides are filled. Sex is copied for the sender
					// only.
					for (int j = users.size() - 1; j >= 0; j--) {
						User user = users.get(j);
						if (!isFound && info.fromUserID == user.getUserID()) {
							info.fromUserName = user.getUname();
							info.fromUserHeadImg = user.getImg();
							info.fromUserSex = user.getSex();
							isFound = true;
						}
						if (!isReplyFound && info.toUserID == user.getUserID()) {
							info.toUserName = user.getUname();
							info.toUserHeadImg = user.getImg();
							isReplyFound = true;
						}
						if (isFound && isReplyFound)
							break;
					}
				}

				if (isFound || isReplyFound)
					list.set(i, info);

				// The set keeps each ID once, so the returned dash-joined string has no repeats,
				// e.g. "7-9".
				if (!isFound && set.add(info.fromUserID))
					noFillUserIds += info.fromUserID + "-";
				if (!isReplyFound && set.add(info.toUserID))
					noFillUserIds += info.toUserID + "-";
			}
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0, noFillUserIds.length() - 1) : "";
		} else
			return "";
	}

	private void saveCacheData(final String resultJson) {
		// The file is written on a new thread, while the timestamp below is committed
		// synchronously on the calling thread.
		new Thread() {
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator+getCacheKeyStr(), StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
		editor.commit();
	}

	private String getCacheKeyStr() {
		// The own list uses the logged-in user's key, e.g. user 42 gives "42-privateVideoList".
		// Another user's list also carries that user's ID.
		if (isLoginUser)
			return getUser().getUserID() + "-" + cacheKeyWord;
		// The own list uses the viewer's ID only. Viewer 42 looking at user 7 gives
		// "42-7-privateVideoList", so each viewed user has a separate cache.
		return getUser().getUserID() + "-" + userID + "-" + cacheKeyWord;
	}

	/**
	 * @description 获取通用缓存列表
	 */
	private List<PrivateVideoInfo> getCacheListData() {
		// Returns null when the file is missing or holds an empty string, as written after a
		// delete, so getPrivateDataList then shows the spinner and waits for the server.
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator+getCacheKeyStr());
		if (data != null) {
			String resultJson = StringUtil.newStringUtf8(data);
			if (!StringUtil.isEmptyString(resultJson))
				return JsonUtil.json2List(resultJson, PrivateVideoInfo.class);
		}
		return null;
	}

	// 监听回调函数
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resets paging for a pull-to-refresh. If a request is already pending, its list
			// response is discarded and page 1 is asked for then.
			pageIndex = 1;
			isBottom = false;
			refreshPending = isRequesting;
			getPrivateVideoList();
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The count includes the refresh header and any footer. The next page is requested
				// only when the last visible position equals it, meaning the list is scrolled to
				// its very end and paging has not ended.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getPrivateVideoList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			// One past the last visible position; read by the idle check and by the setSelection
			// calls that restore the scroll spot.
			visibleLast = firstVisibleItem + visibleItemCount;
		}
	};
}
