/*
 * Drives a feed screen that shows either a list of shows or a list of chats as swipeable pages
 * under a tab strip, switched by two title tabs. Both modes rebuild the shared fragmentPagers and
 * titleIds lists, which the pager adapter and tab strip read by position, so the two lists must
 * grow together. An empty userName means the main feed, with several pages, a sort menu, an update
 * check and a sign dialog; a non-empty one means a single user's feed with fewer pages. Once
 * MyHandler has counted enough load reports, a background thread asks the server every two minutes
 * for new-item counts, which refreshNewCount turns into tab dots and a flag sent to MainUi. Pushed
 * messages arrive on a static handler, and a second thread cycles them through a text switcher
 * every three seconds.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.UpdateAppHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.view.LoginRewardView;
import com.welviren.mkx.ui.view.PagerSlidingTabStrip;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginConfigUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LimitShowMainFragment extends MainViewFragment implements
		View.OnClickListener, ViewSwitcher.ViewFactory {

	/**
	 * Marks "no particular user": userId keeps this value unless a User arrives in the activity
	 * extras, and isShowVipTab then builds no VIP page.
	 */
	public static final int DEFALUT_LIST_USER_ID = 0;

	/**
	 * Request flags handed to addAsyncTack and matched again in handleNetWorkData;
	 * CHECK_NEW_LIMIT_SHOW is also the message code MyHandler counts before polling starts.
	 */
	private static final int GET_MEDAL_INFO = 1;
	private static final int CHECK_NEW_LIMIT_SHOW = 2;
	private static final int GET_WONDERFUL_CHAT_BILL_RECORD = 3;

	/**
	 * Message code for DynamicMessageHandler only; it shares the value 2 with
	 * CHECK_NEW_LIMIT_SHOW, but the two go to different handlers.
	 */
	private static final int UPDATE_MESSAGE_TEXT = 2;

	/**
	 * Request codes matched in onActivityResult; only PUBLIC_LIMIT_SHOW_RESULT has its own branch,
	 * so ITEM_CLICK_RESULT and BUY_VIP_RESULT reach the default forwarding to the current page.
	 */
	public static final int PUBLIC_LIMIT_SHOW_RESULT = 1;
	public static final int ITEM_CLICK_RESULT = 0;

	public static final int BUY_VIP_RESULT = 2;

	/**
	 * Values of currentTitelType: which of the two top-level tabs, and so which page set, is open.
	 */
	private static final int TYPE_BADY_SHOW = 1;
	private static final int TYPE_WONDERFUL_CHAT = 2;
	/**
	 * 最新
	 */
	public static final int NEW_TYPE = 1;
	/**
	 * vip
	 */
	public static final int VIP_TYPE = 1;
	/**
	 * 最热
	 */
	public static final int HOT_TYPE = 2;
	/**
	 * 推荐
	 */
	public static final int RECOMAND_TYPE = 3;
	/**
	 * 收藏
	 */
	public static final int COLLECT_TYPE = 4;
	/**
	 * 实时
	 */
	public static final int LATEST_TYPE = 5;
	/**
	 * 附近
	 */
	public static final int LOCAL_TYPE = 3;
	/**
	 * 关注
	 */
	public static final int ATTENTION_TYPE = 2;

	/**
	 * The page type codes overlap: NEW_TYPE and VIP_TYPE are both 1, HOT_TYPE and ATTENTION_TYPE
	 * 2, RECOMAND_TYPE and LOCAL_TYPE 3, COLLECT_TYPE and SEL_TYPE 4. A type only has meaning
	 * together with the fragment class holding it, which is why onPageSelected checks the class
	 * first.
	 */
	public static final int SEL_TYPE = 4;
	/**
	 * 普通
	 */
	public static final int NORMAL_TYPE = 0;
	/**
	 * Sort codes saved in the settings and passed to the list pages; 2 has no label, so
	 * getStringIDBySortType shows the latest label for it.
	 */
	private static final int SORT_TYPE_TIME = 0;
	private static final int SORT_TYPE_HOT = 1;
	private static final int SORT_TYPE_MALE = 3;
	private static final int SORT_TYPE_FEMALE = 4;

	/**
	 * Cap on queued dynamic messages, applied when a later batch is merged in.
	 */
	private static final int maxCount = 20;

	public int currentTitelType = TYPE_BADY_SHOW;

	public LimitShowListFragment LatestFragment;
	private LimitShowListFragment vipFragment;
	private LimitShowListFragment localFragment;
	private LimitShowListFragment normalFragment;
	private LimitShowListFragment HotFragment;
	private LimitShowListFragment attentionFragment;

	private RankingUserFragment rankingFragment;

	private LimitShowListFragment collectFragment;

	/**
	 * Position of the next message to show; read and reset both by ShowDynamicMessageThread and by
	 * the merge in DynamicMessageHandler, each time inside synchronized (messages).
	 */
	private int currentPlayIndex;
	/**
	 * The message last put on screen; a click on the message bar opens its "key" in
	 * LimitShowBrowserUi.
	 */
	private Map<String, String> currentShowMessage;
	private LinkedList<Map<String, String>> messages;
	/**
	 * Only ever set to true, when the first batch arrives; while it is false the display thread
	 * loops without showing anything.
	 */
	private boolean isPlay;

	private SharedPreferences settings;
	private ViewPager_2 viewPager;

	private ImageView notice_img;
	private ImageView close_notice_img;
	private RelativeLayout notice_layout;

	/**
	 * Pages of whichever mode is open, in tab order; titleIds holds the matching title string ids
	 * at the same positions.
	 */
	private List<Fragment> fragmentPagers = new ArrayList<Fragment>();

	private WonderfulChatFragment wonderfulHotFragment;
	private WonderfulChatFragment wonderfulRecommendFragmet;
	private WonderfulChatFragment wonderfulSelFragmet;

	public WonderfulChatFragment wonderfulNewFragment;

	private MyPagerAdapter bodyAdapter;
	private MyPagerAdapter wonderfulAdapter;

	private PopupWindow menuPopu;

	private View dynamicMessageLayout;
	private TextSwitcher dynamicMessageText;
	/**
	 * Reachable through getHandler, so other code can post a batch as what 1 carrying a
	 * MessageInfo under "message".
	 */
	public static Handler dynamicMessageHandler;

	/**
	 * Persisted under "limitshow.sorttype" and shared by the hidden normal list and the VIP page;
	 * checkNewLimitShow only polls while it is 0.
	 */
	private int sortType;// normal默认排序方式
	/**
	 * Persisted under "limitshow.local.sorttype"; applies only to the local page, with a default
	 * chosen by the user's sex in getLoacaSrotType.
	 */
	private int localSortType;// local默认排序方式

	private Animation showAnim;
	private int userId = DEFALUT_LIST_USER_ID;
	/**
	 * Empty selects the main feed in every check below; updateTopView replaces it with "我" when
	 * the single-user feed is the app user's own.
	 */
	private String userName = "";
	private User user;
	private View topMidView;

	private List<Integer> titleIds = new ArrayList<Integer>();

	private Handler handler;

	/**
	 * Counts CHECK_NEW_LIMIT_SHOW messages posted to MyHandler; polling starts when it reaches 3
	 * or 4, depending on VIP status.
	 */
	private int initCount = 0;
	/**
	 * New-item counts from the last poll, each cleared by MyHandler's what 3 report for its page;
	 * any non-zero one lights that page's tab dot.
	 */
	private int normalNewCount;
	private int vipNewCount;
	private int attentionNewCount;

	/**
	 * Time of the last local-page refresh report; starting at 0, the one-hour check in
	 * refreshNewCount passes at once, so the local dot shows until the first report.
	 */
	private long lastCityRefresh;

	/**
	 * Volatile because the polling and message threads read it to end their loops after onDestroy.
	 */
	private volatile boolean isDestroyed;

	private PagerSlidingTabStrip pagerSlidingTabStrip;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup group,
			Bundle bundle) {
		super.onCreateView(layoutInflater, group, bundle);
		// vipFragment is taken back from the saved state so openBodyshow reuses it rather than
		// building a new one; this pairs with onSaveInstanceState.
		if (bundle != null) {
			vipFragment = (LimitShowListFragment) getActivity()
					.getSupportFragmentManager().getFragment(bundle, "vipFragment");
		}
		settings = MbmApplication.getInstance().getSettings();
		// A User in the extras selects the single-user feed; with extras but no "user", user stays
		// null and userId and userName keep their defaults. Without extras the app user is taken,
		// but userId and userName are not touched, so the main feed keeps userId 0.
		try {
			Intent intent = getActivity().getIntent();
			Bundle data = intent.getExtras();
			if (data != null) {
				if (data.containsKey("user")) {
					user = (User) data.getSerializable("user");
				}
				if (user != null) {
					userId = user.getUserID();
					userName = user.getUname();
				}
			} else {
				user = MbmApplication.getInstance().getUser_2();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		View mainView = layoutInflater.inflate(R.layout.limitshow_main_ui,
				group, false);

		// The handler must exist before initView, since every list page built in openBodyshow is
		// given it.
		handler = new MyHandler();

		// Both sort types are read before the pages are built because the VIP and local pages take
		// them in their constructors.
		sortType = getSortType();
		localSortType = getLoacaSrotType();
		// Creates the tab strip that openBodyshow binds to the pager; on first creation
		// fragmentPagers is still empty, so the strip gets the single-tab style until
		// updateTopView styles it again.
		initTopMidView();

		initView(mainView);
		return mainView;
	}

	private void initView(View mainView) {
		primary_title_bodyshow.setOnClickListener(this);
		primary_title_wonderfulchat.setOnClickListener(this);
		notice_img = (ImageView) mainView.findViewById(R.id.notice_img);
		close_notice_img = (ImageView) mainView
				.findViewById(R.id.close_notice_img);
		notice_layout = (RelativeLayout) mainView
				.findViewById(R.id.notice_layout);
		close_notice_img.setOnClickListener(this);
		notice_img.setOnClickListener(this);

		viewPager = (ViewPager_2) mainView.findViewById(R.id.viewPager);
		// The show pages are built first; the chat pages are only built when the second title tab
		// is clicked.
		openBodyshow();
		changeTabBg(currentTitelType);
		
		dynamicMessageLayout = mainView.findViewById(R.id.dynamicMessageLayout);
		// 200 of 255 leaves the bar about 78% opaque.
		dynamicMessageLayout.getBackground().setAlpha(200); // 0~255透明度值
		dynamicMessageText = (TextSwitcher) mainView
				.findViewById(R.id.dynamicMessageText);
		// The factory must be set before any text is shown, since the switcher builds its two
		// TextViews through makeView.
		dynamicMessageText.setFactory(this);
		dynamicMessageText.setInAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_up));
		dynamicMessageText.setOutAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_down));
		dynamicMessageLayout.setOnClickListener(this);
		// The handler is static: the main feed replaces it with one bound to its own fields, so a
		// recreated feed gets the messages. A single-user view takes it only when none exists.
		if (dynamicMessageHandler == null || StringUtil.isEmptyString(userName)) {
			dynamicMessageHandler = new DynamicMessageHandler();
		}
		showAnim = AnimationUtils
				.loadAnimation(getActivity(), R.anim.top_slide_anim);
		// Main feed only: the update prompt runs until checkUpdate sets "isCheckVersion", and the
		// sign dialog shows on each creation. A single-user feed sets up its title bar at once
		// instead.
		if (StringUtil.isEmptyString(userName)) {
			if (!settings.getBoolean("isCheckVersion", false)) {
				checkUpdate();
			}
			LoginRewardView.getInstance().showSignDialog(getActivity());
		} else {
			updateTopView();
		}
	}

	private void openBodyshow() {
		// Both lists are cleared and refilled together so tab titles stay aligned with their
		// pages.
		fragmentPagers.clear();
		titleIds.clear();

		// Every feed gets this first page; in a single-user feed it is the only one unless the VIP
		// page is added.
		LatestFragment = new LimitShowListFragment(handler,LATEST_TYPE,0);
		fragmentPagers.add(LatestFragment);
		if (StringUtil.isEmptyString(userName)) {
			titleIds.add(R.string.limitshow_new);
		} else {
			titleIds.add(R.string.limit_show_title);
		}

		if (StringUtil.isEmptyString(userName)) {
			// The hot page reuses NORMAL_TYPE with sort 1, so onPageSelected handles it under the
			// NORMAL_TYPE case.
			HotFragment = new LimitShowListFragment(handler, NORMAL_TYPE, 1);
			fragmentPagers.add(HotFragment);
			titleIds.add(R.string.limitshow_hot);
		}

		// normalFragment is not added as a page. It is still used for sort changes, so those paths
		// need it and it exists only in main-feed mode.
		if (StringUtil.isEmptyString(userName)) {
			normalFragment = new LimitShowListFragment(handler, NORMAL_TYPE, 0);
		}
		// isShowVipTab is false while userId is 0, so this page is only built for a feed opened
		// with a user.
		if (isShowVipTab()) {
			if (vipFragment == null) {
				vipFragment = new LimitShowListFragment(handler, VIP_TYPE, sortType);
			}
			fragmentPagers.add(vipFragment);
			titleIds.add(R.string.limit_title_vip);
		}
		if (StringUtil.isEmptyString(userName)) {
			// The local page exists only when the city share setting is 1; when it does, the
			// attention page moves one position to the right.
			if (LoginRegResponseUtil.getInstance().getUserCityShare() == 1) {
				localFragment = new LimitShowListFragment(handler, LOCAL_TYPE,
						localSortType);
				fragmentPagers.add(localFragment);
				titleIds.add(R.string.limit_title_local);
			}

			attentionFragment = new LimitShowListFragment(handler, ATTENTION_TYPE, 0);

			fragmentPagers.add(attentionFragment);
			titleIds.add(R.string.limit_title_attention);
		}

		// Inside MainUi the pages live in this fragment's child manager; elsewhere they go into
		// the manager this fragment itself belongs to.
		if (getActivity() instanceof MainUi) {
			bodyAdapter = new MyPagerAdapter(getChildFragmentManager());
		} else {
			bodyAdapter = new MyPagerAdapter(getFragmentManager());
		}
		viewPager.setAdapter(bodyAdapter);
		// Keeps up to three pages on each side of the current one alive, so swiping across the
		// tabs does not rebuild their lists.
		viewPager.setOffscreenPageLimit(3);
		for (int i = 0; i < bodyAdapter.getCount(); i++) {
			bodyAdapter.getItem(i);
		}
		// Binding the strip reads the adapter's titles, so it has to follow setAdapter.
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setOnPageChangeListener(onPageChangeListener);
	}

	private void openWonderfulChat(int mediaType) {
		fragmentPagers.clear();
		titleIds.clear();

		// Same layout as openBodyshow: a new page in every feed, with the hot and recommended
		// pages only in the main feed.
		wonderfulNewFragment = new WonderfulChatFragment(handler,NEW_TYPE,0);
		fragmentPagers.add(wonderfulNewFragment);
		if (StringUtil.isEmptyString(userName)) {
			titleIds.add(R.string.limitshow_new);
		} else {
			titleIds.add(R.string.limit_show_title);
		}

		if (StringUtil.isEmptyString(userName)) {
			wonderfulHotFragment = new WonderfulChatFragment(handler,HOT_TYPE,1);
			fragmentPagers.add(wonderfulHotFragment);
			titleIds.add(R.string.limitshow_hot);
		}

		if (StringUtil.isEmptyString(userName)) {
			wonderfulRecommendFragmet = new WonderfulChatFragment(handler,RECOMAND_TYPE,0);
			fragmentPagers.add(wonderfulRecommendFragmet);
			// Chooses the "own" title when userId matches the app user; in the main feed userId is
			// 0.
			if (userId == MbmApplication.getInstance().getUser_2().getUserID()) {
				titleIds.add(R.string.limit_title_normal_self);
			} else {
				titleIds.add(R.string.limit_title_normal);
			}
		}

		if (getActivity() instanceof MainUi) {
			wonderfulAdapter = new MyPagerAdapter(getChildFragmentManager());
		} else {
			wonderfulAdapter = new MyPagerAdapter(getFragmentManager());
		}
		viewPager.setAdapter(wonderfulAdapter);
		viewPager.setOffscreenPageLimit(3);
		pagerSlidingTabStrip.setViewPager(viewPager);
		wonderfulAdapter.notifyDataSetChanged();
		pagerSlidingTabStrip.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the VIP page is saved this way, to be restored in onCreateView.
		if (vipFragment != null) {
			getActivity().getSupportFragmentManager().putFragment(outState,
					"vipFragment", vipFragment);
		}
	}

	/**
	 * No VIP page while userId is 0. Otherwise it shows when getVipLimtShow is 1, or when the app
	 * user is VIP and getVipLimtShow is not 2; for example a VIP user sees it with setting 0 but
	 * not with setting 2.
	 */
	private boolean isShowVipTab() {
		return (userId == 0)
				? false
				: (LoginRegResponseUtil.getInstance().getVipLimtShow() == 1 || (Utils
						.isVip(MbmApplication.getInstance().getUser_2()) && LoginRegResponseUtil
						.getInstance().getVipLimtShow() != 2));
	}

	/**
	 * Polls every 2 min (120,000 ms) on a background thread for as long as Constant.STATE is 0
	 * and the fragment is not destroyed.
	 */
	private void startCheckNewThread() {
		System.out.println("startCheckNewThread()");
		new Thread() {
			@Override
			public void run() {
				while (Constant.STATE == 0 && !isDestroyed) {
					checkNewLimitShow();
					try {
						Thread.sleep(2 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	/**
	 * Does nothing unless sortType is 0 (time). The URL gets the newest creation time of the
	 * latest, VIP and attention lists, each 0 when its list is empty or not built, and the reply
	 * comes back through handleNetWorkData.
	 */
	private void checkNewLimitShow() {
		if (sortType == 0) {
			String url = Url.getUri(Url.CHECK_NEW_LIMIT_SHOW_URL, Url.PORT);
			url = String.format(url, getNomalFirstLimitShowTime(),
					getVipFirstLimitShowTime(), getAttFirstLimitShowTime());
			addAsyncTack(CHECK_NEW_LIMIT_SHOW, url, RestfulHelper.RequestMethod.POST);
		}
	}

	/**
	 * Returns the newest creation time in the latest page's list, or 0 when it is empty or null.
	 * This dereferences LatestFragment without a check.
	 */
	private long getNomalFirstLimitShowTime() {
		long CreateTime = 0;
		if (LatestFragment.limitShowList != null
				&& LatestFragment.limitShowList.size() > 0) {
			for (int i = 0; i < LatestFragment.limitShowList.size(); i++) {
				LimitShowInfo info = LatestFragment.limitShowList.get(i);
				if (info.getCreateTime() > CreateTime) {
					CreateTime = info.getCreateTime();
				}
			}
		}
		return CreateTime;
	}

	/**
	 * Returns 0 unless the VIP page is shown, the app user is VIP and the list has items;
	 * otherwise it returns the largest creation time, scanning the whole list rather than relying
	 * on its order.
	 */
	private long getVipFirstLimitShowTime() {
		long CreateTime = 0;
		if (isShowVipTab()
				&& Utils.isVip(MbmApplication.getInstance().getUser_2())
				&& vipFragment != null && vipFragment.limitShowList != null
				&& vipFragment.limitShowList.size() > 0) {
			for (int i = 0; i < vipFragment.limitShowList.size(); i++) {
				LimitShowInfo info = vipFragment.limitShowList.get(i);
				if (info.getCreateTime() > CreateTime) {
					CreateTime = info.getCreateTime();
				}
			}
		}
		return CreateTime;
	}

	/**
	 * Same scan for the attention page; returns 0 when that page was never built, as in a
	 * single-user feed.
	 */
	private long getAttFirstLimitShowTime() {
		long CreateTime = 0;
		if (attentionFragment != null
				&& attentionFragment.limitShowList != null
				&& attentionFragment.limitShowList.size() > 0) {
			for (int i = 0; i < attentionFragment.limitShowList.size(); i++) {
				LimitShowInfo info = attentionFragment.limitShowList.get(i);
				if (info.getCreateTime() > CreateTime) {
					CreateTime = info.getCreateTime();
				}
			}
		}
		return CreateTime;
	}

	/**
	 * Shows the version result from the login response, then sets "isCheckVersion" so initView
	 * skips this on later creations.
	 */
	private void checkUpdate() {
		UpdateAppHelper.getInstance(getActivity()).handleResult(
				LoginRegResponseUtil.getInstance().getVersionInfo(), true);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isCheckVersion", true);
		editor.commit();
	}

	private int getSortType() {
		return settings.getInt("limitshow.sorttype", 0);
	}

	private void saveSortType(int sortType) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("limitshow.sorttype", sortType);
		editor.commit();
	}

	/**
	 * Default when nothing is saved: a user with sex 1 gets SORT_TYPE_FEMALE (4), anyone else
	 * SORT_TYPE_MALE (3).
	 */
	private int getLoacaSrotType() {
		return settings
				.getInt("limitshow.local.sorttype", getUser().getSex() == 1
						? SORT_TYPE_FEMALE
						: SORT_TYPE_MALE);
	}

	private void saveLocalSrotType(int localSrotType) {
		settings.edit()
				.putInt("limitshow.local.sorttype", localSrotType).commit();
	}

	/**
	 * Fetches medal data for the app user; handleNetWorkData stores a code-0 reply through
	 * LoginConfigUtil.
	 */
	private void getMedalInfo() {
		String url = Url.getUri(Url.GET_MEDAL_INFO);
		url = String.format(url, MbmApplication.getInstance().getUser_2()
				.getUserID(), 1);
		addAsyncTack(GET_MEDAL_INFO, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * Each dot goes on the tab of the page its count belongs to, at that page's index in
	 * fragmentPagers (-1, drawn nowhere, for a page not built).
	 */
	private void refreshNewCount(int type, int sortType) {
		// The latest page's dot only changes for a call with LATEST_TYPE and sort 0, which
		// handleNetWorkData always passes.
		if (normalNewCount > 0) {
			if (type == LATEST_TYPE && sortType == 0) {
				pagerSlidingTabStrip.addPointIndex(fragmentPagers.indexOf(LatestFragment));
			}
		} else {
			if (type == LATEST_TYPE && sortType == 0) {
				pagerSlidingTabStrip.removePointIndex(fragmentPagers.indexOf(LatestFragment));
			}
		}
		// The VIP and attention dots follow their counts on every call, whatever the type
		// argument.
		if (vipNewCount > 0) {
			pagerSlidingTabStrip.addPointIndex(fragmentPagers.indexOf(vipFragment));
		} else {
			pagerSlidingTabStrip.removePointIndex(fragmentPagers.indexOf(vipFragment));
		}
		// The local page's dot follows the one-hour (3,600,000 ms) city timer.
		if (LoginRegResponseUtil.getInstance().getUserCityShare() == 1) {
			if (System.currentTimeMillis() - lastCityRefresh > 60 * 60 * 1000) {
				pagerSlidingTabStrip.addPointIndex(fragmentPagers.indexOf(localFragment));
			} else {
				pagerSlidingTabStrip.removePointIndex(fragmentPagers.indexOf(localFragment));
			}
		}
		if (attentionNewCount > 0) {
			pagerSlidingTabStrip.addPointIndex(fragmentPagers.indexOf(attentionFragment));
		} else {
			pagerSlidingTabStrip.removePointIndex(fragmentPagers.indexOf(attentionFragment));
		}
		pagerSlidingTabStrip.refreshPoint();
		// Tells MainUi whether anything is new: counts of 0, 2 and 0 send what 3 with true, while
		// all zeros send false.
		Message msg = new Message();
		msg.what = 3;
		msg.obj = (normalNewCount + vipNewCount + attentionNewCount) > 0
				? true
				: false;
		MainUi.getHandler().sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// The two primary tabs rebuild the pages for the chosen mode, then refresh the title bar,
		// which reads the new current page.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.primary_title_bodyshow:
			
			currentTitelType = TYPE_BADY_SHOW;
			changeTabBg(currentTitelType);
			openBodyshow();
			updateTopView();
			break;
		case R.id.primary_title_wonderfulchat:
			
			currentTitelType = TYPE_WONDERFUL_CHAT;
			changeTabBg(currentTitelType);
			openWonderfulChat(1);
			updateTopView();
			break;
		case R.id.dynamicMessageLayout:
			// Opens the message currently on screen, but only if it carries a non-empty "key".
			if (currentShowMessage != null
					&& !StringUtil.isEmptyString((currentShowMessage.get("key")))) {
				Intent intent = new Intent(getActivity(),
						LimitShowBrowserUi.class);
				Bundle data = new Bundle();
				data.putString("key", currentShowMessage.get("key"));
				intent.putExtras(data);
				startActivity(intent);
			}
			break;
		case R.id.close_notice_img:
			notice_layout.setVisibility(View.GONE);
			break;
		case R.id.newView:
			// Each sort choice applies only when it differs from the current one: it is saved, the
			// hidden normal list and the VIP page are cleared and reloaded with it, and the bar
			// label follows.
			if (sortType != 0) {
				sortType = 0;
				saveSortType(sortType);
				// normalFragment exists only in the main feed, which is also the only mode where
				// onLeftButtonClick opens this menu.
				normalFragment.clearCacheListData();
				normalFragment.setSortType(sortType);
				normalFragment.refreshData();

				if (isShowVipTab()) {
					vipFragment.setSortType(sortType);
					vipFragment.clearCacheListData();
					vipFragment.refreshData();
				}

				baseback.setText(R.string.limitshow_new);
			}
			menuPopu.dismiss();
			break;
		case R.id.hotView:
			if (sortType != 1) {
				sortType = 1;
				saveSortType(sortType);
				normalFragment.clearCacheListData();
				normalFragment.setSortType(sortType);
				normalFragment.refreshData();
				if (isShowVipTab()) {
					vipFragment.setSortType(sortType);
					vipFragment.clearCacheListData();
					vipFragment.refreshData();
				}
				baseback.setText(R.string.limitshow_hot);
			}
			menuPopu.dismiss();
			break;
		case R.id.male:

			// On the local page, male and female set localSortType; on any other list page they
			// set the shared sortType. The menu is only dismissed here when the current page is a
			// list page.
			Fragment fragment = fragmentPagers.get(viewPager.getCurrentItem());
			if (fragment instanceof LimitShowListFragment) {
				if (((LimitShowListFragment) fragment).type == LOCAL_TYPE) {
					// 3 and 4 are SORT_TYPE_MALE and SORT_TYPE_FEMALE.
					if (localSortType != 3) {
						localSortType = 3;
						saveLocalSrotType(localSortType);
						localFragment.clearCacheListData();
						localFragment.setSortType(localSortType);
						localFragment.refreshData();
						baseback.setText(R.string.limitshow_male);

					}
				} else {
					if (sortType != 3) {
						sortType = 3;
						saveSortType(sortType);
						normalFragment.clearCacheListData();
						normalFragment.setSortType(sortType);
						normalFragment.refreshData();
						if (isShowVipTab()) {
							vipFragment.setSortType(sortType);
							vipFragment.clearCacheListData();
							vipFragment.refreshData();
						}
						baseback.setText(R.string.limitshow_male);
					}
				}
				menuPopu.dismiss();
			}
			break;
		case R.id.female:

			Fragment fragment_ = fragmentPagers.get(viewPager.getCurrentItem());
			if (fragment_ instanceof LimitShowListFragment) {
				if (((LimitShowListFragment) fragment_).type == LOCAL_TYPE) {
					if (localSortType != 4) {
						localSortType = 4;
						saveLocalSrotType(localSortType);
						localFragment.clearCacheListData();
						localFragment.setSortType(localSortType);
						localFragment.refreshData();
						baseback.setText(R.string.limitshow_female);
					}
				} else {
					if (sortType != 4) {
						sortType = 4;
						saveSortType(sortType);
						normalFragment.clearCacheListData();
						normalFragment.setSortType(sortType);
						normalFragment.refreshData();
						if (isShowVipTab()) {
							vipFragment.setSortType(sortType);
							vipFragment.clearCacheListData();
							vipFragment.refreshData();
						}
						baseback.setText(R.string.limitshow_female);
					}
				}
				menuPopu.dismiss();
			}
			break;
		// These jump to fixed positions 0, 1 and 2, whatever pages were built there; without a VIP
		// page, position 1 is the hot page.
		case R.id.normalBtn:
			viewPager.setCurrentItem(0);
			baseback.setVisibility(View.VISIBLE);
			break;
		case R.id.vipBtn:
			viewPager.setCurrentItem(1);
			baseback.setVisibility(View.VISIBLE);
			break;
		case R.id.attentionBtn:
			viewPager.setCurrentItem(2);
			if (StringUtil.isEmptyString(userName)) {
				baseback.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Returns the static handler, which belongs to whichever instance last set it in initView.
	 */
	public static Handler getHandler() {
		return dynamicMessageHandler;
	}

	/**
	 * Created in onCreateView, so it handles messages on the main thread: what 1 brings a batch,
	 * and UPDATE_MESSAGE_TEXT shows one entry.
	 */
	private class DynamicMessageHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				MessageInfo messageInfo = (MessageInfo) data.getParcelable("message");
				LinkedList<Map<String, String>> msgs = messageInfo
						.getDynamicMessages();
				// The first batch becomes the queue as it is, with no cap, and starts the single
				// display thread; later batches are merged into it.
				if (messages == null) {
					messages = msgs;
					dynamicMessageLayout.setVisibility(View.VISIBLE);
					dynamicMessageLayout.startAnimation(showAnim);
					isPlay = true;
					new ShowDynamicMessageThread().start();
				} else {
					synchronized (messages) {
						int size = msgs.size();
						int allSize = messages.size();
						// keep at most maxCount messages, newest first
						if (size <= maxCount - allSize) {
							for (Map<String, String> map : msgs) {
								// addFirst in iteration order leaves the batch's last entry at the
								// head.
								messages.addFirst(map);
							}
						} else {
							// Example: with 15 queued and 8 arriving, 5 fit and are added to the
							// front, then each of the other 3 drops the tail entry, ending at 20.
							// If a first batch left 25, addCount is 0 and each new entry replaces
							// the tail, so the size stays 25.
							int addCount = Math.max(0, maxCount - allSize);
							for (int i = 0; i < addCount; i++) {
								messages.addFirst(msgs.get(i));
							}
							for (int i = addCount; i < size; i++) {
								messages.removeLast();
								messages.addFirst(msgs.get(i));
							}
						}
						// Playback restarts from the head, where the newest entries now are.
						currentPlayIndex = 0;
					}
				}
				break;
			case UPDATE_MESSAGE_TEXT:
				// Kept so that a click on the bar opens this entry; an entry with no "msg" leaves
				// the old text showing.
				currentShowMessage = (Map<String, String>) msg.obj;
				String msgString = currentShowMessage.get("msg");
				if (msgString != null) {
					dynamicMessageText.setText(msgString);
				}
				break;
			}
		}
	};

	/**
	 * Runs until the queue is empty or the fragment is destroyed, showing one entry every 3
	 * seconds. It posts through the static dynamicMessageHandler, so the text goes to whichever
	 * instance holds that handler.
	 */
	private class ShowDynamicMessageThread extends Thread {
		@Override
		public void run() {
			while (messages.size() > 0 && !isDestroyed) {
				synchronized (messages) {
					// The index can pass the end after a merge or after the last entry is shown;
					// for example, with 20 entries, index 20 wraps to 0.
					if (currentPlayIndex >= messages.size()) {
						currentPlayIndex = 0;
					}
					// Brings the bar back if it has been hidden.
					if (dynamicMessageLayout.getVisibility() == View.GONE) {
						dynamicMessageLayout.setVisibility(View.VISIBLE);
						dynamicMessageLayout.startAnimation(showAnim);
					}
					if (isPlay) {
						Map<String, String> showMessage = messages
								.get(currentPlayIndex);
						Message message = dynamicMessageHandler.obtainMessage(
								UPDATE_MESSAGE_TEXT, showMessage);
						dynamicMessageHandler.sendMessage(message);
						currentPlayIndex++;
					}
				}
				try {
					// The sleep is outside the lock, so the merge in DynamicMessageHandler can run
					// in the meantime.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads fragmentPagers and titleIds by position, so the two lists must stay equal in length;
	 * as a state adapter, it destroys the fragments of pages outside the offscreen limit and keeps
	 * only their saved state.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentPagers.get(position);
		}

		@Override
		public int getCount() {
			return fragmentPagers.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getText(titleIds.get(position));
		}
	}

	@Override
	public void resumeMethod() {
		updateTopView();
	}

	@Override
	public void pauseMethod() {
	}

	/**
	 * Both background loops stop at their next check, which can be up to 3 seconds or 2 minutes
	 * away while they sleep.
	 */
	@Override
	public void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void onLeftButtonClick() {
		// A single-user feed keeps the base back action; the main feed uses this button to open
		// the sort menu.
		if (!StringUtil.isEmptyString(userName)) {
			super.onLeftButtonClick();
		} else {
			showConditionMenu();
		}
	}

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		Intent intent = new Intent(getActivity(), RecordVideoUi.class);
		intent.putExtra("maxRecordTime",
				LoginRegResponseUtil.getInstance().getShareVideoLength());
		intent.putExtra("mode", 3);
		// The chat mode passes videoType 5 and the show mode passes 0.
		intent.putExtra("videoType", currentTitelType == TYPE_WONDERFUL_CHAT ? 5 : 0);
		startActivity(intent);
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

	@Override
	public void updateTopView() {
		// Restyles the tab strip for the current page count and places it in the middle of the
		// title bar.
		initTopMidView();
		addMidLayoutContent(topMidView);
		setRightLayoutVisible(false);
		if (!StringUtil.isEmptyString(userName)) {
			notice_layout.setVisibility(View.GONE);
			pagerSlidingTabStrip.setBackgroundResource(R.color.color_ee2c5e);
			pagerSlidingTabStrip.setTabSelectedTextColor(getResources()
					.getColor(R.color.white));
			// Viewing one's own feed adds the new-item button and sets the name to "我"; the title
			// below is built as name + "的" + title, the name in possessive form.
			if (userId == getUser().getUserID()) {
				initTitleBar(R.string.limitShowTitle, true,
						R.drawable.limit_show_new_btn_bg);
				
				userName = "我";
				setMidVisible(true);
				
			} else {
				initTitleBar(R.string.limitShowTitle, true, 0);
				setMidVisible(true);
			}
			titleView.setText(userName + "的" + getString(R.string.limitShowTitle));
		} else {
			// The fun-chat page offers to publish a fun chat.
			initTitleBar(R.string.limitShowTitle, false, currentTitelType == TYPE_WONDERFUL_CHAT ? R.drawable.limit_show_new_btn_bg : 0);
			baseBtn.setText("");
			titleView.setOnClickListener(this);
			baseback.setBackgroundDrawable(null);
			baseback.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.limitshow_condition_arrow, 0);
			baseback.setCompoundDrawablePadding(2);
			// The sort label stays visible only on a NORMAL_TYPE list page not sorted by time;
			// every other case hides it, and in that one case the visibility is left as it was.
			Fragment fragment = fragmentPagers.get(viewPager.getCurrentItem());
			if (fragment instanceof LimitShowListFragment) {
				if (((LimitShowListFragment) fragment).type == LOCAL_TYPE) {
					baseback.setText(getStringIDBySortType(localSortType));
				} else {
					baseback.setText(getStringIDBySortType(sortType));
				}
				if (((LimitShowListFragment) fragment).type == NORMAL_TYPE) {
					if (((LimitShowListFragment) fragment).getSortType() == SORT_TYPE_TIME) {
						baseback.setVisibility(View.GONE);
					}
				} else {
					baseback.setVisibility(View.GONE);
				}
			} else {
				baseback.setVisibility(View.GONE);
			}
			if (isShowVipTab()) {
				// When the VIP page has become allowed and the pager holds a single child view,
				// the page is appended and the adapter is told; getChildCount counts the pager's
				// views, not the adapter's pages.
				if (viewPager.getChildCount() == 1) {
					vipFragment = new LimitShowListFragment(handler, VIP_TYPE,
							sortType);
					fragmentPagers.add(vipFragment);
					titleIds.add(R.string.limit_title_vip);
					viewPager.getAdapter().notifyDataSetChanged();
				}
				setMidVisible(true);
			} else {
				setMidVisible(true);
			}
			titleLoadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化pagerSliding
	 */
	private void initTopMidView() {
		// The strip is inflated once and kept across mode switches.
		if (pagerSlidingTabStrip == null) {
			topMidView = LayoutInflater.from(getActivity()).inflate(
					R.layout.limitshow_topbar_layout, null);
			pagerSlidingTabStrip = (PagerSlidingTabStrip) topMidView
					.findViewById(R.id.tabs);
		}
		// Fewer than two pages (0 or 1) get no indicator, light text and 15-size text; two or more
		// get the indicator, the selector colour and 14-size text.
		if (fragmentPagers != null && fragmentPagers.size() < 2) {
			pagerSlidingTabStrip.setIndicatorHeight(0);
			pagerSlidingTabStrip.setTabSelectedTextColor(getResources()
					.getColor(R.color.light_white));
			pagerSlidingTabStrip.setTextSize((int) getResources()
					.getDimension(R.dimen.normal_txt_size_15));
		} else {
			pagerSlidingTabStrip.setIndicatorHeight((int) getResources()
					.getDimension(R.dimen.pstsIndicatorHeight));
			pagerSlidingTabStrip.setTabSelectedTextColor(getResources()
					.getColor(R.color.tab_selector));
			pagerSlidingTabStrip.setTextSize((int) getResources()
					.getDimension(R.dimen.normal_txt_size_14));
		}
	}

	private void showConditionMenu() {
		// Only list pages have a sort menu; the popup is built once, and its items are shown or
		// hidden again for each page.
		Fragment fragment = fragmentPagers.get(viewPager.getCurrentItem());
		if (fragment instanceof LimitShowListFragment) {
			if (menuPopu == null) {
				View itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.limitshow_menu_view, null);
				itemView.findViewById(R.id.newView).setOnClickListener(this);
				itemView.findViewById(R.id.hotView).setOnClickListener(this);
				itemView.findViewById(R.id.male).setOnClickListener(this);
				itemView.findViewById(R.id.female).setOnClickListener(this);
				menuPopu = new PopupWindow(itemView, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// A transparent background together with outside touch lets a touch outside the
				// popup dismiss it.
				ColorDrawable dw = new ColorDrawable(0x00000000);
				menuPopu.setBackgroundDrawable(dw);
				menuPopu.setOutsideTouchable(true);
				menuPopu.setFocusable(true);
			}
			// On the local page only male and female are offered; new and hot are hidden.
			menuPopu.getContentView().findViewById(R.id.newView)
					.setVisibility(((LimitShowListFragment) fragment).type == LOCAL_TYPE
							? View.GONE
							: View.VISIBLE);
			menuPopu.getContentView().findViewById(R.id.hotView)
					.setVisibility(((LimitShowListFragment) fragment).type != LOCAL_TYPE
							? View.VISIBLE
							: View.GONE);

			menuPopu.showAsDropDown(titleBar);
		}
	}

	/**
	 * Receives reports from the list pages, which are given this handler in their constructors.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_NEW_LIMIT_SHOW:
				// Polling starts at the 4th report for a VIP user, and at the 3rd for other users
				// or when the VIP page is hidden; && binds tighter than ||, so the condition is
				// three separate cases.
				initCount++;
				if (Utils.isVip(MbmApplication.getInstance().getUser_2())
						&& initCount == 4 || !Utils.isVip(MbmApplication.getInstance().getUser_2())
						&& initCount == 3 ||initCount == 3 &&!isShowVipTab()) {
					startCheckNewThread();
				}

				System.out.println("initCount:" + initCount);
				break;
			case 3:
				// Reports are ignored unless sorting by time. arg1 names the page that refreshed:
				// its count is cleared (a value of 1 clears the VIP count), or for LOCAL_TYPE the
				// time is recorded, before the dots are redrawn with arg1 and arg2.
				if (sortType == SORT_TYPE_TIME) {
					int type = msg.arg1;
					if (type == LATEST_TYPE) {
						normalNewCount = 0;
					} else if (type == VIP_TYPE) {
						vipNewCount = 0;
					} else if (type == ATTENTION_TYPE) {
						attentionNewCount = 0;
					}else if (type == LOCAL_TYPE){
						lastCityRefresh = System.currentTimeMillis();
					}
					refreshNewCount(msg.arg1, msg.arg2);
				}
				break;
			}
		};
	}

	/**
	 * Maps a sort code to its label; unknown codes fall back to the latest label.
	 */
	private int getStringIDBySortType(int sortType) {
		int id = R.string.limitshow_new;

		switch (sortType) {
		case SORT_TYPE_TIME:
			id = R.string.limitshow_new;
			break;
		case SORT_TYPE_HOT:
			id = R.string.limitshow_hot;
			break;
		case SORT_TYPE_MALE:
			id = R.string.limitshow_male;
			break;
		case SORT_TYPE_FEMALE:
			id = R.string.limitshow_female;
			break;

		default:
			break;
		}
		return id;
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(layoutParams);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return tv;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. A publish result reloads the normal list and, when
		// shown, the VIP page; any other result goes to the current page, cast by mode, so
		// currentTitelType must match the adapter in use.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PUBLIC_LIMIT_SHOW_RESULT:
				normalFragment.refreshPublish();
				if (isShowVipTab()) {
					vipFragment.refreshPublish();
				}
				break;
			default:
				if (currentTitelType == TYPE_BADY_SHOW) {
					((LimitShowListFragment) bodyAdapter.getItem(viewPager
							.getCurrentItem())).onActivityResult(requestCode, resultCode,
							data);
				} else {
					((WonderfulChatFragment) wonderfulAdapter
							.getItem(viewPager.getCurrentItem())).onActivityResult(
							requestCode, resultCode, data);
				}

				break;
			}
		}
	}

	/**
	 * Highlights the chosen top tab with the accent colour and a rounded background; the other tab
	 * gets white text on a transparent background.
	 */
	private void changeTabBg(int currentType) {

		int currentTextColr = getResources().getColor(
				R.color.color_F27790);
		int currentTextBg = R.drawable.round_rect_sub_sel_bg;
		int noCurrentTextColr = getResources().getColor(
				R.color.white);
		int noCurrentTextBg = android.R.color.transparent;

		primary_title_bodyshow
				.setTextColor(currentType == TYPE_BADY_SHOW
						? currentTextColr
						: noCurrentTextColr);
		
		primary_title_bodyshow_lin.setBackgroundResource(currentType == TYPE_BADY_SHOW ? currentTextBg :noCurrentTextBg);
		
		primary_title_wonderfulchat
				.setTextColor(currentType == TYPE_WONDERFUL_CHAT
						? currentTextColr
						: noCurrentTextColr);
		
		primary_title_wonderfulchat_lin.setBackgroundResource(currentType == TYPE_WONDERFUL_CHAT ? currentTextBg :noCurrentTextBg);

	}

	private void showMenuDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		String strs[] = new String[] { "语音", "视频" };
		ab.setCancelable(true);
		ab.setItems(strs, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					break;

				case 1:
					break;
				}
			}
		});
		ab.create();
		ab.show();
	}

	@Override
	public void handleNetWorkData(String netWorkJson, int requsetFlag) {
		super.handleNetWorkData(netWorkJson, requsetFlag);
		// Only replies with code 0 are acted on; other replies are dropped after the base class
		// has handled them.
		int resultCode = JsonUtil.getCode(netWorkJson);
		if (resultCode == 0) {
			switch (requsetFlag) {
			case GET_MEDAL_INFO:
				LoginConfigUtil.getInstance().saveMedalConfigData(netWorkJson);
				break;
			case CHECK_NEW_LIMIT_SHOW:
				normalNewCount = JsonUtil.getInt(netWorkJson, "count");
				vipNewCount = JsonUtil.getInt(netWorkJson, "vipCount");
				attentionNewCount = JsonUtil.getInt(netWorkJson, "followCount");
				// Passing LATEST_TYPE and SORT_TYPE_TIME lets the latest page's dot follow the
				// fresh count.
				refreshNewCount(LATEST_TYPE, SORT_TYPE_TIME);
				break;
			case GET_WONDERFUL_CHAT_BILL_RECORD:
				File mBillFile = new File(FileUtil.getValidRootPath(getActivity())
						+ File.separator + "bill");
				// deleteOnExit only schedules the bill file for deletion when the VM exits; until
				// then it stays on disk.
				mBillFile.deleteOnExit();
				break;
			}
		}
	}

	/**
	 * Created with the field, so it already exists when openBodyshow registers it during
	 * onCreateView. Only the main feed changes the sort label here.
	 */
	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Fragment fragment = fragmentPagers.get(position);
			if (fragment instanceof LimitShowListFragment) {
				LimitShowListFragment mLimitShowListFragment = (LimitShowListFragment) fragment;
				// LATEST_TYPE has no case, so the latest page leaves the label as it was; VIP_TYPE
				// matches any list page of type 1.
				switch (mLimitShowListFragment.type) {
				case NORMAL_TYPE:
					if (StringUtil.isEmptyString(userName)) {
						// Both branches hide the label; the time branch also sets its text to the
						// current sort.
						if (mLimitShowListFragment.getSortType() == SORT_TYPE_TIME) {
							baseback.setVisibility(View.GONE);
							baseback.setText(getStringIDBySortType(sortType));
						} else {
							baseback.setVisibility(View.GONE);
						}
					}
					break;
				case VIP_TYPE:
					if (StringUtil.isEmptyString(userName)) {
						baseback.setVisibility(View.VISIBLE);
						baseback.setText(getStringIDBySortType(sortType));
					}
					break;
				case ATTENTION_TYPE:
					if (StringUtil.isEmptyString(userName)) {
						baseback.setVisibility(View.GONE);
					}
					break;
				case LOCAL_TYPE:
					if (StringUtil.isEmptyString(userName)) {
						baseback.setVisibility(View.VISIBLE);
						baseback.setText(getStringIDBySortType(localSortType));
					}
					break;
				}
			} else if (fragment instanceof WonderfulChatFragment) {
				WonderfulChatFragment mWonderfulChatFragment = (WonderfulChatFragment) fragment;
				switch (mWonderfulChatFragment.type) {
				case SEL_TYPE:
					showMenuDialog();
					break;
				}
			} else {
				// Any other kind of page hides the label.
				baseback.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int nextPage, float per, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
