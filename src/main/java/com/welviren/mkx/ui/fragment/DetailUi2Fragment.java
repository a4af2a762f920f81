/*
 * Shows one user's profile page. For the logged-in user it offers photo upload, background change
 * and settings; for anyone else it offers follow, gift, private video, chat and block or report
 * actions. onCreateView resolves userID, initView binds views and listeners, and initData renders
 * a cached User and then asks the server for fresh data. Server replies come back through
 * handleNetWorkData, keyed by the flag given to addAsyncTack, and results from launched screens
 * come back through onActivityResult, keyed by request code; both re-render through setUserInfo.
 * The static uploadType carries the photo slot being filled through the picker, crop, upload and
 * server-confirmation steps.
 */
package com.welviren.mkx.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.methods.VideoUploadHelper;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MedalInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.model.VisitorInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.BeautifulPictureUi;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceIntroduceUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.CollectUi;
import com.welviren.mkx.ui.activity.ExperienceUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.GoddessUserUi;
import com.welviren.mkx.ui.activity.LastVisitorUi;
import com.welviren.mkx.ui.activity.LevelWebViewUi;
import com.welviren.mkx.ui.activity.LimitShowListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.StarUserUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.TimeMachineUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.ui.activity.UserMedalUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.view.MyViewPager;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginConfigUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Implements ActionBar.TabListener so that the four tabs added by initActionBarView run the same
 * follow, gift, video and chat actions as the bottom buttons.
 */
public class DetailUi2Fragment extends MainViewFragment implements ActionBar.TabListener {

	/**
	 * These constants form two sets. One set is request codes for startActivityForResult, read in
	 * onActivityResult: SEND_GIFT, BUY_SERVICE, MODIFY_VIP_INFO, MODIFY_INFO, DEL_IMAGE,
	 * RESULT_VIDEO, REQUEST_CODE_SETTING, and the literals 100 to 103. The other set is flags for
	 * addAsyncTack, read in handleNetWorkData. A value such as 3 appears in both sets and is told
	 * apart only by which callback receives it. Within each set the values must stay distinct,
	 * because a duplicate constant case in a switch does not compile.
	 */
	private static final int SEND_GIFT = 3;
	private static final int INVITE_JOIN_IN_GANG = 11;
	private static final int REQUEST_ADDPHOTO = 6;
	private static final int  GET_REPORT = 3;
	private static final int MODIFY_VIP_INFO = 1;
	private static final int BUY_SERVICE = 0;// 购买服务
	/**
	 * This is the id of the profile being shown. isLoginUser compares it with the logged-in id,
	 * and onSaveInstanceState stores it so that onCreateView can restore it after the fragment is
	 * recreated.
	 */
	private int userID;
	private static final int DEL_IMAGE = 2;// 删除图片
	private static final int GET_TIMEMACHINE_IMAGE = 7;
	private static final int MODIFY_INFO = 4;
	private static final int GET_FORBID = 2;// 加入黑名单
	private static final int GET_RECOVER = 4;// 移除黑名单
	private static final int REQUEST_FLAG_GET_USER = 0;// 获取用户信息
	private static final int GET_USERS_DATA = 9;
	private static final int UPDATE_USERS_DATA = 10;
	private static final int REQUEST_FLAG_DELETE_SAVE = 5;// 取消关注
	private static final int REQUEST_FLAG_SAVE = 1;// 保存用戶
	private static final int REQUEST_CODE_SETTING = 110;
	private TextView tyrantNumTextView;
	private TextView glamourNumTextView;
	private TextView attentionNumTextView;
	private TextView fansNumTextView;
	private TextView nameTextView;
	private TextView infoTextView;
	private TextView infoidnum;
	private ImageView vipImageView;
	private ImageView photo1ImageView;
	private ImageView photo1ImgCheckingTag;
	private ImageView beautifuImageView;
	private ProgressBar photo1ImgProgressBar;
	private ProgressBar photo2ImgProgressBar;
	private ProgressBar photo3ImgProgressBar;
	private View photo1UploadImageView;
	private View photo2UploadImageView;
	private View photo3UploadImageView;
	private View photo1GrayCamera;
	private View photo2GrayCamera;
	private View photo3GrayCamera;
	private ImageView photo2ImageView;
	private ImageView photo2ImgCheckingTag;
	private ImageView photo3ImageView;
	private ImageView timeMachineImageView;
	private ImageView photo3ImgCheckingTag;
	private TextView limitShowTextView;
	private ImageView limitShowImageView;
	private TextView giftTitleTextView;
	private TextView moreGiftTextView;
	private LinearLayout giftLayout;
	private TextView medalTitleTextView;
	private TextView moreMedalTextView;
	private LinearLayout lastVisitLayout;
	private View loadingLayout;// 加载中布局
	private ImageView opreateBtn;
	private LinearLayout medalLayout;
	private ProgressBar vipImgProgressBar;
	/**
	 * This is the profile model being rendered. initData sets it from the cache,
	 * REQUEST_FLAG_GET_USER replaces it with server data, and the opreateBtn click re-reads it
	 * from UserService.
	 */
	private User user;
	private View bottomLayout;
	private View otherInfoLayout;
	private static final int RESULT_VIDEO = 5;// 录制视频

	private TextView fansView;
	private TextView giftsView;

	private ImageView vehicle;
	private TextView friend_target;
	private TextView teach_desc;
	private TextView very_like_spport;
	private TextView privateVideoView;

	private TextView send;
	private final static int REQUEST_SEND_PRIVATE_VIDEO = 8;
	/**
	 * This is the carousel timer created by initHeadImage when there is more than one photo;
	 * onDestroy cancels it.
	 */
	private CountDownTimer cdm;
	/**
	 * This field is static, so every instance shares it. The cropped-upload callback and the
	 * old-photo reuse path (request code 103) set it, and a successful REQUEST_ADDPHOTO reply
	 * reads it into the slot and then clears it to null.
	 */
	private static String uploadFileName;// 上传的文件名字
	private String uploadImgName = "";// 上传照片的Name
	private String uploadVideoName = "";// 上传视频的Name
	private String uploadBackGroundImgName = "";// 上传背景图片的Name
	/**
	 * Because it is static, the value survives the round trip through the picker and crop
	 * activities. It is 0 when no upload is in progress; setUploadImageFailedImageView and a
	 * successful REQUEST_ADDPHOTO reply reset it to 0.
	 */
	private static int uploadType;// 要上传的图片标识, 1:第一张相片, 2:第二张相片, 3:第三张相片, 4:背景图片
	/**
	 * These hold the file name shown in each of the three photo slots, with an empty string for an
	 * empty slot. onClick uses them to choose between opening the viewer and starting an upload,
	 * and setDelImageView matches a deleted name against them.
	 */
	private String photo1Str;
	private String photo2Str;
	private String photo3Str;
	private String delFileName;// 要删除的文件名字

	/**
	 * Makes setUserInfo set the sex icon only on the first render of this fragment instance.
	 */
	private boolean isLoad = false;
	/**
	 * Swallows the first onTabSelected call for tab 0. ActionBar selects the first tab as soon as
	 * it is added, so without this flag opening the page would trigger a follow at once.
	 */
	private boolean isInitTab = true;

	// 是否是查找方法进入
	private boolean findMethod;

	/**
	 * This is the host activity's action bar. It is read in onCreateView and is needed before
	 * initActionBarView adds tabs to it.
	 */
	public ActionBar bar;

	private View redPointImage;
	// 徽章布局
	private LinearLayout markContainer;
	/**
	 * Routes badge clicks by each view's String tag. loadMarks sets the "level" and "level_count"
	 * tags; the other tags are matched by prefix or exact value.
	 */
	private View.OnClickListener markOnclickListener;

