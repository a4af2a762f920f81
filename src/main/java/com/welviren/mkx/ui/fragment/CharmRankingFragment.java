/*
 * Shows one user ranking, with the kind of ranking taken from the hosting activity's "type" extra.
 * The top three users go into a list header and the rest go through RankingUserAdapter.
 * getOnlineData sends a GET request with the type as its request flag. handleNetWorkData receives
 * the reply, saves the "lbs" JSON to a per-user, per-type cache file, records the fetch time in
 * SharedPreferences under "RankUsertime"+type, and parses the JSON into listRankUsers. refreshView
 * renders from memory or the cache file and fetches again when it finds fewer than three users or
 * the data is older than UPDATE_TIME. The methods share listRankUsers and currentType; currentType
 * is updated only after a type has been rendered or fetched.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.adapter.RankingUserAdapter;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CharmRankingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Part of the cache file name: cache dir + user ID + "RankUser" + type. For user ID 42 and
	 * type 2 the file is ".../42RankUser2".
	 */
	private final String cacheKeyWord = "RankUser";

	/** 当前列表类型 */
	public int currentType = -1;

	/**
	 * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms. Cached data older than this is fetched
	 * again.
	 */
	private final long UPDATE_TIME = 12 * 60 * 60 * 1000;
	/**
	 * The one in-memory ranking shared by the header, the item clicks and getCacheList.
	 * saveCacheData and getCacheList replace it with a new parsed list, so the adapter gets new
	 * data only through its refreshView.
	 */
	private List<RankUser> listRankUsers = new ArrayList<RankUser>();
	/**
	 * Assigned in initView before the first fetch. saveCacheData and refreshView read it, so
	 * neither may run earlier.
	 */
	private SharedPreferences settings;

	private ListView listView;
	private RankingUserAdapter rankingUserAdapter;
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.ranking_listview_layout_all, container, false);
		initView(view, inflater);
		return view;
	}

	public void initView(View view, LayoutInflater inflater) {
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		// Defaults to 0 when the extra is absent. Type 0 hides the value column below, and the
		// title setup in updateTopView receives 0.
		currentType = getActivity().getIntent().getIntExtra("type", 0);
		updateTopView();
		listView = (ListView) view.findViewById(R.id.rankingListView);
		initTop3View(listView, inflater);

		rankingUserAdapter = new RankingUserAdapter(getActivity(), listRankUsers);

		// Types 1, 2 and 3 show a value prefix on each row. Any other type hides the value view
		// entirely.
		if (currentType == 1) {
			rankingUserAdapter.setValueStr("土豪值:");
		} else if (currentType == 2) {
			rankingUserAdapter.setValueStr("魅力值:");
		} else if (currentType == 3) {
			rankingUserAdapter.setValueStr("粉丝数:");
		} else {
			rankingUserAdapter.setShowValueView(false);
		}

		listView.setAdapter(rankingUserAdapter);

		View retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);

		// Pauses image loading while the list is scrolling or flinging, and resumes it when
		// scrolling stops.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		settings = MbmApplication.getInstance().getSettings();
		// The first load always goes to the network, even if a cached list exists. Cached data is
		// used only later, through refreshView.
		getOnlineData(currentType);
	}

	/**
	 * The header is added before the adapter is set. Its views are later found again through
	 * listView.findViewById in setTop3View.
	 */
	private void initTop3View(ListView listView, LayoutInflater inflater) {
		View top3View = (View) inflater.inflate(R.layout.ranking_listview_top3_item, null);
		ImageView bannerImageView = (ImageView) top3View.findViewById(R.id.banner);
		ImageView top1ImageView = (ImageView) top3View.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView) top3View.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView = (ImageView) top3View.findViewById(R.id.rankNum3HeadImageView);
		listView.addHeaderView(top3View);
		// Head images get a height of 0.75 or 0.8 of their width. The first-place image comes out
		// relatively shorter.
		setSquareView(top1ImageView, 0.75f);
		setSquareView(top2ImageView, 0.8f);
		setSquareView(top3ImageView, 0.8f);

		bannerImageView.setOnClickListener(this);
		top1ImageView.setOnClickListener(this);
		top2ImageView.setOnClickListener(this);
		top3ImageView.setOnClickListener(this);

	}

	/**
	 * Fills the header only when at least three users exist; with fewer it leaves the header
	 * untouched.
	 */
	private void setTop3View(int type, List<RankUser> rankUserList) {
		if (rankUserList == null || rankUserList.size() < 3) {
			return;
		}
		ImageView bannerImageView = (ImageView) listView.findViewById(R.id.banner);
		ImageView top1ImageView = (ImageView) listView.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView) listView.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView = (ImageView) listView.findViewById(R.id.rankNum3HeadImageView);

		TextView top1NameTextView = (TextView) listView.findViewById(R.id.rankNum1NameTextView);
		TextView top2NameTextView = (TextView) listView.findViewById(R.id.rankNum2NameTextView);
		TextView top3NameTextView = (TextView) listView.findViewById(R.id.rankNum3NameTextView);

		TextView top1ValueTextView = (TextView) listView.findViewById(R.id.rankNum1ValueTextView);
		TextView top2ValueTextView = (TextView) listView.findViewById(R.id.rankNum2ValueTextView);
		TextView top3ValueTextView = (TextView) listView.findViewById(R.id.rankNum3ValueTextView);

		RankUser rankUser1 = rankUserList.get(0);
		RankUser rankUser2 = rankUserList.get(1);
		RankUser rankUser3 = rankUserList.get(2);

		// The image path is the user ID, the platform separator and the image name, for example
		// "42/a.jpg" on Android.
		loadHeadImage(rankUser1.getUserID() + File.separator + rankUser1.getImg(), top1ImageView, rankUser1.getSex());
		loadHeadImage(rankUser2.getUserID() + File.separator + rankUser2.getImg(), top2ImageView, rankUser2.getSex());
		loadHeadImage(rankUser3.getUserID() + File.separator + rankUser3.getImg(), top3ImageView, rankUser3.getSex());

		top1NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser1.getUname()));
		top2NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser2.getUname()));
		top3NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser3.getUname()));

		String valueStr = "";
		switch (type) {
		case 1:
			valueStr = "土豪值:";
			break;
		case 2:
			valueStr = "魅力值:";
			break;
		case 3:
			valueStr = "粉丝数:";
			break;
		case 4:
			valueStr = "";
			break;

		default:
			break;
		}

		// Type 4 hides the three value texts. Every other type shows prefix + rank, so an unknown
		// type shows the bare rank with an empty prefix.
		if (type == 4) {
			top1ValueTextView.setVisibility(View.GONE);
			top2ValueTextView.setVisibility(View.GONE);
			top3ValueTextView.setVisibility(View.GONE);
		} else {
			top1ValueTextView.setVisibility(View.VISIBLE);
			top2ValueTextView.setVisibility(View.VISIBLE);
			top3ValueTextView.setVisibility(View.VISIBLE);
			top1ValueTextView.setText(valueStr + rankUser1.getRank());
			top2ValueTextView.setText(valueStr + rankUser2.getRank());
			top3ValueTextView.setText(valueStr + rankUser3.getRank());
		}

		// 隐藏banner
		bannerImageView.setVisibility(View.GONE);
	}

	/**
	 * Renders whatever getCacheList finds when it holds at least three users. A fetch starts when
	 * the list is missing or short, or when the last fetch time for this type is more than 12
	 * hours old. A missing timestamp counts as 0, so data of a type never fetched is always stale.
	 */
	private void refreshView(int type) {
		// 读取缓存
		boolean isNeedToLoad = false;
		// This can return the in-memory list even when it was loaded for a different type, because
		// the file cache is consulted only when memory is empty.
		List<RankUser> rankUserList = getCacheList(type);

		if (rankUserList == null || rankUserList.size() < 3) {
			isNeedToLoad = true;
		} else {
			setTop3View(type, rankUserList);
			rankingUserAdapter.refreshView(rankUserList);
			listView.setSelection(0);
			showListView(type);
		}
		long lastUpdateTime = settings.getLong("RankUsertime" + type, 0L);
		if (isNeedToLoad || (System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME)) {
			getOnlineData(type);
		}
		// Set even when only a fetch was started, so onRefresh and retry then use this type.
		currentType = type;
	}

	/**
	 * Only types 1 and 2 have a title string; other types pass 0 to initTitleBar.
	 */
	private void updateTopView() {
		int titleResId = 0;
		switch (currentType) {
		case 1:
			titleResId = R.string.ranking_tuhao;
			break;
		case 2:
			titleResId = R.string.ranking_charm;
			break;

		default:
			break;
		}
		initTitleBar(titleResId, true, 0);
		setTopViewClickEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			rankingUserAdapter.notifyDataSetChanged();
			updateTopView();
			// A null list is skipped here. Only an empty, non-null list triggers a reload when the
			// fragment becomes visible.
			if (listRankUsers != null && listRankUsers.size() <= 0) {
				refreshView(currentType);
			}
		}
	}

	private void getOnlineData(int type) {
		String url = String.format(Url.getUri(Url.GET_RANK_URL), type);
		// The type doubles as the request flag, which is how handleNetWorkData knows which ranking
		// the reply belongs to.
		addAsyncTack(type, url, RestfulHelper.RequestMethod.GET);
	}

	private void showLoadErrorView(int type) {
		View loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		View loadingLayout = view.findViewById(R.id.loadingLayout);
		View listView = view.findViewById(R.id.rankingListView);
		loadErrorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showListView(int type) {
		View loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		View loadingLayout = view.findViewById(R.id.loadingLayout);
		View listView = view.findViewById(R.id.rankingListView);
		listView.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	private void showLoadingView(int type) {
		View loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		View loadingLayout = view.findViewById(R.id.loadingLayout);
		View listView = view.findViewById(R.id.rankingListView);
		loadingLayout.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Returns the in-memory list when it is non-empty. Otherwise it reads and parses the cache
	 * file and keeps the result in listRankUsers. It returns null when there is no file or the
	 * file's text is empty.
	 */
	private List<RankUser> getCacheList(int type) {
		if (listRankUsers != null && listRankUsers.size() > 0) {
			return listRankUsers;
		} else {
			byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord + type);
			if (data != null) {
				String resultJson = StringUtil.newStringUtf8(data);
				if (!StringUtil.isEmptyString(resultJson)) {
					listRankUsers = parseData(resultJson);
					return listRankUsers;
				}
			}
			return null;
		}

	}

	/**
	 * Writes the raw JSON as UTF-8 and stamps the time. The parsed list replaces listRankUsers
	 * even when the reply has fewer than three users.
	 */
	private void saveCacheData(String resultJson, int type) {
		FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord + type, StringUtil.getBytesUtf8(resultJson));
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("RankUsertime" + type, System.currentTimeMillis());
		editor.commit();
		listRankUsers = parseData(resultJson);
	}

	/**
	 * Sets the height to width × proportion on the first layout pass only, for example 200 px ×
	 * 0.75 = 150 px. The listener stays registered but does nothing afterwards. The cast requires
	 * the view's parent to give it FrameLayout.LayoutParams.
	 */
	private void setSquareView(final View view, final float proportion) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
					lp.height = (int) (view.getWidth() * proportion);
					view.setLayoutParams(lp);
				}
			}
		});
	}

	private List<RankUser> parseData(String resultJson) {
		return JsonUtil.json2List(resultJson, RankUser.class);
	}

	@Override
	public void onLeftButtonClick() {
		// The activity is finished before BaseFragment's own handling runs.
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		// Opens a fixed web address in whatever app handles ACTION_VIEW for it.
		Uri uri = Uri.parse("https://www.ranking-app.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			// Retry shows the loading layout first; refreshView then renders cached data or starts
			// a new fetch.
			showLoadingView(currentType);
			refreshView(currentType);
			break;

		case R.id.powerView:
			Intent intent2 = new Intent(getActivity(), BuyServiceUi.class);
			startActivity(intent2);
			break;

		case R.id.banner:
			// The target URL is taken from the "url" entry of the banner info.
			String url = (String) LoginRegResponseUtil.getInstance().getBannerInfo().get("url");
			WebViewUi.startThisActivity(getActivity(), "", url);
			break;

		case R.id.rankNum1HeadImageView:
			// Each head image opens DetailUi for the user at that position, and only when the list
			// is long enough to hold that position.
			if (listRankUsers != null && listRankUsers.size() >= 1) {
				RankUser rankUser = listRankUsers.get(0);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rankNum2HeadImageView:
			if (listRankUsers != null && listRankUsers.size() >= 2) {
				RankUser rankUser = listRankUsers.get(1);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rankNum3HeadImageView:
			if (listRankUsers != null && listRankUsers.size() >= 3) {
				RankUser rankUser = listRankUsers.get(2);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;

		default:
			break;
		}
		// BaseFragment's handling runs after this fragment's own cases.
		super.onClick(v);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode = JsonUtil.getCode(result);
		int type = requestFlag;
		// The list layout is shown before the result code is checked. On failure it is replaced by
		// the error layout only when no data is held.
		showListView(type);
		swipeLayout.setRefreshing(false);
		if (resultCode == 0) {
			String resultJson = JsonUtil.getString(result, "lbs");
			// Saves the reply and parses it into listRankUsers before the size check below.
			saveCacheData(resultJson, type);
			// With three or more users, refreshView renders the fresh list. It does not fetch
			// again, because the timestamp was just written.
			if (listRankUsers != null && listRankUsers.size() >= 3) {
				refreshView(type);
			} else {
				// With fewer than three users, only the adapter is refreshed and the header keeps
				// its previous content.
				if (listRankUsers != null) {
					rankingUserAdapter.refreshView(listRankUsers);
				}
				currentType = type;
			}
		} else {
			// On failure, data already on screen stays visible. The error layout with its retry
			// button appears only when nothing is held.
			if (listRankUsers == null || listRankUsers.size() == 0) {
				showLoadErrorView(type);
			}
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always goes to the network. handleNetWorkData stops the spinner when the
		// reply arrives.
		getOnlineData(currentType);
	}
}
