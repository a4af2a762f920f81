/*
 * Shows one gang's profile: avatar, badge, level and prestige, member count, dates, the master and
 * up to two deputy slots, and a strip of member avatars, with actions that differ for members,
 * outsiders and the master. When a GangInfo comes in the arguments it is drawn at once. Otherwise
 * initCacheData reads the local copy on a worker thread and MyHandler draws it on the main thread
 * and then asks the server via getGangInfo. handleNetWorkData draws and caches the server reply.
 * Results from child screens edit gangInfo in place, redraw, save it through GangInfoService and
 * set isChangeInfo, which makes back() hand the updated gangInfo to the calling activity.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.GangUser;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GangDescriptionUi;
import com.welviren.mkx.ui.activity.GangFundUi;
import com.welviren.mkx.ui.activity.GangGiftLstUi;
import com.welviren.mkx.ui.activity.GangInfoEditUi;
import com.welviren.mkx.ui.activity.GangMorelUi;
import com.welviren.mkx.ui.activity.GangPerstageLstUi;
import com.welviren.mkx.ui.activity.GangRenewUi;
import com.welviren.mkx.ui.activity.GangTaskUi;
import com.welviren.mkx.ui.activity.GangUserListUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.view.GangDetaiPopupWindow;
import com.welviren.mkx.ui.view.ParallaxScrollView;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view registered in initView reports clicks to onClick. HandSelect receives the choice made
 * in the deputy popup opened from a deputy slot.
 */
public class GangDetailUiFragment extends BaseFragment implements GangDetaiPopupWindow.GangDetailPopuI{
    
	/**
	 * These flags are passed to addAsyncTack and come back as requestFlag in handleNetWorkData.
	 * SET_GANG_USER_ROLE (8) is used the same way, so all request flags must stay distinct.
	 */
	private static final int REQUEST_FLAG_GET_GANGINFO = 0;		// 获取帮派信息
	private static final int REQUEST_FLAG_JOININ_GANG = 1;		// 加入帮派
	
	private ParallaxScrollView scrollView;		// container
	private ImageView topBgView;				// 顶部背景
	
	private View view;
	private View gangfundLayout;		// 帮派资金
	private ImageView avatarView;		// 帮派头像
	private TextView nameView;			// 帮派名字
	private ImageView badgeView;		// 徽章图像
	private TextView levelTextView;		// 等级显示
	private ProgressBar levelProgressBar;		// 等级值
	private TextView levelProgressTextView;
	private TextView gangDesc;			// 帮派描述
	private TextView personCountView;	// 人数统计
	private View grouperView;			// 成员列表
	private LinearLayout grouperContainer;
	private TextView bangMoney;			// 帮派魅力值
	private TextView deputyMasterTv1;	// 一个副帮主的名字
	private TextView deputyMasterTv2;	// 另一个副帮主的名字
	private TextView startTimeView;		// 帮派开始时间
	private TextView endTimeView;		// 帮派结束时间
	
	// loading数据的界面
	private View loadingLayout;
	private View loading_data_ui;
	
	// loading数据失败
	private View loadErrorLayout;
	
	private View retryBtn;
	
	private View masterLayout;		// 帮主UI布局
	private View levelView;			// 等级的布局
	
	private TextView inBtn;			// 加入帮派，和帮聊天用的文字按钮
	
	private TextView gangRenew;			// 帮派续费
	private TextView gangTask;			// 帮派任务
	private TextView gangPerstage;		// 帮派政事
	private TextView gangGift;			// 帮派礼包
	
	/**
	 * Rebuilt by initMaster with the master and the deputies, stopping at three entries.
	 * showSetDeputyMasterDialog searches it for the user to demote.
	 */
	private List<GangUser> masterList = new ArrayList<GangUser>();
	private View deputyMasterView2;	// 另一个副帮主的边框
	private View deputyMasterView1;	// 一个副帮主的边框
	private RoundedImageView deputyMasterImg2;		// 另一个副帮主的头像
	private RoundedImageView deputyMasterImg1;		// 一个副帮主的头像
	private RoundedImageView masterImg;				// 帮主头像
	private View masterView;		// 帮主头像的边框
	private TextView masterTv;		// 帮主的名字
	private ImageView masterIcon;	// 帮主标识
	private ImageView deputyMasterIcon1;	// 一个副帮主的标识
	private ImageView deputyMasterIcon2;	// 另一个副帮主的标识
	
	/**
	 * The deputy IDs are reset to 0 on each initMaster. onClick and setData treat a value above 0
	 * as an occupied slot.
	 */
	private int masterID;
	private int deputyMasterID1;
	private int deputyMasterID2;
	private GangInfo gangInfo;
	private int gangID;
	
	private GangDetaiPopupWindow popuWindow;				// 副帮主操作弹窗
	
	/**
	 * True when the logged-in user's ID equals the master found by initMaster. It decides whether
	 * avatar and deputy clicks edit or only view.
	 */
	private boolean isMaster = false;
	private Dialog joinInDialog;
	
	/**
	 * Starts in initMaster as a copy of all users, minus the master and deputies it picked. It is
	 * handed to the user list screen when a deputy is being chosen.
	 */
	private List<GangUser> grouperList = new ArrayList<GangUser>();		// 成员列表信息
	/**
	 * Set when a child screen reports a change. back() only returns a result while this is true.
	 */
	private boolean isChangeInfo = false;										// 是否有修改
	
	private MyHandler handler;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The literal 4 used in
	 * onClick and HandSelect equals GOTO_USER_LIST_UI, so those results land in that case.
	 */
	private static final int GOTO_MORE_UI = 2;
	private static final int GOTO_GANGRENEW_UI = 3;			// 转跳帮派续费界面
	private static final int GOTO_USER_LIST_UI = 4; 		// 转跳帮派成员列表界面
	private static final int GOTO_GANG_DESCRIPTION_UI = 5;	// 转跳帮派描述界面
	private static final int GOTO_GANG_TASK_UI = 6;			// 转跳任务界面

