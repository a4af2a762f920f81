/*
 * Shows a paged feed of recent activity entries, first from a per-user cache file and then from
 * the server. When the view is created, a background thread reads the cache and posts it to
 * MyHandler, which displays it and requests page 1. Each page response is filled with poster
 * names, avatars and sex from local user storage, and any users still missing are fetched in a
 * second request before the page is appended. The flags isRequesting, refreshPending, pageIndex
 * and isBottom, shared by the scroll listener, pull-to-refresh and handleNetWorkData, keep one
 * list request in flight at a time. Tapping an entry routes by its type, and private videos may be
 * paid for in currency before they are played.
 */
package com.welviren.mkx.ui.fragment;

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
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NewDynamicInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.NewDynamicListAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 最新动态
 */
public class NewDynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	private static final int GET_NEW_DYNAMIC_LIST_DATA = 0; // 请求最新动态列表数据标识
	/**
	 * Used both as the message code for cached data posted to MyHandler and as the request flag
	 * for the follow-up user-info request; handleNetWorkData only sees the network use.
	 */
	private static final int GET_USERS_DATA = 1;
	private static final int REQUEST_PAY_PRIVATE_VIDEO = 2; // 支付查看专属秀
	
	private SwipeRefreshLayout swipeLayout;
	private View loadingView; // 加载视图
	private View loadErrorLayout; // 加载失败

	/**
	 * The cache file name is this prefix plus the current user's ID, so each account reads and
	 * writes its own file.
	 */
	private final String cacheKeyWord = "newDynamicList";
	/**
	 * The next page to request; it is only incremented after a page has been appended, and
	 * onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	/** 到底部标记 */
	private boolean isBottom = false;
	/** ListView最后一个可见项 */
	private int visibleLast = 0;
	/** 可见项数目 */
	private int visibleCount = 0;
	/** 是否正在请求服务器数据 */
	private boolean isRequesting = false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending = false;
	private ListView listView;
	private NewDynamicListAdapter adapter;
	private List<NewDynamicInfo> dynamicList = new ArrayList<>();
	
	private View footerView;
	private View retryBtn; // 加载失败时显示的重试控件
	private Handler handler = null; // 消息处理器
	/**
	 * Holds a fetched page while its missing poster info is requested; the GET_USERS_DATA response
	 * appends it and then clears it.
	 */
	private List<NewDynamicInfo> cacheList;
	/**
	 * Remembered before payment so that the payment response knows which video to play.
	 */
	private String privateVideoUrl; // 专属秀播放地址

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(0, true, 0);
		titleView.setText("最新动态");
		
		View view = inflater.inflate(R.layout.new_dynamic_fragment, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);

		loadingView = view.findViewById(R.id.loadingLayout);

		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.listView);

		adapter = new NewDynamicListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Image loading pauses while the list is dragged or flung, and scroll events are still
		// forwarded to onScrollListener for paging.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
		
		/** 生成加载listView底部视图 */
		footerView = inflater.inflate(R.layout.listview_footer_view, null);

		// The footer is not attached yet; it is added only after a page shows that more data may
		// follow.
		loadingView.setVisibility(View.VISIBLE);

		// Must be created before initCacheData, because the cache thread posts its result through
		// this handler.
		handler = new MyHandler(this);
		
		initCacheData();

		return view;
	}
	
	private void initCacheData() {
		new Thread() {
			@Override
			public void run() {
				List<NewDynamicInfo> list = new ArrayList<>();
				// Runs off the UI thread; a missing or empty file leaves the list empty, and the
				// handler still goes on to request page 1.
				byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + cacheKeyWord + getUser().getUserID());
				if (data != null) {
					String resultJson = StringUtil.newStringUtf8(data);
					if (!StringUtil.isEmptyString(resultJson)) {
						list.addAll(JsonUtil.json2List(resultJson, NewDynamicInfo.class));
					}
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("dynamicList", (ArrayList<?>) list);
				// The list is sent to the UI thread in a Bundle, because views may only be touched
				// there.
				Message message = handler.obtainMessage(GET_USERS_DATA, bundle);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 从服务器获取最新动态数据
	 */
	private void getNewReplyData() {
		// Only one list or payment request runs at a time; a refresh that arrives during a request
		// is recorded in refreshPending instead.
		if (isRequesting) {
			return;
		}
		String url = Url.getUri(Url.GET_NEW_DYNAMIC_LIST, Url.PORT);
		// The page number is formatted into the URL template, for example pageIndex 3 produces the
		// request for the third page.
		url = String.format(url, pageIndex);
		addAsyncTack(GET_NEW_DYNAMIC_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
		isRequesting = true;
	}

	/**
	 * 显示加载失败视图，如网络异常
	 */
	private void showLoadErrorView() {
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewDynamicInfo info = dynamicList.get(position);
		// Type 1 opens a chat, types 2, 4 and 7 open the poster's detail screen, type 3 opens a
		// browser keyed by the entry, and type 5 is a private video.
		switch (info.getType()) {
		case 1:
			gotoChat(info.getUserID(), 0, info.getSex());
			break;
		case 2:
		case 4:
		case 7:
			Intent intent = new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", info.getUserID());
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getActivity(), LimitShowBrowserUi.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", info.getKey());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 5:
			// The sender plays their own video at fromUserID/video, the recipient goes through the
			// payment check with toUserID/video, and anyone else gets a refusal dialog.
			if (getUser().getUserID() == info.getFromUserID()) {
				if (!StringUtil.isEmptyString(info.getVideo())) {
					intent = new Intent(getActivity(), PlayVideoUi.class);
					intent.putExtra("videoUrl", info.getFromUserID() + "/" + info.getVideo());
					startActivity(intent);
				}
			} else if (getUser().getUserID() == info.getToUserID()) {
				readPrivateVideo(info.getFromUserID(), (info.getToUserID() + "/" + info.getVideo())); // 读取专属秀
			} else {
				showInfoDialog("不是你的专属秀，不能查看哦~");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取专属秀
	 */
	private void readPrivateVideo(final int fromUserID, String privateVideoUrl) {
		this.privateVideoUrl = privateVideoUrl; // 支付成功后播放
		final User user = getUser();
		int cost = LoginRegResponseUtil.getInstance().getPrivateVideoCost();
		// A charge applies only when the configured cost is positive and the user's sex is 1;
		// otherwise the video plays at once.
		if (cost > 0 && user.getSex() == 1) {
			int currency = 0;
			if (user.getVip() != null) {
				currency = user.getVip().getCurrency();
			}
			final boolean isEnough;
			// The balance must be strictly greater than the cost, so a cost of 10 with a balance
			// of 10 counts as not enough and leads to the purchase screen.
			if (currency > cost) {
				isEnough = true;
			} else {
				isEnough = false;
			}
			
			String s;
			if (isEnough) {
				s = "观看专属秀需要消费"+cost+"美豆，您是否要观看?";
			} else {
				s = "观看专属秀需要消费"+cost+"美豆，您的美豆不足，是否去购买美豆?";
			}
			
			showInfoDialog(s, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (isEnough) {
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
	
	/**
	 * 支付查看专属秀
	 */
	private void payPrivateVideo(int fromUserID) {
		// Shares the isRequesting guard with list loading, so a payment is ignored while a page
		// request is pending.
		if (isRequesting) {
			return ;
		}
		String url = Url.getUri(Url.PAY_PRIVATE_VIDEO);
		url = String.format(url, fromUserID);
		addAsyncTack(REQUEST_PAY_PRIVATE_VIDEO, url, RestfulHelper.RequestMethod.POST);
		isRequesting = true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn: // 点击了重试按钮
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

			// Restores the loading state and asks again for the current pageIndex.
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

	/**
	 * 保存缓存的数据
	 */
	private void saveCacheData(final String resultJson) {
		new Thread() {
			@Override
			public void run() {
				// Only page 1 is passed here by callers, so the file always holds the newest first
				// page as UTF-8 JSON.
				FileUtil.createFileByData(FileUtil.getImageCachePath()
						.getAbsolutePath() + File.separator +cacheKeyWord+getUser().getUserID(), StringUtil
						.getBytesUtf8(resultJson));
			}
		}.start();
	}

	@Override
	public void handleNetWorkData(final String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The initial loading view is hidden for every response, successful or not.
		loadingView.setVisibility(View.GONE);
		// A refresh came in while this list or user request was pending, so its result, even a
		// failure, is dropped and page 1 (already set by onRefresh) is requested instead.
		if ((requestFlag == GET_NEW_DYNAMIC_LIST_DATA || requestFlag == GET_USERS_DATA) && refreshPending) {
			refreshPending = false;
			isRequesting = false;
			getNewReplyData();
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_NEW_DYNAMIC_LIST_DATA:// 获得最新动态
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				String resultJson = JsonUtil.getString(result, "maps");
				List<NewDynamicInfo> mList = JsonUtil.json2List(resultJson, NewDynamicInfo.class);

				if (mList != null) {
					if (mList.size() == 0) { // 没有更多新数据
						// An empty page removes the footer only if it was attached, and isBottom
						// is set only then; the end-of-list toast is skipped on page 1.
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footerView);
							if (pageIndex != 1) {
								Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							}
							isBottom = true;
						}
						swipeLayout.setRefreshing(false);
						isRequesting = false;
						// An empty first page deletes the cache file so that stale entries are not
						// shown next time.
						if (pageIndex == 1) { // 第一次查询的数据都没有，就不需要缓存了
							FileUtil.delFile(FileUtil.getImageCachePath().getAbsolutePath() + File.separator +cacheKeyWord+getUser().getUserID());
						}
						return;
					}

					// 第一页不超过10条表示没有更多数据
					if (pageIndex == 1 && mList.size() <= 10) {
						isBottom = true;
					} else {
						// A later page, or a first page with more than 10 entries, may have more
						// data behind it, so the footer is attached once to show that loading
						// continues.
						if (listView.getFooterViewsCount() == 0) { // 还没添加
							listView.addFooterView(footerView);
						}
					}

					// Returns the IDs still missing after local lookup, joined by "-", or an empty
					// string when every entry was filled.
					String noFillUserIds = fillListOnLocal(mList);
					if (noFillUserIds.length() > 0) { // 有本地没有的用户，需要请求数据
						String url = Url.getUri(Url.UBASEUSER)+noFillUserIds;
						addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
						// The page is held back here, so pageIndex is not advanced and
						// isRequesting stays true until the user response arrives.
						cacheList = mList;
						if (pageIndex == 1) {
							loadingView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					} else { // 不需要请求数据了
						// A first page replaces the list instead of appending, which is how
						// pull-to-refresh drops old entries.
						if (pageIndex == 1) {
							dynamicList.clear();
							saveCacheData(JSON.toJSONString(mList));
						}
						dynamicList.addAll(mList);
						adapter.refreshListView(dynamicList);
						if (pageIndex == 1) {
							swipeLayout.setRefreshing(false);
							listView.setSelection(0); // 移到顶部
						} else {
							// visibleLast minus visibleCount is the first visible row from the
							// last scroll, for example 21 minus 6 gives row 15, so the view stays
							// where the user was.
							listView.setSelection(visibleLast - visibleCount); // 刷新后保持在当前界面
						}

						isRequesting = false;
						pageIndex++;
					}
				}
				break;
			case GET_USERS_DATA: // 获得动态的发布者信息
				resultJson = JsonUtil.getString(result, "user");
				List<User> users = JsonUtil.json2List(resultJson, User.class);

				if (users != null) {
					// cacheList 是从服务器数据刚初始化的，没有填充用户信息时的数据
					if (cacheList != null && cacheList.size()>0) {
						// Fills the held page from the fetched users; an entry whose user is still
						// missing keeps its blank fields and is shown anyway.
						fillLimitShowList(cacheList, users); // 更新动态的发布者
						if (pageIndex == 1) {
							// 第一次查询清除原来的数据
							dynamicList.clear();
							saveCacheData(JSON.toJSONString(cacheList));
						}
						dynamicList.addAll(cacheList);
						adapter.refreshListView(dynamicList);

						if (pageIndex == 1) {
							swipeLayout.setRefreshing(false);
							listView.setSelection(0); // 移到顶部
						} else {
							// 刷新后保持在当前界面
							listView.setSelection(visibleLast - visibleCount);
						}

						pageIndex++;
						cacheList = null;
						listView.setVisibility(View.VISIBLE);
					}
					
					// The fetched users are stored locally, so later pages can fill them without
					// another request.
					UserService.getInstance().saveUserList(users);
				}
				// Cleared even if the user list could not be parsed, so paging can go on.
				isRequesting = false;
				break;
			case REQUEST_PAY_PRIVATE_VIDEO: // 支付查看专属秀
				// The server reports how much was charged, and the local balance is reduced by
				// that amount instead of the quoted cost.
				int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency"); // 扣除美豆数目
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if (userVipInfo != null) {
					currency = userVipInfo.getCurrency();
				} else {
					userVipInfo = new UserVipInfo();
				}
				// The balance is clamped at zero, for example 30 minus 50 stores 0, and a user
				// without VIP info gets a new record.
				currency = currency - delCurrency;
				if (currency < 0) {
					currency = 0;
				}
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				MbmApplication.getInstance().setUser(user, null);
				
				Toast.makeText(getActivity(), "已扣除"+delCurrency+"美豆", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(getActivity(), PlayVideoUi.class);
				intent.putExtra("videoUrl", privateVideoUrl);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			// Only list and user failures reset the spinner and isRequesting.
			if (requestFlag == GET_NEW_DYNAMIC_LIST_DATA || requestFlag == GET_USERS_DATA) {
				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
				}
				
				setTitleLoading(false);
				isRequesting = false;
			} else if (requestFlag == REQUEST_PAY_PRIVATE_VIDEO) {
				// Code 25 is reported as insufficient currency, and any other failure as a generic
				// payment failure.
				if (resultCode == 25) {
					showInfoDialog("美豆不足");
				} else {
					showInfoDialog("支付专属秀失败~");
				}
			}
			
			// The error view replaces the list only when nothing is shown yet; with cached or
			// earlier pages on screen, the failure is silent.
			if (dynamicList==null || dynamicList.size() == 0) {
				showLoadErrorView();
			}
		}
	}

	/**
	 * 把最新动态列表中的数据源中,使用本地数据填充
	 * 
	 * @param mList
	 * @return 需要从服务器获得的对应的用户数据id
	 */
	private String fillListOnLocal(List<NewDynamicInfo> mList) {
		String userIds = "";
		int size = mList.size();
		HashSet<Integer> set = new HashSet<>();
		for (int i = 0; i < size; i++) {
			NewDynamicInfo info = mList.get(i);
			// Each distinct poster ID is added once, for example posters 5, 7, 5 give "5,7".
			if (set.add(info.getUserID())) {
				// 用逗号隔开
				userIds += info.getUserID() + ",";
			}
		}

		if (userIds.length() > 0) {
			// 去掉最后一个逗号
			userIds = userIds.substring(0, userIds.length() - 1);
		}

		String noFillUserIds = "";
		if (!StringUtil.isEmptyString(userIds)) {
			// Local lookup takes the comma-joined IDs, whereas the IDs returned for the server are
			// joined with "-".
			List<User> users = UserService.getInstance().getAllMessageUser(userIds);
			noFillUserIds = fillLimitShowList(mList, users);
		}

		return noFillUserIds;
	}

	/**
	 * 根据给定的用户信息，填充动态的用户信息
	 * 
	 * @param list
	 * @param users
	 * @return 需要从服务器获取的用户id
	 */
	private String fillLimitShowList(List<NewDynamicInfo> list, List<User> users) {
		// A null or empty list returns an empty string, so no user request is made.
		if (list != null && list.size() > 0) {
			int thisUserId = getUser().getUserID();
			String noFillUserIds = "";
			HashSet<Integer> set = new HashSet<>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				NewDynamicInfo info = list.get(i);
				boolean isFound = false;
				// The current user's own entries are filled from the logged-in account and are
				// never added to the missing IDs.
				if (info.getUserID() == thisUserId) { // 本人
					info.setUname(getUser().getUname());
					info.setHeadImg(getUser().getImg());
					info.setSex(getUser().getSex());
					continue;
				}

				int userSize = users.size();
				// The user list is searched from the end, so if an ID appears twice, the later
				// entry wins.
				for (int j = userSize - 1; j >= 0; j--) {
					User user = users.get(j);
					if (info.getUserID() == user.getUserID()) { // 如果是同一个id
						info.setUname(user.getUname());
						info.setHeadImg(user.getImg());
						info.setSex(user.getSex());
						isFound = true;
						break; // 获得了用户信息，开始下一个
					}
				}

				if (isFound) { // 获得了用户信息
					// 重新更换源数据
					list.set(i, info);
				}

				// The set keeps each missing ID once, for example missing posters 7, 9, 7 give
				// "7-9".
				if (!isFound && set.add(info.getUserID())) { // 没有用户信息，且不重复，所以要去请求服务器数据
					noFillUserIds += info.getUserID() + "-";
				}
			}

			if (noFillUserIds.length() > 0) {
				// 去掉最后一个 -
				noFillUserIds = noFillUserIds.substring(0, noFillUserIds.length() - 1);
				return noFillUserIds;
			}
		}

		return "";
	}
	
	// 滚动监听器
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// 滚动状态改变时回调
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 惯性滑动状态
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
				// With the footer attached, the adapter count includes it, so reaching the footer
				// row triggers the next page unless isBottom is set.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					getNewReplyData();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动状态
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Both values are recorded on every scroll, because idle-state paging and the position
			// restore after appending read them.
			NewDynamicFragment.this.visibleCount = visibleItemCount;
			NewDynamicFragment.this.visibleLast = firstVisibleItem + visibleItemCount;
		}
	};

	/**
	 * Static, and it holds the fragment only weakly, so a pending cache message neither keeps a
	 * closed fragment alive nor touches its views.
	 */
	static class MyHandler extends Handler {
		private WeakReference<NewDynamicFragment> reference;

		public MyHandler(NewDynamicFragment fragment) {
			this.reference = new WeakReference<>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			NewDynamicFragment fragment = reference.get();

			if (fragment != null) {
				switch (msg.what) {
				
				case GET_USERS_DATA: // 初始化缓存的数据
					Bundle bundle = (Bundle) msg.obj;
					List<NewDynamicInfo> list = (List<NewDynamicInfo>) bundle.get("dynamicList");
					// Cached entries are shown at once, and the title spinner marks that a server
					// refresh is still running; in both cases page 1 is requested next.
					if (list != null && list.size() > 0) {
						fragment.loadingView.setVisibility(View.GONE);
						fragment.listView.setVisibility(View.VISIBLE);
						fragment.dynamicList.addAll(list);
						fragment.adapter.refreshListView(fragment.dynamicList);
						fragment.swipeLayout.setRefreshing(false);
						fragment.listView.setSelection(0);
						fragment.setTitleLoading(true);
					} else {
						fragment.setTitleLoading(false);
					}
					
					// 再从服务器请求数据
					fragment.getNewReplyData();
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging; if a request is already pending, getNewReplyData returns early and
		// refreshPending makes handleNetWorkData request page 1 when that response arrives.
		pageIndex = 1;
		isBottom = false;
		refreshPending = isRequesting;
		getNewReplyData();
	}
	
}
