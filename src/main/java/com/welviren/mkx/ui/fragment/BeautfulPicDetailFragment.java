/*
 * Shows the detail screen for one image album: a full-screen pager of its images, the owner's
 * header, and three paged lists of replies, gifts and praise requests, plus actions to reply, send
 * a gift, praise and pay to pin the album. The album arrives in the launching intent. When it
 * doesn't, only its key is used: the album is fetched, and initView and initData run from the
 * response. Every request goes through addAsyncTack with a flag constant, and handleNetWorkData
 * dispatches on that flag and on the JSON code, so each list's paging state changes only there.
 * findMethod, copied from the host activity, decides whether the actions show as action bar tabs
 * or as a bottom bar. Keys of praised albums are kept in a per-user SharedPreferences string.
 */
package com.welviren.mkx.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BeautifulPicInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.LimitShowReplyInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RequestMoreInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.view.HackViewPager;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BeautfulPicDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, ActionBar.TabListener {
	/**
	 * Album being shown. It stays null until it comes from the intent or from the
	 * GET_BEAUTIFUL_INFO_BY_KEY response, and most methods below dereference it, so they may only
	 * run after one of those.
	 */
	private BeautifulPicInfo beautfulPicInfo;
	private ImageView headImgView;// 头像
	private TextView userNameView;// 用户名
	private LinearLayout markContainerLayout;
	private TextView praiseBtn; // 点赞按钮
	private TextView replyBtn; // 评论按钮
	private View giftBtn; // 送礼按钮

	// 言论和送礼
	private View replyLayout;// 言论布局
	private View giftLayout;// 送礼布局
	private View praiseLayout;// 点赞布局

	private TextView replyTitle;// 言论的文字按钮
	private TextView giftTitle; // 送礼的文字按钮
	private TextView praiseTitle; // 求更多的文本按钮

	private LinearLayout replyContentLayout;
	private LinearLayout giftContentLayout;
	private LinearLayout praiseContentLayout;
	private View replyLoadingView; // 言论加载中的进度条
	private View giftLoadingView;// 礼物加载中的进度条
	private View praiseLoadingView;// 点赞加载中的进度条

	private View replyLoadMoreBtn; // 言论加载更多的按钮
	private View giftLoadMoreBtn; // 礼物加载更多的按钮
	private View praiseLoadMoreBtn; // 点赞加载更多的按钮

	private View replyInputLayout; // 回复输入框的布局

	private EditText replyEditText; // 回复输入框
	private ImageView replySendBtn; // 发送评论的按钮

	private View spaceView; // 空白的视图

	private View buttomLaout;

	/**
	 * In-memory copy of the praised-key list stored in settings. getLocalPraiseList fills it
	 * lazily and hands out this same list, so adding to the returned list changes the cache.
	 */
	private List<String> cachePraiseList = new ArrayList<String>();

	/**
	 * Page numbers start at 1 and rise after every successful response, even an empty one. A value
	 * of 1 means no page has arrived yet: the add methods then clear the container, and the
	 * switchTo methods use it to decide whether to load.
	 */
	private int replyPageIndex = 1; // 评论的页码
	private int praisePageIndex = 1; // 点赞的页码
	private int giftPageIndex = 1; // 送礼的页码

	/**
	 * -1 means a top-level comment; otherwise it is the position in replyList of the reply being
	 * answered, read both when sending and when the send succeeds.
	 */
	private int wantToReplyIndex = -1; // 要回复的index

	/**
	 * Request flags passed to addAsyncTack and matched again in handleNetWorkData.
	 */
	private static final int REQUEST_GET_RELY_LST = 1; // 获取评论的reqFlag
	private static final int REQUEST_GET_GIFT_LST = 2; // 获取礼物列表
	private static final int REQUEST_GET_PRAISE_LST = 3; // 获取赞的列表
	private static final int SEND_LIMIT_SHOW_REPLY = 4; // 发送评论的reqFlag

	/**
	 * Replies in display order. A reply the user posts is inserted at position 0. The createTime
	 * of the first entry is sent as the anchor for later pages.
	 */
	private List<LimitShowReplyInfo> replyList = new ArrayList<LimitShowReplyInfo>();

	private List<RequestMoreInfo> requestList = new ArrayList<RequestMoreInfo>();

	private List<UserGift> giftList = new ArrayList<UserGift>();

	/**
	 * Request code for startActivityForResult. It has the same value as PRAISE_PIC, but the two
	 * pass through different callbacks (onActivityResult and handleNetWorkData).
	 */
	private static final int RESLUT_GOTO_BUY_GIFT = 0; // 结果来自购买礼物页面

	private TextView retryBtn;
	private View loadErrorLayout; // 加载错误的布局
	private View loadingLayout;// 进度条
	/**
	 * Album key. It starts as the intent extra and is replaced by the album's own key once the
	 * album is known; the fetch and pin requests format it into their URLs.
	 */
	private String key;
	private static final int GET_BEAUTIFUL_INFO_BY_KEY = 5;

	private HackViewPager viewPager;

	/**
	 * Preferences file named after the current user's ID, so each user's praised list is kept
	 * separately.
	 */
	private SharedPreferences settings;

	private static final int PRAISE_PIC = 0;

	public ActionBar bar;
	/**
	 * True when the host activity uses action bar tabs. The bottom bar is then hidden, and
	 * spaceView takes its place while the reply input is open.
	 */
	private boolean findMethod;

	/**
	 * Swallows the first onTabSelected for tab 0, which fires because the action bar selects the
	 * first tab as it is added, so the reply input does not open on its own.
	 */
	private boolean isInitTab = true;

	private static final int TO_TOP = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host must be BeautfulPicDetailUi, or these casts throw.
		findMethod = ((BeautfulPicDetailUi)getActivity()).findMethod;
		bar = ((BeautfulPicDetailUi)getActivity()).bar;
		View view = inflater.inflate(R.layout.beautful_pic_detail_fragment,
				container, false);
		Intent intent = getActivity().getIntent();
		beautfulPicInfo = (BeautifulPicInfo) intent
				.getSerializableExtra("beautfulPicInfo");
		key = intent.getStringExtra("key");
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadErrorLayout.setBackgroundColor(0xffffffff);
		retryBtn = (TextView) view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		// With no album in the intent, only the loading view is shown. The views are not bound
		// yet; handleNetWorkData binds them with getView() after the album arrives.
		if (beautfulPicInfo == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			getBeautifulInfo();
		} else {
			key = beautfulPicInfo.getKey();
			loadingLayout.setVisibility(View.GONE);
			initView(view);
			initData();
		}
		return view;
	}

	/**
	 * Binds every view and listener. It must run after beautfulPicInfo is set, because the title,
	 * the pager and the count labels read it. initActionBarView comes last because it hides
	 * buttomLaout, which is bound just above it.
	 */
	public void initView(View view) {
		initTitleBar(0, true, R.drawable.detail_totop);
		baseBtn.setText(R.string.layout_to_top);
		titleView.setVisibility(View.VISIBLE);
		// The title starts at "1/N" for N images; onPageSelected updates it as pages change.
		titleView.setText("1/" + beautfulPicInfo.getImgs().size());
		// The preferences file name is the user ID turned into text, e.g. user 123 uses file
		// "123".
		settings = getActivity().getSharedPreferences(
				getUser().getUserID() + "", Context.MODE_PRIVATE);
		viewPager = (HackViewPager) view.findViewById(R.id.viewPager);
		setViewPagerParam();
		giftBtn = view.findViewById(R.id.giftBtn);
		giftBtn.setOnClickListener(this);
		praiseBtn = (TextView) view.findViewById(R.id.praiseBtn);
		praiseBtn.setOnClickListener(this);
		replyBtn = (TextView) view.findViewById(R.id.replyBtn);
		replyBtn.setOnClickListener(this);

		userNameView = (TextView) view.findViewById(R.id.userName);
		headImgView = (ImageView) view.findViewById(R.id.headImage);
		headImgView.setOnClickListener(this);
		markContainerLayout = (LinearLayout) view
				.findViewById(R.id.markContainerLayout);

		// The adapter is set before setCurrentItem(0), and the title is refreshed directly because
		// selecting page 0 at setup may not call onPageSelected.
		viewPager.setAdapter(new BigPagerAdapter());
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(0);
		setBtnStateByPosition(0);

		replyTitle = (TextView) view.findViewById(R.id.replyTitle);
		giftTitle = (TextView) view.findViewById(R.id.giftTitle);
		praiseTitle = (TextView) view.findViewById(R.id.praiseTitle);
		replyTitle.setOnClickListener(this);
		giftTitle.setOnClickListener(this);
		praiseTitle.setOnClickListener(this);
		// The three labels show the counts carried by the album; later sends add to these counts
		// locally instead of reloading them.
		replyTitle.setText("评论(" + beautfulPicInfo.getReplyCount() + ")");
		giftTitle.setText("礼物(" + beautfulPicInfo.getGiftCount() + ")");
		praiseTitle.setText("赞(" + beautfulPicInfo.getPraiseCount() + ")");

		replyLayout = view.findViewById(R.id.replyLayout);
		giftLayout = view.findViewById(R.id.giftLayout);
		praiseLayout = view.findViewById(R.id.praiseLayout);

		replyContentLayout = (LinearLayout) view
				.findViewById(R.id.replyContentLayout);
		giftContentLayout = (LinearLayout) view
				.findViewById(R.id.giftContentLayout);
		praiseContentLayout = (LinearLayout) view
				.findViewById(R.id.praiseContentLayout);

		replyLoadingView = view.findViewById(R.id.replyLoadingView);
		giftLoadingView = view.findViewById(R.id.giftLoadingView);
		giftLoadingView.setOnClickListener(this);
		praiseLoadingView = view.findViewById(R.id.praiseLoadingView);
		praiseLoadingView.setOnClickListener(this);

		replyLoadMoreBtn = view.findViewById(R.id.replyLoadMoreBtn);
		replyLoadMoreBtn.setOnClickListener(this);
		giftLoadMoreBtn = view.findViewById(R.id.giftLoadMoreBtn);
		giftLoadMoreBtn.setOnClickListener(this);
		praiseLoadMoreBtn = view.findViewById(R.id.praiseLoadMoreBtn);
		praiseLoadMoreBtn.setOnClickListener(this);

		replyInputLayout = view.findViewById(R.id.replyInputLayout);
		spaceView = view.findViewById(R.id.spaceView);
		buttomLaout = view.findViewById(R.id.buttomLaout);

		replyEditText = (EditText) view.findViewById(R.id.replyEditText);
		replySendBtn = (ImageView) view.findViewById(R.id.replySendBtn);

		replySendBtn.setOnClickListener(this);
		
		initActionBarView();
	}
	
	/**
	 * Tabs are added in the order reply, gift, praise. The positions 0, 1 and 2 used by
	 * onTabSelected, onTabReselected and setPraiseBtnState depend on this order.
	 */
	private void initActionBarView(){
		if(findMethod){
			buttomLaout.setVisibility(View.GONE);
			bar.addTab(bar.newTab().setCustomView(createTabView("评论", R.drawable.beautiful_detail_reply_ic,0)).setTabListener(this));
			bar.addTab(bar.newTab().setCustomView(createTabView("送礼", R.drawable.white_gift_icon,1)).setTabListener(this));
			bar.addTab(bar.newTab().setCustomView(createTabView("求更多", R.drawable.praise_icon_l,2)).setTabListener(this));
		}
	}
	
	/**
	 * Inflates one tab's custom view and makes its icon visible with the given label and drawable.
	 */
	private View createTabView(String name,int res,int index){
		View view = View.inflate(getActivity(), R.layout.tabs_item_view, null);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			ImageView iconView = (ImageView) view.findViewById(R.id.tabIcon);
			iconView.setVisibility(View.VISIBLE);
			nameView.setText(name);
			iconView.setImageResource(res);
		return view;
	}

	/**
	 * Sizes the pager to the full screen width and to the screen height minus 50dp and the status
	 * bar. For example, with height 1920, 50dp as 150px and a 75px status bar, the height is 1695.
	 * The cast needs the pager's parent to be a LinearLayout.
	 */
	private void setViewPagerParam() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		params.width = Constant.screenWidth;
		params.height = Constant.screenHeight
				- Utils.dip2px(50)
				- MbmApplication.getInstance().statusBarHeight;
		viewPager.setLayoutParams(params);
	}

	/**
	 * Fills the owner header and the praise state, then requests the first reply page so the reply
	 * list has content when the screen opens.
	 */
	private void initData() {
		User user = beautfulPicInfo.getUser();
		userNameView.setText(user.getUname());
		imageLoader.displayImage(user.getUserID() + File.separator
				+ user.getImg(), headImgView, getDisplayImageOptions());
		loadHeadImage(user.getUserID() + File.separator + user.getImg(),
				headImgView, user.getSex());
		Utils.loadMarks(markContainerLayout, user, getActivity());
		// The praised state combines the local key list with the server's isPraised flag.
		setPraiseBtnState(beautfulPicInfo.getPraiseCount(),
				isPraised(beautfulPicInfo.getKey()));
		getReply();
	}

	/**
	 * Highlights the selected title (15 against 12 for the others) and shows only that list. A
	 * first page is requested only when none is in flight (loading view hidden) and none has
	 * arrived (page index still 1).
	 */
	private void switchToPraiseView() {
		praiseTitle.setTextSize(15);
		replyTitle.setTextSize(12);
		giftTitle.setTextSize(12);
		praiseTitle.setTextColor(getActivity().getResources().getColor(
				R.color.text_light_blue));
		replyTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		giftTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		replyLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);
		praiseLayout.setVisibility(View.VISIBLE);
		// A visible loading view stands for an open request, which keeps repeated taps from
		// starting a second one.
		if (praiseLoadingView.getVisibility() != View.VISIBLE
				&& praisePageIndex == 1) {
			getPraise();
		}
	}

	private void switchToGiftView() {
		praiseTitle.setTextSize(12);
		replyTitle.setTextSize(12);
		giftTitle.setTextSize(15);
		praiseTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		replyTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		giftTitle.setTextColor(getActivity().getResources().getColor(
				R.color.text_light_blue));
		replyLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.VISIBLE);
		praiseLayout.setVisibility(View.GONE);
		if (giftLoadingView.getVisibility() != View.VISIBLE && giftPageIndex == 1) {
			getGift();
		}
	}

	private void switchToReplyView() {
		praiseTitle.setTextSize(12);
		replyTitle.setTextSize(15);
		giftTitle.setTextSize(12);
		praiseTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		replyTitle.setTextColor(getActivity().getResources().getColor(
				R.color.text_light_blue));
		giftTitle.setTextColor(getActivity().getResources().getColor(
				R.color.beautful_username));
		replyLayout.setVisibility(View.VISIBLE);
		giftLayout.setVisibility(View.GONE);
		praiseLayout.setVisibility(View.GONE);
		if (replyLoadingView.getVisibility() != View.VISIBLE
				&& replyPageIndex == 1) {
			getReply();
		}
	}

	/**
	 * Adds one page of replies. A null or empty page returns before anything changes, so the
	 * container keeps what it had. The first page clears the container before its rows are added.
	 * Each item is appended to replyList and gets its own inflated row.
	 */
	private void addReplyContent(List<LimitShowReplyInfo> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		if (replyPageIndex == 1) {
			replyContentLayout.removeAllViews();
		}
		replyList.addAll(list);
		for (final LimitShowReplyInfo info : list) {
			View layout = View.inflate(getActivity(),
					R.layout.limit_show_reply_layout, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.headImage);
			View replyLayout = layout.findViewById(R.id.replyLayout);
			TextView nameText = (TextView) layout
					.findViewById(R.id.nameTextView);
			TextView timeText = (TextView) layout
					.findViewById(R.id.timeTextView);
			TextView contentText = (TextView) layout
					.findViewById(R.id.contentTextView);
			TextView userNameTextView = (TextView) layout
					.findViewById(R.id.userNameTextView);
			// The "@30p" suffix is added only when an image name exists; with no name the bare
			// "userID/" path is passed, and loadHeadImage receives the sex.
			if (!StringUtil.isEmptyString(info.getReplyUserImg())) {
				loadHeadImage(
						info.getReplyUserID() + File.separator
								+ info.getReplyUserImg() + "@30p", imageView,
						info.getReplyUserSex());
			} else {
				loadHeadImage(info.getReplyUserID() + File.separator
						+ info.getReplyUserImg(), imageView,
						info.getReplyUserSex());
			}
			nameText.setText(info.getReplyUserName() + "");
			timeText.setText(TimeUtil.convertTimeToStr(info.getCreateTime()));
			// The "reply to" line appears only when the reply answers another user (toUserID above
			// 0).
			if (info.getToUserID() > 0) {
				replyLayout.setVisibility(View.VISIBLE);
				userNameTextView.setText(info.getToUserName());
			}
			contentText.setText(info.getContent() + "");

			final int uid = info.getReplyUserID();
			final String name = info.getReplyUserName();
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.headImage:
						Intent intent = new Intent(getActivity(),
								DetailUi.class);
						intent.putExtra("userID", uid);
						getActivity().startActivity(intent);
						break;
					default:
						replyInputLayout.setVisibility(View.VISIBLE);
						buttomLaout.setVisibility(View.GONE);
						// The position is looked up at click time instead of being captured at
						// build time, because replies the user posts later are inserted at index 0
						// and shift every earlier position.
						wantToReplyIndex = replyList.indexOf(info);
						replyEditText.setHint("回复" + name + ":");
						replyEditText.requestFocus();
						Util.showIM(replyEditText);
						break;
					}
				}
			};
			imageView.setOnClickListener(listener);
			// The user's own replies get no row click, so the user cannot answer them; the avatar
			// still opens the profile.
			if (info.getReplyUserID() != getUser().getUserID()) {
				layout.setOnClickListener(listener);
			}
			replyContentLayout.addView(layout);
		}
	}

	/**
	 * Inserts one reply at index 0 of both replyList and the container, keeping list positions and
	 * row order in step. Its only click target is the avatar.
	 */
	private void addReplyContentOnTop(LimitShowReplyInfo resplyInfo) {
		if (resplyInfo == null) {
			return;
		}
		replyList.add(0, resplyInfo);
		View layout = View.inflate(getActivity(),
				R.layout.limit_show_reply_layout, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);
		TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
		TextView timeText = (TextView) layout.findViewById(R.id.timeTextView);
		TextView contentText = (TextView) layout
				.findViewById(R.id.contentTextView);
		View replyLayout = layout.findViewById(R.id.replyLayout);
		TextView userNameTextView = (TextView) layout
				.findViewById(R.id.userNameTextView);
		if (!StringUtil.isEmptyString(resplyInfo.getReplyUserImg())) {
			loadHeadImage(
					resplyInfo.getReplyUserID() + File.separator
							+ resplyInfo.getReplyUserImg() + "@30p",
					imageView, resplyInfo.getReplyUserSex());
		} else {
			loadHeadImage(
					resplyInfo.getReplyUserID() + File.separator
							+ resplyInfo.getReplyUserImg(), imageView,
					resplyInfo.getReplyUserSex());
		}
		nameText.setText(resplyInfo.getReplyUserName() + "");
		timeText.setText(TimeUtil.convertTimeToStr(resplyInfo.getCreateTime()));
		if (resplyInfo.getToUserID() > 0) {
			replyLayout.setVisibility(View.VISIBLE);
			userNameTextView.setText(resplyInfo.getToUserName());
		}
		contentText.setText(resplyInfo.getContent() + "");

		final int uid = resplyInfo.getReplyUserID();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.headImage:
					Intent intent = new Intent(getActivity(), DetailUi.class);
					intent.putExtra("userID", uid);
					getActivity().startActivity(intent);
					break;

				}
			}
		};
		imageView.setOnClickListener(listener);
		replyContentLayout.addView(layout, 0);
	}

	/**
	 * Adds one page of praise requests in the same way as addReplyContent: empty input returns
	 * early, page 1 clears the container, and the items are appended to requestList. Each avatar
	 * opens that user's profile.
	 */
	private void addPraiseContent(List<RequestMoreInfo> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		if (praisePageIndex == 1) {
			praiseContentLayout.removeAllViews();
		}
		requestList.addAll(list);
		for (final RequestMoreInfo info : list) {
			View layout = View.inflate(getActivity(),
					R.layout.limit_show_praise_layout, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.headImage);
			TextView nameText = (TextView) layout
					.findViewById(R.id.nameTextView);
			if (!StringUtil.isEmptyString(info.getImg())) {
				loadHeadImage(info.getAskUserID() + File.separator
						+ info.getImg() + "@30p", imageView,
						info.getAskUserSex());
			} else {
				loadHeadImage(info.getAskUserID() + File.separator
						+ info.getImg(), imageView, info.getAskUserSex());
			}
			nameText.setText(info.getAskUserName() + "");
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.headImage:
						Intent intent = new Intent(getActivity(),
								DetailUi.class);
						intent.putExtra("userID", info.getAskUserID());
						getActivity().startActivity(intent);
						break;

					}

				}
			});
			praiseContentLayout.addView(layout);
		}
	}

	/**
	 * Prepends one praise entry to requestList and to the container. The label shows the current
	 * user's name instead of the entry's name, since only the user's own praise is added this way.
	 */
	private void addPraiseContentOnTop(final RequestMoreInfo info) {
		requestList.add(0, info);
		View layout = View.inflate(getActivity(),
				R.layout.limit_show_praise_layout, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.headImage);
		TextView nameText = (TextView) layout.findViewById(R.id.nameTextView);
		if (!StringUtil.isEmptyString(info.getImg())) {
			loadHeadImage(info.getAskUserID() + File.separator + info.getImg()
					+ "@30p", imageView, info.getAskUserSex());
		} else {
			loadHeadImage(info.getAskUserID() + File.separator + info.getImg(),
					imageView, info.getAskUserSex());
		}
		nameText.setText(getUser().getUname() + "");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.headImage:
					Intent intent = new Intent(getActivity(), DetailUi.class);
					intent.putExtra("userID", info.getAskUserID());
					getActivity().startActivity(intent);
					break;
				}
			}
		});
		praiseContentLayout.addView(layout, 0);

	}

	/**
	 * Adds one page of gifts. Each gift ID is looked up in LoginRegResponseUtil for its name and
	 * image. An unknown ID still adds a row, but with its icon and texts left unset.
	 */
	private void addGiftContent(List<UserGift> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		if (giftPageIndex == 1) {
			giftContentLayout.removeAllViews();
		}
		giftList.addAll(list);
		for (UserGift userGift : list) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.limit_show_browser_gift_item, null);
			view.setBackgroundColor(0xfff7f7f7);
			ImageView ditailGiftIcon = (ImageView) view
					.findViewById(R.id.giftIcon);
			TextView nameText = (TextView) view.findViewById(R.id.nameText);
			TextView contentText = (TextView) view
					.findViewById(R.id.contentText);

			TextView timeText = (TextView) view.findViewById(R.id.timeText);

			GiftInfo info = LoginRegResponseUtil.getInstance().getGiftInfo(
					userGift.getGiftID());
			if (info != null) {
				loadImage(LoginRegResponseUtil.getInstance()
						.getGiftImgUrl(info), ditailGiftIcon);

				nameText.setText(userGift.getFromUserName());
				contentText.setText("赠送了一个" + info.getName());
				timeText.setText(TimeUtil.convertTimeToStr(userGift
						.getCreateTime()));
			}
			giftContentLayout.addView(view);
		}
	}

	/**
	 * Fetches the album by the key from the intent. handleNetWorkData either binds it or shows the
	 * error layout, whose retry button calls this again.
	 */
	private void getBeautifulInfo() {
		String url = Url.getUri(Url.GET_BEAUTIFUL_PIC_BY_KEY);
		url = String.format(url, key);
		addAsyncTack(GET_BEAUTIFUL_INFO_BY_KEY, url,
				RestfulHelper.RequestMethod.GET);
	}

	/**
	 * The URL carries the album key, the createTime of replyList's first entry as an anchor (0L
	 * when nothing is loaded) and the page number. The load-more button stays hidden until the
	 * response decides whether it comes back.
	 */
	private void getReply() {
		String url = Url.getUri(Url.GET_BEAUTIFUL_PIC_REPLY_LST);
		url = String.format(
				url,
				beautfulPicInfo.getKey(),
				replyList.size() > 0 ? replyList.get(0).getCreateTime() : 0L,
				replyPageIndex);
		addAsyncTack(REQUEST_GET_RELY_LST, url, RestfulHelper.RequestMethod.GET);
		replyLoadingView.setVisibility(View.VISIBLE);
		replyLoadMoreBtn.setVisibility(View.GONE);
	}

	/**
	 * Gift counterpart of getReply, with giftList's first createTime as the anchor and
	 * giftPageIndex as the page.
	 */
	private void getGift() {
		String url = Url.getUri(Url.GET_BEAUTIFUL_PIC_GIFT_LST);
		url = String.format(
				url,
				beautfulPicInfo.getKey(),
				giftList.size() > 0 ? giftList.get(0).getCreateTime() : 0L,
				giftPageIndex);
		addAsyncTack(REQUEST_GET_GIFT_LST, url, RestfulHelper.RequestMethod.GET);
		giftLoadingView.setVisibility(View.VISIBLE);
		giftLoadMoreBtn.setVisibility(View.GONE);
	}

	/**
	 * Praise counterpart of getReply, with requestList's first createTime as the anchor and
	 * praisePageIndex as the page.
	 */
	private void getPraise() {
		String url = Url.getUri(Url.GET_BEAUTIFUL_PIC_PRAISE_LST);
		url = String.format(
				url,
				beautfulPicInfo.getKey(),
				requestList.size() > 0 ? requestList.get(0).getCreateTime() : 0L,
				praisePageIndex);
		addAsyncTack(REQUEST_GET_PRAISE_LST, url,
				RestfulHelper.RequestMethod.GET);
		praiseLoadingView.setVisibility(View.VISIBLE);
		praiseLoadMoreBtn.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the owner's mark icons. Empty names are skipped, and a name missing from
	 * markIconMap still adds an ImageView with no image. It returns early when the fragment is
	 * detached.
	 */
	private void loadMarks() {
		if (getActivity() == null) {
			return;
		}
		markContainerLayout.removeAllViews();
		String[] marks = beautfulPicInfo.getUser().getMark();
		for (String markName : marks) {
			ImageView imageView = new ImageView(getActivity());
			if (StringUtil.isEmptyString(markName)) {
				continue;
			}
			Integer markImgId = ImageMappingTable.markIconMap.get(markName);
			if (markImgId != null) {
				imageView.setImageResource(markImgId);
			}
			markContainerLayout.addView(imageView);
		}
	}

	/**
	 * Writes the cached list as one space-joined string with a trailing space, e.g. ["a","b"]
	 * becomes "a b ". getLocalPraiseList drops the empty pieces when it splits the string again.
	 */
	private void savePraiseListToLocal() {
		List<String> list = getLocalPraiseList();
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			sb.append(str + " ");
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("beautiful.pic.praise", sb.toString());
		editor.commit();
	}

	/**
	 * True when the key is in the local list or when the album's server flag isPraised is 1. The
	 * server flag belongs to the album whatever key is passed.
	 */
	private boolean isPraised(String key) {
		return getLocalPraiseList().contains(key)
				|| beautfulPicInfo.getIsPraised() == 1;
	}

	/**
	 * Adds to the list returned by getLocalPraiseList, which is the cache itself, and then
	 * persists the whole list.
	 */
	private void addPraiseList(String key) {
		if (!isPraised(key)) {
			getLocalPraiseList().add(key);
			savePraiseListToLocal();
		}
	}

	@SuppressWarnings("unused")
	private void removePraiseList(String key) {
		if (!isPraised(key)) {
			List<String> list = getLocalPraiseList();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String keyStr = list.get(i);
				if (keyStr.equals(key)) {
					list.remove(i);
					savePraiseListToLocal();
					break;
				}
			}
		}
	}

	/**
	 * Returns the cache while it is non-empty. Otherwise it re-reads the preference; an absent
	 * value splits into a single empty string, which the filter drops, so the result is an empty
	 * list.
	 */
	private List<String> getLocalPraiseList() {
		if (cachePraiseList.size() > 0) {
			return cachePraiseList;
		}
		String[] strs = settings.getString("beautiful.pic.praise", "").split(
				" ");
		if (strs.length > 0) {
			cachePraiseList.clear();
			for (String key : strs) {
				if (!StringUtil.isEmptyString(key)) {
					cachePraiseList.add(key);
				}
			}
		}
		return cachePraiseList;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch below covers only this screen's
		// ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.headImage:
			onClickHeadView();
			break;
		case R.id.replyLoadMoreBtn:
			getReply();
			break;
		// An empty comment only shows a toast. Otherwise the send button is disabled and a waiting
		// dialog opens, and both are reset in handleNetWorkData whether the send succeeds or
		// fails.
		case R.id.replySendBtn:// 回复按钮即主动评论按钮
			StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->评论");
			String replyContent = replyEditText.getText().toString();
			if (StringUtil.isEmptyString(replyContent)) {
				Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				replySendBtn.setClickable(false);
				showWaitingDialog("发送评论中,请稍候", true);
				// The first argument is the user ID of the reply being answered, or 0 for a
				// top-level comment.
				sendReplyContent(
						wantToReplyIndex != -1 ? replyList.get(wantToReplyIndex)
								.getReplyUserID() : 0, replyContent);
			}
			break;
		case R.id.replyTitle:
			switchToReplyView();
			break;
		case R.id.giftTitle:
			switchToGiftView();
			break;
		case R.id.praiseTitle:
			switchToPraiseView();
			break;
		case R.id.giftLoadMoreBtn:
			getGift();
			break;
		case R.id.praiseLoadMoreBtn:
			getPraise();
			break;
		case R.id.replyBtn:
			onClickReply();
			break;
		case R.id.praiseBtn:
			onClickRequestMore();
			break;
		case R.id.giftBtn:
			onClickGift();
			break;
		// Hides the error layout and repeats the album fetch after a failed load.
		case R.id.retryBtn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			getBeautifulInfo();
			break;
		}
	}

	private void onClickHeadView() {
		Intent intent = new Intent(getActivity(), DetailUi.class);
		intent.putExtra("userID", beautfulPicInfo.getUser().getUserID());
		getActivity().startActivity(intent);
	}

	/**
	 * Toggles the reply input. Opening it resets wantToReplyIndex to -1 and clears the hint, so
	 * input opened this way always posts a top-level comment. Whether buttomLaout or spaceView
	 * changes depends on findMethod.
	 */
	private void onClickReply() {
		if (replyInputLayout.getVisibility() == View.VISIBLE) {
			Util.hideIM(replyEditText);
			replyEditText.clearFocus();
			replyInputLayout.setVisibility(View.GONE);
			if(!findMethod){
				buttomLaout.setVisibility(View.VISIBLE);
			}else{
				spaceView.setVisibility(View.GONE);
			}
		} else {
			wantToReplyIndex = -1;
			replyInputLayout.setVisibility(View.VISIBLE);
			if(!findMethod){
				buttomLaout.setVisibility(View.GONE);
			}else{
				spaceView.setVisibility(View.VISIBLE);
			}
			replyEditText.setHint("");
			replyEditText.requestFocus();
			Util.showIM(replyEditText);
		}
	}

	/**
	 * Refuses gifts to the user's own album. Otherwise it opens BuyGiftUi for a result, and
	 * onActivityResult adds the gifts sent to the count.
	 */
	private void onClickGift() {
		StatService.onEvent(getActivity(), "BeautifulPicTab", "美套图详情->送礼");
		int userId = beautfulPicInfo.getUser().getUserID();
		if (userId != getUser().getUserID()) {
			Intent intent = new Intent(getActivity(), BuyGiftUi.class);
			intent.putExtra("userID", userId);
			intent.putExtra("uName", beautfulPicInfo.getUser().getUname());
			intent.putExtra("from", BeautfulPicDetailFragment.class.toString());
			intent.putExtra("key", beautfulPicInfo.getKey());
			startActivityForResult(intent, RESLUT_GOTO_BUY_GIFT);
		} else {
			Toast.makeText(getActivity(), "不能给自己送礼~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Praises the image on the current pager page, but only when the album is not yet praised. The
	 * button state is set to count+1 before the server answers, and the album key is recorded only
	 * when the request succeeds.
	 */
	private void onClickRequestMore() {
		StatService.onEvent(getActivity(), "BeautifulPicTab", "美套图详情->赞");
		int currentIndex = viewPager.getCurrentItem();
		BeautifulPicInfo.Img imgInfo = beautfulPicInfo.getImgs()
				.get(currentIndex);
		if (!isPraised(beautfulPicInfo.getKey())) {
			setPraiseBtnState(beautfulPicInfo.getPraiseCount() + 1, true);
			postPraise(imgInfo.getKey());
		}
	}

	/**
	 * The text is URL-encoded before it is formatted into the query. The one-argument
	 * URLEncoder.encode uses the platform default charset.
	 */
	private void sendReplyContent(int pUid, String content) {
		String url = Url.getUri(Url.BEAUTIFUL_PIC_SEND_REPLY, Url.PORT);
		url = String.format(url, pUid, beautfulPicInfo.getKey(),
				URLEncoder.encode(content));
		addAsyncTack(SEND_LIMIT_SHOW_REPLY, url, RestfulHelper.RequestMethod.POST);
	}

	/**
	 * The album key is passed as the request's extra flag, and the PRAISE_PIC success case
	 * compares that flag with the album key before counting the praise.
	 */
	private void postPraise(String key) {
		String url = Url.getUri(Url.BEAUTFUL_PIC_PRAISE, Url.PORT);
		url = String.format(url, beautfulPicInfo.getKey(), key);
		addAsyncTack(PRAISE_PIC, url, beautfulPicInfo.getKey(), RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	/**
	 * Only RESULT_OK from the gift screen counts. The size of "sendGiftList" is added to the gift
	 * count, e.g. 3 gifts on a count of 5 show "礼物(8)". The gift list itself is not reloaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESLUT_GOTO_BUY_GIFT: // 结果来自购买礼物的Activity
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						ArrayList<Integer> sendGiftList = bundle
								.getIntegerArrayList("sendGiftList");
						if (sendGiftList != null) {
							beautfulPicInfo.setGiftCount(beautfulPicInfo
									.getGiftCount() + sendGiftList.size());
							giftTitle.setText("礼物("
									+ beautfulPicInfo.getGiftCount() + ")");
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fits the bitmap inside the pager area while keeping its aspect ratio. With a 1080x1695 area
	 * (ratio 0.637), an 800x600 image (ratio 1.33) fills the width, giving 1080x810. A 600x1200
	 * image (ratio 0.5) fills the height, giving 847x1695.
	 */
	private void setImgSize(ImageView view, Bitmap loadedImage) {
		if (loadedImage != null) {
			int bW = loadedImage.getWidth();
			int bH = loadedImage.getHeight();
			float screenScale = Constant.screenWidth
					* 1.0f
					/ (Constant.screenHeight - Utils.dip2px(50) - MbmApplication
							.getInstance().statusBarHeight);
			float imgScale = bW * 1.0f / bH;

			int imageWidth;
			int imageHight;
			if (imgScale >= screenScale) {// 大于屏幕比例，宽度优先
				imageWidth = Constant.screenWidth;
				imageHight = (int) (imageWidth * bH * 1.0f / bW);
			} else {// 小于屏幕比例，高度优先
				imageHight = Constant.screenHeight - Utils.dip2px(50)
						- MbmApplication.getInstance().statusBarHeight;
				imageWidth = (int) (imageHight * bW * 1.0f / bH);
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHight;
			view.setLayoutParams(params);
		}

	}

	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int nextPage, float per, int position) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only the "n/N" title depends on the page; the praise action reads getCurrentItem
			// directly when it runs.
			setBtnStateByPosition(position);
		}

	};

	private void setBtnStateByPosition(int position) {
		titleView.setText((position + 1) + "/"
				+ beautfulPicInfo.getImgs().size());
	}

	/**
	 * One page per album image. destroyItem casts the container to ViewPager_2, so the adapter
	 * only works inside that pager type.
	 */
	private class BigPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager_2) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return beautfulPicInfo.getImgs().size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.beautiful_pic_detail_item_ui, null);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.myImageView);
			View buyLayout = convertView.findViewById(R.id.buy);
			View buyVip = convertView.findViewById(R.id.buyVip);
			final View loadingLayout = convertView
					.findViewById(R.id.loadingLayout);

			BeautifulPicInfo.Img imgInfo = beautfulPicInfo.getImgs().get(
					position);
			// An image is locked when the viewer is not VIP, its price is above 0 and the viewer
			// is not the album owner. A locked image is loaded through the blurring options with
			// the buy overlay and the VIP link shown.
			if ((!Utils.isVip(getUser()))
					&& (imgInfo.getPrice() > 0)
					&& MbmApplication.getInstance().getUser_2().getUserID() != beautfulPicInfo
							.getUser().getUserID()) {

				// The page's loading view is hidden at once here, while in the unlocked branch it
				// is hidden only after the image finishes loading.
				loadingLayout.setVisibility(View.GONE);
				loadImage(
						beautfulPicInfo.getUser().getUserID() + "/"
								+ imgInfo.getUrl(), imageView,
						getBlurDisplayImageOptions(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								imageView.setVisibility(View.VISIBLE);
								setImgSize((ImageView) view, loadedImage);
							}
						});

				buyLayout.setVisibility(View.VISIBLE);
				buyVip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatService.onEvent(getActivity(), "BeautifulPicTab",
								"美套图详情->购买VIP");
						Intent intent = new Intent(getActivity(),
								BuyServiceUi.class);
						getActivity().startActivity(intent);
					}
				});

			} else {
				loadImage(
						beautfulPicInfo.getUser().getUserID() + "/"
								+ imgInfo.getUrl(), imageView,
						getDisplayImageOptions(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								loadingLayout.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								setImgSize((ImageView) view, loadedImage);
							}
						});
				buyLayout.setVisibility(View.GONE);
			}
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Only tab mode shows the praised state: the name on tab 2 turns blue when praised and white
	 * otherwise. In bottom-bar mode nothing changes.
	 */
	private void setPraiseBtnState(int praiseCount, boolean isPraised) {
		if (isPraised) {
			if(findMethod){
				TextView view = (TextView) bar.getTabAt(2).getCustomView()
				.findViewById(R.id.name);
				ImageView tabIcon = (ImageView) bar.getTabAt(2).getCustomView()
				.findViewById(R.id.tabIcon);
				view.setTextColor(getResources().getColor(
							R.color.beautifulpic_praiseCount_blue));
			}
		} else {
			if(findMethod){
				TextView view = (TextView) bar.getTabAt(2).getCustomView()
				.findViewById(R.id.name);
				ImageView tabIcon = (ImageView) bar.getTabAt(2).getCustomView()
				.findViewById(R.id.tabIcon);
				view.setTextColor(getResources().getColor(
							R.color.white));
			}
		}
	}

	/**
	 * Always returns true, so the back press is consumed. An open reply input is closed first.
	 * Otherwise the album, with its locally updated counts, is returned as RESULT_OK and the
	 * activity finishes.
	 */
	@Override
	public boolean onBackPressed() {
		if (replyInputLayout != null
				&& replyInputLayout.getVisibility() == View.VISIBLE) {
			Util.hideIM(replyEditText);
			replyEditText.clearFocus();
			replyInputLayout.setVisibility(View.GONE);
			if(!findMethod){
				buttomLaout.setVisibility(View.VISIBLE);
			}else{
				spaceView.setVisibility(View.GONE);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("beautfulPicInfo", beautfulPicInfo);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		viewPager.setCurrentItem(position, true);
	}

	@Override
	public void handleNetWorkData(String result, int reqFlag, String flag) {
		super.handleNetWorkData(result, reqFlag, flag);
		if (StringUtil.isEmptyString(result) || getActivity() == null) {
			return;
		}
		boolean isSuccess = true;
		int code = JsonUtil.getCode(result);
		if (code != 0) {
			isSuccess = false;
		}
		if (isSuccess) {
			switch (reqFlag) {
			case GET_BEAUTIFUL_INFO_BY_KEY:
				String infoJson = JsonUtil.getString(result, "album");
				// A null parse shows the error layout. Otherwise the views are bound through
				// getView(), since onCreateView returned before binding them.
				beautfulPicInfo = JsonUtil.json2bean(
						infoJson, BeautifulPicInfo.class);
				loadingLayout.setVisibility(View.GONE);
				if(beautfulPicInfo == null){
					loadErrorLayout.setVisibility(View.VISIBLE);
					return;
				}
				key = beautfulPicInfo.getKey();
				initView(getView());
				initData();
				break;
			case REQUEST_GET_RELY_LST:
				// Load more reappears only when the page had items. The page index rises either
				// way, so an empty page ends paging until the list is reloaded.
				String replysStr = JsonUtil.getString(result, "replies");
				List<LimitShowReplyInfo> replyInfoLst = (List<LimitShowReplyInfo>) JsonUtil
						.json2List(replysStr, LimitShowReplyInfo.class);
				addReplyContent(replyInfoLst);
				replyLoadingView.setVisibility(View.GONE);
				if (replyInfoLst != null && replyInfoLst.size() > 0) {
					replyLoadMoreBtn.setVisibility(View.VISIBLE);
				}
				replyPageIndex++;
				break;
			case REQUEST_GET_GIFT_LST:
				String giftJson = JsonUtil.getString(result, "gift");
				List<UserGift> tempGiftList = (List<UserGift>) JsonUtil
						.json2List(giftJson, UserGift.class);
				addGiftContent(tempGiftList);
				giftLoadingView.setVisibility(View.GONE);
				if (tempGiftList != null && tempGiftList.size() > 0) {
					giftLoadMoreBtn.setVisibility(View.VISIBLE);
				}
				giftPageIndex++;
				break;
			case REQUEST_GET_PRAISE_LST:
				String requestInfoStr = JsonUtil.getString(result, "asks");
				List<RequestMoreInfo> requestInfoLst = (List<RequestMoreInfo>) JsonUtil
						.json2List(requestInfoStr, RequestMoreInfo.class);
				addPraiseContent(requestInfoLst);
				praiseLoadingView.setVisibility(View.GONE);
				if (requestInfoLst != null && requestInfoLst.size() > 0) {
					praiseLoadMoreBtn.setVisibility(View.VISIBLE);
				}
				praisePageIndex++;
				break;
			case SEND_LIMIT_SHOW_REPLY:
				// Builds the new reply locally instead of reloading the list. Its time is the
				// device time plus the application's interval offset.
				dismissWaitingDialog();
				if (wantToReplyIndex == -1) {
					Toast.makeText(getActivity(), "评论发送成功~",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "回复成功~", Toast.LENGTH_SHORT)
							.show();
				}
				beautfulPicInfo.setReplyCount(beautfulPicInfo.getReplyCount()+1);
				LimitShowReplyInfo info = new LimitShowReplyInfo();
				// The text is read before replyEditText is cleared at the end of this case;
				// swapping that order would post an empty row.
				info.setContent(replyEditText.getText().toString());
				info.setCreateTime(System.currentTimeMillis()
						+ MbmApplication.getInstance().getIntervalTime());
				info.setReplyUserID(getUser().getUserID());
				info.setReplyUserName(getUser().getUname());
				info.setReplyUserImg(getUser().getImg());
				info.setReplyUserSex(getUser().getSex());
				// The target is read from replyList before addReplyContentOnTop inserts at index
				// 0, because the insert shifts wantToReplyIndex by one.
				if (wantToReplyIndex >= 0) {
					LimitShowReplyInfo info2 = replyList.get(wantToReplyIndex);
					info.setToUserID(info2.getReplyUserID());
					info.setToUserName(info2.getReplyUserName());
				}
				addReplyContentOnTop(info);
				replyTitle.setText("评论(" + beautfulPicInfo.getReplyCount()
						+ ")");
				Util.hideIM(replyEditText);
				replyEditText.clearFocus();
				replySendBtn.setClickable(true);
				replyInputLayout.setVisibility(View.GONE);
				if(!findMethod){
					buttomLaout.setVisibility(View.VISIBLE);
				}else{
					spaceView.setVisibility(View.GONE);
				}
				replyEditText.setText("");
				wantToReplyIndex = -1;
				break;
			case PRAISE_PIC: // 赞美图
				// The count rises and the key is recorded once, and only when the echoed flag
				// equals the album key and the album has at least one image. The user's own entry
				// is then prepended to the praise list.
				List<BeautifulPicInfo.Img> imgList = beautfulPicInfo.getImgs();
				int size = imgList.size();
				for (int i = 0; i < size; i++) {
					if (beautfulPicInfo.getKey().equals(flag)) {
						beautfulPicInfo.setPraiseCount(beautfulPicInfo
								.getPraiseCount() + 1);
						addPraiseList(flag);
						break;
					}
				}
				RequestMoreInfo requestMoreInfo = new RequestMoreInfo();
				requestMoreInfo.setCreateTime(System.currentTimeMillis()
						+ MbmApplication.getInstance().getIntervalTime());
				requestMoreInfo.setAskUserSex(getUser().getSex());
				requestMoreInfo.setAskUserName(getUser().getUname());
				requestMoreInfo.setAskUserID(getUser().getUserID());
				addPraiseContentOnTop(requestMoreInfo);
				praiseTitle.setText("赞(" + beautfulPicInfo.getPraiseCount() + ")");
				Toast.makeText(getActivity(), "已成功发送了赞~", Toast.LENGTH_SHORT)
				.show();
				break;
			// Subtracts "delCurrenCy" from the user's VIP currency and stores the user back in the
			// application, e.g. 100 - 20 leaves 80.
			case TO_TOP:
				Toast.makeText(getActivity(),"置顶美套图成功~",Toast.LENGTH_SHORT).show();
				JsonUtil.getLong(result, "topTime");
				int currency = JsonUtil.getInt(result, "delCurrenCy");
				currency = getUser().getVip().getCurrency() - currency;
				User mUser = getUser();
				mUser.getVip().setCurrency(currency);
				MbmApplication.getInstance().setUser(mUser, null);
				getUser();
				break;
			default:
				break;
			}
		} else {
			switch (reqFlag) {
			case PRAISE_PIC:// 赞美图
				// Code 59 shows the "already praised" toast; any other failure shows a generic
				// failure toast.
				switch (code) {
				case 59:
					Toast.makeText(getActivity(), "已赞过~", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), "赞失败", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case REQUEST_GET_GIFT_LST:
				giftLoadingView.setVisibility(View.GONE);
				break;
			case REQUEST_GET_PRAISE_LST:
				praiseLoadingView.setVisibility(View.GONE);
				break;
			case REQUEST_GET_RELY_LST:
				replyLoadingView.setVisibility(View.GONE);
				// Load more comes back after a failed reply page unless the code is 13.
				if (code != 13) {
					replyLoadMoreBtn.setVisibility(View.VISIBLE);
				}
				break;
			case SEND_LIMIT_SHOW_REPLY:
				dismissWaitingDialog();
				// For code 53, the "expireTimes" value chooses the message: 0 shows the
				// permanent-mute text, anything else the remaining time from countSurplusTime. In
				// every failure case the send button is enabled again.
				if (code == 53) {
					int expireTimes = (Integer) JsonUtil.getObject(result,
							"expireTimes");
					if (expireTimes == 0) {
						Toast.makeText(getActivity(), "评论失败，您被永久禁言了!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getActivity(),
								"评论失败，您被禁言了!\n"
										+ TimeUtil
												.countSurplusTime(expireTimes)
										+ "后才可以继续评论", Toast.LENGTH_SHORT)
								.show();
					}
				} else if(code == 80){
					Toast.makeText(getActivity(), "您被对方拉黑，暂时无法评论，请尝试送礼物给ta吧", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "评论失败，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}
				replySendBtn.setClickable(true);
				break;
			// Shows the error layout, whose retry button calls getBeautifulInfo again.
			case GET_BEAUTIFUL_INFO_BY_KEY:
				loadingLayout.setVisibility(View.GONE);
				loadErrorLayout.setVisibility(View.VISIBLE);
				break;

			case TO_TOP:
				// Only codes 58, 25 and 13 show a toast; any other failure code is ignored.
				if(code == 58){
					Toast.makeText(getActivity(),"置顶美套图已满~",Toast.LENGTH_SHORT).show();
				}else if(code == 25){
					Toast.makeText(getActivity(),"您的美豆不足哦~",Toast.LENGTH_SHORT).show();
				}else if(code == 13){
					Toast.makeText(getActivity(),"美套图不存在哦,可能已经被删除了~",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {
		case 0:
			onClickReply();
			break;
		case 1:
			onClickGift();
			break;
		case 2: 
			onClickRequestMore();
			break;
			
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {
		case 0:
			if(!isInitTab) {
				onClickReply();
			}else {
				isInitTab = false;
			}
			break;
		case 1:
			onClickGift();
			break;
		case 2: 
			onClickRequestMore();
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		if (getUser().getVip().getCurrency() < LoginRegResponseUtil.getInstance().getTopCost()) {
			showBuyCoinDialog("美豆数量不足，请先充值美豆!");
		}else{
			showTotopCoinDialog();
		}
	}
	
	private void showBuyCoinDialog(String msg) {
		showInfoDialog(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StatService.onEvent(getActivity(), "LimitShowTab", "身材秀详情->购买美豆");
				Intent intent = new Intent(getActivity(), TicketUi.class);
				startActivity(intent);
			}
		}, true, true);
	}
	
	private void showTotopCoinDialog() {
		showInfoDialog("将消耗"+LoginRegResponseUtil.getInstance().getTopCost()+"美豆,为ta的套图置顶2分钟",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				postToTop();
			}
		}, true, true);
	}
	
	/**
	 * Posts the pin request for the album key. The TO_TOP case in handleNetWorkData deducts the
	 * currency the server reports.
	 */
	private void postToTop(){
		String url = Url.getUri(Url.BEAUTIFUL_PIC_TO_TOP);
		url = String.format(url, key);
		addAsyncTack(TO_TOP, url, RestfulHelper.RequestMethod.POST);
	}
	
	/**
	 * Options for locked images: memory and disk caching, RGB_565 decoding and a post-processor
	 * that runs GaussianBlur on each decoded bitmap before display.
	 */
	private DisplayImageOptions getBlurDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						bitmap = GaussianBlur.bitmapBlurFilter(bitmap, false);
						return bitmap;
					}
				}).build();
		return options;
	}
	
}