	private static final int GOTO_GANG_INFO_EDIT_UI = 7;	// 转跳帮派编辑界面
	private static final int SET_GANG_USER_ROLE = 8;		// 设置帮派成员权限
	/**
	 * Kept between sending the role change in showSetDeputyMasterDialog and its reply, because
	 * handleNetWorkData only receives the data and the flag.
	 */
	private int delDeputyMasterID = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		
		// The gangID argument is read first. If a gangInfo argument is also present, its gangID
		// wins.
		gangID = getArguments().getInt("gangID");
		gangInfo = (GangInfo) getArguments().getSerializable("gangInfo");
		// The handler must exist before initCacheData starts its thread, because that thread posts
		// through it.
		handler = new MyHandler(this);
		
		this.view = inflater.inflate(R.layout.gang_detail_ui_fragment, container, false);
		initView(view);
		
		// With full info passed in, nothing is fetched from the server here. Only the cache path
		// and the retry button call getGangInfo.
		if (gangInfo != null) {
			gangID = gangInfo.gangID;
			setData();
		} else {
			initCacheData();
		}
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * Binds views, registers this fragment as click listener and sizes the avatar slots. Each
	 * setXxxParams call must come after both views it touches are looked up, and each setMaxWidth
	 * reads the width that call just set.
	 */
	private void initView(View view){
		scrollView = (ParallaxScrollView) view.findViewById(R.id.scrollView);
		topBgView = (ImageView) view.findViewById(R.id.topBgView);
		
		gangfundLayout = view.findViewById(R.id.gangfundLayout);
		gangfundLayout.setOnClickListener(this);
		
		avatarView = (ImageView) view.findViewById(R.id.avatarView);
		avatarView.setOnClickListener(this);
		nameView = (TextView) view.findViewById(R.id.nameView);
		badgeView = (ImageView) view.findViewById(R.id.badgeView);
		personCountView = (TextView) view.findViewById(R.id.personCountView);
		levelTextView = (TextView) view.findViewById(R.id.levelTextView);
		levelProgressBar = (ProgressBar) view.findViewById(R.id.levelProgressBar);
		levelProgressTextView = (TextView) view.findViewById(R.id.levelProgressTextView);
		gangDesc = (TextView) view.findViewById(R.id.gangDesc);
		grouperView = view.findViewById(R.id.grouperView);
		grouperContainer = (LinearLayout) view.findViewById(R.id.grouperContainer);
		bangMoney = (TextView) view.findViewById(R.id.bangMoney);
		startTimeView = (TextView) view.findViewById(R.id.startTime);
		endTimeView = (TextView) view.findViewById(R.id.endTime);
		loading_data_ui = view.findViewById(R.id.loadingLayout);
		// The loading overlay stays up until setData hides it. The error layout only appears after
		// a failed first load.
		loading_data_ui.setVisibility(View.VISIBLE);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadErrorLayout.setVisibility(View.GONE);
		
		masterLayout = view.findViewById(R.id.masterLayout);
		masterView = view.findViewById(R.id.masterView);
		masterView.setOnClickListener(this);
		masterImg = (RoundedImageView) view.findViewById(R.id.masterImg);
		setMasterParams();
		masterTv = (TextView) view.findViewById(R.id.masterTv);
		// Caps the name's width at the avatar width, so a long name is never wider than its slot.
		masterTv.setMaxWidth(masterImg.getLayoutParams().width);
		masterIcon = (ImageView) view.findViewById(R.id.masterIcon);
		masterIcon.setVisibility(View.GONE);
		
		deputyMasterView1 = view.findViewById(R.id.deputyMasterView1);
		deputyMasterView1.setOnClickListener(this);
		deputyMasterImg1 = (RoundedImageView) view.findViewById(R.id.deputyMasterImg1);
		setDeputy1MasterParams();
		deputyMasterTv1 = (TextView) view.findViewById(R.id.deputyMasterTv1);
		deputyMasterTv1.setMaxWidth(deputyMasterImg1.getLayoutParams().width);
		deputyMasterIcon1 = (ImageView) view.findViewById(R.id.deputyMasterIcon1);
		
		deputyMasterView2 = view.findViewById(R.id.deputyMasterView2);
		deputyMasterView2.setOnClickListener(this);
		deputyMasterImg2 = (RoundedImageView) view.findViewById(R.id.deputyMasterImg2);
		setDeputy2MasterParams();
		deputyMasterTv2 = (TextView) view.findViewById(R.id.deputyMasterTv2);
		deputyMasterTv2.setMaxWidth(deputyMasterImg2.getLayoutParams().width);
		deputyMasterIcon2 = (ImageView) view.findViewById(R.id.deputyMasterIcon2);
		
		inBtn = (TextView) view.findViewById(R.id.inBtn);
		inBtn.setOnClickListener(this);
		gangRenew = (TextView) view.findViewById(R.id.gangRenew);
		gangRenew.setOnClickListener(this);
		gangTask = (TextView) view.findViewById(R.id.gangTask);
		gangTask.setOnClickListener(this);
		gangPerstage = (TextView) view.findViewById(R.id.gangPerstage);
		gangPerstage.setOnClickListener(this);
		gangGift = (TextView) view.findViewById(R.id.gangGift);
		gangGift.setOnClickListener(this);
		
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		grouperView.setOnClickListener(this);
		
		// Looked up with the same id as loading_data_ui, so both fields refer to one view.
		loadingLayout = view.findViewById(R.id.loadingLayout);
		levelView = view.findViewById(R.id.levelView);
		
		// The right "more" button starts hidden. setData shows it only for members when a master
		// was found.
		initTopRightBtn();
	}
	
