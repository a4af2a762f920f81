/*
 * Builds the account tab for the signed-in user by reading the cached user from getUser, filling
 * the header and a tile grid from it, and at once asking the server for a fresh copy.
 * handleNetWorkData matches each reply by its task flag and turns it back into the user field or
 * the gang cache, then redraws the views, so initData and initContentText carry every refresh.
 * resumeMethod refetches only while Constant.needToUpdateAccount is set, and a successful user
 * reply clears that flag. Taps on tiles open other screens, and the request codes below route
 * their results to matching refreshes in onActivityResult.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.ui.activity.ApplyGoddessGuideUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.CollectUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.LimitShowListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MembersInfoEditUi;
import com.welviren.mkx.ui.activity.MyAppointmentsUi;
import com.welviren.mkx.ui.activity.MySelfShowUi;
import com.welviren.mkx.ui.activity.PrivateVideoListUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.ui.activity.SafeUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.TimeMachineUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;

public class AccountFragment extends MainViewFragment implements
		android.view.View.OnClickListener {
	/**
	 * Request codes for activities started for a result; onActivityResult compares the returned
	 * code against them to pick the refresh to run.
	 */
	private static final int REQUEST_CODE_SETTING = 0;
	private static final int REQUEST_MEMBERS_INFO_EDIT = 1;
	private static final int BANDING_EMAIL = 7;
	private static final int GOD_BANDING_EMAIL = 8;
	private static final int BUY_SERVICE = 2;
	private static final int SELF_INFO = 3;
	private static final int REQUEST_GOTO_GODDESS = 4;
	/**
	 * Task flags given to addAsyncTack; handleNetWorkData receives the same number as whichTack to
	 * tell a user reply from a gang reply.
	 */
	private static final int REQUEST_FLAG_GET_USER = 5;
	private static final int REQUEST_FLAG_GET_GANGINFO = 6;

	private TextView nameView;
	private TextView userInfoView;
	private LinearLayout markContainerLayout;
	private ImageView photoView, checkingTagView, gangBadgeImageView;

	private TextView vipTextView, videoTextView, fansTextView,
			limitShowTextView, giftTextView, timeMachineTextView,
			selfShowTextView;
	private FrameLayout contentLayout;
	/**
	 * The user that all views are drawn from. It is reread from getUser on resume and on results,
	 * and replaced by the parsed object when a user reply arrives.
	 */
	private User user;
	private View ticketBtn, bandingBar,
			redPointImage;

	/**
	 * Set once a gang reply with code 0 has been handled; from then on setGangInfo neither hides
	 * the badge nor asks again when the cache lacks the gang.
	 */
	private boolean isLoadedGnag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Read before initView so that initData can fill the views straight away from the cached
		// copy. The server copy requested below replaces it when it returns, and user must already
		// be non-null here because its id is read directly.
		user = getUser();

		View view = inflater.inflate(R.layout.account_ui_fragment, container,
				false);
		initView(view);

		initData();
		getUserInfo(user.getUserID());
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		photoView = (ImageView) view.findViewById(R.id.photo);
		photoView.setOnClickListener(this);
		checkingTagView = (ImageView) view.findViewById(R.id.checkingTag);
		nameView = (TextView) view.findViewById(R.id.nameView);
		gangBadgeImageView = (ImageView) view
				.findViewById(R.id.gangBadgeImageView);

		redPointImage = view.findViewById(R.id.redPointImage);
		userInfoView = (TextView) view.findViewById(R.id.userInfoView);
		ticketBtn = view.findViewById(R.id.ticketBtn);
		bandingBar = view.findViewById(R.id.bandingBar);
		markContainerLayout = (LinearLayout) view
				.findViewById(R.id.markContainerLayout);

		// The tile grid comes from a separate layout, inflated without a parent and then placed
		// into contentLayout at full size; removeAllViews first leaves this grid as its only
		// child.
		View areaView = LayoutInflater.from(getActivity()).inflate(
				R.layout.account_ui_female_layout, null);
		View vipLayout = areaView.findViewById(R.id.vipLayout);
		vipTextView = (TextView) areaView.findViewById(R.id.vipTextView);

		View giftLayout = areaView.findViewById(R.id.giftLayout);
		giftTextView = (TextView) areaView.findViewById(R.id.giftTextView);

		View videoLayout = areaView.findViewById(R.id.videoLayout);
		videoTextView = (TextView) areaView.findViewById(R.id.videoTextView);

		View fansLayout = areaView.findViewById(R.id.fansLayout);
		fansTextView = (TextView) areaView.findViewById(R.id.fansTextView);

		View limitShowLayout = areaView.findViewById(R.id.limitShowLayout);
		limitShowTextView = (TextView) areaView
				.findViewById(R.id.limitShowTextView);
		View timeMachineLayout = areaView.findViewById(R.id.timeMachineLayout);
		timeMachineTextView = (TextView) areaView
				.findViewById(R.id.timeMachineTextView);

		View dateLayout = areaView.findViewById(R.id.dateLayout);
		View selfShowLayout = areaView.findViewById(R.id.selfShowLayout);
		selfShowTextView = (TextView) areaView
				.findViewById(R.id.selfShowTextView);

		View setLayout = areaView.findViewById(R.id.setLayout);

		bandingBar.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		limitShowLayout.setOnClickListener(this);
		timeMachineLayout.setOnClickListener(this);
		gangBadgeImageView.setOnClickListener(this);

		ticketBtn.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		selfShowLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);

		contentLayout = (FrameLayout) view.findViewById(R.id.contentLayout);
		contentLayout.removeAllViews();

		contentLayout.addView(areaView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

	}

	@Override
	public void resumeMethod() {
		updateTopView();
		// When the account has been flagged as stale, a new server copy is fetched and its reply
		// redraws everything. Otherwise the cached user is reread and only the tile counts are
		// redrawn, not the header.
		if (Constant.needToUpdateAccount) {
			getUserInfo(getUser().getUserID());
		} else {
			user = getUser();
			initContentText();
		}
	}

	@Override
	public void pauseMethod() {

	}

	@Override
	public void updateTopView() {
		// Resets the shared title bar for this tab: no right or middle section, a visible title,
		// and baseBtn with empty text and no background.
		setRightLayoutVisible(false);
		initTitleBar(R.string.accountTitle, false, 0);
		baseBtn.setText("");
		baseBtn.setBackgroundDrawable(null);
		titleView.setVisibility(View.VISIBLE);
		setMidLayoutVisible(false);

	}

	@SuppressWarnings("deprecation")
	private void initData() {
		if (user != null) {
			nameView.setText(user.getUname());
			userInfoView.setText(Utils.mergeUserBaseInfo(user.getAge(),
					user.getHeight(), -1));

			// A missing config counts as 0, so the binding bar stays visible until the server
			// reports isChangePwd as 1.
			int isChangePwd = 0;
			if (user.getConfig() != null)
				isChangePwd = user.getConfig().getIsChangePwd();

			bandingBar.setVisibility(isChangePwd == 0 ? View.VISIBLE : View.GONE);

			setGangInfo();

			loadPhoto(user, photoView);
			Utils.loadMarks(markContainerLayout, user, getActivity());
			initContentText();
		}
	}

	private void setGangInfo() {
		// Only gang IDs of 8000 or more get a badge lookup; for smaller IDs the badge view is left
		// as it is. For example, with ID 8001 not yet cached and no reply handled, the badge is
		// hidden and a fetch starts. The reply saves the gang and calls this method again, which
		// now finds it and shows the badge.
		if (user.getGangID() >= 8000) {
			GangInfo info = GangInfoService.getInstance().getGangInfoById(
					user.getGangID());
			if (info != null) {
				gangBadgeImageView.setVisibility(View.VISIBLE);

				info.gangBadge.loadBadgeImage(gangBadgeImageView, null);
			} else {
				if (!isLoadedGnag) {
					gangBadgeImageView.setVisibility(View.GONE);
					getGangInfo(user.getGangID());
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initContentText() {
		if (user != null) {
			// Zero or negative days, including having no VIP record at all, show the not-opened
			// label; otherwise the count is shown with the day unit.
			int lastDay = getVipDay();
			if (lastDay <= 0)
				vipTextView.setText("未开通");
			else
				vipTextView.setText(lastDay + "天");

			// The red dot stays visible until MainUi reports that both the self info and the first
			// photo are set.
			redPointImage
					.setVisibility(MainUi.isSetSelfUserInfo()
							&& MainUi.isSetFirstPhoto() ? View.GONE
							: View.VISIBLE);
			MainUi.getHandler().sendEmptyMessage(1);

			videoTextView.setText(String.format(
					getString(R.string.lotteryTicket), user.getVideoCount()));

			int giftCount = 0;
			if (user.getGift() != null)
				giftCount = user.getGift().getGiftNum();
			giftTextView.setText(giftCount + "个");
			fansTextView.setText(user.getFansCount() + "粉丝");

			int shareCount = 0;
			if (user.getShare() != null)
				shareCount = user.getShare().getShareCount();

			// A negative share count from the server is shown as 0.
			if (shareCount < 0)
				shareCount = 0;
			limitShowTextView.setText(String.format(
					getString(R.string.lotteryTicket), shareCount));

			int delPhotoCount = 0;
			if (user.getUserPhoto() != null)
				delPhotoCount = user.getUserPhoto().getDelPhotoCount();
			timeMachineTextView.setText(delPhotoCount + "照片");

			selfShowTextView.setText(user.getCostShowCount() + "个");
		}
	}

	/**
	 * Returns the remaining VIP days, rounded up and measured against device time plus the
	 * application's interval offset. For example, an end time 129,600,000 ms (1.5 days) ahead
	 * gives ceil(1.5) = 2, and an end time already past gives 0 or less. The day length is a
	 * double, so the division keeps its fraction for ceil.
	 */
	private int getVipDay() {
		int lastDay = 0;

		if (user.getVip() != null) {
			double oneDayTime = 1000 * 60 * 60 * 24;
			long systemTime = System.currentTimeMillis()
					+ MbmApplication.getInstance().getIntervalTime();
			lastDay = (int) Math.ceil((user.getVip().getVipEndTime() - systemTime) / oneDayTime);
		}
		return lastDay;
	}

	/**
	 * Fills the user id into the USERINFO_URI template and queues a GET whose reply
	 * handleNetWorkData handles under REQUEST_FLAG_GET_USER.
	 */
	private void getUserInfo(int uid) {
		String uri = Url.getUri(Url.USERINFO_URI);
		uri = String.format(uri, uid);
		addAsyncTack(REQUEST_FLAG_GET_USER, uri, RestfulHelper.RequestMethod.GET);
	}

	private void getGangInfo(int gangID) {
		String url = Url.getUri(Url.GET_GANGINFO);
		url = String.format(url, gangID);
		addAsyncTack(REQUEST_FLAG_GET_GANGINFO, url, RestfulHelper.RequestMethod.GET);
	}

	private void loadPhoto(User user, ImageView headImageView) {
		String file = getCheckingTagImage();

		// With no image found, a default icon is chosen by sex: 1 picks the male icon and any
		// other value the female one. Otherwise the path passed on is the user id, the platform
		// file separator and the file name, e.g. 42/a.jpg.
		if (StringUtil.isEmptyString(file)) {
			headImageView
					.setImageResource(user.getSex() == 1 ? R.drawable.male_default_icon2
							: R.drawable.female_default_icon2);
			checkingTagView.setVisibility(View.GONE);
		} else {
			loadHeadImage(user.getUserID() + File.separator + file,
					headImageView, user.getSex());
		}
	}

	/**
	 * Picks, in order: img; the VIP image, when the user is VIP and it is non-empty; the first
	 * photoList entry; the first checkList entry. As a side effect it hides the checking tag, then
	 * shows it for a VIP image with state 1 or a checkList image.
	 */
	private String getCheckingTagImage() {
		// Returns the empty string when img is empty and there is no userPhoto, or when none of
		// the branches below finds an image.
		String file = "";
		checkingTagView.setVisibility(View.GONE);
		if (!StringUtil.isEmptyString(user.getImg())) {
			file = user.getImg();
		} else if (user.getUserPhoto() != null) {

			if (Utils.isVip(user)
					&& !StringUtil.isEmptyString(user.getUserPhoto()
							.getVipImg())) {
				if (user.getUserPhoto().getVipImgState() == 1)
					checkingTagView.setVisibility(View.VISIBLE);

				file = user.getUserPhoto().getVipImg();
			} else if (user.getUserPhoto().getPhotoList() != null
					&& user.getUserPhoto().getPhotoList().size() > 0) {
				file = user.getUserPhoto().getPhotoList().get(0);
			} else if (user.getUserPhoto().getCheckList() != null
					&& user.getUserPhoto().getCheckList().size() > 0) {
				checkingTagView.setVisibility(View.VISIBLE);
				file = user.getUserPhoto().getCheckList().get(0);
			}
		}

		return file;
	}

	private void loadMarks() {
		if (getActivity() != null) {
			markContainerLayout.removeAllViews();
			String[] marks = user.getMark();
			int size = marks.length;

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(params);
				if (!StringUtil.isEmptyString(marks[i])) {
					Integer imageID = ImageMappingTable.markIconMap
							.get(marks[i]);
					if (imageID != null) {
						imageView.setImageResource(imageID);
					}
					markContainerLayout.addView(imageView);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vipLayout:
			// A stats event is sent for most tiles; the date, self-show, binding-bar, photo and
			// badge taps send none.
			StatService.onEvent(getActivity(), "AccountTab", "VIP");
			int lastDay = getVipDay();
			// With no remaining VIP days the purchase screen opens without a result. With days
			// left the member edit screen opens for a result, after which the photo is reloaded.
			if (lastDay <= 0) {
				Intent intent = new Intent(getActivity(),
						BuyServiceUi.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						MembersInfoEditUi.class);
				startActivityForResult(intent,
						REQUEST_MEMBERS_INFO_EDIT);
			}
			break;

		case R.id.giftLayout:
			StatService.onEvent(getActivity(), "AccountTab", "礼物");
			Intent intent = new Intent(getActivity(), UserGiftUi.class);
			intent.putExtra("userID", user.getUserID());
			startActivity(intent);
			break;
		case R.id.videoLayout:
			StatService.onEvent(getActivity(), "AccountTab", "专属秀");
			intent = new Intent(getActivity(), PrivateVideoListUi.class);
			intent.putExtra("userId", user.getUserID());
			intent.putExtra("userName", user.getUname());
			startActivity(intent);
			break;
		case R.id.fansLayout:
			StatService.onEvent(getActivity(), "AccountTab", "粉丝");
			startActivity(new Intent(getActivity(), CollectUi.class));
			break;
		case R.id.limitShowLayout:
			StatService.onEvent(getActivity(), "AccountTab", "身材秀");
			intent = new Intent(getActivity(), LimitShowListUi.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.timeMachineLayout:// 时光机
			StatService.onEvent(getActivity(), "AccountTab", "时光机");
			Intent timeMachineIntent = new Intent(getActivity(),
					TimeMachineUi.class);
			startActivity(timeMachineIntent);
			break;

		case R.id.dateLayout:
			Intent dateIntent = new Intent(getActivity(),
					MyAppointmentsUi.class);
			startActivity(dateIntent);
			break;
		case R.id.selfShowLayout:
			Intent selfShowIntent = new Intent(getActivity(),
					MySelfShowUi.class);
			startActivity(selfShowIntent);
			break;
		case R.id.setLayout:
			StatService.onEvent(getActivity(), "AccountTab", "系统设置");
			// Started through the host activity, so the result goes to the activity's
			// onActivityResult rather than straight to this fragment.
			getActivity().startActivityForResult(
					new Intent(getActivity(), SettingUi.class),
					REQUEST_CODE_SETTING);
			break;

		case R.id.bandingBar:
			startActivityForResult(new Intent(getActivity(), SafeUi.class),
					BANDING_EMAIL);
			break;

		case R.id.photo:
			intent = new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", getUser().getUserID());
			startActivityForResult(intent, SELF_INFO);
			break;
		case R.id.gangBadgeImageView:
			intent = new Intent(getActivity(), GangDetailUi.class);
			intent.putExtra("gangID", getUser().getGangID());
			startActivity(intent);

			break;
		case R.id.ticketBtn:
			StatService.onEvent(getActivity(), "AccountTab","充值美豆");
			Intent mIntent = new Intent(getActivity(),TicketUi.class);
			mIntent.putExtra("isShowExchange",true);
			startActivity(mIntent);
			break;
		}
		// Every click, matched or not, is then passed to the parent fragment.
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user is reread before any other check, so even a cancelled result leaves the field
		// in step with getUser.
		user = getUser();

		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == REQUEST_CODE_SETTING) {
			if (data != null) {
				// Settings may return both flags. The views are refreshed first, and a logout then
				// clears the session, opens the login screen and finishes the host activity.
				if (data.getBooleanExtra("modifyInfo", false)) {
					initData();
				}
				if (data.getBooleanExtra("isLogout", false)) {
					MbmApplication.getInstance().logout();
					Intent intent = new Intent(getActivity(),
							RegisterLoginUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		} else if (requestCode == REQUEST_MEMBERS_INFO_EDIT) {
			loadPhoto(user, photoView);
		} else if (requestCode == BUY_SERVICE) {
			// A purchase sets the returned VIP type on the existing VIP record, or on a new one
			// when the user has none; no views are redrawn here.
			boolean isBuyService = data.getBooleanExtra("isBuyService", false);
			if (isBuyService) {
				int vipType = data.getIntExtra("vipType", 0);
				UserVipInfo info = user.getVip();
				if (info == null) {
					info = new UserVipInfo();
				}
				info.setVipType(vipType);
				user.setVip(info);
			}
		} else if (requestCode == SELF_INFO || requestCode == REQUEST_GOTO_GODDESS) {
			initData();
		} else if (requestCode == BANDING_EMAIL) {
			int isChangePwd = 0;
			if (user.getConfig() != null)
				isChangePwd = user.getConfig().getIsChangePwd();
			// The bar is hidden only once the config reports isChangePwd as 1; otherwise it stays.
			if (isChangePwd == 1) {
				user = getUser();
				bandingBar.setVisibility(View.GONE);
			}
		} else if (requestCode == GOD_BANDING_EMAIL) {
			int isChangePwd = 0;
			if (user.getConfig() != null)
				isChangePwd = user.getConfig().getIsChangePwd();
			// Same check as above, but on success the goddess guide opens next, and its result
			// under REQUEST_GOTO_GODDESS redraws the account views.
			if (isChangePwd == 1) {
				user = getUser();
				bandingBar.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),
						ApplyGoddessGuideUi.class);
				startActivityForResult(intent, REQUEST_GOTO_GODDESS);
			}
		}
	}

	@Override
	public void handleNetWorkData(String data, int whichTack) {
		super.handleNetWorkData(data, whichTack);
		// Replies that arrive with no data, or after the fragment has left its activity, are
		// ignored because the redraw needs the activity.
		if (StringUtil.isEmptyString(data) || getActivity() == null)
			return;

		int rtn = JsonUtil.getCode(data);
		if (rtn == 0) {
			if (whichTack == REQUEST_FLAG_GET_USER) {
				String userData = JsonUtil.getString(data, "user");
				Object object = JsonUtil.json2bean(userData, User.class);
				// A reply that does not parse leaves the old user in place and the stale flag set,
				// so the next resume fetches again. On success the views are redrawn from the new
				// copy, which is then stored in the application along with its raw JSON.
				if (object != null) {
					user = (User) object;
					initData();
					MbmApplication.getInstance().setUser(user, userData);
					Constant.needToUpdateAccount = false;
				}
			} else if (whichTack == REQUEST_FLAG_GET_GANGINFO) {
				// The flag is set even if the gang JSON does not parse, so a later setGangInfo
				// will not hide the badge or fetch again.
				isLoadedGnag = true;
				String jsonStr = JsonUtil.getString(data, "gang");
				GangInfo gangInfo = JsonUtil.json2bean(jsonStr,
						GangInfo.class);
				if (gangInfo != null) {
					GangInfoService.getInstance().saveGangInfo(gangInfo);
					setGangInfo();
				}

			}
		}
	}
}