	/**
	 * True when the shown profile belongs to the logged-in user. Almost every branch between
	 * own-profile and other-profile behaviour depends on it, so userID must be assigned before it
	 * is called.
	 */
	private boolean isLoginUser() {
		if (userID == getUser().getUserID()) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the title bar each time the host calls resumeMethod.
	 */
	@Override
	public void resumeMethod() {
		updateTopView();
	}

	@Override
	public void pauseMethod() {

	}

	/**
	 * Resolves userID before calling initView, because initView branches on isLoginUser. The
	 * saved-state value takes priority over the arguments so that a recreated fragment keeps the
	 * id it was showing. initData runs after initView because it writes into the views initView
	 * binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		findMethod = ((BaseActivity) getActivity()).findMethod;
		bar = ((BaseActivity) getActivity()).bar;
		if (savedInstanceState != null && savedInstanceState.containsKey("userID")) {
			userID = savedInstanceState.getInt("userID");
		} else {
			// Bundle.getInt returns 0 when the key is missing. In that case userID becomes 0, and
			// the page is treated as another user's profile unless the logged-in id is also 0.
			userID = getArguments().getInt("userID");
		}
		View view = inflater.inflate(R.layout.detail_ui_fragment, container, false);

		initView(view);
		initData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a hint to the VM to collect garbage after the view hierarchy is released; it does
		// not guarantee a collection.
		System.gc();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		
		// The String cast means every view using this listener must carry a String tag; a null tag
		// would fail at tag.equals.
		markOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();

				if (tag.equals("gang")) {
					Intent intent = new Intent(getActivity(), GangDetailUi.class);
					intent.putExtra("gangID", user.getGangID());
					startActivity(intent);
				} else if (tag.equals("vip_1")) {
					startActivity(new Intent(getActivity(), BuyServiceIntroduceUi.class));
				} else if (tag.startsWith("star_lv")) {
					startActivity(new Intent(getActivity(), StarUserUi.class));
				} else if (tag.equals("level")) {
					LevelWebViewUi.startThisActivity(getActivity(), "称号说明", "http://host.example/help/ulevel.html", user);
				} else if (tag.equals("goddess")) {
					startActivity(new Intent(getActivity(), GoddessUserUi.class));
				} else if (tag.equals("level_count") && isLoginUser()) {
					startActivity(new Intent(getActivity(), ExperienceUi.class));
				} else if (tag.equals("level_count")) {
					LevelWebViewUi.startThisActivity(getActivity(), "等级说明", "", user);
				}
			}
		};
		// The title bar is set up here only when the fragment is not hosted by MainUi; in that
		// case updateTopView sets it.
		if (!(getActivity() instanceof MainUi))
			initTitleBar(0, true, R.drawable.limit_show_browse_right_icon);
		
		topBgView = (MyViewPager) view.findViewById(R.id.topBgView);
		viewPoints = (LinearLayout) view.findViewById(R.id.viewPoints);
		// The adapter reads myPicList, which stays empty until initHeadImage fills it and calls
		// notifyDataSetChanged.
		mViewPagerAdapter = new ViewPagerAdapter();
		topBgView.setAdapter(mViewPagerAdapter);
		topBgView.setOnPageChangeListener(new PageChangeListener());
		opreateBtn = (ImageView) view.findViewById(R.id.opreateBtn);
		infoTextView = (TextView) view.findViewById(R.id.infoTextView);
		infoidnum = (TextView) view.findViewById(R.id.infoidnum);
		nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		fansNumTextView = (TextView) view.findViewById(R.id.fansNumTextView);
		attentionNumTextView = (TextView) view.findViewById(R.id.attentionNumTextView);
		glamourNumTextView = (TextView) view.findViewById(R.id.glamourNumTextView);
		tyrantNumTextView = (TextView) view.findViewById(R.id.tyrantNumTextView);
		lastVisitLayout = (LinearLayout) view.findViewById(R.id.lastVisitLayout);
		vipImageView = (ImageView) view.findViewById(R.id.vipImageView);
		vipImgProgressBar = (ProgressBar) view.findViewById(R.id.vipImgProgressBar);

		beautifuImageView = (ImageView) view.findViewById(R.id.beautifuImageView);

		photo1ImageView = (ImageView) view.findViewById(R.id.photo1ImageView);
		photo1ImgCheckingTag = (ImageView) view.findViewById(R.id.photo1ImgCheckingTag);
		photo1ImgProgressBar = (ProgressBar) view.findViewById(R.id.photo1ImgProgressBar);
		photo1UploadImageView = view.findViewById(R.id.photo1UploadImageView);
		photo1GrayCamera = view.findViewById(R.id.photo1GrayCamera);

		photo2ImageView = (ImageView) view.findViewById(R.id.photo2ImageView);
		photo2ImgCheckingTag = (ImageView) view.findViewById(R.id.photo2ImgCheckingTag);
		photo2ImgProgressBar = (ProgressBar) view.findViewById(R.id.photo2ImgProgressBar);
		photo2UploadImageView = view.findViewById(R.id.photo2UploadImageView);
		photo2GrayCamera = view.findViewById(R.id.photo2GrayCamera);

		photo3ImageView = (ImageView) view.findViewById(R.id.photo3ImageView);
		photo3ImgCheckingTag = (ImageView) view.findViewById(R.id.photo3ImgCheckingTag);
		photo3ImgProgressBar = (ProgressBar) view.findViewById(R.id.photo3ImgProgressBar);
		photo3UploadImageView = view.findViewById(R.id.photo3UploadImageView);
		photo3GrayCamera = view.findViewById(R.id.photo3GrayCamera);
		timeMachineImageView = (ImageView) view.findViewById(R.id.timeMachineImageView);
		limitShowImageView = (ImageView) view.findViewById(R.id.limitShowImageView);
		limitShowTextView = (TextView) view.findViewById(R.id.limitShowTextView);
		giftTitleTextView = (TextView) view.findViewById(R.id.giftTitleTextView);
		moreGiftTextView = (TextView) view.findViewById(R.id.moreGiftTextView);
		giftLayout = (LinearLayout) view.findViewById(R.id.giftLayout);
		medalTitleTextView = (TextView) view.findViewById(R.id.medalTitleTextView);
		moreMedalTextView = (TextView) view.findViewById(R.id.moreMedalTextView);
		medalLayout = (LinearLayout) view.findViewById(R.id.medalLayout);

		bottomLayout = view.findViewById(R.id.bottomLayout);
		otherInfoLayout = view.findViewById(R.id.otherInfo);
		fansView = (TextView) view.findViewById(R.id.fansView);
		// Each bottom button needs a top compound drawable in the layout, because setBottomSize
		// indexes drawables[1] without a null check.
		setBottomSize(fansView);
		giftsView = (TextView) view.findViewById(R.id.giftsView);
		setBottomSize(giftsView);
		privateVideoView = (TextView) view.findViewById(R.id.privateVideoView);
		setBottomSize(privateVideoView);
		send = (TextView) view.findViewById(R.id.send);
		setBottomSize(send);

		loadingLayout = view.findViewById(R.id.loadingLayout);
		// The loading overlay is routed to this fragment's onClick, where its id has no case, so
		// taps on it stop there.
		loadingLayout.setOnClickListener(this);
		markContainer = (LinearLayout) view.findViewById(R.id.markContainer);
		// Forces each thumbnail to be square once its width is known after the first layout.
		setSquareView(vipImageView);
		setSquareView(beautifuImageView);
		setSquareView(photo1ImageView);
		setSquareView(photo2ImageView);
		setSquareView(photo3ImageView);
		setSquareView(timeMachineImageView);
		setSquareView(limitShowImageView);
		// On your own profile the bottom action bar and the extra-info block are hidden, and the
		// counters and the background pager become tappable. On another profile the extra-info
		// views are bound and the tabs may be added.
		if (isLoginUser()) {
			bottomLayout.setVisibility(View.GONE);
			otherInfoLayout.setVisibility(View.GONE);
			view.findViewById(R.id.attentionNumLayout).setOnClickListener(this);
			view.findViewById(R.id.fansNumLayout).setOnClickListener(this);
			view.findViewById(R.id.glamourLayout).setOnClickListener(this);
			topBgView.setOnClickListener(this);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			otherInfoLayout.setVisibility(View.VISIBLE);
			// These four views are bound only for other users. setOtherUserInfo is called only in
			// that case and null-checks three of them.
			vehicle = (ImageView) view.findViewById(R.id.vehicle);
			friend_target = (TextView) view.findViewById(R.id.friend_target);
			teach_desc = (TextView) view.findViewById(R.id.teach_desc);
			very_like_spport = (TextView) view.findViewById(R.id.very_like_spport);

			initActionBarView();
		}

		vipImageView.setOnClickListener(this);
		beautifuImageView.setOnClickListener(this);
		timeMachineImageView.setOnClickListener(this);
		limitShowImageView.setOnClickListener(this);
		photo1ImageView.setOnClickListener(this);
		photo2ImageView.setOnClickListener(this);
		photo3ImageView.setOnClickListener(this);

		fansView.setOnClickListener(this);
		giftsView.setOnClickListener(this);
		send.setOnClickListener(this);
		privateVideoView.setOnClickListener(this);
		moreGiftTextView.setOnClickListener(this);
		moreMedalTextView.setOnClickListener(this);
		lastVisitLayout.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		medalLayout.setOnClickListener(this);
		opreateBtn.setOnClickListener(this);
	}

	/**
	 * Sizes the top drawable to a square of main_ui_bottom_icon_size. It must run again after
	 * every setCompoundDrawablesWithIntrinsicBounds call, because that call resets the bounds to
	 * the drawable's intrinsic size.
	 */
	private void setBottomSize(TextView view) {
		Drawable[] drawables = view.getCompoundDrawables();
		drawables[1].setBounds(new Rect(0, 0, (int) getResources().getDimension(R.dimen.main_ui_bottom_icon_size),
				(int) getResources().getDimension(R.dimen.main_ui_bottom_icon_size)));
		view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	/**
	 * Tabs are added only when the page was opened through the find method; the bottom bar is
	 * hidden because the tabs replace it. Tab positions 0 to 3 must stay follow, gift, video and
	 * chat: the tab callbacks switch on position, and setUserInfo and onClickFans restyle tab 0 as
	 * the follow tab.
	 */
	private void initActionBarView() {
		if (findMethod) {
			bottomLayout.setVisibility(View.GONE);
			bar.addTab(bar.newTab().setCustomView(createTabView("关注", R.drawable.collect_selector, 0)).setTabListener(this));
			bar.addTab(bar.newTab().setCustomView(createTabView("送礼", R.drawable.detail_gift_selector, 1)).setTabListener(this));
			bar.addTab(bar.newTab().setCustomView(createTabView("视频", R.drawable.detail_video_selector, 2)).setTabListener(this));
			bar.addTab(bar.newTab().setCustomView(createTabView("聊天", R.drawable.send_msg_selector, 3)).setTabListener(this));
		}

	}

	/**
	 * The inflated view holds the name and tabIcon children, which setUserInfo and onClickFans
	 * later find through getCustomView to show the follow state.
	 */
	private View createTabView(String name, int res, int index) {
		View view = View.inflate(getActivity(), R.layout.tabs_item_view, null);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.tabIcon);
		iconView.setVisibility(View.VISIBLE);
		nameView.setText(name);
		iconView.setImageResource(res);
		nameView.setTextColor(getResources().getColor(R.color.detail_text_blue));
		return view;
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		User cacheUser;
		if (isLoginUser()) {
			cacheUser = getUser();
		} else {
			cacheUser = UserService.getInstance().getUserByUserID(userID);
			if (cacheUser != null) {
				String userJsonStr = cacheUser.getJsonStr();
				if (!StringUtil.isEmptyString(userJsonStr)) {
					// handleNetWorkData stores the raw server JSON on the User through setJsonStr
					// before saving it, so parsing it here restores nested data that the row alone
					// may not carry. When the parse does not yield a User, the row object is kept.
					Object resultObject = JsonUtil.json2bean(userJsonStr, User.class);
					if (resultObject instanceof User) {
						cacheUser = (User) resultObject;
					}
				}

			}
		}

		if (cacheUser != null) {

			loadingLayout.setVisibility(View.GONE);
			user = cacheUser;
			setUserInfo(cacheUser);
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "加载数据库缓存数据成功");
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		// Your own profile is not refreshed here; it refreshes after uploads, deletions and gift
		// or settings results.
		if (!isLoginUser()) {
			getUserInfo(userID);
		}

	}

	/**
	 * 获取用户详情
	 * 
	 * @param userID
	 *            用户id
	 */
	public void getUserInfo(int userID) {
		String url = Url.getUri(Url.USERINFO_URI);
		url = String.format(url, userID);
		addAsyncTack(REQUEST_FLAG_GET_USER, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 关注用户
	 * 
	 * @param userID
	 *            用户id
	 */
	private void collectUser(int userID) {
		String url = Url.getUri(Url.SAVE_USER_URI);
		url = String.format(url, userID);
		addAsyncTack(REQUEST_FLAG_SAVE, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 禁止用户
	 */
	private void forbidUser() {
		String url = Url.getUri(Url.GET_FORBID);
		url = String.format(url, userID);
		addAsyncTack(GET_FORBID, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 举报用户
	 * 
	 */
	private void reportUser(int type) {
		String url = Url.getUri(Url.BLACKLIST_URL);
		url = String.format(url, userID, type);
		addAsyncTack(GET_REPORT, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 恢复用户
	 * 
	 */
	private void recoverUser() {
		String url = Url.getUri(Url.GET_RECOVER);
		url = String.format(url, userID);
		addAsyncTack(GET_RECOVER, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 邀请该用户加入管理员的家族
	 */
	private void inviteJoinInGnang() {
		showWaitingDialog(getString(R.string.invite_join_in_gang_tip), false, true);
		String url = Url.getUri(Url.INVITE_JOIN_IN_GANG_URL);
		url = String.format(url, userID);
		addAsyncTack(INVITE_JOIN_IN_GANG, url, RestfulHelper.RequestMethod.POST);
	}

	/**
	 * 取消收藏
	 * 
	 * @param userIDs
	 *            用户id
	 */
	private void deleteCollectUser(String userIDs) {
		String url = Url.getUri(Url.DELETE_USER_URI);
		url = String.format(url, userIDs);
		addAsyncTack(REQUEST_FLAG_DELETE_SAVE, url, RestfulHelper.RequestMethod.GET);
	}

	// 0不带阅后即焚 1带阅后即焚
	private int isBurn;

	/**
	 * 发送专属视频
	 */
	private void sendPrivateVideo(String imageFileName, String videoFileName) {
		String url = Url.getUri(Url.SEND_PRIVATE_VIDEO);
		url = String.format(url, userID, imageFileName, videoFileName, isBurn);
		addAsyncTack(REQUEST_SEND_PRIVATE_VIDEO, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * Clears the slot names and the checking tags, and puts placeholders in every image.
	 * setUserPhoto must run after this, because it writes only the slots it has photos for.
	 */
	private void initPhotoImageView() {
		this.photo1Str = "";
		this.photo2Str = "";
		this.photo3Str = "";
		this.photo1ImgCheckingTag.setTag(null);
		this.photo1ImgCheckingTag.setVisibility(View.GONE);
		this.photo2ImgCheckingTag.setTag(null);
		this.photo2ImgCheckingTag.setVisibility(View.GONE);
		this.photo3ImgCheckingTag.setTag(null);
		this.photo3ImgCheckingTag.setVisibility(View.GONE);
		vipImageView.setImageResource(R.drawable.mbm_detail_head_bg);
		beautifuImageView.setImageResource(R.drawable.mbm_detail_head_bg);
		if (user.getUserID() == MbmApplication.getInstance().getUser_2().getUserID()) {
			photo1ImageView.setImageResource((R.drawable.icon_default));
			photo2ImageView.setImageResource((R.drawable.icon_default));
			photo3ImageView.setImageResource((R.drawable.icon_default));
		} else {
			photo1ImageView.setImageResource((R.drawable.icon_default));
			photo2ImageView.setImageResource((R.drawable.icon_default));
			photo3ImageView.setImageResource((R.drawable.icon_default));
		}
	}

	private void setBackGroundImg(User user) {
		if (StringUtil.isEmptyString(user.backgroundImg)) {
			user.getSex();
		}
	}

	/**
	 * Renders the whole page from one User. The order is: counts, recent visitors, photo reset,
	 * badges, sex icon, share count, base info, photos, gifts, medals, follow state, extra info,
	 * then the carousel. initPhotoImageView must come before setUserPhoto so that slots without a
	 * photo end up empty.
	 */
	private void setUserInfo(User user) {
		if (user != null) {
			SpannableString ss = ExpressionUtil.convetAllFaceToStr(getActivity(), user.getUname());
			if (!isLoginUser()) {
				// The title shows the name only for other users; on your own profile updateTopView
				// sets the title text.
				titleView.setText(ss);
			}
			nameTextView.setText(ss);
			fansNumTextView.setText(user.getFansCount() + "");
			attentionNumTextView.setText(user.followCount + "");
			// When there is no gift object, both charm and spending show 0.
			int glamour = 0;
			int consumeCurrency = 0;
			if (user.getGift() != null) {
				glamour = user.getGift().getGlamour();
				consumeCurrency = user.getGift().getConsumeCurrency();
			}
			glamourNumTextView.setText(glamour + "");
			tyrantNumTextView.setText(consumeCurrency + "");
			initLastVisitorLayout();
			initPhotoImageView();

			loadMarks(user);

			// 性别图标
			if (!isLoad) {
				if (user.getSex() == 1) {
					infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_male_icon, 0, 0, 0);
				} else {
					infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_d_female_icon, 0, 0, 0);
				}
				isLoad = true;
			}

			int shareCount = 0;
			if (user.getShare() != null) {
				shareCount = user.getShare().getShareCount();
			}
			// A negative share count from the server is shown as 0.
			if (shareCount < 0) {
				shareCount = 0;
			}
			limitShowTextView.setText(shareCount + "身材秀");
			if (isLoginUser()) {
				// Your own profile passes -1 as the distance. Other profiles pass getDis()
				// truncated to an int, so 3.9 becomes 3.
				infoTextView.setText(Utils.mergeUserBaseInfo(user.getAge(), user.getHeight(), -1, user.getUserID()));
				infoidnum.setText("ID:" + user.getUserID());
				if (null != redPointImage) {
					redPointImage.setVisibility(MainUi.isSetSelfUserInfo() ? View.GONE : View.VISIBLE);
				}
			} else {
				infoTextView.setText(Utils.mergeUserBaseInfo(user.getAge(), user.getHeight(), (int) user.getDis(), user.getUserID()));
				infoidnum.setText("ID:" + user.getUserID());
			}
			setUserPhoto(user);
			setGiftView();
			setMedalView();

			// The follow state goes to tab 0 when the page was opened through the find method, and
			// to the bottom fansView otherwise. The same two-way styling is repeated in
			// onClickFans and in the failure branches of handleNetWorkData.
			if (user.getIsFriend() == 1) {
				Drawable icon = getResources().getDrawable(R.drawable.mbm_detail_save_p);
				if (findMethod && null != bar && !this.isLoginUser()) {
					TextView view = (TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.name);
					ImageView iconView = (ImageView) bar.getTabAt(0).getCustomView().findViewById(R.id.tabIcon);
					iconView.setImageDrawable(icon);
					view.setTextColor(getResources().getColor(R.color.detail_text_red));
					view.setText("已关注");
				} else if (!findMethod) {
					fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					setBottomSize(fansView);
					fansView.setTextColor(getResources().getColor(R.color.detail_text_red));
					fansView.setText("已关注");
				}

			} else {
				Drawable icon = getResources().getDrawable(R.drawable.collect_selector);
				if (findMethod && null != bar && !this.isLoginUser()) {
					TextView view = (TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.name);
					ImageView iconView = (ImageView) bar.getTabAt(0).getCustomView().findViewById(R.id.tabIcon);
					iconView.setImageDrawable(icon);
					view.setTextColor(getResources().getColor(R.color.detail_text_blue));
					view.setText("关注");
				} else if (!findMethod) {
					fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					setBottomSize(fansView);
					fansView.setTextColor(getResources().getColor(R.color.txt_color));
					fansView.setText("关注");
				}
			}
			// Extra info is written only for other users, because initView binds those views only
			// in that case.
			if (!isLoginUser() && null != user.getUserInfo()) {
				setOtherUserInfo(user.getUserInfo());
			}
			initHeadImage(user);
		}
	}

	/**
	 * Draws up to eight visitor heads. Visitors are first filled from the local database; the ids
	 * that could not be filled are requested as GET_USERS_DATA, and that reply saves the users and
	 * calls this method again so they are found locally. Example with a 1080 px screen: headWidth
	 * = (int)(1080 * 0.625 / 7) = 96, each head has 5 dp side margins and 10 dp top and bottom
	 * margins, and the row height is 15 dp plus 96.
	 */
	private void initLastVisitorLayout() {
		VisitorInfo[] visitors = this.user.getVisitorList();
		if (visitors != null) {
			// Clears the row so that the second pass after GET_USERS_DATA does not add the heads
			// twice.
			lastVisitLayout.removeAllViews();
			// 从数据库中填充最近来访的头像
			String noFillUserIds = fillLastVisitorListOnLocal(visitors);
			int headPadding = Utils.dip2px(5);
			// 假设宽高是一样的
			int headWidth = (int) (Constant.screenWidth * 0.625f / 7);
			// 最多显示8个头像
			int size = visitors.length < 8 ? visitors.length : 8;
			for (int i = 0; i < size; i++) {
				RoundedImageView headIcon = (RoundedImageView) LayoutInflater.from(getActivity()).inflate(R.layout.detail_ui_recent_visitor_round_image,
						null);
				headIcon.setImageResource(R.drawable.detail_last_visitor_icon);
				VisitorInfo info = visitors[i];
				if (info.user != null && !StringUtil.isEmptyString(info.user.getImg())) {
					if (Utils.isVip(getUser())) {
						loadPhotoImg(headIcon, info.visitorUserID + File.separator + info.user.getImg() + "@30p", "");
					} else {
						loadPhotoImg(headIcon,
								info.visitorUserID + File.separator + info.user.getImg() + "@30p", "");
					}
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headWidth, headWidth);
				lp.setMargins(headPadding, headPadding * 2, headPadding, headPadding * 2);
				headIcon.setLayoutParams(lp);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastVisitLayout.getLayoutParams();
				layoutParams.height = headPadding * 3 + headWidth;
				lastVisitLayout.setLayoutParams(layoutParams);
				lastVisitLayout.addView(headIcon);
			}
			// 向服务器拉取头像
			if (!StringUtil.isEmptyString(noFillUserIds)) {
				// The missing ids are joined with '-' and appended directly after the UBASEUSER
				// path.
				String url = Url.getUri(Url.UBASEUSER) + noFillUserIds;
				addAsyncTack(GET_USERS_DATA, url, RestfulHelper.RequestMethod.GET);
			}
		}
	}



	/**
	 * Shows up to four received gifts, each a quarter of the screen wide. An empty array shows a
	 * text placeholder, addressed to "you" or "TA" depending on whether this is your own profile,
	 * and makes the row unclickable. A null array leaves the row as it was. The title count comes
	 * from getGiftNum, not from the array length.
	 */
	private void setGiftView() {
		// 获取前4个礼物的信息
		Integer[] gifts = user.getGifts();
		if (gifts != null) {
			giftLayout.removeAllViews();
			int size = gifts.length < 4 ? gifts.length : 4;
			if (size == 0) {
				TextView textView = new TextView(getActivity());
				String s = user.getUserID() == getUser().getUserID() ? "你" : "TA";
				textView.setText(s + "还没有收到任何礼物哦~");
				textView.setTextColor(getActivity().getResources().getColor(R.color.color_666666));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				giftLayout.addView(textView);
				giftLayout.setClickable(false);
			} else {
				giftLayout.setClickable(true);
				for (int i = 0; i < size; i++) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_gift_item, null);
					ImageView ditailGiftIcon = (ImageView) view.findViewById(R.id.ditailGiftIcon);
					TextView ditailGiftName = (TextView) view.findViewById(R.id.ditailGiftName);
					// A gift id missing from the local config leaves that cell's icon and name
					// blank, but the cell still takes its place.
					GiftInfo info = LoginRegResponseUtil.getInstance().getGiftInfo(gifts[i]);
					if (info != null) {
						BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(info), ditailGiftIcon);
						ditailGiftName.setText(info.getName());
					}
					view.setLayoutParams(new LinearLayout.LayoutParams(Constant.screenWidth / 4, -1));
					giftLayout.addView(view);
				}
			}
		}
		int giftCount = 0;
		if (user.getGift() != null) {
			giftCount = user.getGift().getGiftNum();
		}
		giftTitleTextView.setText("(" + giftCount + ")");
	}

	/**
	 * Shows up to four earned medals, with the title counting all earned medals. The remaining
	 * cells are filled with medals the user has not earned, taken from the list for the user's sex
	 * in list order and drawn in grayscale. Example: one earned medal gives addSize 3, so the
	 * first three unearned medals in that list are appended.
	 */
	private void setMedalView() {
		// 获取前4个勋章的信息
		Integer[] medals = user.getMedalList();
		if (medals == null) {
			medals = new Integer[0];
		}
		medalLayout.removeAllViews();
		int size = medals.length < 4 ? medals.length : 4;
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_gift_item, null);
			ImageView ditailGiftIcon = (ImageView) view.findViewById(R.id.ditailGiftIcon);
			TextView ditailGiftName = (TextView) view.findViewById(R.id.ditailGiftName);
			MedalInfo info = LoginConfigUtil.getInstance().getMedalInfoById(medals[i]);
			if (info != null) {
				BaseFragment.loadImage(info.getImgUrl(), ditailGiftIcon);
				ditailGiftName.setText(info.getName());
			}
			view.setLayoutParams(new LinearLayout.LayoutParams(Constant.screenWidth / 4, -1));
			medalLayout.addView(view);
		}
		medalTitleTextView.setText("(" + medals.length + ")");

		// 显示未获得的勋章
		int addSize = 4 - size;
		if (addSize > 0) {
			List<Integer> integers = Arrays.asList(medals);
			List<MedalInfo> medalInfos = LoginConfigUtil.getInstance().getMedalListBySex(user.getSex());
			for (MedalInfo medalInfo : medalInfos) {
				// Stops once the four cells are full; the method ends here.
				if (addSize == 0) {
					return;
				}
				if (!integers.contains(medalInfo.getId())) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_gift_item, null);
					ImageView ditailGiftIcon = (ImageView) view.findViewById(R.id.ditailGiftIcon);
					TextView ditailGiftName = (TextView) view.findViewById(R.id.ditailGiftName);
					BaseFragment.loadImage(medalInfo.getImgUrl(), ditailGiftIcon, getDisplayImageOptions2());
					ditailGiftName.setText(medalInfo.getName());
					view.setLayoutParams(new LinearLayout.LayoutParams(Constant.screenWidth / 4, -1));
					medalLayout.addView(view);
					addSize--;
				}
			}
		}
	}
	/**
	 * Loader options for unearned medals: the post-processor turns each bitmap black and white
	 * before it is shown. RGB_565 uses half the memory of ARGB_8888.
	 */
	private DisplayImageOptions getDisplayImageOptions2() {
		BitmapProcessor mBitmapProcessor = new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {
				return GaussianBlur.convertToBlackWhite(bitmap, false);
			}
		};
		// 设置Options
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.mbm_default_photo).showImageForEmptyUri(R.drawable.limit_show_head_bg)
				.postProcessor(mBitmapProcessor)// 设置预加载处理程序
				.build();
		return options;
	}

	/**
	 * The head image on your own profile prefers a pending (imgCheck) image, so a newly chosen
	 * avatar shows before review; otherwise the approved image is used. The time machine cover is
	 * blurred for a non-VIP viewer, and the share cover is always blurred, by passing a non-empty
	 * keyword to loadPhotoImg.
	 */
	private void setUserPhoto(User user) {
		if (isLoginUser() && !StringUtil.isEmptyString(user.imgCheck)) {
			if (!StringUtil.isEmptyString(user.imgCheck)) {
				// 自己选择头像，选择成功显示未审核的图片
				loadHeadImage(user.getUserID() + File.separator + user.imgCheck, this.vipImageView, user.getSex());
			} else {
				loadHeadImage(user.getUserID() + File.separator + user.imgCheck, vipImageView, user.getSex());
			}
		} else if (!StringUtil.isEmptyString(user.getImg())) {
			// 其他用户用户和审核通过的图片
			loadHeadImage(user.getUserID() + File.separator + user.getImg(), vipImageView, user.getSex());
		} else {
			loadHeadImage(user.getUserID() + File.separator + user.getImg(), vipImageView, user.getSex());
		}
		if (user.getUserPhoto() != null && !StringUtil.isEmptyString(user.getUserPhoto().getAlbumImg())) {

			loadPhotoImg(beautifuImageView, userID + File.separator + user.getUserPhoto().getAlbumImg() + "@30p", "");
		}
		String historyImg = null;
		if (user.getUserPhoto() != null) {
			historyImg = user.getUserPhoto().getHistoryImg();
		}
		
		if (!StringUtil.isEmptyString(historyImg)) {
			if (Utils.isVip(MbmApplication.getInstance().getUser_2())) {
				loadPhotoImg(timeMachineImageView, userID + File.separator + historyImg + "@30p", "");
			} else {
				loadPhotoImg(timeMachineImageView, userID + File.separator + historyImg + "@30p", "privatePhoto.blur.keyword");
			}
		}
		if (user.getShare() != null && !StringUtil.isEmptyString(user.getShare().getShareImg())) {
			loadPhotoImg(limitShowImageView, userID + File.separator + user.getShare().getShareImg() + "@30p", "limitshow.blur.keyword");
		}
		// Builds the slot list. On your own profile, approved photos come first and pending ones
		// follow, so any index at or above photoListSize is pending. On other profiles the list is
		// only the approved photos, so no slot is marked pending.
		List<String> photos = new ArrayList<String>();
		List<String> photoList;
		List<String> checkList;
		int photoListSize = 0;
		int checkListSize = 0;
		// 自己用户查看自己的资料时，显示审核中和已上传的照片，若全是未审核的照片，需要显示审核中的标记
		if (isLoginUser() && user.getUserPhoto() != null) {
			photoList = user.getUserPhoto().getPhotoList();
			checkList = user.getUserPhoto().getCheckList();
			if (photoList != null) {
				photoListSize = photoList.size();
			}
			if (isLoginUser() && checkList != null) {
				checkListSize = checkList.size();
			}
			if (photoListSize > 0) {
				photos.addAll(photoList);
			}
			if (checkListSize > 0) {
				photos.addAll(checkList);
			}
		} else {
			if (user.getUserPhoto() != null) {
				photos = user.getUserPhoto().getPhotoList();
			}
			if (photos != null) {
				photoListSize = photos.size();
			}
		}
		if (photos != null) {
			int length = photos.size();
			// Index 0 goes to slot 3, index 1 to slot 1 and index 2 to slot 2; further photos are
			// ignored. Example: approved [a] and pending [b, c] give a in slot 3 untagged, and b
			// in slot 1 and c in slot 2 tagged true. handlerImageLoadFinish then shows the
			// checking badge for the tagged slots.
			for (int i = 0; i < length; i++) {
				ImageView view;
				if (i == 0) {
					photo3ImgProgressBar.setVisibility(View.VISIBLE);
					view = photo3ImageView;
					photo3Str = photos.get(i);
					photo3ImgCheckingTag.setTag(i >= photoListSize ? true : null);
				} else if (i == 1) {
					photo1ImgProgressBar.setVisibility(View.VISIBLE);
					view = photo1ImageView;
					photo1Str = photos.get(i);
					photo1ImgCheckingTag.setTag(i >= photoListSize ? true : null);
				} else if (i == 2) {
					photo2ImgProgressBar.setVisibility(View.VISIBLE);
					view = photo2ImageView;
					photo2Str = photos.get(i);
					photo2ImgCheckingTag.setTag(i >= photoListSize ? true : null);
				} else {
					continue;
				}
				loadPhotoImg(view, userID + File.separator + photos.get(i) + "@30p", "");
			}
			if (isLoginUser()) {
				// Picks a gray camera for sex 2 and an upload icon otherwise for each empty slot;
				// the hideAllCameraView call that follows then hides all six again.
				if (user.getSex() == 2) {
					this.photo1GrayCamera.setVisibility(StringUtil.isEmptyString(photo1Str) ? View.VISIBLE : View.GONE);
					this.photo2GrayCamera.setVisibility(StringUtil.isEmptyString(photo2Str) ? View.VISIBLE : View.GONE);
					this.photo3GrayCamera.setVisibility(StringUtil.isEmptyString(photo3Str) ? View.VISIBLE : View.GONE);
				} else {
					this.photo1UploadImageView.setVisibility(StringUtil.isEmptyString(photo1Str) ? View.VISIBLE : View.GONE);
					this.photo2UploadImageView.setVisibility(StringUtil.isEmptyString(photo2Str) ? View.VISIBLE : View.GONE);
					this.photo3UploadImageView.setVisibility(StringUtil.isEmptyString(photo3Str) ? View.VISIBLE : View.GONE);
				}

				hideAllCameraView();
			}
		}
	}

	/**
	 * The car name selects the first icon of its entry in ImageMappingTable; an unknown name
	 * leaves the vehicle image unchanged. Empty text fields keep their layout text.
	 */
	private void setOtherUserInfo(UserInfo userInfo) {
		// 车的信息
		String logName = userInfo.getCar();
		if (logName != null && ImageMappingTable.logoIconMap.get(logName) != null) {
			vehicle.setImageResource(ImageMappingTable.logoIconMap.get(logName)[0]);
		}

		// 交友目的
		if (!StringUtil.isEmptyString(userInfo.getPurpose()) && friend_target != null) {
			friend_target.setText(userInfo.getPurpose());
		}

		// 教育程度
		if (!StringUtil.isEmptyString(userInfo.getEdu()) && teach_desc != null) {
			teach_desc.setText(userInfo.getEdu());
		}

		// 最爱的运动
		if (!StringUtil.isEmptyString(userInfo.getSports()) && very_like_spport != null) {
			very_like_spport.setText(userInfo.getSports());
		}
	}

	/**
	 * The global-layout listener fires on every layout pass and stays registered. isFirst limits
	 * the change to the first pass, so that calling setLayoutParams does not keep starting new
	 * layouts. Example: a measured width of 300 px gives a height of 300 px.
	 */
	private void setSquareView(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.height = view.getWidth();
					view.setLayoutParams(lp);
				}
			}
		});
	}

	/**
	 * Your own profile gets all badges with the click listener; other profiles get badges without
	 * a listener. Then two badges are appended: the level name and "LV:" plus the grade, tagged
	 * "level" and "level_count" for markOnclickListener. The getActivity check matters because
	 * this runs from network replies that can arrive after detach.
	 */
	private void loadMarks(BaseUserInfo userInfo) {

		if (getActivity() != null) {
			if (isLoginUser()) {
				Utils.loadAllMark(markContainer, userInfo, getActivity(), markOnclickListener, 6);
			} else {
				Utils.loadMarks(markContainer, userInfo, getActivity(), 6, null);
			}

			// level name and levelCount
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so these are 6 raw pixels, not dp.
			layoutParams.setMargins(6, 0, 6, 0);
			textView.setLayoutParams(layoutParams);
			textView.setBackgroundResource(R.drawable.mbm_level_bg);
			textView.setText(user.levelName);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(getResources().getColor(R.color.light_white));
			textView.setTag("level");
			textView.setOnClickListener(markOnclickListener);
			markContainer.addView(textView);
			textView = new TextView(getActivity());
			textView.setLayoutParams(layoutParams);
			textView.setBackgroundResource(R.drawable.mbm_level_blue_bg);
			textView.setText("LV:" + user.getGrade());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTag("level_count");
			textView.setTextColor(getResources().getColor(R.color.light_white));
			textView.setOnClickListener(markOnclickListener);
			markContainer.addView(textView);

		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// Dispatches every view registered with this fragment. Some listeners exist only on your
		// own profile, such as the counters and topBgView, so their cases never run for other
		// users.
		switch (v.getId()) {
		case R.id.giftLayout:
		case R.id.moreGiftTextView:
			onClickGift();
			break;
		// 加入家族
		case R.id.gangBadgeImageView:
			if (user != null) {
				int gangID = user.getGangID();
				if (gangID > 0) {
					Intent intent1 = new Intent(getActivity(), GangDetailUi.class);
					intent1.putExtra("gangID", gangID);
					getActivity().startActivity(intent1);
				}
			}
			break;
		case R.id.attentionNumLayout:
			intent = new Intent(getActivity(), CollectUi.class);
			intent.putExtra("index", 0);

			startActivity(intent);
			break;
		case R.id.fansNumLayout:
			intent = new Intent(getActivity(), CollectUi.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.glamourLayout: {
			String url = Url.getShareUri("/app/mallmobile/mobileUserLogin?email=%s&password=%s", Url.LIMIT_SHOW_PORT);
			// The second argument of Uri.encode lists characters that stay unencoded, so an '@' in
			// the email or password stays literal in the query.
			WebViewUi.startThisActivity(getActivity(), "魅力商城", String.format(url, Uri.encode(MbmApplication.getInstance().getLoginEmail(), "@"),
					Uri.encode(MbmApplication.getInstance().getLoginPwd(), "@")));
			break;
		}
		case R.id.lastVisitLayout:
			onEvent("看ta人资料->最近来访");
			intent = new Intent(getActivity(), LastVisitorUi.class);
			intent.putExtra("userId", userID);
			startActivity(intent);
			break;
		case R.id.beautifuImageView:
			intent = new Intent(getActivity(), BeautifulPictureUi.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		// When the slot is filled, the tapped photo goes first with orderType 3, and the other
		// filled slots follow with 1 and 2. The viewer returns as DEL_IMAGE so that a deletion can
		// clear the slot. When the slot is empty, your own profile starts an upload with
		// uploadType 1.
		case R.id.photo1ImageView:
			if (!StringUtil.isEmptyString(photo1Str)) {
				onEvent("看ta人资料->放大图");
				Intent intent1 = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> orderType = new ArrayList<Integer>();
				list.add(userID + "/" + photo1Str + "@30p");
				orderType.add(3);
				if (!StringUtil.isEmptyString(photo2Str)) {
					list.add(userID + "/" + photo2Str + "@30p");
					orderType.add(1);
				}
				if (!StringUtil.isEmptyString(photo3Str)) {
					list.add(userID + "/" + photo3Str + "@30p");
					orderType.add(2);
				}
				int isShare = 0;
				if (user.getConfig() != null) {
					isShare = user.getConfig().getIsShare();
				}
				intent1.putExtra("fileNameList", list);
				intent1.putExtra("isShare", isShare);
				intent1.putExtra("loginUser", isLoginUser() ? 0 : -1);
				intent1.putIntegerArrayListExtra("orderType", orderType);
				startActivityForResult(intent1, DEL_IMAGE);
			} else if (isLoginUser()) {
				uploadType = 1;
				ImgUploadUtil.showImgSourceDialog(this, Constant.isnotTimeMachine, "", true);
			}
			break;
		case R.id.photo2ImageView:
			if (!StringUtil.isEmptyString(photo2Str)) {
				onEvent("看ta人资料->放大图");
				Intent intent1 = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> orderType = new ArrayList<Integer>();
				list.add(userID + "/" + photo2Str + "@30p");
				orderType.add(3);
				if (!StringUtil.isEmptyString(photo1Str)) {
					list.add(userID + "/" + photo1Str + "@30p");
					orderType.add(1);
				}
				if (!StringUtil.isEmptyString(photo3Str)) {
					list.add(userID + "/" + photo3Str + "@30p");
					orderType.add(2);
				}
				int isShare = 0;
				if (user.getConfig() != null) {
					isShare = user.getConfig().getIsShare();
				}
				intent1.putExtra("fileNameList", list);
				intent1.putExtra("isShare", isShare);
				intent1.putExtra("loginUser", isLoginUser() ? 0 : -1);
				intent1.putIntegerArrayListExtra("orderType", orderType);
				startActivityForResult(intent1, DEL_IMAGE);
			} else {
				// Same own-profile test as isLoginUser, written out inline; it sets uploadType 2
				// for the second slot.
				if (userID == getUser().getUserID()) {
					uploadType = 2;
					ImgUploadUtil.showImgSourceDialog(this, Constant.isnotTimeMachine, "", true);
				}

			}
			break;

		case R.id.timeMachineImageView:
			onEvent("看ta人资料->时光机");
			// The time machine opens for the owner and for VIP viewers; everyone else gets the VIP
			// purchase prompt.
			if (isLoginUser() || Utils.isVip(getUser())) {
				intent = new Intent(getActivity(), TimeMachineUi.class);
				intent.putExtra("userID", userID);
				startActivity(intent);
			} else {
				showVipNoticeDialog("只有VIP才能查看私密相片，是否前往购买VIP?");
			}
			break;
		case R.id.limitShowImageView:
			onEvent("看ta人资料->身材秀");
			intent = new Intent(getActivity(), LimitShowListUi.class);
			intent.putExtra("from", DetailUi2Fragment.class.toString());
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.photo3ImageView:
			if (!StringUtil.isEmptyString(photo3Str)) {
				onEvent("看ta人资料->放大图");
				Intent intent1 = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> orderType = new ArrayList<Integer>();
				list.add(userID + "/" + photo3Str + "@30p");
				orderType.add(3);
				if (!StringUtil.isEmptyString(photo1Str)) {
					list.add(userID + "/" + photo1Str + "@30p");
					orderType.add(1);
				}
				if (!StringUtil.isEmptyString(photo2Str)) {
					list.add(userID + "/" + photo2Str + "@30p");
					orderType.add(2);
				}
				int isShare = 0;
				if (user.getConfig() != null) {
					isShare = user.getConfig().getIsShare();
				}
				intent1.putExtra("fileNameList", list);
				intent1.putExtra("isShare", isShare);
				intent1.putExtra("loginUser", isLoginUser() ? 0 : -1);
				intent1.putIntegerArrayListExtra("orderType", orderType);
				startActivityForResult(intent1, DEL_IMAGE);
			} else if (isLoginUser()) {
				uploadType = 3;
				ImgUploadUtil.showImgSourceDialog(this, Constant.isnotTimeMachine, "", true);
			}
			break;
		case R.id.moreMedalTextView:
		case R.id.medalLayout:
			onEvent("看ta人资料->勋章");
			intent = new Intent(getActivity(), UserMedalUi.class);
			intent.putExtra("userID", userID);
			intent.putExtra("sex", user.getSex());
			startActivity(intent);
			break;
		case R.id.fansView:
			onClickFans();
			break;
		case R.id.giftsView:
			if (!isLoginUser()) {
				Intent intent1 = new Intent(getActivity(), BuyGiftUi.class);
				intent1.putExtra("from", DetailUi2Fragment.class.toString());
				intent1.putExtra("userID", userID);
				startActivityForResult(intent1, SEND_GIFT);
			}
			break;

		case R.id.privateVideoView:
			onClickPrivateVideo();
			break;
		case R.id.send:
			onClickChat();
			break;
		// Only your own profile registers this listener. Changing the background sets uploadType
		// 4, which makes uploadPhoto call UPDATE_BACKGROUND_IMG instead of ADD_PHOTO_URI.
		case R.id.topBgView:
			if (Utils.isVip(getUser())) {
				uploadType = 4;
				ImgUploadUtil.showImgSourceDialog(this, Constant.isnotTimeMachine, "修改背景图片");
			} else {
				showInfoDialog("成为VIP，可更换个人主页背景", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), BuyServiceUi.class));
					}
				}, true, true);
			}
			break;
		case R.id.opreateBtn:
			if (isLoginUser()) {
				StatService.onEvent(getActivity(), "AccountTab", "系统设置");
				startActivityForResult(new Intent(getActivity(), SettingUi.class), REQUEST_CODE_SETTING);
			} else {
				// Re-reads the user from the local database to get the current block state; a null
				// or blocked user leads to the unblock dialog.
				user = UserService.getInstance().getUserByUserID(userID);
				if (user != null && user.getIsForbid() == 0) {
					showReportDialog();
				} else {
					cancalReportDialog();
				}
			}
			break;
		case R.id.vipImageView:
			// Opens the viewer only for other users with an approved image, but shows the pending
			// imgCheck image when there is one.
			if (!isLoginUser() && !StringUtil.isEmptyString(user.getImg())) {
				Intent intent1 = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> orderType = new ArrayList<Integer>();
				if (!StringUtil.isEmptyString(user.imgCheck)) {
					list.add(user.getUserID() + File.separator + user.imgCheck + "@30p");
				} else {
					list.add(user.getUserID() + File.separator + user.getImg() + "@30p");
				}
				orderType.add(0);
				intent1.putExtra("fileNameList", list);
				intent1.putIntegerArrayListExtra("orderType", orderType);
				intent1.putExtra("isShare", 0);
				intent1.putExtra("isShowBottomBtn", false);
				intent1.putExtra("loginUser", 1);
				getActivity().startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the follow state at once, before the server answers: label, flag and fan count
	 * change right away. A failing REQUEST_FLAG_SAVE reply reverts them in handleNetWorkData.
	 * Unfollowing asks for confirmation first, and the fan count never goes below 0 there; for
	 * example, 0 fans stays 0.
	 */
	private void onClickFans() {
		if (user != null) {
			if (user.getIsFriend() == 0) {
				onEvent("看ta人资料->关注");
				collectUser(userID);
				Drawable icon = getResources().getDrawable(R.drawable.mbm_detail_save_p);
				if (findMethod && null != bar && !this.isLoginUser()) {
					TextView view = (TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.name);
					ImageView iconView = (ImageView) bar.getTabAt(0).getCustomView().findViewById(R.id.tabIcon);
					iconView.setImageDrawable(icon);
					view.setTextColor(getResources().getColor(R.color.detail_text_red));
					view.setText("已关注");
				} else if (!findMethod) {
					fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					setBottomSize(fansView);
					fansView.setTextColor(getResources().getColor(R.color.detail_text_red));
					fansView.setText("已关注");
				}
				user.setIsFriend(1);
				int fans = user.getFansCount() + 1;
				user.setFansCount(fans);
				fansNumTextView.setText(fans + "");

			} else {
				showInfoDialog(getString(R.string.del_collect_user_desc), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCollectUser(userID + "");
						Drawable icon = getResources().getDrawable(R.drawable.collect_selector);
						if (findMethod && null != bar && !isLoginUser()) {
							TextView view = (TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.name);
							ImageView iconView = (ImageView) bar.getTabAt(0).getCustomView().findViewById(R.id.tabIcon);
							iconView.setImageDrawable(icon);
							view.setTextColor(getResources().getColor(R.color.detail_text_blue));
							view.setText("关注");
						} else if (!findMethod) {
							fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
							setBottomSize(fansView);
							fansView.setTextColor(getResources().getColor(R.color.detail_text_blue));
							fansView.setText("关注");
						}
						user.setIsFriend(0);
						int fans = user.getFansCount() - 1;
						if (fans < 0) {
							fans = 0;
						}
						user.setFansCount(fans);
						fansNumTextView.setText(fans + "");
						dialog.cancel();
					}
				}, true, true);
			}
		}

	}

	/**
	 * Starting with SEND_GIFT means that a gift sent from the gift list comes back through
	 * onActivityResult and refreshes the profile.
	 */
	private void onClickGift() {
		onEvent("看ta人资料->收到的礼物");
		Intent intent = new Intent(getActivity(), UserGiftUi.class);
		intent.putExtra("userID", userID);
		startActivityForResult(intent, SEND_GIFT);
	}

	/**
	 * The viewer's sex decides the flow. For sex 1, sending costs getSendPrivateVideoCost and
	 * needs a balance of at least that cost: with a cost of 20, a balance of 20 records and 19
	 * offers a top-up. Any other sex records at once with a 40000 limit and videoType 1.
	 */
	private void onClickPrivateVideo() {
		onEvent("看ta人资料->专属秀");
		User mUser = getUser();
		if (mUser.getSex() == 1) {
			final int cost = LoginRegResponseUtil.getInstance().getSendPrivateVideoCost();
			if (mUser.getVip() != null && mUser.getVip().getCurrency() >= cost) {
				showInfoDialog("发送专属秀需要" + cost + "美豆，是否要发专属秀?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final Intent intent = new Intent(getActivity(), RecordVideoUi.class);
						intent.putExtra("maxRecordTime", LoginRegResponseUtil.getInstance().getVideoLength());
						intent.putExtra("isShowBurn", true);
						intent.putExtra("mode", 1);
						startActivityForResult(intent, RESULT_VIDEO);
					}
				}, true, true);

			} else {
				showInfoDialog("发送专属秀需要" + cost + "美豆，您的美豆不足，是否要去充值?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), TicketUi.class);
						startActivity(intent);
						onEvent("看ta人资料->专属秀->充值");
					}
				}, true, true);

			}
		} else {
			final Intent intent = new Intent(getActivity(), RecordVideoUi.class);
			intent.putExtra("maxRecordTime", 40000);
			intent.putExtra("isShowBurn", true);
			intent.putExtra("videoType", 1);
			startActivityForResult(intent, RESULT_VIDEO);
		}
	}

	/**
	 * Passes 0 as the second argument of gotoChat, along with the profile's id and sex.
	 */
	private void onClickChat() {
		if (user != null) {
			onEvent("看ta人资料->聊天");
			gotoChat(user.getUserID(), 0, user.getSex());
		}
	}

	private void showVipNoticeDialog(String message) {
		onEvent("看ta人资料->时光机->购买vip弹窗");
		showInfoDialog(message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), BuyServiceUi.class);
				startActivity(intent);
				onEvent("看ta人资料->时光机->购买vip弹窗->确定");
			}
		}, true, true);
	}

	/**
	 * Both exit paths return the current follow flag as isFriend with RESULT_OK, so the caller can
	 * update its list.
	 */
	@Override
	public void onLeftButtonClick() {
		if (user != null) {
			Intent intent = new Intent();
			intent.putExtra("isFriend", user.getIsFriend());
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		getActivity().finish();
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (user != null) {
				Intent intent = new Intent();
				intent.putExtra("isFriend", user.getIsFriend());
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
			getActivity().finish();
		}

	}

	/*
	 * 举报Dialog
	 */
	private void showReportDialog() {
		String[] reportAerr;
		if (null != user && user.getGangID() <= 0
				&& (MbmApplication.getInstance().getUser_2().isMaster == 1 || MbmApplication.getInstance().getUser_2().isDeputyMaster == 1)) {
			reportAerr = new String[] { getString(R.string.more_item_black), getString(R.string.more_item_report),
					getString(R.string.more_item_gang) };
		} else {
			reportAerr = new String[] { getString(R.string.more_item_black), getString(R.string.more_item_report) };
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(reportAerr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					forbidUser();
					dialog.dismiss();
					dialog.cancel();
				} else if (which == 1) {
					showReportTypeDialog();
					dialog.dismiss();
					dialog.cancel();
				} else if (which == 2) {
					inviteJoinInGnang();
					dialog.dismiss();
					dialog.cancel();
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void showReportTypeDialog() {
		String[] reportAerr = getResources().getStringArray(R.array.reportType);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(reportAerr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The report type is sent 1-based: the first array entry is sent as 1.
				reportUser(which + 1);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Undoes the early follow after the server refuses it, then shows the message. Only result
	 * code 20 leads to the service purchase screen when the dialog is confirmed.
	 */
	private void ceilingDialog(int msg, final int resultCode) {
		Drawable icon = getResources().getDrawable(R.drawable.collect_selector);
		fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		setBottomSize(fansView);
		fansView.setTextColor(getResources().getColor(R.color.detail_text_blue));
		fansView.setText("关注");
		user.setIsFriend(0);
		user.setFansCount(user.getFansCount() - 1);
		fansNumTextView.setText(user.getFansCount() + "");
		showInfoDialog(getString(msg), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (resultCode == 20) {
					Intent intent = new Intent(getActivity(), BuyServiceUi.class);
					startActivity(intent);
				}
			}
		}, true, true);
	}

	/*
	 * 取消举报Dialog
	 */
	private void cancalReportDialog() {
		String[] reportAerr;
		if (null != user && user.getGangID() <= 0
				&& (MbmApplication.getInstance().getUser_2().isMaster == 1 || MbmApplication.getInstance().getUser_2().isDeputyMaster == 1)) {
			reportAerr = new String[] { getString(R.string.more_item_disblack), getString(R.string.more_item_gang) };
		} else {
			reportAerr = new String[] { getString(R.string.more_item_disblack) };
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(reportAerr, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				if (which == 0) {
					dialog.dismiss();
					dialog.cancel();
					showInfoDialog(getString(R.string.in_user_blacklist_desc), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which2) {
							if (which == 0) {
								recoverUser();
								dialog.dismiss();
							}
						}
					}, true, true);
				} else if (which == 1) {
					inviteJoinInGnang();
					dialog.dismiss();
					dialog.cancel();
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Puts the placeholder and the empty-slot icon back for the slot in uploadType; 4 goes to the
	 * background path. uploadType is then reset to 0 for every value.
	 */
	private void setUploadImageFailedImageView() {
		if (uploadType == 1) {
			this.photo1ImageView.setImageResource(R.drawable.mbm_default_photo);
			this.photo1ImgProgressBar.setVisibility(View.GONE);
			if (user.getSex() == 2) {
				this.photo1GrayCamera.setVisibility(View.VISIBLE);
			} else {
				this.photo1UploadImageView.setVisibility(View.VISIBLE);
			}
		} else if (uploadType == 2) {
			this.photo2ImageView.setImageResource(R.drawable.mbm_default_photo);
			this.photo2ImgProgressBar.setVisibility(View.GONE);
			if (user.getSex() == 2) {
				this.photo2GrayCamera.setVisibility(View.VISIBLE);
			} else {
				this.photo2UploadImageView.setVisibility(View.VISIBLE);
			}
		} else if (uploadType == 3) {
			this.photo3ImageView.setImageResource(R.drawable.mbm_default_photo);
			this.photo3ImgProgressBar.setVisibility(View.GONE);
			if (user.getSex() == 2) {
				this.photo3GrayCamera.setVisibility(View.VISIBLE);
			} else {
				this.photo3UploadImageView.setVisibility(View.VISIBLE);
			}
		} else if (uploadType == 4) {
			setBackGroundImg(user);
		}

		uploadType = 0;
		hideAllCameraView();
	}

	/**
	 * Only the first slot whose name matches the deleted file is cleared. An empty or null name
	 * does nothing.
	 */
	private void setDelImageView(String delFilenames) {
		if (delFilenames != null && !"".equals(delFilenames)) {
			if (delFilenames.equals(photo1Str)) {
				photo1ImageView.setImageResource(R.drawable.detail_default_photo_p_1);
				this.photo1ImgCheckingTag.setVisibility(View.GONE);
				this.photo1ImgProgressBar.setVisibility(View.GONE);
				if (user.getSex() == 2) {
					this.photo1GrayCamera.setVisibility(View.VISIBLE);
				} else {
					this.photo1UploadImageView.setVisibility(View.VISIBLE);
				}
			} else if (delFilenames.equals(photo2Str)) {
				photo2ImageView.setImageResource(R.drawable.detail_default_photo_p_1);
				this.photo2ImgCheckingTag.setVisibility(View.GONE);
				this.photo2ImgProgressBar.setVisibility(View.GONE);
				if (user.getSex() == 2) {
					this.photo2GrayCamera.setVisibility(View.VISIBLE);
				} else {
					this.photo2UploadImageView.setVisibility(View.VISIBLE);
				}
			} else if (delFilenames.equals(photo3Str)) {
				photo3ImageView.setImageResource(R.drawable.detail_default_photo_p_1);
				this.photo3ImgCheckingTag.setVisibility(View.GONE);
				this.photo3ImgProgressBar.setVisibility(View.GONE);
				if (user.getSex() == 2) {
					this.photo3GrayCamera.setVisibility(View.VISIBLE);
				} else {
					this.photo3UploadImageView.setVisibility(View.VISIBLE);
				}
			}
			hideAllCameraView();
		}
	}

	// 上传到S3
	private void uploadPhoto(String filePath, final int uploadType) {
		new FileUploadTask(new FileUploadTask.FileUploadCb() {

			@Override
			public void publishProgress(long total, long now) {

			}

			@Override
			public void execFileUploadCb(boolean success, String errorMsg, String filePath) {
				if (success) {
					int index = filePath.indexOf("/");
					if (-1 != index) {
						String imgFileName = filePath.substring(index + 1);
						if (uploadType == 4) {
							uploadBackGroundImgName = imgFileName;
							String url = Url.getUri(Url.UPDATE_BACKGROUND_IMG);
							url = String.format(url, uploadBackGroundImgName);
							addAsyncTack(UPDATE_USERS_DATA, url, RestfulHelper.RequestMethod.POST);
						} else {
							uploadFileName = imgFileName;
							LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
							String url = Url.getUri(Url.ADD_PHOTO_URI);
							url = String.format(url, imgFileName);
							addAsyncTack(REQUEST_ADDPHOTO, url, RestfulHelper.RequestMethod.GET);
						}
					} else {
						LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
						setUploadImageFailedImageView();
						// The dialog is shown only while the fragment is still added, because the
						// upload callback can arrive after it leaves.
						if (isAdded()) {
							// 上传失败提示
							showInfoDialog(getString(R.string.apply_desc5));
						}

					}
				} else {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
					setUploadImageFailedImageView();
					if (isAdded()) {
						// 上传失败提示
						showInfoDialog(getString(R.string.apply_desc5));
					}

				}
			}
		}).runTask(filePath, userID + "/" + MbmApplication.getInstance().getS3BucketName() + "_"
				+ Math.abs(UUID.randomUUID().hashCode()) + ".jpg");
	}

	/**
	 * 上传照片及视频
	 * 
	 */
	private void uploadPrivateVideo(final String imgPath, final String videoPath) {
		VideoUploadHelper videoUploadHelper = new VideoUploadHelper();
		videoUploadHelper.uploadFile(videoPath, imgPath, MbmApplication.getInstance().getS3ChatBucket(),
				new VideoUploadHelper.OnUploadStateListener() {

					@Override
					public void uploadResult(boolean success, final String fileName, int fileType) {
						if (success) {
							if (fileType == VideoUploadHelper.TYPE_VIDEO) {
								uploadVideoName = fileName;
							} else {
								uploadImgName = fileName;
								sendPrivateVideo(uploadImgName, uploadVideoName);
							}
						} else {
							showInfoDialog("视频上传失败，是否重试一次?", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showWaitingDialog("发送视频中，请稍候", true);
									uploadPrivateVideo(imgPath, videoPath);
								}
							}, true, true);
						}
					}
				});

	}

	/**
	 * Replies are ignored once the fragment is detached. A reply is parsed unless it is an empty
	 * reply to the follow request; that case goes to the last else, which reverts the early
	 * follow.
	 */
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		if (getActivity() != null) {
			if (!StringUtil.isEmptyString(result) || requestFlag != REQUEST_FLAG_SAVE) {
				int resultCode = JsonUtil.getCode(result);
				if (resultCode == 0) {
					switch (requestFlag) {
					case REQUEST_FLAG_GET_USER:
						loadingLayout.setVisibility(View.GONE);
						String dataString = JsonUtil.getString(result, "user");
						Object resultObject = JsonUtil.json2bean(dataString, User.class);
						if (resultObject != null) {
							resultObject = (User) resultObject;
							user = (User) resultObject;
							user.setJsonStr(dataString);
							// Your own data goes into the application state together with a
							// per-user fetch timestamp preference. Other users go to the local
							// database, where initData finds them next time.
							if (isLoginUser()) {
								MbmApplication.getInstance().setUser(user, dataString);
								MbmApplication.getInstance().getSettings().edit()
										.putLong("last_get_login_userinfo_time" + user.getUserID(), System.currentTimeMillis()).commit();
							} else {
								UserService.getInstance().saveUser(user);
							}
							setUserInfo(user);
						}

						break;
					case REQUEST_FLAG_SAVE:
						showTipsBar(R.string.collect_success, R.drawable.chat_message_received);

						// Confirms the follow state and stores it in the DAO, so that a cached
						// profile opened later shows it.
						user.setIsFriend(1);
						UserDao.getInstance().updateIsFriend(userID, 1);
						break;
					case GET_FORBID:

						showTipsBar(R.string.collect_desc1, R.drawable.chat_message_received);
						user.setIsForbid(1);

						UserService.getInstance().saveUser(user);
						break;
					case GET_REPORT:
						showTipsBar(R.string.collect_desc2, R.drawable.chat_message_received);
						user.setIsForbid(1);

						UserService.getInstance().saveUser(user);
						break;
					case GET_RECOVER: {
						showTipsBar(R.string.collect_desc3, R.drawable.chat_message_received);
						user.setIsForbid(0);

						UserService.getInstance().saveUser(user);
					}
						break;
					case REQUEST_FLAG_DELETE_SAVE:
						user.setIsFriend(0);
						UserDao.getInstance().updateIsFriend(userID, 0);
						break;
					// The uploaded photo is pending review, so its slot shows the checking badge.
					// A profile refresh follows, and the upload state is cleared.
					case REQUEST_ADDPHOTO: {
						if (uploadType == 1) {
							this.photo1Str = uploadFileName;
							this.photo1ImgProgressBar.setVisibility(View.GONE);
							this.photo1ImgCheckingTag.setVisibility(View.VISIBLE);
							this.photo1UploadImageView.setVisibility(View.GONE);
							this.photo1GrayCamera.setVisibility(View.GONE);
						} else if (uploadType == 2) {
							this.photo2Str = uploadFileName;
							this.photo2ImgProgressBar.setVisibility(View.GONE);
							this.photo2ImgCheckingTag.setVisibility(View.VISIBLE);
							this.photo2UploadImageView.setVisibility(View.GONE);
							this.photo2GrayCamera.setVisibility(View.GONE);
						} else if (uploadType == 3) {
							this.photo3Str = uploadFileName;
							this.photo3ImgProgressBar.setVisibility(View.GONE);
							this.photo3ImgCheckingTag.setVisibility(View.VISIBLE);
							this.photo3UploadImageView.setVisibility(View.GONE);
							this.photo3GrayCamera.setVisibility(View.GONE);
						}
						getUserInfo(user.getUserID());
						uploadType = 0;
						uploadFileName = null;
						hideAllCameraView();
						break;
					}
					// The reuse of an old photo (request code 103) only hides the slot spinner;
					// uploadType is left as it is.
					case GET_TIMEMACHINE_IMAGE:
						if (uploadType == 1) {
							this.photo1ImgProgressBar.setVisibility(View.GONE);
						} else if (uploadType == 2) {
							this.photo2ImgProgressBar.setVisibility(View.GONE);
						} else if (uploadType == 3) {
							this.photo3ImgProgressBar.setVisibility(View.GONE);
						}
						break;
					case REQUEST_SEND_PRIVATE_VIDEO:
						dismissWaitingDialog();
						showInfoDialog("专属秀发送成功");
						MessageInfoService.getInstance().insertMsgInLocal(ExpressionUtil.getVideoMsgContent(uploadImgName, uploadVideoName), userID, 0,
								12, 1, isBurn);
						// From here to the end of this case, user is the logged-in user, not the
						// profile field. delCurrency is subtracted from the viewer's balance and
						// the result clamped at 0: a balance of 100 with delCurrency 30 leaves 70.
						// A missing vip object is replaced by a new one with a balance of 0.
						User user = getUser();
						int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
						UserVipInfo userVipInfo = user.getVip();
						int newCurrency = 0;
						if (userVipInfo != null) {
							newCurrency = userVipInfo.getCurrency() - delCurrency;
						} else {
							userVipInfo = new UserVipInfo();
						}
						if (newCurrency < 0) {
							newCurrency = 0;
						}
						userVipInfo.setCurrency(newCurrency);
						user.setVip(userVipInfo);
						MbmApplication.getInstance().setUser(user, null);
						break;
					case GET_USERS_DATA:
						String resultJson = JsonUtil.getString(result, "user");
						// Saves the fetched visitors and redraws the row; this second pass finds
						// them locally and sends no further request for them.
						List<User> users = JsonUtil.json2List(resultJson, User.class);
						if (users != null && users.size() > 0) {
							UserService.getInstance().saveUserList(users);
							initLastVisitorLayout();
						}
						break;
					case UPDATE_USERS_DATA:
						// Records the new background name on the logged-in user held by the
						// application.
						User user2 = getUser();
						user2.backgroundImg = uploadBackGroundImgName;
						MbmApplication.getInstance().setUser(user2, null);
						break;
					case INVITE_JOIN_IN_GANG:
						dismissWaitingDialog();
						Toast.makeText(getActivity(), getString(R.string.invite_join_in_gang_tip1), Toast.LENGTH_SHORT).show();
						break;
					}

				} else {
					// Result codes 20 and 21 mean the follow was refused with a message; every
					// other code reverts the early follow and shows the error bar.
					if (requestFlag == REQUEST_FLAG_SAVE) {
						if (resultCode == 20) {
							ceilingDialog(R.string.collect_desc4, resultCode);
						} else if (resultCode == 21) {
							ceilingDialog(R.string.collect_desc5, resultCode);
						} else {
							showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);
							Drawable icon = getResources().getDrawable(R.drawable.collect_selector);
							fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
							setBottomSize(fansView);
							fansView.setTextColor(getResources().getColor(R.color.detail_text_blue));
							fansView.setText("关注");
							user.setIsFriend(0);
							int fans = user.getFansCount() - 1;
							user.setFansCount(fans);
							fansNumTextView.setText(fans + "");
						}

					} else if (requestFlag == REQUEST_ADDPHOTO) {
						setUploadImageFailedImageView();
						showInfoDialog(getString(R.string.apply_desc5));
					} else if (requestFlag == REQUEST_SEND_PRIVATE_VIDEO) {
						dismissWaitingDialog();
						if (resultCode == 25) {
							showInfoDialog("美豆不足");
						} else if (resultCode == 51) {
							showInfoDialog("不能给自己发视频");
						} else if (resultCode == 52) {
							showInfoDialog("只能给自己的粉丝发视频哦~");
						} else {
							showInfoDialog("私视频发送失败~,请重试一遍", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									sendPrivateVideo(uploadImgName, uploadVideoName);
								}
							}, true, true);
						}
					} else if (requestFlag == UPDATE_USERS_DATA) {
						setBackGroundImg(getUser());
					} else if (requestFlag == INVITE_JOIN_IN_GANG) {
						dismissWaitingDialog();
						switch (resultCode) {
						case 11:
							Toast.makeText(getActivity(), getString(R.string.error_tips1), Toast.LENGTH_SHORT).show();
							break;
						case 14:
							Toast.makeText(getActivity(), getString(R.string.error_tips2), Toast.LENGTH_SHORT).show();
							break;
						case 72:
							Toast.makeText(getActivity(), getString(R.string.error_tips3), Toast.LENGTH_SHORT).show();
							break;
						case 77:
							Toast.makeText(getActivity(), getString(R.string.error_tips4), Toast.LENGTH_SHORT).show();
							break;
						case 65:
							Toast.makeText(getActivity(), getString(R.string.error_tips5), Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(getActivity(), "邀请失败", Toast.LENGTH_SHORT).show();
							break;
						}

					}
				}
			} else {
				showTipsBar(R.string.collect_field, R.drawable.mbm_net_error);

				Drawable icon = getResources().getDrawable(R.drawable.collect_selector);
				fansView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				setBottomSize(fansView);
				fansView.setTextColor(getResources().getColor(R.color.detail_text_blue));
				fansView.setText("关注");
				user.setIsFriend(0);
				int fans = user.getFansCount() - 1;
				user.setFansCount(fans);
				fansNumTextView.setText(fans + "");
			}
		}
	}

	/**
	 * Every cancelled result returns here, showing an "error" extra if one is present. Every other
	 * result code is handled by request code below.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			if (data != null) {
				String errorString = data.getStringExtra("error");
				if (!StringUtil.isEmptyString(errorString)) {
					this.showInfoDialog(errorString);
				}
			}
			return;
		}
		switch (requestCode) {
		case SEND_GIFT:
			if (data != null) {
				boolean isSendGift = data.getBooleanExtra("isSendGift", false);
				if (isSendGift) {
					loadingLayout.setVisibility(View.VISIBLE);
					getUserInfo(userID);
				}
			}
			break;
		case BUY_SERVICE:
			boolean isBuyService = data.getBooleanExtra("isBuyService", false);
			if (isBuyService) {
				getUserInfo(userID);
			}
			break;
		case MODIFY_VIP_INFO:
			user = getUser();
			setUserPhoto(user);
			break;
		case MODIFY_INFO: {
			boolean isChanged = data.getBooleanExtra("isChanged", false);
			if (isChanged) {
				setUserInfo(this.getUser());
			}
			break;
		}
		case DEL_IMAGE: {// 删除图片
			delFileName = data.getStringExtra("delFileName");
			if (!StringUtil.isEmptyString(delFileName)) {
				setDelImageView(delFileName);
				getUserInfo(user.getUserID());
				delFileName = null;
			}
			break;
		}
		case RESULT_VIDEO:
			String videoImagePath = data.getStringExtra("videoImagePath");
			String videoPath = data.getStringExtra("videoPath");
			isBurn = data.getIntExtra("isBurn", 0);
			if (!StringUtil.isEmptyString(videoPath) && !StringUtil.isEmptyString(videoImagePath)) {
				showWaitingDialog("发送视频中，请稍候", true);
				uploadPrivateVideo(videoImagePath, videoPath);
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// 选取图片返回，进入裁剪
		case 100: {
			if (null != data && null != data.getData()) {
				ImgUploadUtil.setCamaraUri(data.getData());
			}
			ImgUploadUtil.showCropImage(this, false);
			break;
		}
		case 101: {
			ImgUploadUtil.showCropImage(this, true);
			break;
		}
		// 裁剪完成，显示并上传照片
		case 102: {
			// Decodes the cropped file to preview it in the slot in uploadType, then uploads from
			// the URI path. The stream is closed in finally, so a decode error still releases it.
			Bitmap bitmap;
			try {
				Uri uri = ImgUploadUtil.getLastCamaraUri();
				InputStream in = getActivity().getContentResolver().openInputStream(ImgUploadUtil.getLastCamaraUri());
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (1 == uploadType) {
					this.photo1ImageView.setImageBitmap(bitmap);
					this.photo1ImgProgressBar.setVisibility(View.VISIBLE);
					this.photo1UploadImageView.setVisibility(View.GONE);
					this.photo1GrayCamera.setVisibility(View.GONE);
				} else if (2 == uploadType) {
					this.photo2ImageView.setImageBitmap(bitmap);
					this.photo2ImgProgressBar.setVisibility(View.VISIBLE);
					this.photo2UploadImageView.setVisibility(View.GONE);
					this.photo2GrayCamera.setVisibility(View.GONE);
				} else if (3 == uploadType) {
					this.photo3ImageView.setImageBitmap(bitmap);
					this.photo3ImgProgressBar.setVisibility(View.VISIBLE);
					this.photo3UploadImageView.setVisibility(View.GONE);
					this.photo3GrayCamera.setVisibility(View.GONE);
				}

				hideAllCameraView();
				uploadPhoto(uri.getPath(), uploadType);
			} catch (FileNotFoundException e) {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "图片获取图片失败");
				setUploadImageFailedImageView();
				showInfoDialog(getString(R.string.apply_desc5));
			}
			break;
		}
		// 选用已有的旧照片
		case 103: {
			// Reuses a file already on the server. The slot shows it at once, and
			// GET_TIMEMACHINE_IMAGE later only hides the spinner.
			String oldFileName = data.getStringExtra("oldFileName");
			uploadFileName = oldFileName;
			String url = Url.getUri(Url.GET_REGAINPHOTO_URL);
			url = String.format(url, oldFileName);

			if (1 == uploadType) {
				this.loadImage(userID + File.separator + oldFileName + "@30p", photo1ImageView);
				this.photo1Str = oldFileName;
				this.photo1ImgProgressBar.setVisibility(View.VISIBLE);
				this.photo1UploadImageView.setVisibility(View.GONE);
				this.photo1GrayCamera.setVisibility(View.GONE);
			} else if (2 == uploadType) {
				this.loadImage(userID + File.separator + oldFileName + "@30p", photo2ImageView);
				this.photo2Str = oldFileName;
				this.photo2ImgProgressBar.setVisibility(View.VISIBLE);
				this.photo2UploadImageView.setVisibility(View.GONE);
				this.photo2GrayCamera.setVisibility(View.GONE);
			} else if (3 == uploadType) {
				this.loadImage(userID + File.separator + oldFileName + "@30p", photo3ImageView);
				this.photo3Str = oldFileName;
				this.photo3ImgProgressBar.setVisibility(View.VISIBLE);
				this.photo3UploadImageView.setVisibility(View.GONE);
				this.photo3GrayCamera.setVisibility(View.GONE);
			}
			hideAllCameraView();
			// 上传
			addAsyncTack(GET_TIMEMACHINE_IMAGE, url, RestfulHelper.RequestMethod.GET);
			break;
		}

		// A modifyInfo extra re-renders from the cache; an isLogout extra logs out and replaces
		// this screen with the login screen.
		case REQUEST_CODE_SETTING:
			if (data != null) {
				if (data.getBooleanExtra("modifyInfo", false)) {
					initData();
				}
				if (data.getBooleanExtra("isLogout", false)) {
					MbmApplication.getInstance().logout();
					Intent intent = new Intent(getActivity(), RegisterLoginUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
			break;
		}
	}

	/**
	 * 从数据库中获取缓存好的用户数据
	 * 
	 * @param mList
	 * @return 返回为填充失败用户id
	 */
	private String fillLastVisitorListOnLocal(VisitorInfo[] mList) {
		String userIds = "";
		int size = mList.length;
		for (int i = 0; i < size; i++) {
			VisitorInfo info = mList[i];
			userIds += info.visitorUserID + ",";
		}
		if (userIds.length() > 0) {
			userIds = userIds.substring(0, userIds.length() - 1);
		}

		String noFillUserIds = "";
		if (!StringUtil.isEmptyString(userIds)) {
			List<User> users = UserService.getInstance().getAllMessageUser(userIds);
			noFillUserIds = fillLimitShowList(mList, users);
		}
		return noFillUserIds;
	}

	/**
	 * 填充已经缓存在本地的对应上的用户数据
	 * 
	 * @param list
	 *            来访者列表
	 * @param users
	 *            用户列表
	 * @return 未填充的用户id, 中间以"-"隔开
	 */
	private String fillLimitShowList(VisitorInfo[] list, List<User> users) {
		if (list != null && list.length > 0) {
			int size = list.length;
			String noFillUserIds = "";
			for (int i = 0; i < size; i++) {
				VisitorInfo info = list[i];
				boolean isFound = false;
				if (info.visitorUserID != this.getUser().getUserID()) {
					for (int j = users.size() - 1; j >= 0; j--) {
						User user = users.get(j);
						if (info.visitorUserID == user.getUserID()) {
							info.user = user;
							list[i] = info;
							isFound = true;
							break;
						}
					}
				} else {
					info.user = this.getUser();
					list[i] = info;
					isFound = true;
				}
				if (!isFound) {
					noFillUserIds = noFillUserIds + info.visitorUserID + "-";
				}
			}
			return noFillUserIds.length() > 0 ? noFillUserIds.substring(0, noFillUserIds.length() - 1) : "";
		}
		return "";
	}

	/**
	 * 加载图片
	 *
	 */
	private void loadPhotoImg(ImageView view, String imageName, String keyword) {
		if (StringUtil.isEmptyString(imageName)) {
			return;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		int defaultRes = R.drawable.mbm_default_photo;
		switch (view.getId()) {
		case R.id.vipImageView:
			defaultRes = R.drawable.mbm_detail_head_bg;
			break;
		case R.id.timeMachineImageView:
			defaultRes = R.drawable.mbm_detail_timemachine_bg;
			break;
		case R.id.limitShowImageView:
			defaultRes = R.drawable.mbm_detail_timemachine_bg;
			break;
		default:
			break;
		}

		if (defaultRes == R.drawable.mbm_default_photo) {
			Drawable drawable = view.getDrawable();
			if (drawable != null) {
				builder.showImageOnLoading(drawable);
			} else {
				builder.showImageOnLoading(defaultRes);
			}
		} else {
			builder.showImageOnLoading(defaultRes);
		}

		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		if (!StringUtil.isEmptyString(keyword)) {

			BitmapProcessor mBitmapProcessor = new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bitmap) {
					return GaussianBlur.bitmapBlurFilter(bitmap, false);
				}

			};
			// 设置预加载处理程序
			builder.postProcessor(mBitmapProcessor);
		}
		DisplayImageOptions options = builder.build();

		loadImage(imageName, view, options, ImageCallBack);
	}

	/**
	 * Failure, completion and cancellation all end the loading state of the view, so a spinner
	 * does not stay visible after a failed load.
	 */
	private ImageLoadingListener ImageCallBack = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			handlerImageLoadFinish(view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			handlerImageLoadFinish(view);
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String cachePath) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			handlerImageLoadFinish(view);
		}

	};

	/**
	 * The checking tag set by setUserPhoto decides the badge once and is then cleared, so a later
	 * reload does not show a stale pending mark.
	 */
	private void handlerImageLoadFinish(View imageView) {
		if (imageView == null) {
			return;
		}
		switch (imageView.getId()) {
		case R.id.photo1ImageView:
			this.photo1ImgProgressBar.setVisibility(View.GONE);
			this.photo1ImgCheckingTag.setVisibility(photo1ImgCheckingTag.getTag() == null ? View.GONE : View.VISIBLE);
			this.photo1ImgCheckingTag.setTag(null);
			break;

		case R.id.photo2ImageView:
			this.photo2ImgProgressBar.setVisibility(View.GONE);
			this.photo2ImgCheckingTag.setVisibility(photo2ImgCheckingTag.getTag() == null ? View.GONE : View.VISIBLE);
			this.photo2ImgCheckingTag.setTag(null);
			break;

		case R.id.photo3ImageView:
			this.photo3ImgProgressBar.setVisibility(View.GONE);
			this.photo3ImgCheckingTag.setVisibility(photo3ImgCheckingTag.getTag() == null ? View.GONE : View.VISIBLE);
			this.photo3ImgCheckingTag.setTag(null);
			break;

		case R.id.vipImageView:
			this.vipImgProgressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Analytics events are sent only when the host activity was opened from LimitShowListFragment.
	 */
	private void onEvent(String label) {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			String from = intent.getStringExtra("from");
			if (LimitShowListFragment.class.toString().equals(from)) {
				StatService.onEvent(getActivity(), "LimitShowTab-gotoUser", label);
			}
		}
	}

	private MyViewPager topBgView;
	/** 图片轮播数组 */
	private ArrayList<ImageView> myPicList = new ArrayList<ImageView>();
	/** viewPager的适配器 */
	private ViewPagerAdapter mViewPagerAdapter;
	/** 图片轮播点数组 */
	private ImageView[] pointsArray;

	private LinearLayout viewPoints;

	/**
	 * The id saved here is the one onCreateView prefers over the fragment arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userID", userID);
	}

	/**
	 * The pages are the ImageViews in myPicList themselves. POSITION_NONE makes
	 * notifyDataSetChanged rebuild every page, so a list rebuilt by initHeadImage replaces the old
	 * pages.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return myPicList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			myPicList.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			((ViewPager_2) container).addView(myPicList.get(position));
			return myPicList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager_2) container).removeView((View) object);
		}
	}

	/**
	 * Fills the header carousel with approved photos only. Page dots are added only when there are
	 * at least two photos. The timer runs for size times 3 s, ticks every 3 s, and restarts itself
	 * in onFinish, so the carousel keeps cycling. Example with three photos: a 9000 ms run,
	 * advancing 0 to 1 to 2 and back to 0.
	 */
	private void initHeadImage(User user) {
		List<String> mlist = null;
		if (user.getUserPhoto() != null) {
			mlist = user.getUserPhoto().getPhotoList();
		} else
			return;
		if (mlist == null)
			return;
		final int size = mlist.size();
		if (size > 0) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(240));
			pointsArray = new ImageView[size];
			myPicList.clear();
			viewPoints.removeAllViews();
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				myPicList.add(imageView);
				loadPhotoImg(imageView, userID + File.separator + mlist.get(i), "");
				if (size > 1) {

					// 在viewPoints中添加数据
					ImageView imageView2 = new ImageView(getActivity());
					imageView2.setPadding(Utils.dip2px(5), 0, Utils.dip2px(5), 0);
					// 设置上下左右的padding值,单位：像素
					imageView2.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(16), Utils.dip2px(16)));
					pointsArray[i] = imageView2;
					if (i == 0) {
						imageView2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
					} else {
						imageView2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
					}
					viewPoints.addView(pointsArray[i]);
				}

			}
			mViewPagerAdapter.notifyDataSetChanged();
			if (size > 1) {
				cdm = new CountDownTimer(size * 3 * 1000, 3000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (topBgView.getCurrentItem() == size - 1) {
							topBgView.setCurrentItem(0);
						} else {
							topBgView.setCurrentItem(topBgView.getCurrentItem() + 1);
						}
					}

					@Override
					public void onFinish() {
						cdm.start();
					}
				}.start();
			}

		}
	}

	/**
	 * Stops the carousel timer, and cancels pending image loads for the main image views before
	 * clearing their bitmaps.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cdm != null) {
			cdm.cancel();
		}
		if (photo1ImageView != null) {
			imageLoader.cancelDisplayTask(photo1ImageView);// 在销毁视图时取消正在显示的Task
			photo1ImageView.setImageBitmap(null);
		}
		if (photo2ImageView != null) {
			imageLoader.cancelDisplayTask(photo2ImageView);// 在销毁视图时取消正在显示的Task
			photo2ImageView.setImageBitmap(null);
		}
		if (photo3ImageView != null) {
			imageLoader.cancelDisplayTask(photo3ImageView);// 在销毁视图时取消正在显示的Task
			photo3ImageView.setImageBitmap(null);
		}
		if (vipImageView != null) {
			imageLoader.cancelDisplayTask(vipImageView);// 在销毁视图时取消正在显示的Task
			vipImageView.setImageBitmap(null);
		}

		if (beautifuImageView != null) {
			imageLoader.cancelDisplayTask(beautifuImageView);// 在销毁视图时取消正在显示的Task
			beautifuImageView.setImageBitmap(null);
		}
	}

	/**
	 * Marks every dot focused and then unfocuses each dot other than position. The loop stops as
	 * soon as the fragment is detached, because getResources needs an activity.
	 */
	private void changeSelectPoints(int position) {
		if (pointsArray != null) {
			int length = pointsArray.length;
			for (int i = 0; i < length; i++) {
				if (getActivity() == null)
					break;
				pointsArray[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				if (position != i) {
					pointsArray[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				}
			}
		}
	}

	class PageChangeListener implements ViewPager_2.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			changeSelectPoints(index);
		}

	}

	/**
	 * Tapping the selected tab again runs the same action as selecting it, so repeated taps still
	 * toggle follow or open the screens.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {
		case 0:
			onClickFans();
			break;
		case 1:
			if (!isLoginUser()) {
				Intent intent1 = new Intent(getActivity(), BuyGiftUi.class);
				intent1.putExtra("from", DetailUi2Fragment.class.toString());
				intent1.putExtra("userID", userID);
				startActivityForResult(intent1, SEND_GIFT);
			}
			break;
		case 2:
			onClickPrivateVideo();
			break;
		case 3:
			onClickChat();
			break;

		default:
			break;
		}
	}

	/**
	 * Tab 0 skips only the automatic selection that happens when it is added; every later
	 * selection toggles follow.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {
		case 0:
			if (!isInitTab) {
				onClickFans();
			} else {
				isInitTab = false;
			}
			break;
		case 1:
			if (!isLoginUser()) {
				Intent intent1 = new Intent(getActivity(), BuyGiftUi.class);
				intent1.putExtra("from", DetailUi2Fragment.class.toString());
				intent1.putExtra("userID", userID);
				startActivityForResult(intent1, SEND_GIFT);
			}
			break;
		case 2:
			onClickPrivateVideo();
			break;
		case 3:
			onClickChat();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * The preference file is named after the logged-in user's id. When its needResfrshUser flag is
	 * set, the page is re-rendered from the logged-in user before the superclass resumes.
	 */
	@Override
	public void onResume() {
		if (getActivity().getSharedPreferences(getUser().getUserID() + "", Context.MODE_PRIVATE).getBoolean("needResfrshUser", false)) {
			setUserInfo(this.getUser());
		}
		super.onResume();
	}

	/**
	 * Same choice as the opreateBtn click, except that it uses the user already held and does
	 * nothing when there is none.
	 */
	@Override
	public void onRightButtonClick() {
		if (isLoginUser()) {
			StatService.onEvent(getActivity(), "AccountTab", "系统设置");
			startActivityForResult(new Intent(getActivity(), SettingUi.class), REQUEST_CODE_SETTING);
		} else {
			if (null != user) {
				if (user.getIsForbid() == 0) {
					showReportDialog();
				} else {
					cancalReportDialog();
				}
			}
		}
	}
	
	@Override
	public void updateTopView() {
		setRightLayoutVisible(false);
		initTitleBar(R.string.accountTitle, false, R.drawable.limit_show_browse_right_icon);
		baseBtn.setText("");
		titleView.setVisibility(View.VISIBLE);
		setMidLayoutVisible(false);
	}

	/**
	 * Hides every gray camera and upload icon in the three slots.
	 */
	private void hideAllCameraView() {
		this.photo1GrayCamera.setVisibility(View.GONE);
		this.photo2GrayCamera.setVisibility(View.GONE);
		this.photo3GrayCamera.setVisibility(View.GONE);

		this.photo1UploadImageView.setVisibility(View.GONE);
		this.photo2UploadImageView.setVisibility(View.GONE);
		this.photo3UploadImageView.setVisibility(View.GONE);
	}

}