	// 设置帮主头像View的大小
	private void setMasterParams(){
		RelativeLayout.LayoutParams masterParams = (RelativeLayout.LayoutParams) masterImg.getLayoutParams();
		// The master avatar side is a fixed fraction of screen width. On a 1080 px display: 1080 ×
		// 0.25625 = 276.75, truncated to 276.
		int masterSize = (int) (Utils.getDisplayWidth(getActivity()) * 0.25625);
		masterParams.width = masterParams.height = masterSize;
		masterImg.setLayoutParams(masterParams);
		
		masterParams = (RelativeLayout.LayoutParams) masterView.getLayoutParams();
		// The border view is 2 px larger than the image, e.g. 278 for a 276 image.
		masterParams.width = masterParams.height = masterSize+ 2;
		masterView.setLayoutParams(masterParams);
	}
	
	// 设置一个帮一个副帮主View的大小
	private void setDeputy1MasterParams(){
		RelativeLayout.LayoutParams masterParams = (RelativeLayout.LayoutParams) deputyMasterImg1.getLayoutParams();
		// Deputy avatars use a smaller fraction. On 1080 px: 1080 × 0.203125 = 219.375, so 219 px,
		// with a 221 px border.
		int masterSize = (int) (Utils.getDisplayWidth(getActivity()) * 0.203125);
		masterParams.width = masterParams.height = masterSize;
		deputyMasterImg1.setLayoutParams(masterParams);
		
		// The border sits in a LinearLayout while the image sits in a RelativeLayout, so each cast
		// must match its parent. The wrong type would throw ClassCastException.
		LinearLayout.LayoutParams linearLayoutParams = (android.widget.LinearLayout.LayoutParams) deputyMasterView1.getLayoutParams();
		linearLayoutParams.width = linearLayoutParams.height = masterSize+ 2;
		deputyMasterView1.setLayoutParams(linearLayoutParams);
	}
	
	// 设置另一个帮一个副帮主View的大小
	private void setDeputy2MasterParams(){
		RelativeLayout.LayoutParams masterParams = (RelativeLayout.LayoutParams) deputyMasterImg2.getLayoutParams();
		int masterSize = (int) (Utils.getDisplayWidth(getActivity()) * 0.203125);
		masterParams.width = masterParams.height = masterSize;
		deputyMasterImg2.setLayoutParams(masterParams);
		
		LinearLayout.LayoutParams linearLayoutParams = (android.widget.LinearLayout.LayoutParams) deputyMasterView2.getLayoutParams();
		linearLayoutParams.width = linearLayoutParams.height = masterSize+ 2;
		deputyMasterView2.setLayoutParams(linearLayoutParams);
	}
	
