/*
 * Shows a paged grid of pictures: either a general feed filtered by sex, or one user's pictures
 * when the launching intent carries a positive userID. On first load, the general feed reads a
 * cached first page from a file on a background thread and passes it to the main thread through a
 * Handler, then requests page one from the network; the per-user feed goes straight to the
 * network. Every list reply arrives in handleNetWorkData, which replaces or appends items,
 * advances pageIndex and decides whether paging has ended. Pull-to-refresh, retry, scrolling to
 * the bottom and the filter popup all restart or continue paging through the same two request
 * methods, while isRequesting and refreshPending keep a refresh from overlapping a request already
 * in flight.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BeautifulPicInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.UploadBeautifulPicUi;
import com.welviren.mkx.ui.adapter.BeautifulPicAdapter;
import com.welviren.mkx.ui.view.MyScrollView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美图秀
 */
public class BeautifulPictureFragment extends MainViewFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyScrollView.OnScrollToBottomListener {
	private GridView gridView;
	/**
	 * Backing list shared with the adapter; a page-one reply replaces its contents and later pages
	 * append to it.
	 */
	private List<BeautifulPicInfo> beautfulPicList = new ArrayList<BeautifulPicInfo>();
	/**
	 * Next page to request; it is incremented only after a successful reply whose list parsed to
	 * non-null.
	 */
	private int pageIndex = 1;
	private BeautifulPicAdapter beautfulPicAdapter;
	private View loadView, loadError;
	private ViewStub stub;
	private SwipeRefreshLayout swipeLayout;
	private MyScrollView scrollView;
	/**
	 * Once set, scrolling fetches no more pages: set on an empty page, on a first page of at most
	 * 10 items, on an unparseable list, or on an error reply.
	 */
	private boolean isBottom;
	/**
	 * isRequesting is true from sending a list request until its reply arrives; refreshPending
	 * records a refresh asked for in between, which is replayed when that reply arrives.
	 */
	private boolean isRequesting, refreshPending;
	private View footerView;
	/**
	 * File name of the cached first page, and prefix of the preference key holding its save time.
	 */
	private String cacheKeyWord = "beautfulPic";
	/**
	 * GET_BEAUTFUL_DATA tags list requests passed to addAsyncTack, while GET_CACHE is the Handler
	 * message code for delivering cached data.
	 */
	private final int GET_CACHE = 1, GET_BEAUTFUL_DATA = 0;
	private SharedPreferences settings;
	/**
	 * Makes initData perform the initial load only once per fragment instance.
	 */
	private boolean isFisrtLoad = true;
	private int userID;
	public static final int RESULT_VIEW_BEAUTIFUL_PIC = 0;
	/**
	 * Page of the last request sent; onScrollBottomListener compares it with pageIndex so the same
	 * page is not requested twice before its reply arrives.
	 */
	private int requestPage = 1;
	private final int[] popTitleIds = { R.string.system_all, R.string.system_man, R.string.system_women,
			R.string.upload_img_title };
	/**
	 * 0 shows all, 1 men and 2 women, as passed by dofilter; the value is persisted under
	 * KEY_FILTER_SEX.
	 */
	private int filterSex = 0;
	private final String KEY_FILTER_SEX = "key_filter_sex";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		userID = getActivity().getIntent().getIntExtra("userID", 0);
		// When the viewed pictures belong to the signed-in user, the filter is forced to all;
		// otherwise the last saved choice is restored.
		if (userID == MbmApplication.getInstance().getUser_2().getUserID()) {
			this.filterSex = 0;
		} else {
			this.filterSex = Utils.getSettingInt(KEY_FILTER_SEX, 0);
		}
		View rootView = inflater.inflate(R.layout.beautifulpictures_ui, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		updateTopView();
		// Per-user preferences file, named after the user id, which stores the cache save time.
		settings = getActivity().getSharedPreferences(getUser().getUserID() + "", Context.MODE_PRIVATE);
		scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
		scrollView.setBottomListener(this);
		footerView = view.findViewById(R.id.footerView);
		gridView = (GridView) view.findViewById(R.id.gridview);
		loadView = view.findViewById(R.id.loadingLayout);
		loadError = view.findViewById(R.id.loadErrorLayout);
		beautfulPicAdapter = new BeautifulPicAdapter(getActivity(), beautfulPicList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(beautfulPicAdapter);
		// Pauses image loading while the grid scrolls or flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true, null);
		gridView.setOnScrollListener(listener);
		view.findViewById(R.id.retryBtn).setOnClickListener(this);
		// Must run after the adapter is set, because the cache message handler refreshes that
		// adapter.
		initData();
	}

	public void initData() {
		if (isFisrtLoad) {
			isFisrtLoad = false;
			// A per-user view skips the cache and goes straight to the network; the general feed
			// reads the cache file off the main thread and continues in the Handler.
			if (userID > 0) {
				getNetDataByUid();
			} else {
				new Thread() {
					public void run() {
						List<BeautifulPicInfo> list = getCacheListData();
						Message msg = handler.obtainMessage(GET_CACHE, list);
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	private void getNetData() {
		// Records the page being requested so bottom-scroll events arriving before the reply do
		// not repeat it.
		requestPage = pageIndex;
		String url = Url.getUri(Url.GET_BEAUTIFUL_PIC_LIST, Url.PORT);
		// The URL template is filled with page, sex filter and user id, in that order.
		String urlString = String.format(url, pageIndex, filterSex, userID);
		addAsyncTack(GET_BEAUTFUL_DATA, urlString, RestfulHelper.RequestMethod.GET);
		isRequesting = true;
	}

	private void getNetDataByUid() {
		requestPage = pageIndex;
		String url = Url.getUri(Url.GET_BEAUTFUL_PIC_BY_UID, Url.PORT);
		// The per-user template takes only the page and the user id.
		String urlString = String.format(url, pageIndex, userID);
		addAsyncTack(GET_BEAUTFUL_DATA, urlString, RestfulHelper.RequestMethod.GET);
		isRequesting = true;
	}

	private void saveCacheData(final String resultJson) {
		new Thread() {
			public void run() {
				// The file write runs on its own thread; the timestamp commit below does not wait
				// for it.
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator
						+ getCacheKeyStr(), StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
		editor.commit();
	}

	private String getCacheKeyStr() {
		return cacheKeyWord;
	}

	/**
	 * Returns null when the file is missing or holds an empty string; the Handler treats null and
	 * an empty list alike.
	 */
	private List<BeautifulPicInfo> getCacheListData() {
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator
				+ getCacheKeyStr());
		if (data != null) {
			String resultJson = StringUtil.newStringUtf8(data);
			if (!StringUtil.isEmptyString(resultJson)) {
				return JsonUtil.json2List(resultJson, BeautifulPicInfo.class);
			}
		}
		return null;
	}

	@Override
	public void updateTopView() {
		initTitleBar(R.string.beautifulpic_desc_title, true, 0);
		baseBtn.setText("");
		baseback.setVisibility(View.VISIBLE);
		baseBtn.setBackgroundResource(R.drawable.beautiful_pic_more);
		setMidVisible(false);
		baseBtn.setVisibility(View.VISIBLE);
	}

	private void setMidVisible(boolean isShowMid) {
		if (isShowMid) {
			setMidLayoutVisible(true);
			titleView.setVisibility(View.GONE);
		} else {
			setMidLayoutVisible(false);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	private void showLoadView() {
		loadView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		loadError.setVisibility(View.GONE);
		if (stub != null) {
			stub.setVisibility(View.GONE);
		}
	}

	private void showLoadErrorView() {
		loadError.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
		if (stub != null) {
			stub.setVisibility(View.GONE);
		}
	}

	private void showListView() {
		gridView.setVisibility(View.VISIBLE);
		loadError.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
		if (stub != null) {
			stub.setVisibility(View.GONE);
		}
	}

	private void showNoDataUI() {
		if (this.getView() != null) {
			// A ViewStub can be inflated only once, so later calls toggle visibility instead; on
			// an inflated stub this applies to the inflated view.
			if (stub == null) {
				stub = (ViewStub) this.getView().findViewById(R.id.nodataUI);
				stub.inflate();
			} else {
				stub.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.retryBtn) {
			showLoadView();
			// Restarting at page one makes the reply replace the list instead of appending to it.
			pageIndex = 1;
			isBottom = false;
			footerView.setVisibility(View.VISIBLE);
			if (userID > 0) {
				getNetDataByUid();
			} else {
				getNetData();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_VIEW_BEAUTIFUL_PIC:
				// The detail screen returns the possibly changed item; only the first entry with
				// the same key is replaced, in place.
				BeautifulPicInfo beautfulPicInfo = (BeautifulPicInfo) data.getSerializableExtra("beautfulPicInfo");
				if (beautfulPicInfo != null) {
					int size = beautfulPicList.size();
					for (int i = 0; i < size; i++) {
						if (beautfulPicList.get(i).getKey().equals(beautfulPicInfo.getKey())) {
							beautfulPicList.set(i, beautfulPicInfo);
							beautfulPicAdapter.refreshListView(beautfulPicList);
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		if (requestFlag == GET_BEAUTFUL_DATA) {
			isRequesting = false;
			// A refresh requested while this request was running discards this reply and requests
			// page one again, so the spinner stays on and stale data is not shown.
			if (refreshPending) {
				refreshPending = false;
				onRefresh();
				return;
			}
		}
		swipeLayout.setRefreshing(false);
		// A code of 0 means success; any other code takes the error branch below.
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			showListView();
			if (requestFlag == GET_BEAUTFUL_DATA) {
				setTitleLoading(false);
				String resultJson = JsonUtil.getString(result, "saras");
				List<BeautifulPicInfo> mList = JsonUtil.json2List(resultJson,
						BeautifulPicInfo.class);
				if (mList != null) {
					// For an empty page: a later page shows an end-of-list toast; page one shows
					// the no-data view for the signed-in user's own pictures and otherwise clears
					// the list.
					if (mList.size() == 0) {
						if (pageIndex != 1) {
							Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
						} else {
							if (userID == getUser().getUserID()) {
								showNoDataUI();
							} else {
								if (pageIndex == 1) {
									beautfulPicList.clear();
								}
								beautfulPicList.addAll(mList);
								beautfulPicAdapter.refreshListView(beautfulPicList);
							}
						}
						isBottom = true;
					} else {
						// A short first page counts as the last one: for example, 8 items sets
						// isBottom and hides the footer, so scrolling never asks for page 2.
						if (pageIndex == 1 && mList.size() <= 10) {
							isBottom = true;
						}
						if (pageIndex == 1) {
							beautfulPicList.clear();
							if (stub != null) {
								stub.setVisibility(View.GONE);
							}
						}
						beautfulPicList.addAll(mList);
						beautfulPicAdapter.refreshListView(beautfulPicList);
						// Only the general feed's first page is cached, which matches initData
						// reading the cache only when userID is not positive.
						if (pageIndex == 1 && userID == 0) {
							saveCacheData(resultJson);
						}
					}
					if (isBottom) {
						footerView.setVisibility(View.GONE);
					}
					// Advances even after an empty page; isBottom is what stops further loads.
					pageIndex++;
				} else {
					isBottom = true;
					footerView.setVisibility(View.GONE);
				}
			}
		} else {
			if (requestFlag == GET_BEAUTFUL_DATA) {
				setTitleLoading(false);
				isBottom = true;
				footerView.setVisibility(View.GONE);
				// The error view appears only when nothing is shown, so cached or earlier pages
				// stay visible after a failed request.
				if (beautfulPicList.size() == 0) {
					showLoadErrorView();
				}
			}
		}
	}

	@Override
	public void onRightButtonClick() {
		// On the user's own pictures the button opens upload directly; otherwise it opens the
		// filter-and-upload popup.
		if (userID == MbmApplication.getInstance().getUser_2().getUserID()) {
			startActivity(new Intent(getActivity(), UploadBeautifulPicUi.class));
		} else {
			showPopWindow(baseBtn);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatService.onEvent(getActivity(), "BeautifulPicTab", "美套图详情");
		Adapter adapter = parent.getAdapter();
		Intent intent = new Intent(getActivity(), BeautfulPicDetailUi.class);
		intent.putExtra("beautfulPicInfo", (BeautifulPicInfo) adapter.getItem(position));
		// This request code lets onActivityResult put the edited item back into the list.
		startActivityForResult(intent, RESULT_VIEW_BEAUTIFUL_PIC);
	}

	@Override
	public void resumeMethod() {
		updateTopView();
	}

	@Override
	public void pauseMethod() {

	}

	/**
	 * The Handler is created with the fragment, so cache results are handled on that thread and
	 * can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_CACHE) {
				List<BeautifulPicInfo> list = (List<BeautifulPicInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					showListView();
					// Cached items are shown first; the network reply for page one then clears and
					// replaces them.
					beautfulPicList.addAll(list);
					beautfulPicAdapter.refreshListView(beautfulPicList);
				}
				setTitleLoading(true);
				getNetData();
			}
		}
	};

	@Override
	public void onRefresh() {
		// A refresh during a running request is deferred; handleNetWorkData replays it when the
		// reply arrives.
		if (isRequesting) {
			refreshPending = true;
			return;
		}
		pageIndex = 1;
		if (userID > 0) {
			getNetDataByUid();
		} else {
			getNetData();
		}
		isBottom = false;
		// The footer is shown only when there are items for it to follow.
		if (beautfulPicList.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollBottomListener(boolean isScrollBottom) {
		// For example, after page 2 is requested, requestPage and pageIndex are both 2, so further
		// bottom events are ignored until the reply sets pageIndex to 3.
		if (requestPage != pageIndex && !isBottom && isScrollBottom) {
			if (userID > 0) {
				getNetDataByUid();
			} else {
				getNetData();
			}
		}
	}

	private void showPopWindow(View parent) {
		String title = "title";
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (userID != MbmApplication.getInstance().getUser_2().getUserID()) {
			for (int i = 0; i < popTitleIds.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(title, this.getResources().getString(popTitleIds[i]));
				data.add(map);
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put(title, this.getResources().getString(R.string.upload_img_title));
			data.add(map);
		}
		// The popup uses a fixed layout whose four buttons are bound by view id below.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.beautiful_picture_pop, null);
		final PopupWindow pop = new PopupWindow(getActivity());
		pop.setContentView(view);
		pop.setWidth(200);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable, focusable and outside-touchable let a touch outside the
		// popup close it.
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		View.OnClickListener popClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.uploadImgTitle:
					startActivity(new Intent(getActivity(), UploadBeautifulPicUi.class));
					break;
				case R.id.systemAll:
					dofilter(0);
					break;
				case R.id.systemMan:
					dofilter(1);
					break;
				case R.id.systemWomen:
					dofilter(2);
					break;
				default:
					break;
				}
				// Closes the popup after any of its buttons is pressed.
				pop.dismiss();
			}
		};
		view.findViewById(R.id.systemAll).setOnClickListener(popClickListener);
		view.findViewById(R.id.systemMan).setOnClickListener(popClickListener);
		view.findViewById(R.id.systemWomen).setOnClickListener(popClickListener);
		view.findViewById(R.id.uploadImgTitle).setOnClickListener(popClickListener);
		pop.showAsDropDown(parent, 0, 10);
	}

	private void dofilter(int sex) {
		// Picking the current filter does nothing; otherwise the choice is saved, the spinner is
		// shown and page one is reloaded, deferred if a request is still running.
		if (this.filterSex != sex) {
			this.filterSex = sex;
			Utils.setSettingInt(KEY_FILTER_SEX, this.filterSex);
			this.swipeLayout.setRefreshing(true);
			this.onRefresh();
		}
	}
}