	/**
	 * Returns without changes when gangInfo is null, such as an empty cache, which leaves the
	 * loading overlay visible.
	 */
	private void setData(){
		if (gangInfo == null) {
			return;
		}
		loadImage(GangInfo.getGangImgLoadingUrl(gangInfo.gangID, gangInfo.img), avatarView, getAvatarImageOptions(), null);
		loading_data_ui.setVisibility(View.GONE);
		titleView.setText(gangInfo.name);
		nameView.setText(gangInfo.name);
		// Renders as current over maximum, e.g. "12/50人".
		personCountView.setText(gangInfo.currentCount + "/" + gangInfo.maxCount + "人");
		if (gangInfo.gangBadge != null) {
			badgeView.setVisibility(View.VISIBLE);
			gangInfo.gangBadge.loadBadgeImage(badgeView, badgeImgCallBack);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		levelTextView.setText("LV " + gangInfo.level);
		// The bar's maximum is the prestige needed to upgrade, and both values are cast to int.
		// For example, 350 of 1000 fills 35%.
		levelProgressBar.setMax((int) gangInfo.upgradePrestige);
		levelProgressBar.setProgress((int) gangInfo.prestige);
		levelProgressTextView.setText("威望值 " + gangInfo.prestige + "/" + gangInfo.upgradePrestige);
		gangDesc.setText(gangInfo.desc);
		bangMoney.setText(gangInfo.glamour + "魅力值");
		// Both times are epoch-millisecond values rendered as day precision, e.g. 2024.03.05.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String startTime = sdf.format(gangInfo.createTime);
		String endTime = sdf.format(gangInfo.expiredTime);
		startTimeView.setText("创建帮派日期" + startTime);
		endTimeView.setText("帮派到期日期" + endTime);
		
		// Runs before the membership block, because that block reads masterID, which initMaster
		// sets.
		refreshGrouperView();

		// Membership is decided by the logged-in user's gangID. Members get chat, fund, level
		// details, tasks, affairs, gifts and renewal. Everyone else gets the join text, with those
		// items hidden and the level row not clickable.
		if (MbmApplication.getInstance().getUser_2().getGangID() == gangInfo.gangID) {
			// 显示帮派项目
			if (masterID > 0) {
				baseBtn.setVisibility(View.VISIBLE);
			}
			
			gangTask.setVisibility(View.VISIBLE);
		
			inBtn.setText(getString(R.string.goto_chat));
			
			gangfundLayout.setVisibility(View.VISIBLE);
			
			levelView.setOnClickListener(this);
			
			gangPerstage.setVisibility(View.VISIBLE);
			gangGift.setVisibility(View.VISIBLE);
			gangRenew.setVisibility(View.VISIBLE);
		} else {
			gangfundLayout.setVisibility(View.GONE);
			levelView.setOnClickListener(null);
			
			gangTask.setVisibility(View.GONE);
				
			inBtn.setText(getString(R.string.join_in_gang));
			
			gangPerstage.setVisibility(View.GONE);
			gangGift.setVisibility(View.GONE);
			gangRenew.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared avatar options: a placeholder while loading or for an empty URI, memory and disk
	 * caching, EXIF orientation, and RGB_565 at 2 bytes per pixel. It is public and static, so no
	 * instance is needed.
	 */
	public static DisplayImageOptions getAvatarImageOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.discovery_gang_icon)
		.showImageForEmptyUri(R.drawable.discovery_gang_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		return options;
	}
	
	public static DisplayImageOptions getMasterImageOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.detail_last_visitor_icon)
		.showImageForEmptyUri(R.drawable.detail_last_visitor_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		return options;
	}
	
	/**
	 * Redraws only what the edit screens change: title, name, avatar, badge and description.
	 * Counts, level, dates and member rows are left as drawn.
	 */
	private void refreshView(){
		if (gangInfo == null) {
			return;
		}
		titleView.setText(gangInfo.name);
		nameView.setText(gangInfo.name);
		loadImage(GangInfo.getGangImgLoadingUrl(gangInfo.gangID, gangInfo.img), avatarView, getAvatarImageOptions(), null);
		if (gangInfo.gangBadge != null) {
			badgeView.setVisibility(View.VISIBLE);
			gangInfo.gangBadge.loadBadgeImage(badgeView, badgeImgCallBack);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		gangDesc.setText(gangInfo.desc);
	}
	
	/**
	 * A non-empty list rebuilds both the privileged slots and the avatar strip. With a null or
	 * empty list, the earlier masterList and slot contents remain, and masterLayout visibility
	 * still follows masterList.
	 */
	private void refreshGrouperView(){
		List<GangUser> arrList = gangInfo.getGangUserList();
		if (arrList != null&& !arrList.isEmpty()) {
			initMaster(arrList);		
			initGrouperLayout(arrList);
		} 
		
		if (arrList != null&& !arrList.isEmpty()) {
			grouperView.setVisibility(View.VISIBLE);
		} else {
			grouperView.setVisibility(View.GONE);
		}
		
		if (masterList.isEmpty()) {
			masterLayout.setVisibility(View.GONE);
		} else {
			masterLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Deputy slots are cleared first, then the list is scanned in order. The first user with
	 * isMaster == 1 fills the master slot, and deputies fill slot 1 then slot 2. Users after the
	 * break stay in grouperList.
	 */
	private void initMaster(List<GangUser> gangUserLst){
		int deputyMasterCount = 0;
		grouperList.clear();
		grouperList.addAll(gangUserLst);
		
		masterList.clear();
		deputyMasterTv1.setText("");
		deputyMasterImg1.setImageResource(R.drawable.detail_last_visitor_icon);
		deputyMasterTv2.setText("");
		deputyMasterImg2.setImageResource(R.drawable.detail_last_visitor_icon);
		
		deputyMasterID1 = 0;
		deputyMasterID2 = 0;
		
		for(GangUser user : gangUserLst) {
			if (user.isMaster == 1) {
				masterID = user.getUserID();
				// Recomputed on every master match, so with a single master it reflects that user.
				isMaster = masterID == MbmApplication.getInstance().getUser_2().getUserID();
				masterList.add(user);
				grouperList.remove(user);
				masterTv.setText(user.getUname());
				if (!StringUtil.isEmptyString(user.getImg())) {
					// The image path is userID, a file separator, the image name and "@30p". With
					// an empty image name no load starts, and the slot keeps its current picture.
					loadImage(user.getUserID() + File.separator + user.getImg() + "@30p", masterImg, getMasterImageOptions(), null);
				}
				
				masterIcon.setVisibility(View.VISIBLE);
			} else if (user.isDeputyMaster == 1) {
				masterList.add(user);
				grouperList.remove(user);
				// 有两个，放到两个位置
				if (deputyMasterCount == 0) {
					deputyMasterID1 = user.getUserID();
					deputyMasterTv1.setText(user.getUname());
					if (!StringUtil.isEmptyString(user.getImg())) {
						loadImage(user.getUserID() + File.separator + user.getImg() + "@30p", deputyMasterImg1, getMasterImageOptions(), null);
					}
				} else if(deputyMasterCount == 1) {
					deputyMasterID2 = user.getUserID();
					deputyMasterTv2.setText(user.getUname());
					if (!StringUtil.isEmptyString(user.getImg())) {
						loadImage(user.getUserID() + File.separator + user.getImg() + "@30p", deputyMasterImg2, getMasterImageOptions(), null);
					}
				}
				deputyMasterCount++;
			}
			if (masterList.size() == 3) {
				break;
			}
		}
	}
	
	private void initTopRightBtn(){
		initTitleBar(0, true, R.drawable.gang_detail_more);
		baseBtn.setVisibility(View.GONE);
	}
	
	
	/**
	 * Reads the cached gang off the main thread, since it comes from local storage. The Bundle
	 * travels to MyHandler, which draws it and then requests fresh data. The message code 1 is not
	 * checked by the handler.
	 */
	private void initCacheData(){
		new Thread() {
			public void run() {
				GangInfo cacheGangInfo = GangInfoService.getInstance().getGangInfoById(gangID);
				Bundle data = new Bundle();
				data.putSerializable("cacheGangInfo", cacheGangInfo);
				Message msg = handler.obtainMessage(1, data);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * The URL template is filled with gangID. The reply arrives in handleNetWorkData under
	 * REQUEST_FLAG_GET_GANGINFO.
	 */
	private void getGangInfo(int gangID){
		String url = Url.getUri(Url.GET_GANGINFO);
		url = String.format(url, gangID);
		
		addAsyncTack(REQUEST_FLAG_GET_GANGINFO, url, RestfulHelper.RequestMethod.GET);
	}
	
	/**
	 * The message is URL-encoded as UTF-8 so spaces and Chinese text survive in the query string.
	 * If the encoding exception occurs, the text is sent unencoded. An empty message leaves out
	 * the msg parameter.
	 */
	private void joinInGang(int gangID,String msg){
		try {
			msg = URLEncoder.encode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Url.getUri(Url.JOININ_GANG);
		url += "?gangID=" + gangID;
		if (!StringUtil.isEmptyString(msg)) {
			url += "&msg=" + msg;
		}
		
		addAsyncTack(REQUEST_FLAG_JOININ_GANG, url, RestfulHelper.RequestMethod.POST);
	}
	
	//刷新成员列表
	private void initGrouperLayout(List<GangUser> lstUser) { 
		if (lstUser == null) {
			return;
		}
		grouperContainer.removeAllViews();
		
		// A 2 dp margin on every side of each avatar.
		int grouperImgPadding = Utils.dip2px(2);
		
		// Each avatar is one sixth of 62.5% of the screen width. On 1080 px: 1080 × 0.625 / 6 =
		// 112.5, so 112 px squares.
		int grouperImgWidth = (int) (Constant.screenWidth*0.625f/6f);
		int displayCount = 6;

		if (lstUser.size() < 6) {
			displayCount = lstUser.size();
		}
		
		RoundedImageView grouperImg;
		LinearLayout.LayoutParams grouperParams;
		
		for (int i = 0; i < displayCount; i++) {
			grouperImg = new RoundedImageView(getActivity());
			grouperImg.setScaleType(ImageView.ScaleType.FIT_XY);
			grouperImg.setCornerRadius(getResources().getDimension(R.dimen.dimen_2));
			grouperImg.setImageResource(R.drawable.detail_last_visitor_icon);
			GangUser user = lstUser.get(i);
			if (user != null && !StringUtil.isEmptyString(user.getImg())) {
				// Null users and users without an image keep the placeholder set above. Otherwise
				// loading also passes the user's sex.
				loadHeadImage(user.getUserID()+File.separator+user.getImg(), grouperImg,user.getSex());
			}
			grouperParams = new LinearLayout.LayoutParams(grouperImgWidth, grouperImgWidth);
			grouperParams.setMargins(grouperImgPadding, grouperImgPadding, grouperImgPadding, grouperImgPadding);
			grouperImg.setLayoutParams(grouperParams);
			grouperContainer.addView(grouperImg);
		}
}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		// Shows the loading overlay and scroll view again, hides the error and re-requests the
		// gang.
		case R.id.retryBtn:
			loading_data_ui.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			getGangInfo(gangID);
			break;
		case R.id.levelView:
			// 帮派等级
			Intent intent = new Intent(getActivity(), GangDescriptionUi.class);
			intent.putExtra("gangID", gangInfo.gangID);
			startActivityForResult(intent, GOTO_GANG_DESCRIPTION_UI);
			break;
		// Deputy slot 1 has four cases: a non-master tapping a filled slot opens the profile; the
		// master tapping a filled slot opens the popup; the master tapping an empty slot opens the
		// member picker with type 2; a non-master tapping an empty slot does nothing.
		case R.id.deputyMasterView1:// 第一个副帮主
			// 如果界面上没有显示该信息,点击从帮派成员中过滤,只有帮主有这个权限
			if (deputyMasterID1 > 0 && !isMaster) {
				// 查用户资料
				Intent userItent = new Intent(getActivity(), DetailUi.class);
				userItent.putExtra("userID", deputyMasterID1);
				startActivity(userItent);
			} else if (isMaster) {
				// 设置副帮主
				if (deputyMasterID1 > 0) {
					// 弹出一个圈子,取消副帮主身份,查看副帮主资料
					popuWindow = new GangDetaiPopupWindow(getActivity(), deputyMasterID1, this);
					popuWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
				} else {
					Intent userListItent = new Intent(getActivity(), GangUserListUi.class);
					userListItent.putExtra("gangID", gangID);
					userListItent.putExtra("type", 2);// 点击选择副帮主
					userListItent.putExtra("gangUserList", (Serializable)grouperList);
					// Request code 4 sends the picked user back to the GOTO_USER_LIST_UI branch.
					startActivityForResult(userListItent, 4);
				}
			}
			break;
		case R.id.masterView:
			if (masterID > 0) {
				// 查用户资料
				Intent userItent = new Intent(getActivity(), DetailUi.class);
				userItent.putExtra("userID", masterID);
				startActivity(userItent);
			}
			break;
		// Same four cases as deputy slot 1, applied to slot 2.
		case R.id.deputyMasterView2:// 第二个副帮主
			// 如果界面上没有显示该信息,点击从帮派成员中过滤,只有帮主有这个权限
			if (deputyMasterID2 > 0 && !isMaster) {
				// 查用户资料
				Intent userItent = new Intent(getActivity(), DetailUi.class);
				userItent.putExtra("userID", deputyMasterID2);
				startActivity(userItent);
			} else if (isMaster) {
				// 设置副帮主
				if (deputyMasterID2 > 0) {
					// 弹出一个圈子,取消副帮主身份,查看副帮主资料
					popuWindow = new GangDetaiPopupWindow(getActivity(), deputyMasterID2, this);
					popuWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
				} else {
					Intent userListItent = new Intent(getActivity(), GangUserListUi.class);
					userListItent.putExtra("gangID", gangID);
					userListItent.putExtra("type", 2);// 点击选择副帮主
					userListItent.putExtra("gangUserList", (Serializable)grouperList);
					startActivityForResult(userListItent, 4);
				}
			}
			break;
		// Sends the full user list, including master and deputies. The result returns through
		// request code 4 as well.
		case R.id.grouperView:// 成员列表
			Intent userlistIntent = new Intent(getActivity(), GangUserListUi.class);
			userlistIntent.putExtra("gangID", gangID);
			userlistIntent.putExtra("gangUserList", (Serializable) gangInfo.getGangUserList());
			startActivityForResult(userlistIntent, 4);
			break;
		case R.id.gangfundLayout:
			Intent fundIntent = new Intent(getActivity(), GangFundUi.class);
			fundIntent.putExtra("gangGlamour", gangInfo.glamour);
			fundIntent.putExtra("gangID", gangID);
			startActivity(fundIntent);
			break;
		case R.id.gangRenew:
			Intent renewIntent = new Intent(getActivity(), GangRenewUi.class);
			// Renewal receives the current expiry time. Its result updates only the end date.
			renewIntent.putExtra("expireTime", gangInfo.expiredTime);
			renewIntent.putExtra("gangID", gangID);
			renewIntent.putExtra("gangName", gangInfo.name);
			startActivityForResult(renewIntent, GOTO_GANGRENEW_UI);
			break;
		case R.id.gangTask:
			Intent taskIntent = new Intent(getActivity(), GangTaskUi.class);
			taskIntent.putExtra("gangID", gangID);
			startActivityForResult(taskIntent, GOTO_GANG_TASK_UI);
			break;
		case R.id.gangPerstage:
			Intent perIntent = new Intent(getActivity(), GangPerstageLstUi.class);
			perIntent.putExtra("gangID", gangID);
			startActivity(perIntent);
			break;
		case R.id.gangGift:
			Intent giftIntent = new Intent(getActivity(), GangGiftLstUi.class);
			giftIntent.putExtra("gangID", gangID);
			startActivity(giftIntent);
			break;
		// Members go to the gang chat. A user already in another gang (gangID > 0) gets a toast.
		// Anyone else gets the application dialog.
		case R.id.inBtn:
			// 点击进入后，看是否是这个帮派的成员。
			if (MbmApplication.getInstance().getUser_2().getGangID() == gangInfo.gangID) {
				// 进入和帮聊天界面
				gotoChat(gangInfo.gangID, 1, 1);
			} else {
				// 点击后，动态弹出对话框，填写申请消息，点击提交发送入帮申请。
				if (MbmApplication.getInstance().getUser_2().getGangID() > 0) {
					Toast.makeText(getActivity(), "1人只能加入一个帮派哟，请先退出当前帮派", Toast.LENGTH_SHORT).show();
				} else {
					showJoinInDialog();
				}
			}
			break;
		// The master opens the editor with the whole gangInfo. Others see the gang image full
		// screen as a one-item list.
		case R.id.avatarView:
			if (isMaster) {// 帮主
				Intent editIntent = new Intent(getActivity(), GangInfoEditUi.class);
				editIntent.putExtra("gangInfo",gangInfo);
				startActivityForResult(editIntent, GOTO_GANG_INFO_EDIT_UI);
			} else {
				Intent imgIntent = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> imgList = new ArrayList<String>();
				ArrayList<Integer> orderTypes = new ArrayList<Integer>();
				
				String filename = GangInfo.getGangImgLoadingUrl(gangInfo.gangID,gangInfo.img);
				imgList.add(filename);
				orderTypes.add(0);
				
				imgIntent.putExtra("fileNameList", imgList);
				imgIntent.putIntegerArrayListExtra("orderType", orderTypes);
				imgIntent.putExtra("isShare", 0);
				imgIntent.putExtra("isShowBottomBtn", false);
				imgIntent.putExtra("loginUser", 1);
				getActivity().startActivity(imgIntent);
			}
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 动态弹出对话框，填写申请消息，点击提交发送入帮申请。
	 */		
	private void showJoinInDialog() {
		if (joinInDialog == null) {
			joinInDialog = new Dialog(getActivity(), R.style.MyDialog);
			joinInDialog.setContentView(R.layout.send_join_in_gang_dialog);
			joinInDialog.setCancelable(true);
			joinInDialog.setCanceledOnTouchOutside(false);
			
			final EditText messageView = (EditText) joinInDialog.findViewById(R.id.message);
			
			Button okBtn = (Button) joinInDialog.findViewById(R.id.ok_button);
			Button cancelBtn = (Button) joinInDialog.findViewById(R.id.cancel_button);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					joinInDialog.dismiss();
					// 清空数据
					messageView.setText("");
				}
			});
			
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blank reason shows a toast and keeps the dialog open without sending
					// anything.
					if (StringUtil.isEmptyString(messageView.getText().toString())) {
						Toast.makeText(getActivity(), "理由不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 进入等待界面
						joinInDialog.dismiss();
						// The waiting dialog stays up until handleNetWorkData dismisses it for
						// REQUEST_FLAG_JOININ_GANG.
						showWaitingDialog("正在发送请求，请稍后...", false);
						joinInGang(gangID, messageView.getText().toString());
					}
				}
			});
			
			Window dialogWindow = joinInDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog is 85% of screen width, e.g. 918 px on a 1080 px screen.
			lp.width = (int) (Constant.screenWidth * 0.85);
			dialogWindow.setAttributes(lp);
			dialogWindow.setWindowAnimations(R.style.myDialogAnimStyle);
		}
		
		joinInDialog.show();
	}
	
	@Override
	public void onLeftButtonClick() {
		back();
	}
	
	/**
	 * The back key and the left title button both go through back(), so both return the change
	 * result.
	 */
	public void handleOnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
	}
	/**
	 * Without changes, no result is set, so the caller sees Android's default RESULT_CANCELED.
	 */
	private void back(){
		if (isChangeInfo) {
			Intent intent = new Intent();
			intent.putExtra("gangInfo", gangInfo);
			intent.putExtra("isChangeInfo", isChangeInfo);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		getActivity().finish();
	}
	
	
	@Override
	public void onRightButtonClick() {
		// The more screen gets masterID and gangInfo. Its result is handled together with the edit
		// screen's.
		Intent intent = new Intent(getActivity(), GangMorelUi.class);
		intent.putExtra("masterID", masterID);
		intent.putExtra("gangInfo", gangInfo);
		startActivityForResult(intent, GOTO_MORE_UI);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK is ignored, so a cancelled child screen changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return ;
		}
		switch (requestCode) {
		case GOTO_MORE_UI:
		case GOTO_GANG_INFO_EDIT_UI:
			if (data != null) {
				// isDismiss forwards the child's data plus gangID to the caller and closes this
				// screen. Otherwise, a changed gangInfo replaces the local one, is redrawn and is
				// cached.
				boolean isDismiss = data.getBooleanExtra("isDismiss", false);
				isChangeInfo = data.getBooleanExtra("isChangeInfo", false);
				if (isDismiss) {
					data.putExtra("gangID", gangID);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else if(isChangeInfo) {
					gangInfo = (GangInfo) data.getSerializableExtra("gangInfo");
					refreshView();
					// 缓存本地
					GangInfoService.getInstance().saveGangInfo(gangInfo);
				}
			}
			break;
		case GOTO_GANGRENEW_UI:
			// 设置过期时间
			gangInfo.expiredTime = data.getLongExtra("expireTime", gangInfo.expiredTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			endTimeView.setText("帮派到期日期" + sdf.format(gangInfo.expiredTime));
			
			// 缓存本地
			GangInfoService.getInstance().saveGangInfo(gangInfo);
			break;
		case GOTO_USER_LIST_UI:
			if (data != null) {
				isChangeInfo = true;
				int type = data.getIntExtra("type", 0);
				// Types 1 and 2 put one returned user back in place. Type 1 first clears
				// isDeputyMaster on the old deputy named by deputyMasterID. Any other type
				// replaces the whole list. Each path then writes the list as JSON into users,
				// redraws the slots and caches.
				if (type == 1 || type == 2) {
					GangUser gangUser = (GangUser) data.getSerializableExtra("gangUser");
					List<GangUser> arrList = gangInfo.getGangUserList();
					int index = -1;
					if (type == 1) {
						// 修改数据
						int tempDeputyMasterID = data.getIntExtra("deputyMasterID", 0);
						GangUser existDeputyMaster = null;
						for(GangUser user : arrList) {
							// index counts positions before the match. For example, a match on the
							// third user leaves index at 2.
							index++;
							if (user.getUserID() == tempDeputyMasterID) {
								existDeputyMaster = user;
								break;
							}
						}
						if (existDeputyMaster != null) {
							if (index >= 0 && index < arrList.size()) {
								existDeputyMaster.isDeputyMaster = 0;
								arrList.set(index, existDeputyMaster);
							} 
						}
					}
					
					// Finds the returned user's position by userID, so the updated record
					// overwrites the old one at that index.
					index = -1;
					for(GangUser user : arrList) {
						index++;
						if (user.getUserID() == gangUser.getUserID()) {
							break;
						}
					}
					if (gangUser != null) {
						arrList.set(index, gangUser);
						String resultStr = JSON.toJSONString(arrList);
						gangInfo.users = resultStr;
						refreshGrouperView();
						// 缓存本地
						GangInfoService.getInstance().saveGangInfo(gangInfo);
					}
				} else {
					List<GangUser> arrList = (List<GangUser>) data.getSerializableExtra("gangUserList");
					String resultStr = JSON.toJSONString(arrList);
					gangInfo.users = resultStr;
					refreshGrouperView();
					// 缓存本地
					GangInfoService.getInstance().saveGangInfo(gangInfo);
				}
			}
			break;
		case GOTO_GANG_DESCRIPTION_UI:
			isChangeInfo = true;
			handGangDecriptionResult(data);
			break;
		// Adds the prestige earned from tasks, when positive, and updates the prestige text.
		case GOTO_GANG_TASK_UI:
			if (data != null) {
				isChangeInfo = true;
				int prestige = data.getIntExtra("prestige", 0);
				if (prestige > 0) {
					gangInfo.prestige += prestige;
					levelProgressTextView.setText("威望值 " + gangInfo.prestige + "/" + gangInfo.upgradePrestige);
				}
			}
			break;
		}
		
	}
	
	/**
	 * 帮派中捐赠自己财产后获得的返回
	 * @param data
	 */
	private void handGangDecriptionResult(Intent data){
		int alreadyUseCyCount = data.getIntExtra("alreadyUseCyCount", 0);
		
		float curPerPresit = LoginRegResponseUtil.getInstance().getCurrencyToPrestPercent();
		gangInfo.prestige += (int)(alreadyUseCyCount * curPerPresit);
		levelProgressTextView.setText("威望值 " + gangInfo.prestige + "/" + gangInfo.upgradePrestige);
		levelProgressBar.setProgress((int) gangInfo.prestige);
		
		GangInfoService.getInstance().saveGangInfo(gangInfo);
	}
	
	@Override
	public void handleNetWorkData(String data,int requestFlag) {
		super.handleNetWorkData(data, requestFlag);
		if (getActivity() == null) {
			return;
		}
		int code = JsonUtil.getCode(data);
		if (code == 0) {
			switch (requestFlag) {
			case REQUEST_FLAG_GET_GANGINFO:
				// Replaces whatever was shown, possibly the cached copy, with the server's gang
				// object, then redraws and caches it.
				String resultStr = JsonUtil.getString(data, "gang");
				gangInfo = JsonUtil.json2bean(resultStr, GangInfo.class);
				setData();
				
				// 缓存本地
				GangInfoService.getInstance().saveGangInfo(gangInfo);
				break;
			case REQUEST_FLAG_JOININ_GANG:
				dismissWaitingDialog();
				Toast.makeText(getActivity(), "请求发送成功", Toast.LENGTH_SHORT).show();
				// Clears the reason so the next application starts empty.
				if (joinInDialog != null) {
					joinInDialog.dismiss();
					EditText messageView = (EditText) joinInDialog.findViewById(R.id.message);
					messageView.setText("");
				}
				break;
			case SET_GANG_USER_ROLE:
				dismissWaitingDialog();
				// Clears the deputy flag on the user remembered in delDeputyMasterID, writes the
				// list back as JSON, rebuilds the slots and caches.
				if (delDeputyMasterID > 0) {
					List<GangUser> arrList = gangInfo.getGangUserList();
					int index = -1;
					GangUser existDeputyMaster = null;
					for(GangUser user : arrList) {
						index++;
						if (user.getUserID() == delDeputyMasterID) {
							existDeputyMaster = user;
							break;
						}
					}
					if (existDeputyMaster != null) {
						existDeputyMaster.isDeputyMaster = 0;
						arrList.set(index, existDeputyMaster);
						String usersStr = JSON.toJSONString(arrList);
						gangInfo.users = usersStr;
						refreshGrouperView();
						// 缓存本地
						GangInfoService.getInstance().saveGangInfo(gangInfo);
					}
				}
				break;
			}
			
		} else {
			switch (requestFlag) {
			case REQUEST_FLAG_GET_GANGINFO:
				// Code 13 is handled as the gang no longer existing: its cache entry is removed, a
				// toast is shown and the screen closes.
				if (13 == code) {
					GangInfoService.getInstance().delGangInfoByID(gangID);
					Toast.makeText(getActivity(), "帮派信息不存在", Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}
				// The error layout is shown only when nothing has been drawn yet. If cached data
				// is on screen, a failed refresh keeps it.
				if (gangInfo == null) {
					loading_data_ui.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					loadErrorLayout.setVisibility(View.VISIBLE);
				}
				break;
			case REQUEST_FLAG_JOININ_GANG:
				dismissWaitingDialog();
				// Codes 65, 72 and 77 each show their toast, and only 77 also closes and clears
				// the dialog. Other codes only dismiss the waiting dialog.
				if (65 == code) {
					Toast.makeText(getActivity(), "1人只能加入一个帮派哟，请先退出当前帮派", Toast.LENGTH_SHORT).show();
				} else if(72 == code) {
					Toast.makeText(getActivity(), "帮派不存在", Toast.LENGTH_SHORT).show();
				} else if(77 == code) {
					Toast.makeText(getActivity(), "帮派人数已满", Toast.LENGTH_SHORT).show();
					if (joinInDialog != null) {
						joinInDialog.dismiss();
						EditText messageView = (EditText) joinInDialog.findViewById(R.id.message);
						messageView.setText("");
					}
				}
				break;
			case SET_GANG_USER_ROLE:
				dismissWaitingDialog();
				break;
			}
		}
	}
	
	private ImageLoadingListener badgeImgCallBack = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {}
		
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage, String savePath) {}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created in onCreateView on the main thread, so handleMessage runs there. The weak reference
	 * keeps a pending message from holding the fragment, and the message is dropped if the
	 * fragment is gone or detached.
	 */
	static class MyHandler extends Handler {
		
		private WeakReference<GangDetailUiFragment> reference;
		
		public MyHandler(GangDetailUiFragment fragment) {
			reference = new WeakReference<GangDetailUiFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			GangDetailUiFragment fragment = reference.get();
			if (fragment != null && fragment.getActivity() != null) {
				Bundle data = (Bundle) msg.obj;
				// The cached value may be null. setData then returns early, and the loading
				// overlay stays until the server reply.
				fragment.gangInfo = (GangInfo) data.getSerializable("cacheGangInfo");
				fragment.setData();
				fragment.getGangInfo(fragment.gangID);
			}
		}
	}
	
	/**
	 * 弹出确认框,取消该用户的副帮主身份
	 * @param userID
	 */
	private void showSetDeputyMasterDialog(final int userID){
		showInfoDialog("取消该用户副帮主身份?", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String url = Url.getUri(Url.SET_GANG_USER_ROLE);

				GangUser gangUser = null;
				for(GangUser user : masterList) {
					if (userID == user.getUserID()) {
						gangUser = user;
						break;
					}
				}
				
				if (gangUser != null) {
					// 显示正在加载中的界面等副帮主设置完成
					delDeputyMasterID = userID;
					addAsyncTack(SET_GANG_USER_ROLE, 
							String.format(url, gangID, gangUser.getUserID(),3), RestfulHelper.RequestMethod.GET);
					showWaitingDialog("操作中，请稍后...", false);
				}
			}
		}, true, true);
	}
	
	/**
	 * Choice 1 opens the deputy's profile. Choice 2 opens the picker with type 1 and the current
	 * deputy's ID, so the result demotes that user. Choice 3 asks to confirm removing the deputy.
	 * Every choice dismisses the popup.
	 */
	@Override
	public void HandSelect(int selectID, int userID) {
		switch(selectID){
			case 1:
				// 查看用户资料
				Intent itent = new Intent(getActivity(), DetailUi.class);
				itent.putExtra("userID", userID);
				startActivity(itent);
				popuWindow.dismiss();
				break;
			case 2:
				// 列表
				Intent userListItent = new Intent(getActivity(), GangUserListUi.class);
				userListItent.putExtra("gangID", gangID);
				userListItent.putExtra("type", 1);// 点击选择副帮主
				userListItent.putExtra("deputyMasterID", userID);// 取消副帮主身份的副帮主的ID
				userListItent.putExtra("gangUserList", (Serializable)grouperList);
				startActivityForResult(userListItent, 4);
				popuWindow.dismiss();
				break;
			case 3:
				// 取消副帮主身份
				popuWindow.dismiss();
				showSetDeputyMasterDialog(userID);
				break;
		}
	}
}
