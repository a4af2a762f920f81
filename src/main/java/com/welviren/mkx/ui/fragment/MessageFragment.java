/*
 * Drives a chat screen for either a one-to-one conversation or a group (gang), chosen by keyID and
 * type from the base class. One-to-one chats whose keyID is at most 100000 run in a system mode
 * that hides the input bar and lists newest first. Messages are read from the local
 * MessageInfoService into listMsg, which the ChatMessageListAdapter shares, on a worker thread at
 * startup and then page by page through GetDataTask. Live and offline messages arrive through
 * MyHandler, which onResume registers with MessageManager and onDestroy unregisters. Server calls
 * go through addAsyncTack with a request flag, and handleNetWorkData switches on that flag to
 * update listMsg, the local store and the user's balance, while onActivityResult and
 * updateChatBgState handle results from other screens and the chat-background exchange.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.broadcast.NetWorkBroadcastReceiver;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.http.ZipDownLoadManager;
import com.welviren.mkx.http.ZipDownloadTask;
import com.welviren.mkx.methods.VideoUploadHelper;
import com.welviren.mkx.model.ChatBgInfo;
import com.welviren.mkx.model.ChatMsg;
import com.welviren.mkx.model.CostShow;
import com.welviren.mkx.model.GangGiftDynamicInfo;
import com.welviren.mkx.model.GangGitfsenderInfo;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.CacheService;
import com.welviren.mkx.service.ChatBgService;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ChatBgUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.SelectPersonGiftUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.ChatMessageListAdapter;
import com.welviren.mkx.ui.adapter.ChatMoreGridAdapter;
import com.welviren.mkx.ui.view.MyDialog;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.ui.view.MyMediaPlayer;
import com.welviren.mkx.ui.view.SendGiftDynamicView;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.SharedPreferencesUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Long presses on list rows open a copy/delete menu, and the zip download callback reports when a
 * chat-background archive finishes.
 */
public class MessageFragment extends MessageBaseFragment implements
		AdapterView.OnItemLongClickListener, ZipDownloadTask.ZipDownLaodBack {

	/**
	 * Request flags are passed to addAsyncTack and come back as requestFlag in handleNetWorkData.
	 * The literals 0 (private video send) and 6 (self-show send) are also used as flags, so none
	 * of these constants may take those values.
	 */
	private static final int REQUEST_PAY_PRIVATE_VIDEO = 1;
	private static final int REQUEST_ONKEY_POST = REQUEST_PAY_PRIVATE_VIDEO + 1;
	private static final int REQUEST_GET_FORBID = REQUEST_ONKEY_POST + 1;
	private static final int REQUEST_GET_REPORT = REQUEST_GET_FORBID + 1;
	private static final int REQUEST_GET_RECOVER = REQUEST_GET_REPORT + 1;
	private static final int REQUEST_BUY_SELF_SHOW_VIDEO = 7;
	private static final int GET_DYNAMIC_LIST_DATA = 8;
	private static final int REQUEST_ACCEPT_GANG_INVITION = 9;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult alongside the literal
	 * codes 3, 8, 9, 14 and 19 used there.
	 */
	public static final int RESULT_BUY_VIP = 5;
	public static final int RESULT_GO_TO_GANG_VIEW = 6;
	public static final int RESULT_GO_BREAK_ICE = 7;
	public static final int RESULT_LOOK_BURNED_PIC = 10;

	/**
	 * States passed to updateChatBgState; handZipDownLaodBack maps a finished download to SUCCESS
	 * or FAILURE.
	 */
	public static final int SET_CHAT_BG_STATE_FAILURE = 0;
	public static final int SET_CHAT_BG_STATE_SUCCESS = 1;
	public static final int SET_CHAT_BG_STATE_LOADING = 2;
	public static final int SET_CHAT_BG_STATE_REFUSE = 3;

	private TextView titleNameView;
	private TextView backView;
	private MyListView chatMessageListView;
	private View mainView;
	private ImageView bgImage;
	private RelativeLayout topContainer;
	private LinearLayout msgButtomLayout;
	private LinearLayout topLayout;
	private TextView getExclusive;
	private View newMsgView;
	private View chat_photo_btn;

	/**
	 * Backing list of the adapter, handed to it by reference, so every change here must be
	 * followed by notifyDataSetChanged. Normal chats keep oldest first, with new messages appended
	 * and older pages inserted at 0; system mode keeps newest first, the other way round.
	 * onDestroy sets it to null, which refreshList checks.
	 */
	private List<MessageInfo> listMsg = new ArrayList<MessageInfo>();

	/**
	 * After every load start equals listMsg.size(); it is both the offset of the next page and the
	 * row selected to jump to the newest message.
	 */
	private Integer start = 1;
	/**
	 * Passed as the fourth argument of getMsgAll: 20 for the first load, start + 20 for each later
	 * page.
	 */
	private Integer result = 20;

	private ChatMessageListAdapter chatMessageListAdapter;
	private TextView baseRightView;
	private TextView userDetailView;
	private LinearLayout vipView;

	private ImageView brandView;

	/**
	 * Time of the last accepted click on getExclusive, used for a five-second throttle in onClick.
	 */
	private long lastOnclick;

	/**
	 * Set by handler case 16 and read after REQUEST_PAY_PRIVATE_VIDEO succeeds to start playback.
	 */
	private String privateVideoUrl = "";

	/**
	 * The chat-background message whose zip is being downloaded. It is non-null only while its
	 * state is type 4, and while it is set a second LOADING request is refused with a toast.
	 */
	private MessageInfo loadingMsg;

	/**
	 * Pending self-show purchase: both fields are filled by handler case 20 and cleared once the
	 * purchase succeeds.
	 */
	private String buySelfShowID;
	private MessageInfo buySelfShowInfo;

	/**
	 * In-memory copy of the user IDs that have already received the one-key intro message,
	 * persisted space-separated in settings.
	 */
	private List<Integer> cacheOneKeyList = new ArrayList<Integer>();
	/**
	 * Preferences file named after the logged-in user's ID, so the one-key list is kept separately
	 * for each account.
	 */
	private SharedPreferences settings;
	/**
	 * Partner's sex from the intent extra "sex" (1 when absent); passed to the adapter and checked
	 * in showPerfectInfoTips.
	 */
	private int sex;

	private List<EmojiFragment> fragmentPagers = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.singlechat, container, false);
		// The preferences file name is the current user's ID, e.g. "123456".
		settings = getActivity().getSharedPreferences(getUser().getUserID() + "", Context.MODE_PRIVATE);
		// The handler must exist before initView, because the adapter constructor receives it.
		chatHandler = new MyHandler();
		// initView creates the adapter and initData fills it, so this order is required.
		initView(view);
		initData();
		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		backView = (TextView) view.findViewById(R.id.backView);
		titleNameView = (TextView) view.findViewById(R.id.titleNameView);
		baseRightView = (TextView) view.findViewById(R.id.baseRightView);
		backView.setOnClickListener(this);
		baseRightView.setOnClickListener(this);
		chat_photo_btn = (View) view.findViewById(R.id.chat_photo_btn);
		chatMessageListView = (MyListView) view
				.findViewById(R.id.formclient_listview);
		mainView = (View) view.findViewById(R.id.mainView);
		bgImage = (ImageView) view.findViewById(R.id.bgImage);
		topContainer = (RelativeLayout) view.findViewById(R.id.topContainer);
		msgButtomLayout = (LinearLayout) view
				.findViewById(R.id.msgButtomLayout);
		topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
		getExclusive = (TextView) view.findViewById(R.id.getExclusive);
		newMsgView = view.findViewById(R.id.newMsgView);
		brandView = (ImageView) view.findViewById(R.id.brandView);
		vipView = (LinearLayout) view.findViewById(R.id.vipView);
		userDetailView = (TextView) view.findViewById(R.id.userDetailView);
		sex = getActivity().getIntent().getIntExtra("sex", 1);

		// Without a positive keyID there is nothing to chat with, so the host activity is closed
		// and the rest of initView is skipped.
		if (keyID <= 0) {
			getActivity().finish();
			return;
		}
		messageInfoService = MessageInfoService.getInstance();
		// The adapter shares listMsg and chatHandler, and gets this fragment back as a callback
		// target.
		chatMessageListAdapter = new ChatMessageListAdapter(getActivity(),
				listMsg, chatHandler, keyID, type,sex, this);
		chatMessageListAdapter.setItemViewonTouchListenr(listener);
		chatMessageListView.setAdapter(chatMessageListAdapter);
		chatMessageListView.setOnItemLongClickListener(this);

		// System chats have no pull-to-refresh at the top; their older pages are loaded by
		// scrolling to the bottom (see onScrollListener). Normal chats load older pages by pulling
		// down, and TRANSCRIPT_MODE_NORMAL keeps the list at the bottom when items arrive while it
		// is already there.
		if (isSystemMode()) {
			chatMessageListView.setTopRefreshAble(false);
		} else {
			chatMessageListView.setonRefreshListener(messageRefreshListener);
			chatMessageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		}

		// Pauses image loading while scrolling and while flinging (both true) and forwards every
		// scroll event to onScrollListener.
		chatMessageListView
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						true, true, onScrollListener));

		getExclusive.setOnClickListener(this);
		newMsgView.setOnClickListener(this);
		chat_photo_btn.setOnClickListener(this);
		// A touch on the list hides the soft keyboard; returning false lets the list still handle
		// the scroll.
		chatMessageListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Util.hideIM(message);
				}
				return false;
			}
		});
	}

	private void initData() {
		// System chats hide the input bar and top bar and draw no dividers; both branches use the
		// same background colour.
		if (isSystemMode()) {
			msgButtomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			mainView.setBackgroundColor(getActivity().getResources().getColor(
					R.color.chat_bg));
			chatMessageListView.setDividerHeight(0);
		} else {
			mainView.setBackgroundColor(getActivity().getResources().getColor(
					R.color.chat_bg));
			chatMessageListView.setDividerHeight(Utils.dip2px(15));
		}

		if (isUserType()) {
			// The partner comes from the "user" intent extra, falling back to the local store. If
			// neither has it, initData returns before the message load is started.
			User user = (User) getActivity().getIntent().getSerializableExtra(
					"user");
			if (user == null) {
				user = UserService.getInstance().getUserByUserID(keyID);
			}
			if (user == null) {
				return;
			}

			titleNameView.setText(ExpressionUtil
					.convetAllFaceToStr(getActivity(), user.getUname()));
			// Detail line is age, a resource string, then height.
			userDetailView.setText(user.getAge() + getString(R.string.msg_user_desc) + user.getHeight());
			chat_photo_btn.setVisibility(View.GONE);
			chat_plus_btn.setVisibility(View.VISIBLE);

			getBrand(user);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) getActivity().getResources().getDimension(
							R.dimen.limitshow_mark_size), (int) getActivity()
							.getResources().getDimension(
									R.dimen.limitshow_mark_size));
			Utils.loadMarks(vipView, user, getActivity(),
					3, params);

			// Only for opposite-sex partners with a keyID above 100000. The button is given a
			// bottom margin of half the screen width minus 48dp and a label based on the partner's
			// sex (1 gets one label, anyone else the other), but it is left GONE here.
			if (((getUser().getSex() == 1 && user.getSex() == 2) || (getUser()
					.getSex() == 2 && user.getSex() == 1)) // 异性
					&& keyID > 100000) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getExclusive
						.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, Constant.screenWidth / 2
						- Utils.dip2px(48));
				getExclusive.setLayoutParams(layoutParams);
				getExclusive.setVisibility(View.GONE);
				if (user.getSex() == 1) {
					getExclusive.setText("求\n礼物");
				} else {
					getExclusive.setText("求\n视频");
				}
			}

			if (!isSystemMode()) {
				baseRightView.setText("");
				// The right button is the report button, and its background shows whether the
				// partner is blacklisted (getIsForbid() == 1).
				if (user.getIsForbid() == 1) {
					baseRightView
							.setBackgroundResource(R.drawable.mbm_report_pressed);
				} else {
					baseRightView
							.setBackgroundResource(R.drawable.report_selector);
				}
				baseRightView.setVisibility(View.VISIBLE);
				
				// A custom chat background is only loaded for non-system one-to-one chats.
				initChatBg();
			}

			// Registers the partner so the adapter can draw their details beside their messages.
			chatMessageListAdapter.addUserToMap(user);

		} else {

			GangInfo gangInfo = GangInfoService.getInstance().getGangInfoById(
					keyID);
			// A group missing from the local store closes the screen.
			if (gangInfo == null) {
				getActivity().finish();
				return;
			}

			titleNameView.setText(ExpressionUtil.convetAllFaceToStr(
					getActivity(), gangInfo.name));
			topLayout.setVisibility(View.GONE);

			// An odd gangRights value means the lowest bit is set; the input field then takes no
			// keyboard input.
			if((getUser().getGangRights()%2) != 0){//禁言
				 message.setInputType(InputType.TYPE_NULL);
			}
		
			baseRightView.setText("");
			baseRightView.setBackgroundResource(R.drawable.gang_home_icon);
			baseRightView.setVisibility(View.VISIBLE);

			// Gift history for the scrolling banner is only requested in group chats.
			getDynamicData();
		}

		showWaitingDialog("消息加载...", true);
		new Thread() {

			@Override
			public void run() {
				// First page from offset 0; runs off the UI thread because it reads the local
				// store.
				final ArrayList<MessageInfo> tempList = messageInfoService
						.getMsgAll(keyID, type, 0, result, isSystemMode());
				if (tempList != null) {
					final int size = tempList.size();
					// Setting start here makes the next GetDataTask page continue after these
					// rows, e.g. 20 loaded gives start 20.
					start = size;

					// Group messages need sender profiles. IDs are joined with commas and the
					// trailing comma is dropped, e.g. messages from 5, 7 and 5 give "5,7,5";
					// repeated IDs are not removed.
					if (size > 0 && !isUserType()) {
						// 群用户信息赋值
						String userIDs = "";
						for (MessageInfo info : tempList) {
							userIDs += info.getToUserId() + ",";
						}
						if (userIDs.length() > 0) {
							userIDs = userIDs.substring(0,
									userIDs.length() - 1);
							List<User> users = UserDao.getInstance()
									.getAllMessageUser(userIDs);
							for (User user : users) {
								chatMessageListAdapter.addUserToMap(user);
							}
						}
					}

					// If the fragment has already detached, the UI update, including the dialog
					// dismissal, is skipped.
					if(getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (size > 0) {
								// Read receipt and the paid-notice cleanup apply only to ordinary
								// one-to-one chats.
								if (isUserType() && !isSystemMode()) {
									sendReadResponseMsg();
									handlerLimitNoticeMsg();
								}

								// A full page in system mode suggests more rows may exist, so the
								// bottom loader is shown to trigger the next page.
								if (isSystemMode()
										&& size >= result) {
									chatMessageListView.showBottomLoadView();
								}

								// Replaces the list and jumps: to the top in system mode, to the
								// newest message otherwise.
								refreshList(tempList, true, true);
							}
							dismissWaitingDialog();

						}
					});
				}
			}
		}.start();

	}

	/**
	 * Reads the saved background on a worker thread and shows it on the UI thread only if the
	 * image file exists and either from is 1, or from is 0 and the current user is a VIP. from 0
	 * is written when the user picks a background (request 19); from 1 when a background is
	 * applied through updateChatBgState.
	 */
	private void initChatBg() {
		new Thread() {

			@Override
			public void run() {
				final ChatBgInfo bgInfo = ChatBgService.getInstance().getChatBg(keyID);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (bgInfo != null && (bgInfo.from == 0 && Utils.isVip(MbmApplication.getInstance().getUser_2()) 
								|| bgInfo.from == 1)) {
							String path = FileUtil.getChatBgPath() + File.separator + bgInfo.key;
							File file = new File(path);
							if (file.exists()) {
								imageLoader.displayImage("file://"+path, bgImage,
										getDisplayImageOptions());
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The local variable result hides the paging field. If getMsgByPay finds at least one message
	 * for this partner marked "107" and the user is a VIP, the whole local conversation with keyID
	 * is deleted and the list emptied.
	 */
	private void handlerLimitNoticeMsg() {
		int result = messageInfoService.getMsgByPay(String.valueOf(keyID),
				"107");
		if (result > 0 && Utils.isVip(getUser())) {
			messageInfoService.delMsgByToUserID(String.valueOf(keyID));
			listMsg.clear();
			if (chatMessageListAdapter != null) {
				chatMessageListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registration is renewed on each resume so MessageManager and the network receiver post to
	 * this chat's handler; onDestroy passes null to both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MessageManager.getInstance().setMessageHandler(chatHandler, keyID, type);
		NetWorkBroadcastReceiver.setHandler(chatHandler);
	}

	/**
	 * Looks up the partner's brand in ImageMappingTable.logoIconMap and uses the first resource of
	 * the matching array. An empty, null or unknown brand clears and hides the view.
	 */
	private void getBrand(User chatUser) {
		if (chatUser.getBrand() != null && chatUser.getBrand().length() > 0) {
			if (ImageMappingTable.logoIconMap.get(chatUser.getBrand()) != null) {
				brandView.setBackgroundResource(ImageMappingTable.logoIconMap
						.get(chatUser.getBrand())[0]);
			} else {
				brandView.setBackgroundResource(0);
				brandView.setVisibility(View.GONE);
			}
		} else {
			brandView.setBackgroundResource(0);
			brandView.setVisibility(View.GONE);
		}
	}

	/**
	 * The URL template is formatted with keyID; the reply is handled under REQUEST_ONKEY_POST.
	 */
	private void sendOnekeyPost() {
		String url = Url.getUri(Url.ONEKEY_POST);
		url = String.format(url, keyID);
		addAsyncTack(REQUEST_ONKEY_POST, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * POST formatted with the sender's ID; on success handleNetWorkData deducts the returned
	 * delCurrency and plays privateVideoUrl.
	 */
	private void payPrivateVideo(int fromUserID) {
		String url = Url.getUri(Url.PAY_PRIVATE_VIDEO);
		url = String.format(url, fromUserID);
		addAsyncTack(REQUEST_PAY_PRIVATE_VIDEO, url, RestfulHelper.RequestMethod.POST);
	}

	/**
	 * Requested while SendGiftDynamicView.isGetHistory is false; the result handler sets it to
	 * true, so later group chats skip the request. Fixed parameters ask for page 1, type 4 and
	 * time 0.
	 */
	private void getDynamicData() {
		if (!SendGiftDynamicView.isGetHistory) {
			String url = Url.getUri(Url.GET_GANG_GIFT_LIST, Url.PORT);
			url += "?pageIndex=" + 1 + "&gangID=" + keyID + "&type=" + 4
					+ "&time=" + 0;
			addAsyncTack(GET_DYNAMIC_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
		}
	}

	/**
	 * Optionally clears, then adds the batch: at index 0 in system mode (newest first), at the end
	 * otherwise. When isJump is set it jumps to the newest row: position 0 in system mode,
	 * position start after 200 ms otherwise, so the selection runs after the data-set change has
	 * been posted.
	 */
	private void refreshList(List<MessageInfo> newList,
			boolean isclearFirst, final boolean isJump) {
		if (chatMessageListAdapter == null || chatMessageListView == null
				|| listMsg == null) {
			return;
		}

		if (isclearFirst) {
			listMsg.clear();
		}

		if (newList != null) {
			if (isSystemMode()) {
				listMsg.addAll(0, newList);
			} else {
				listMsg.addAll(newList);
			}
			start = listMsg.size();
		}
		chatMessageListAdapter.notifyDataSetChanged();

		if (isJump) {
			if (isSystemMode()) {
				chatMessageListView.setSelection(0);
			} else {
				chatHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						chatMessageListView.setSelection(start);
					}
				}, 200);
			}
		}

	}

	/**
	 * Single-message form of refreshList that always jumps to the newest row, e.g. a sent message
	 * appended as the 21st row is then selected at position 21.
	 */
	private void refreshList(MessageInfo newMessageInfo, boolean isclearFirst) {
		if (chatMessageListAdapter == null || chatMessageListView == null
				|| listMsg == null) {
			return;
		}

		if (isclearFirst) {
			listMsg.clear();
		}

		if (newMessageInfo != null) {
			if (isSystemMode()) {
				listMsg.add(0, newMessageInfo);
			} else {
				listMsg.add(newMessageInfo);
			}
			start = listMsg.size();
		}

		chatMessageListAdapter.notifyDataSetChanged();

		if (isSystemMode()) {
			chatMessageListView.setSelection(0);
		} else {
			chatHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatMessageListView.setSelection(start);
				}
			}, 200);
		}

	}

	private void showNewMsgView() {
		newMsgView.setVisibility(View.VISIBLE);
	}

	private void hideNewMsgView() {
		newMsgView.setVisibility(View.GONE);
	}

	private MessageListScrollListener messageRefreshListener = new MessageListScrollListener();

	/**
	 * Pull-to-refresh in normal chats: clears isBottom so that a view with no more pages can be
	 * pulled again, then loads the next older page.
	 */
	private class MessageListScrollListener implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			if (!isSystemMode()) {
				isBottom = false;
				new GetDataTask().execute();
			}
		}
	}

	/**
	 * One past the index of the last visible row, updated on every scroll event.
	 */
	private int visibleLast = 0;
	/**
	 * Set once a page comes back empty; stops the scroll-end trigger until a pull-to-refresh
	 * clears it.
	 */
	private boolean isBottom = false;

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 如果是自动加载,可以在这里放置异步加载数据的代码
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Scrolling has stopped at the end when visibleLast equals the adapter count, e.g.
				// first row 10 plus 10 visible = 20 with 20 rows. In system mode that end holds
				// the oldest rows, so another page is fetched; in a normal chat it holds the
				// newest, so the "new messages" hint is hidden.
				int lastIndex = view.getAdapter().getCount();
				if (!isBottom && visibleLast == lastIndex) {
					if (isSystemMode()) {
						new GetDataTask().execute();
					} else {
						hideNewMsgView();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLast = (firstVisibleItem + visibleItemCount);
		}
	};

	/**
	 * Loads the next page of older messages from the local store and merges it into listMsg on the
	 * UI thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<MessageInfo>> {

		@Override
		protected ArrayList<MessageInfo> doInBackground(Void... params) {
			try {
				// Half-second pause before reading, so the refresh header stays visible.
				Thread.sleep(500);
				
				// The page bounds follow the rows already loaded, e.g. start 20 gives getMsgAll(…,
				// 20, 40, …).
				result = start + 20;

				ArrayList<MessageInfo> msgAll = messageInfoService.getMsgAll(
						keyID, type, start, result, isSystemMode());
				if (!isUserType()) {
					// 群用户信息赋值
					String userIDs = "";
					// A null msgAll throws here, and the catch returns null, which onPostExecute
					// treats like an empty page.
					for (MessageInfo info : msgAll) {
						userIDs += info.getToUserId() + ",";
					}
					if (userIDs.length() > 0) {
						userIDs = userIDs.substring(0, userIDs.length() - 1);
						List<User> users = UserDao.getInstance()
								.getAllMessageUser(userIDs);
						for (User user : users) {
							chatMessageListAdapter.addUserToMap(user);
						}
					}
				}
				return msgAll;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MessageInfo> tempList) {
			super.onPostExecute(tempList);
			try {
				// Older rows go to the end in system mode and to the top otherwise. Selecting
				// tempList.size() keeps the previously first row in place, e.g. 15 older rows
				// prepended to 20 select row 15, the old first message.
				if (tempList != null && tempList.size() > 0) {
					if (isSystemMode()) {
						listMsg.addAll(tempList);
					} else {
						listMsg.addAll(0, tempList);
					}
					start = listMsg.size();
					int selection = tempList.size();
					chatMessageListAdapter.notifyDataSetChanged();
					chatMessageListView.setSelection(selection);
				} else {
					// An empty page marks the end of history and hides the system-mode bottom
					// loader.
					isBottom = true;
					
					if (isSystemMode()) {
						chatMessageListView.hideBottomLoadView();
					}
				}

				// Ends the refresh header in both outcomes.
				if (chatMessageListView != null) {
					chatMessageListView.onRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only for one-to-one chats with keyID at most 100000 (9000 included), e.g. 500 is a
	 * system chat and 100001 is not; group chats are never system mode.
	 */
	private boolean isSystemMode() {
		return isUserType()
				&& (keyID <= 100000 || keyID == 9000);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getExclusive:
			// Accepts at most one send per five seconds: a click at 0 s sends, at 3 s shows the
			// toast, at 6 s sends again. Only an accepted click resets the timer.
			if (System.currentTimeMillis() - lastOnclick > 5 * 1000) {
				sendOnekeyPost();
				lastOnclick = System.currentTimeMillis();
			} else {
				Toast.makeText(getActivity(), "先休息一小会,再点吧~",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.newMsgView:
			// Jumps to the last row and removes the new-message hint.
			if (chatMessageListView != null && listMsg != null) {
				chatMessageListView.setSelection(listMsg.size());
				hideNewMsgView();
			}
			break;

		case R.id.backView:
			Intent intent = new Intent();
			// Back arrow returns RESULT_OK with no extras, unlike onBackPressed.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;

		case R.id.baseRightView:
			if (isUserType()) {
				// Blacklist state is read fresh from the local store. A partner that is not
				// blacklisted gets the report menu; a blacklisted or missing one gets the
				// unblacklist prompt. In groups the button opens the group details.
				User user = UserService.getInstance().getUserByUserID(keyID);
				if (user != null && user.getIsForbid() == 0) {
					showReportDialog(keyID);
				} else {
					cancalReportDialog(keyID);
				}
			} else {
				Intent gangIntent = new Intent(getActivity(), GangDetailUi.class);
				gangIntent.putExtra("gangID", keyID);
				getActivity().startActivity(gangIntent);
			}
			break;
		}
	}

	/**
	 * Returns keyID and type to the caller only when the base class has not consumed the back
	 * press; always reports the event as handled.
	 */
	public boolean onBackPressed() {
		if (!super.onBackPressed()) {
			Intent intent = new Intent();
			intent.putExtra("keyID", keyID);
			intent.putExtra("type", type);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		return true;
	}

	// 显示举报Dialog
	private void showReportDialog(final int userID) {
		// Two-item menu: index 0 blacklists at once, index 1 opens the report-type list.
		String reportAerr[] = { getString(R.string.more_item_black),
				getString(R.string.more_item_report) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(reportAerr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							forbidUser(userID);
							dialog.dismiss();
							dialog.cancel();
						} else if (which == 1) {
							showReportTypeDialog(userID);
							dialog.dismiss();
							dialog.cancel();
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void cancalReportDialog(final int userID) {
		// Confirmation dialog; confirming sends the recover request.
		showInfoDialog(getString(R.string.in_user_blacklist_desc),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						recoverUser(userID);
						dialog.dismiss();
					}
				}, true, true);
	}

	private void showReportTypeDialog(final int userID) {
		String reportAerr[] = getResources().getStringArray(R.array.reportType);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(reportAerr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Report types are 1-based, so the first entry of R.array.reportType is
						// sent as 1.
						reportUser(userID, which + 1);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 拉黑
	 */
	private void forbidUser(int userID) {
		// The result is handled under REQUEST_GET_FORBID, which marks the partner isForbid = 1.
		String url = Url.getUri(Url.GET_FORBID);
		url = String.format(url, userID);
		addAsyncTack(REQUEST_GET_FORBID, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 举报
	 */
	private void reportUser(int userID, int type) {
		// URL formatted with the user ID and report type; success also marks the partner isForbid
		// = 1.
		String url = Url.getUri(Url.BLACKLIST_URL);
		url = String.format(url, userID, type);
		addAsyncTack(REQUEST_GET_REPORT, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * 取消拉黑
	 */
	private void recoverUser(int userID) {
		// Success resets isForbid to 0 and restores the report icon.
		String url = Url.getUri(Url.GET_RECOVER);
		url = String.format(url, userID);
		addAsyncTack(REQUEST_GET_RECOVER, url, RestfulHelper.RequestMethod.GET);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			// Row positions are one ahead of listMsg indexes, so row 1 maps to listMsg[0]. A press
			// on row 0 gives -1, the get throws, and the catch absorbs it.
			final int currentPosition = position - 1;
			final MessageInfo info = listMsg.get(currentPosition);
			String[] longClickItemStr;
			// Menu by case: system chats offer only msg_desc7, messages of msgType 1 offer
			// msg_desc7 and msg_desc8, others only msg_desc8. The click handler matches the chosen
			// label against msg_desc7 (copy) and treats anything else as delete.
			if ((isUserType() && keyID <= 100000) || (isUserType() && keyID == 9000)) {
				longClickItemStr = new String[] { getString(R.string.msg_desc7) };
			} else if (1 == info.getMsgType()) {
				longClickItemStr = new String[] {
						getString(R.string.msg_desc7),
						getString(R.string.msg_desc8) };
			} else {
				longClickItemStr = new String[] { getString(R.string.msg_desc8) };
			}
			final String[] itemStr = longClickItemStr;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			Dialog dialog = builder.setItems(longClickItemStr,
					new DialogInterface.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MessageInfo info = listMsg.get(currentPosition);
							if (itemStr[which]
									.equals(getString(R.string.msg_desc7))) {
								// Uses the older android.text.ClipboardManager, hence the
								// deprecation suppression.
								android.text.ClipboardManager cm = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								cm.setText(info.getMsg());
							} else {
								// Deletion removes the row from the local store and from the list
								// in place.
								messageInfoService.delMsgByID(info.getId());
								listMsg.remove(currentPosition);
								chatMessageListAdapter
										.notifyDataSetChanged();
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always consumes the long press, so no click follows it.
		return true;
	}

	/**
	 * Sends a msgID-4 receipt for keyID over the online socket; only ordinary one-to-one chats
	 * send it.
	 */
	private void sendReadResponseMsg() {
		if (isUserType() && !isSystemMode()) {
			ChatMsg chatMsg = new ChatMsg();
			MessageInfo info = new MessageInfo();
			info.setMsgID(4);
			chatMsg.setMsg(info);
			
			
			chatMsg.setJsonMsg(sendResponse(keyID+"", 4));
			
			MessageManager.getInstance().sendOnlineMsg(chatMsg);
		}
	}

	@Override
	public void sendTotalMessage(int keyID, int type, int msgType,
			String msgContent, int isBurn) {
		// The incomplete-profile tip is checked before every outgoing message.
		showPerfectInfoTips();

		super.sendTotalMessage(keyID, type, msgType, msgContent, isBurn);
	}

	@Override
	public MessageInfo saveMessage(String msg, int keyID, int msgUserType, int type,
			int sendFileState, int isBurn) {
		showPerfectInfoTips();

		// Every message is stored locally. Types 33 (lampOperate) and 29 (topics, reported back
		// through handler case 11) are not added to the visible list.
		MessageInfo messageInfo = messageInfoService.insertMsgInLocal(msg, keyID, msgUserType,
				type, sendFileState, isBurn);
		if (type != 33
				&& type != 29) {
			refreshList(messageInfo, false);
		}
		return messageInfo;
	}

	/**
	 * Builds a newline-terminated JSON line with the ID unquoted, e.g. toid "123456" and type 4
	 * give {"msgID":4,"userID":123456} plus a newline.
	 */
	private String sendResponse(String toid, int type) {
		String jsonMsg = "{\"msgID\":" + type + ",\"userID\":" + toid
				+ "}\n";
		return jsonMsg;
	}

	/**
	 * A non-cancellable waiting dialog stays up until handleNetWorkData dismisses it.
	 */
	private void buySelfShow() {
		showWaitingDialog(R.string.self_show_buy_tips, false, false);
		String url = Url.getUri(Url.BUY_SELF_SHOW_URL);
		url = String.format(url, buySelfShowID);
		addAsyncTack(REQUEST_BUY_SELF_SHOW_VIDEO, url, RestfulHelper.RequestMethod.GET);
	}

	public void processGangInvition(int userID, int status, int position, int gangID) {
		// Status 2 accepts through the server. The list position travels as flagStr so the result
		// handler can find the message again.
		if (status == 2) {
			showWaitingDialog("操作中...", false, false);
			String url = Url.getUri(Url.ACCEPT_GANG_INVITION_URL);
			url = String.format(url, userID, gangID);
			addAsyncTack(REQUEST_ACCEPT_GANG_INVITION, url, String.valueOf(position),
					RestfulHelper.RequestMethod.POST);
		} else {
			// any other status only marks the invitation locally as handled
			MessageInfo newMessage = listMsg.get(position);
			// relDataJson is parsed, its "status" set to 3 and written back to both the list row
			// and the local store.
			JSONObject object = JSON.parseObject(newMessage.getRelDataJson());
			object.put("status", 3);
			newMessage.setRelDataJson(object.toString());
			listMsg.set(position, newMessage);
			MessageInfoService.getInstance().updateRelData(newMessage.getId(), newMessage.getRelDataJson());
			chatMessageListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deducts a cost from the local balance without going below zero, e.g. 30 minus 50 becomes 0.
	 * A user without VIP info gets a new one with balance 0. Self-show purchases also raise
	 * costShowCount by one. The updated user is stored with MbmApplication.setUser.
	 */
	private void delCurrency(int delCurrency, boolean isBuySelfShow) {
		User user = getUser();
		UserVipInfo userVipInfo = user.getVip();
		int currency = 0;
		if (userVipInfo != null) {
			currency = userVipInfo.getCurrency();
		} else {
			userVipInfo = new UserVipInfo();
		}
		int newCurrency = currency - delCurrency;
		if (newCurrency < 0) {
			newCurrency = 0;
		}
		userVipInfo.setCurrency(newCurrency);
		user.setVip(userVipInfo);
		if (isBuySelfShow) {
			user.setCostShowCount(user.getCostShowCount() + 1);
		}
		MbmApplication.getInstance().setUser(user, null);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag,
			String flagStr) {
		// The waiting dialog is dismissed for every reply. Empty replies, or replies arriving
		// after the fragment has detached, are ignored.
		super.handleNetWorkData(result, requestFlag, flagStr);
		dismissWaitingDialog();
		if (!StringUtil.isEmptyString(result) && getActivity() != null) {
			int resultCode = JsonUtil.getCode(result);
			// Code 0 means success and is routed by request flag; other codes show messages only
			// for flags 0, 6, 7, REQUEST_PAY_PRIVATE_VIDEO and REQUEST_ACCEPT_GANG_INVITION.
			if (resultCode == 0) {
				switch (requestFlag) {
				case 0:
					dismissWaitingDialog();
					String msg = "";
					// Private video sent: the message text format depends on type 0 (one-to-one)
					// or 1 (group) and stays empty for any other type. It is saved as type 12 with
					// the burn flag stored by sendPrivateVideo, then the charged amount is
					// deducted.
					if(type == 0)
						msg = ExpressionUtil.getVideoMsgContent(uploadImgName, uploadVideoName);
					else if(type == 1)
						msg = ExpressionUtil.getGnangVideoMsgContent(uploadImgName, uploadVideoName);
					
					saveMessage(msg, keyID, type, 12, 1, videBurn);
					
					int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
					delCurrency(delCurrency, false);
					break;
					
				case REQUEST_PAY_PRIVATE_VIDEO:
					int currency = (Integer) JsonUtil.getObject(result, "delCurrency");
					delCurrency(currency, false);
					
					Toast.makeText(getActivity(), "已扣除" + currency+"美豆", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(getActivity(), PlayVideoUi.class);
					intent.putExtra("videoUrl", privateVideoUrl);
					getActivity().startActivity(intent);
					break;

				// The returned text is saved as an ordinary message. The first time a partner is
				// sent a one-key message, a non-empty introMsg is also stored as a type-500 system
				// message and the partner remembered, so the intro appears only once per partner.
				case REQUEST_ONKEY_POST:
					String str = JsonUtil.getString(result, "msg");
					saveMessage(str, keyID, type, 1, 1, 0);

					if (!isUserExist(keyID)) {
						String introMsg = JsonUtil.getString(result, "introMsg");
						if (!StringUtil.isEmptyString(introMsg)) {
							MessageInfo messageInfo = messageInfoService.insertSysMsgInLocal(
									introMsg, keyID, 0, 500);
							refreshList(messageInfo, false);
							addOneKeyUser(keyID);
						}
					}
					break;

				// Report and blacklist both set isForbid to 1 and switch the icon; recover sets it
				// back to 0.
				case REQUEST_GET_REPORT:
					showTipsBar(R.string.collect_desc2,
							R.drawable.chat_message_received);
					baseRightView
							.setBackgroundResource(R.drawable.mbm_report_pressed);
					User user = UserService.getInstance().getUserByUserID(
							keyID);
					user.setIsForbid(1);
					UserService.getInstance().saveUser(user);
					break;

				case REQUEST_GET_FORBID:
					showTipsBar(R.string.collect_desc1,
							R.drawable.chat_message_received);
					baseRightView
							.setBackgroundResource(R.drawable.mbm_report_pressed);
					user = UserService.getInstance().getUserByUserID(
							keyID);
					user.setIsForbid(1);
					UserService.getInstance().saveUser(user);
					break;

				case REQUEST_GET_RECOVER:
					showTipsBar(R.string.collect_desc3,
							R.drawable.chat_message_received);
					baseRightView
							.setBackgroundResource(R.drawable.report_selector);
					user = UserService.getInstance().getUserByUserID(
							keyID);
					user.setIsForbid(0);
					UserService.getInstance().saveUser(user);
					break;

				case 6:
					dismissWaitingDialog();
					// Self-show sent: the returned costShow is rewritten as JSON with isBuy true
					// and saved using the server's type as the message type.
					String jsonStr = JsonUtil.getString(result, "costShow");
					CostShow costShow = JsonUtil.json2bean(jsonStr, CostShow.class);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("img", costShow.img);
					jsonObject.put("video", costShow.video);
					jsonObject.put("currency", costShow.currency);
					jsonObject.put("isBuy", true);
					jsonObject.put("id", costShow.id);
					String slefMsg = jsonObject.toJSONString();
					saveMessage(slefMsg, keyID, type, costShow.type, 1, 0);
					break;

				case REQUEST_BUY_SELF_SHOW_VIDEO:
					dismissWaitingDialog();
					// Marks the purchased self-show as bought in its JSON, and only if the message
					// is still in the list updates the row and the local store and opens it. The
					// pending fields are cleared and the cost deducted in any case.
					if (buySelfShowInfo != null) {
						int index = listMsg.indexOf(buySelfShowInfo);
						JSONObject massege = (JSONObject) JSON.parseObject(buySelfShowInfo.getMsg());
						massege.put("isBuy", true);
						buySelfShowInfo.setMsg(massege.toJSONString());
						if (index >= 0 && index < listMsg.size()) {
							listMsg.set(index, buySelfShowInfo);
							chatMessageListAdapter.notifyDataSetChanged();
							
							MessageInfoService.getInstance().updateMsg(buySelfShowInfo);
							
							chatMessageListAdapter.gotoSelfShow(buySelfShowInfo,
									chatMessageListAdapter.getUser(buySelfShowInfo), index);
						}

						buySelfShowInfo = null;
						buySelfShowID = null;
						
						int buyCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
						delCurrency(buyCurrency, true);
					}
					break;

				case GET_DYNAMIC_LIST_DATA:
					// Converts at most 100 gift entries. If the shared banner queue already holds
					// messages, the batch is cut to 100 - msgSize, e.g. 70 queued and 50 new keep
					// the first 30, so the queue reaches 100.
					String resultJson = JsonUtil.getString(result, "gift");
					List<GangGitfsenderInfo> mList = (List<GangGitfsenderInfo>) JsonUtil
							.json2List(resultJson, GangGitfsenderInfo.class);
					List<GangGiftDynamicInfo> dList = new ArrayList<GangGiftDynamicInfo>();
					int len = 0;
					for (GangGitfsenderInfo info : mList) {
						if (len >= 100) {
							break;
						}
						GangGiftDynamicInfo dynamicInfo = new GangGiftDynamicInfo();
						dynamicInfo.fromUserID = info.fromUserID;
						dynamicInfo.gangID = keyID;
						dynamicInfo.relData = JSON.toJSONString(info);
						dList.add(dynamicInfo);
						len++;
					}

					int msgSize = SendGiftDynamicView.messages.size();
					if (msgSize > 0) {
						int addSize = 100 - msgSize;
						if (dList.size() > addSize) {
							List<GangGiftDynamicInfo> delList = new ArrayList<GangGiftDynamicInfo>();
							for (int i = addSize; i < dList.size(); i++) {
								delList.add(dList.get(i));
							}
							dList.removeAll(delList);
						}
					}

					SendGiftDynamicView.messages.addAll(dList);

					// Starts the banner thread when the queue has content and records that history
					// was fetched.
					if (SendGiftDynamicView.messages.size() > 0) {
						SendGiftDynamicView.getInstance().startThread();
					}

					SendGiftDynamicView.isGetHistory = true;
					break;
					
				case REQUEST_ACCEPT_GANG_INVITION:
					// flagStr is the list position passed by processGangInvition; the invitation's
					// status becomes 2 in memory and in the local store.
					int position = Integer.parseInt(flagStr);
					MessageInfo msgInfo = listMsg.get(position);
					JSONObject object = JSON.parseObject(msgInfo.getRelDataJson());
					object.put("status", 2);
					msgInfo.setRelDataJson(object.toString());
					
					listMsg.set(position, msgInfo);
					MessageInfoService.getInstance().updateRelData(msgInfo.getId(), msgInfo.getRelDataJson());
					chatMessageListAdapter.notifyDataSetChanged();
					break;
				}
			} else {
				// Flags 0 and 6 are the video and self-show sends; each known code has its own
				// dialog and everything else falls to the default message.
				if (requestFlag == 0
						|| requestFlag == 6) {
					switch (resultCode) {
					case 14:
						showInfoDialog("权限不足");
						break;
					case 25:
						showInfoDialog("美豆不足");
						break;
					case 51:
						showInfoDialog("不能给自己发专属秀");
						break;
					case 52:
						showInfoDialog("只能给自己的粉丝发专属秀哦~");
						break;
					case 64:
						showInfoDialog("用户不是帮派成员");
						break;
					case 100:
						showInfoDialog("只有相互关注才能发送视频哦！");
						break;
					default:
						showInfoDialog("专属秀发送失败~");
						break;
					}
				} else if (requestFlag == REQUEST_BUY_SELF_SHOW_VIDEO) {
					switch (resultCode) {
					case 25:
						Toast.makeText(getActivity(), "美豆不足", Toast.LENGTH_SHORT).show();
						break;

					case 13:
						Toast.makeText(getActivity(), "自选秀不存在", Toast.LENGTH_SHORT).show();
						break;
						
					default:
						Toast.makeText(getActivity(), "购买失败，请稍后再试", Toast.LENGTH_SHORT).show();
						break;
					}
				} else if (requestFlag == REQUEST_PAY_PRIVATE_VIDEO) {
					if (resultCode == 25) {
						showInfoDialog("美豆不足");
					} else {
						showInfoDialog("支付专属秀失败~");
					}
				} else if(requestFlag == REQUEST_ACCEPT_GANG_INVITION){
					// Code 72 deletes the invitation row, and codes 77 and 65 mark it status 3
					// like a local decline; other codes only show a toast.
					int position = Integer.parseInt(flagStr);
					
					switch(resultCode){
					case 14:
						Toast.makeText(getActivity(), "你操作权限不足", Toast.LENGTH_SHORT).show();
						break;
						
					case 72: {
						Toast.makeText(getActivity(), "帮派信息不存在", Toast.LENGTH_SHORT).show();
						MessageInfo newMessage = listMsg.get(position);
						listMsg.remove(position);
						MessageInfoService.getInstance().delMsgByID(newMessage.getId());
						chatMessageListAdapter.notifyDataSetChanged();
						break;
					}
						
					case 77:
					case 65: {
						Toast.makeText(getActivity(), resultCode == 77 ? "帮派人数已满" : "已加入其它帮派", Toast.LENGTH_SHORT).show();
						MessageInfo newMessage = listMsg.get(position);
						JSONObject jsonObject = JSON.parseObject(newMessage.getRelDataJson());
						jsonObject.put("status", 3);
						newMessage.setRelDataJson(jsonObject.toString());
						listMsg.set(position, newMessage);
						MessageInfoService.getInstance().updateRelData(newMessage.getId(), newMessage.getRelDataJson());
						chatMessageListAdapter.notifyDataSetChanged();
						break;
					}
						
					default:
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored for every request code.
		if(getActivity() != null && resultCode != Activity.RESULT_CANCELED){
			switch (requestCode) {
			case 8:
			case 9:
			case 14:
				if (intent != null) {
					// Codes 8, 9 and 14 return a picture. Its unique id is the text between the
					// last "/" and the last ".", e.g. "/a/b/xyz.png" gives "xyz" and fileName
					// "<userID>/xyz.jpg". A positive currency sends a paid picture as JSON (type
					// 30 if burned, 14 otherwise); otherwise a plain type-2 picture is sent.
					String filePath = intent.getStringExtra("tempFilepath");
					int isBurn = intent.getIntExtra("isBurn", 0);
					int currency = intent.getIntExtra("currency", 0);
					if(!StringUtil.isEmptyString(filePath)){
						String uniqueid = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
						String fileName = getUser().getUserID() + File.separator + uniqueid + ".jpg";
						
						if(currency > 0){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("img", fileName);
							jsonObject.put("currency", currency);
							jsonObject.put("isBuy", false);
							
							sendPicMessage(jsonObject.toJSONString(), isBurn, isBurn == 1 ? 30 : 14);
						}else{
							sendPicMessage(fileName, isBurn, 2);
						}

					}
				}
				break;

			case 3:
				// After a gift is sent the whole first page is reloaded from offset 0 so the gift
				// message appears; the menu grid is closed either way.
				if (intent.getBooleanExtra("isSendGift", false)) {
					start = 0;
					result = 20;
					List<MessageInfo> list = messageInfoService.getMsgAll(
							keyID, type, start, result, isSystemMode());
					refreshList(list, true, true);
				}
				chatMenuGrid.setVisibility(View.GONE);
				break;

			case RESULT_GO_BREAK_ICE:
				// Puts the returned text in the input, hides the menu grid, and after 500 ms
				// focuses the field and opens the keyboard.
				String msg = intent.getStringExtra("msg");
				if (!StringUtil.isEmptyString(msg)) {
					message.setText(msg);
					if (chatMenuGrid.getVisibility() == View.VISIBLE) {
						chatMenuGrid.setVisibility(View.GONE);
					}
					chatHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							message.requestFocus();
							Util.showIM(message);
						}
					}, 500);
				}
				break;

			case RESULT_BUY_VIP:
				boolean isBuyService = intent.getBooleanExtra("isBuyService", false);
				// After a VIP purchase the paid-notice cleanup is run again, since it needs VIP
				// status.
				if (isBuyService) {
					handlerLimitNoticeMsg();
				}
				break;

			case RESULT_LOOK_BURNED_PIC:
				if (intent != null) {
					// Marks the viewed burn-after-reading message as burned, using the index
					// passed to the player; out-of-range indexes are ignored.
					int index = intent.getIntExtra("index", -1);
					if (index >= 0 && index < listMsg.size()) {
						MessageInfo info = listMsg.get(index);
						info.setHasBurned(1);
						listMsg.set(index, info);
						chatMessageListAdapter.notifyDataSetChanged();
					}
				}
				break;
				
			case RESULT_GO_TO_GANG_VIEW:
				if(!isUserType()){
					// Closes this chat if the group shown in the details screen was dismissed.
					int gangID = intent.getIntExtra("gangID", 0);
					boolean isDismiss = intent.getBooleanExtra("isDismiss", false);
					if(keyID == gangID && isDismiss){
						getActivity().finish();
					}
				}
				break;
				
			case 19:
				// Request 19 returns the chosen background. An empty key removes the saved
				// background and clears the image. Otherwise the background is saved with from =
				// 0, shown if its file exists, and announced with a type-28 message whose JSON
				// holds type 1, the formatted tip and the key.
				ChatBgInfo chatBgInfo = (ChatBgInfo) intent.getSerializableExtra("chatBgInfo");
				if(chatBgInfo != null){
					if(StringUtil.isEmptyString(chatBgInfo.key)){
						ChatBgService.getInstance().deleteChatBg(keyID);
						bgImage.setImageDrawable(null);
					}else{
						chatBgInfo.from = 0;
						String path = FileUtil.getChatBgPath() + File.separator + chatBgInfo.key;
						File file = new File(path);
						if (file.exists()) {
							imageLoader.displayImage("file://"+path, bgImage,
									getDisplayImageOptions());
						}
						
						ChatBgService.getInstance().saveChatBg(keyID, chatBgInfo);
						
						String msgStr = getString(R.string.chat_bg_tips1);
						if(!StringUtil.isEmptyString(chatBgInfo.name)){
							msgStr = String.format(msgStr, chatBgInfo.name);
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("type", 1);
						jsonObject.put("msg", msgStr);
						jsonObject.put("key", chatBgInfo.key);
						msgStr = jsonObject.toJSONString();
						sendTotalMessage(keyID, type, 28, msgStr, 0);
					}
				}
				break;
			}

		}
	}

	/**
	 * Loads lazily from the space-separated preference whenever the cache is empty, e.g. "12 34 "
	 * gives [12, 34]; empty tokens from the split are skipped. An empty stored list is therefore
	 * re-read on every call.
	 */
	private List<Integer> getLocalOneKeyUserList() {
		if (cacheOneKeyList.size() <= 0) {
			String[] strs = settings.getString(
					"first.one.key.chat.user", "").split(" ");
			if (strs.length > 0) {
				cacheOneKeyList.clear();
				for (String key : strs) {
					if (!StringUtil.isEmptyString(key)) {
						cacheOneKeyList.add(Integer.valueOf(key));
					}
				}
			}
		}
		return cacheOneKeyList;
	}

	private boolean isUserExist(Integer userID) {
		return getLocalOneKeyUserList().contains(userID);
	}

	/**
	 * Appends the ID and rewrites the whole preference string, e.g. [12, 34] becomes "12 34 ";
	 * commit writes synchronously.
	 */
	private void addOneKeyUser(Integer userID) {
		if (!isUserExist(userID)) {
			getLocalOneKeyUserList().add(userID);
			StringBuffer sb = new StringBuffer();
			for (Integer str : getLocalOneKeyUserList()) {
				sb.append(str + " ");
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("first.one.key.chat.user", sb.toString());
			editor.commit();
		}
	}

	private void showPerfectInfoTips() {
		// Applies only to a male user messaging a female partner (sex extra 2) above keyID 100000
		// in an empty conversation, when birthday, height or first photo is missing. The inserted
		// type-500 system message makes the list non-empty, so the tip is not added again while
		// the list stays non-empty.
		if (getUser().getSex() == 1
				&& sex == 2
				&& (listMsg == null || listMsg.isEmpty())
				&& keyID > 100000
				&&
				(StringUtil.isEmptyString(getUser().getBirthday())
						|| getUser().getHeight() == 0 || !MainUi
							.isSetFirstPhoto())) {
			MessageInfo messageInfo = messageInfoService.insertSysMsgInLocal(
					getString(R.string.msg_unperfect_info), keyID, 0,
					500);
			refreshList(messageInfo, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The banner view from SendGiftDynamicView.getInstance() is detached and its thread
		// stopped here, and re-attached in onStart for group chats.
		topContainer.removeAllViews();
		SendGiftDynamicView.getInstance().stopThread();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isUserType()) {
			topContainer.addView(SendGiftDynamicView.getInstance()
					.getDynamicView(getActivity()), new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			if (SendGiftDynamicView.messages.size() > 0) {
				SendGiftDynamicView.getInstance().startThread();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cleanup runs on a new thread: it unregisters the handler and network receiver, nulls
		// listMsg (late callbacks then hit the null checks in refreshList), stops voice playback,
		// removes download callbacks registered under 2 (the id given to ZipDownloadTask), and
		// empties the emoji pages and menu list.
		super.onDestroy();
		if(getActivity() != null){
			new Thread(){
				public void run() {
					MessageManager.getInstance().setMessageHandler(null, 0, -1);
					NetWorkBroadcastReceiver.setHandler(null);
					listMsg.clear();
					listMsg = null;
					if(MyMediaPlayer.getInstence().isPlaying()){
						MyMediaPlayer.getInstence().stopVoice();
					}
					ZipDownLoadManager.getInstance().removeChatCallBack(2);
					if(fragmentPagers!=null){
						fragmentPagers.clear();
						fragmentPagers = null;
					}
					if(moreList!=null){
						moreList.clear();
						moreList = null;
					}
				}
			}.start();
		}
	}
	
	@Override
	public void handZipDownLaodBack(boolean isSuccess, ZipDownloadTask task) {
		// The finished download always belongs to loadingMsg, the message that started it.
		updateChatBgState(loadingMsg, isSuccess ? SET_CHAT_BG_STATE_SUCCESS : SET_CHAT_BG_STATE_FAILURE);
	}
	
	@Override
	public void updateProgress(int progress) {
		
	}

	/**
	 * Moves a chat-background message to a new state. The key is read from the message JSON and
	 * looked up in the cached "chatBg" list plus five built-in entries. The local type is the new
	 * message-state code (1 failed, 4 loading, 5 applied, 6 refused), separate from the chat type
	 * this.type.
	 */
	public void updateChatBgState(MessageInfo msg, int state){
		String content = null;
		int type = 1;
		JSONObject jsonObject = JSON.parseObject(msg.getMsg());
		String key = jsonObject.getString("key");
		List<ChatBgInfo> list = (List<ChatBgInfo>) CacheService.getInstance().getCacheLst("chatBg", ChatBgInfo.class);
		if(list == null){
			list = new ArrayList<ChatBgInfo>();
		}
		ChatBgInfo bgInfo1 = new ChatBgInfo();
		bgInfo1.key = "KEY_01";
		bgInfo1.name = "KEY_01";
		bgInfo1.img = "http://oss.aliyuncs.com/mbm/background/KEY_01.jpg";
		bgInfo1.zip = "http://oss.aliyuncs.com/mbm/background/KEY_01.zip";
		list.add(bgInfo1);
		ChatBgInfo bgInfo11 = new ChatBgInfo();
		bgInfo11.key = "KEY_02";
		bgInfo11.name = "KEY_02";
		bgInfo11.img = "http://oss.aliyuncs.com/mbm/background/KEY_02.jpg";
		bgInfo11.zip = "http://oss.aliyuncs.com/mbm/background/KEY_02.zip";
		list.add(bgInfo11);
		ChatBgInfo bgInfo12 = new ChatBgInfo();
		bgInfo12.key = "KEY_03";
		bgInfo12.name = "KEY_03";
		bgInfo12.img = "http://oss.aliyuncs.com/mbm/background/KEY_03.jpg";
		bgInfo12.zip = "http://oss.aliyuncs.com/mbm/background/KEY_03.zip";
		list.add(bgInfo12);
		ChatBgInfo bgInfo13 = new ChatBgInfo();
		bgInfo13.key = "KEY_04";
		bgInfo13.name = "KEY_04";
		bgInfo13.img = "http://oss.aliyuncs.com/mbm/background/KEY_04.jpg";
		bgInfo13.zip = "http://oss.aliyuncs.com/mbm/background/KEY_04.zip";
		list.add(bgInfo13);
		ChatBgInfo bgInfo14 = new ChatBgInfo();
		bgInfo14.key = "KEY_05";
		bgInfo14.name = "KEY_05";
		bgInfo14.img = "http://oss.aliyuncs.com/mbm/background/KEY_05.jpg";
		bgInfo14.zip = "http://oss.aliyuncs.com/mbm/background/KEY_05.zip";
		list.add(bgInfo14);
		ChatBgInfo bgInfo = null;
		for(ChatBgInfo info : list){
			if(info.key.equals(key)){
				bgInfo = info;
				break;
			}
		}
		switch(state){
		case SET_CHAT_BG_STATE_FAILURE:
			content = getString(R.string.chat_bg_tips1);
			type = 1;
			
			Toast.makeText(getActivity(), String.format(getString(R.string.chat_bg_tips6), bgInfo.name), Toast.LENGTH_SHORT).show();
			break;
			
		case SET_CHAT_BG_STATE_SUCCESS:
			content = getString(R.string.chat_bg_tips2);
			type = 5;
			Toast.makeText(getActivity(), String.format(getString(R.string.chat_bg_tips5), bgInfo.name), Toast.LENGTH_SHORT).show();
			String path = FileUtil.getChatBgPath() + File.separator + key;
			File file = new File(path);
			if (file.exists()) {
				content = getString(R.string.chat_bg_tips2);
				type = 5;
				imageLoader.displayImage("file://"+path, bgImage,
						getDisplayImageOptions());
			}
			break;
			
		case SET_CHAT_BG_STATE_LOADING:
			// Only one download is tracked at a time, so while loadingMsg is set another LOADING
			// request just shows a toast and returns.
			if(loadingMsg != null){
				Toast.makeText(getActivity(), String.format(getString(R.string.chat_bg_tips4), bgInfo.name), Toast.LENGTH_SHORT).show();
				return;
			}
			String path2 = FileUtil.getChatBgPath() + File.separator + key;
			File file2 = new File(path2);
			// An archive already on disk is applied at once (type 5). Otherwise the state becomes
			// 4 and this fragment joins the running download for that zip URL or starts a new task
			// with id 2.
			if (file2.exists()) {
				content = getString(R.string.chat_bg_tips2);
				type = 5;
				imageLoader.displayImage("file://"+path2, bgImage,
						getDisplayImageOptions());
			}else{
				content = getString(R.string.chat_bg_tips1);
				type = 4;
				ZipDownloadTask task;
				if(!ZipDownLoadManager.getInstance().isLoading(bgInfo.zip)){
					task = new ZipDownloadTask(2, 0);
					task.setChatBgCallBack(this);
					ZipDownLoadManager.getInstance().addTask(task, bgInfo.zip);
				}else{
					task = ZipDownLoadManager.getInstance().getTask(bgInfo.zip);
					task.setChatBgCallBack(this);
				}
			}
			break;
		case SET_CHAT_BG_STATE_REFUSE:
			content = getString(R.string.chat_bg_tips3);
			type = 6;
			break;
		}
		// Messages no longer in listMsg are not updated, persisted or answered. Otherwise the tip
		// text is formatted with the background name and written into the JSON with the new type.
		int index = listMsg.indexOf(msg);
		if(index != -1){
			content = String.format(content, bgInfo.name);
				
			jsonObject.put("type", type);
			jsonObject.put("msg", content);
			msg.setMsg(jsonObject.toJSONString());
			listMsg.set(index, msg);
			chatMessageListAdapter.notifyDataSetChanged();
			// Type 4 records the message as loadingMsg; other types clear it and persist the
			// message. Type 5 also saves the background with from = 1.
			if(type == 4){
				loadingMsg = msg;
			}else{
				loadingMsg = null;
				MessageInfoService.getInstance().updateMsg(msg);
				if(type == 5){
					bgInfo.from = 1;
					ChatBgService.getInstance().saveChatBg(keyID, bgInfo);
				}
			}
			// Applied (5) and refused (6) are answered with a type-28 message carrying type 2 or 3
			// respectively, sent with the chat type this.type.
			if(type == 5 || type == 6){
				if(type == 5){
					type = 2;
				}else{
					type = 3;
				}
				jsonObject.put("type", type);
				
				sendTotalMessage(keyID, this.type, 28, jsonObject.toJSONString(), 0);
			}
		}
	}
	
	/**
	 * Writes the new topic state into the message JSON and persists it, only if the message is
	 * still listed.
	 */
	public void updateTopicMsgState(MessageInfo msg, int type){
		int index = listMsg.indexOf(msg);
		if(index != -1){
			JSONObject jsonObject = (JSONObject) JSON.parseObject(msg.getMsg());
			jsonObject.put("type", type);
			msg.setMsg(jsonObject.toJSONString());
			listMsg.set(index, msg);
			chatMessageListAdapter.notifyDataSetChanged();
			MessageInfoService.getInstance().updateMsg(msg);
		}
	}
	
	 private void showTurnOffLampDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.turn_off_lamp_dialog, null);
        ImageView selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
        // The toggle is saved per chat as "turnOffLampTip_<keyID>"; once true, handMoreSelect
        // skips this dialog and switches the lamp directly.
        selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
				}else{
					v.setSelected(true);
				}
				SharedPreferencesUtil.getInstance().saveBoolean("turnOffLampTip_" + keyID, v.isSelected());
			}
		});
        builder.setContentView(v);
        builder.setPositiveButton(getString(R.string.suredesc), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming sends anon 1, the state chosen when the cached gangChatAnon is 0.
				lampOperate(1);
			}
		});
        builder.setNegativeButton(getString(R.string.exitdesc), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.setAnim(R.style.myDialogAnimStyle);
        builder.setCancelable(true);
        MyDialog infoDialog = builder.create();
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
	}
	 
	/**
	 * Sends {"anon": n} as message type 33, which saveMessage keeps out of the visible list; the
	 * outcome is reported through handler cases 11 and 21.
	 */
	private void lampOperate(int anon){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("anon", anon);
		String msgStr = jsonObject.toJSONString();
		sendTotalMessage(keyID, type, 33, msgStr, 0);
	}
	
	/**
	 * Created on the UI thread in onCreateView, so every case runs there. Messages arriving after
	 * the fragment has detached are dropped.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(getActivity() != null){
				Bundle bundle = null;
				switch (msg.what) {
				case 7:
					bundle = msg.getData();
					List<MessageInfo> msgList = bundle
							.getParcelableArrayList("message");
					// Jumps only when at most two rows are below the last visible one, e.g. 30
					// rows with row 25 last visible gives 29 - 25 = 4, so the new-message hint is
					// shown instead.
					boolean isNeedToJump = true;
					if (((chatMessageListAdapter.getCount() - 1) - chatMessageListView
							.getLastVisiblePosition()) > 2) {
						isNeedToJump = false;
					}
					
					final int size = msgList.size();
					// A batch of more than one message whose last msgID is 107 replaces the list
					// instead of extending it.
					if(size > 1 && msgList.get(size - 1).getMsgID() == 107){
						refreshList(msgList, true, isNeedToJump);
					}else{
						refreshList(msgList, false, isNeedToJump);
					}

					if (!isNeedToJump) {
						showNewMsgView();
					}

					sendReadResponseMsg();

					break;

				case 3:
					chatMessageListAdapter.notifyDataSetChanged();
					break;

				case 17:
					bundle = msg.getData();
					String noticeMsg = bundle.getString("noticeMsg");
					Toast.makeText(getActivity(), noticeMsg,
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
					break;

				case 14:
					msgButtomLayout.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.VISIBLE);
					break;

				case 15:
					bundle = msg.getData();
					String fileName = bundle.getString("fileName");
					int fileState = bundle.getInt("fileState");
					chatMessageListAdapter.updateFileState(fileName, fileState);

					break;

				case 16:
					bundle = msg.getData();
					privateVideoUrl = bundle.getString("videoUrl");
					int fromUserID = bundle.getInt("fromUserID");
					User user = getUser();
					int cost = LoginRegResponseUtil.getInstance()
							.getPrivateVideoCost();
					// Only in one-to-one chats, with a positive cost, for a male viewer watching
					// someone else's video, is payment asked for. The balance must exceed the
					// cost, so a balance of 10 against a cost of 10 leads to the buy prompt.
					if (isUserType() && cost > 0 && user.getSex() == 1 && fromUserID != user.getUserID()) {
						int currency = 0;
						if (user.getVip() != null) {
							currency = user.getVip().getCurrency();
						}
						final boolean isEnoughCurrency = currency > cost;
						String msgStr = "观看专属秀需要消费"+cost+"美豆，您是否要观看?";
						if (!isEnoughCurrency) {
							msgStr = "观看专属秀需要消费"+cost+"美豆，您的美豆不足，是否去购买美豆?";
						}
						showInfoDialog(msgStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (isEnoughCurrency) {
									showWaitingDialog("支付专属秀中，请稍候", true);
									payPrivateVideo(fromUserID);
								} else {
									Intent intent = new Intent(getActivity(),
											TicketUi.class);
									intent.putExtra("isShowExchange", false);
									startActivity(intent);
								}
							}
						}, true, true);
					} else {
						// Free playback goes straight to the player, which returns the index
						// through RESULT_LOOK_BURNED_PIC so burned items can be marked.
						Intent intent = new Intent(getActivity(),
								PlayVideoUi.class);
						intent.putExtra("videoUrl", privateVideoUrl);
						intent.putExtra("index",
								bundle.getInt("index"));
						intent.putExtra("isBurn",
								bundle.getInt("isBurn"));
						intent.putExtra("msgID",
								bundle.getLong("msgID"));
						intent.putExtra("imgName",
								bundle.getString("imgName"));
						intent.putExtra("fileUserId", fromUserID);
						startActivityForResult(intent, RESULT_LOOK_BURNED_PIC);
					}
					break;

				case 1:
					bundle = msg.getData();
					MessageInfo tempmsg = bundle.getParcelable("messageInfo");
					uploadChatFile(tempmsg);
					break;

				case 4:
					bundle = msg.getData();
					long progress = bundle.getLong("progress");
					long totalSize = bundle.getLong("totalSize");
					String msgContent = bundle.getString("msgContent");
					// Percentage from bytes, e.g. 512 of 2048 gives 25. Only the first row whose
					// text equals msgContent is updated.
					int chatProgress = (int) (((float) progress / (float) totalSize) * 100);
					int num = listMsg.size();
					for (int i = 0; i < num; i++) {
						MessageInfo messageInfo = listMsg.get(i);
						if (messageInfo.getMsg().equals(msgContent)) {
							messageInfo.setProgress(chatProgress);
							listMsg.set(i, messageInfo);
							break;
						}
					}
					chatMessageListAdapter.notifyDataSetChanged();
					break;

				case 21:
					bundle = msg.getData();
					MessageInfo chatMsg = bundle
							.getParcelable("chatMsg");
					String str = null;
					// Codes 15, 16 and 12 have fixed toasts; for msgID 120 on a lamp message sent
					// by the current user, the cached gangChatAnon chooses the text (0 means the
					// lamp is on).
					if (chatMsg.getCode() == 15) {
						str = "正在关灯";
					} else if (chatMsg.getCode() == 16) {
						str = "已经开灯";
					} else if (chatMsg.getCode() == 12) {
						if (chatMsg.getMsgType() == 33) {
							str = "帮主和副帮主才能进行开灯聊天";
						} else {
							str = "没有权限发送此类消息，请找帮主或副帮主开通";
						}
					} else if(chatMsg.getMsgID() == 120){
						if (chatMsg.getMsgType() == 33) {
							JSONObject jsonObject = (JSONObject) JSON.parseObject(chatMsg.getMsg());
							int userID = jsonObject.getIntValue("userID");
							if(userID == MbmApplication.getInstance().getUser_2().getUserID()){
								long cacheAnon = SharedPreferencesUtil.getInstance().getLong("gangChatAnon_" + chatMsg.getGroupID());
								str = cacheAnon == 0 ? "开灯成功" : "关灯成功";
							}
						} 
					}
					if(!StringUtil.isEmptyString(str)){
						Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
					}
					
					// Replaces the last menu entry, which initMoreLst adds last for group chats as
					// the lamp, with one whose label follows the cached state.
					if(moreList != null){
						moreList.remove(moreList.size() - 1);
						Map<String, String> map9 = new HashMap<String, String>();
						map9.put("key", "9");
						map9.put("name", getString(SharedPreferencesUtil.getInstance().getLong("gangChatAnon_" + keyID) == 0 ? R.string.msg_btn_gang_lamp1 : R.string.msg_btn_gang_lamp2));
						map9.put("resID", "2130837936");
						moreList.add(map9);
						chatMoreGridAdapter.notifyDataSetChanged();
					}
					
					break;

				case 20:
					bundle = msg.getData();
					buySelfShowID = bundle.getString("selfShowID");
					// Stores the pending purchase before the request, because the success case
					// reads both fields.
					buySelfShowInfo = (MessageInfo) bundle
							.getParcelable("msgInfo");
					buySelfShow();
					break;

				case 22:
					bundle = msg.getData();
					chatMsg = bundle
							.getParcelable("chatMsg");
					
					if (chatMsg.getCode() == 17 && chatMsg.getCode() == 13 && chatMsg.getCode() == 19
							&& chatMsg.getCode() == 14) {
						break;
					}
					JSON.parseObject(chatMsg.getMsg());
					break;
					
				case 11:
					bundle = msg.getData();
					MessageInfo topicMsg = bundle.getParcelable("message");
					if (topicMsg != null) {
						// Topic results: a JSON type above 1 is an operation on an existing topic,
						// so the topic with that msgID is moved to state 4 (type 2) or 5
						// (otherwise). sendState 0 means success.
						if (topicMsg.getMsgType() == 29) {
							JSONObject jsonObject = (JSONObject) JSON
									.parseObject(topicMsg.getMsg());
							int index = jsonObject.getIntValue("type");
							long msgID = jsonObject.getLongValue("msgID");
							int sendState = topicMsg.getSendState();
							if (sendState == 0) {
								if(index > 1){
									int listSize = listMsg.size();
									for(int i=0;i<listSize;i++){
										MessageInfo msgs = listMsg.get(i);
										if(msgs.getId() == msgID){
											updateTopicMsgState(msgs, index == 2 ? 4 : 5);
											break;
										}
									}
								}
								Toast.makeText(
										getActivity(),
										index > 1 ? getString(R.string.topic_operate_success) : getString(R.string.topic_send_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getActivity(),
										index > 1 ? getString(R.string.topic_operate_error) : getString(R.string.topic_send_error),
										Toast.LENGTH_SHORT).show();
							}
						} else if (topicMsg.getMsgType() == 33) {
							JSON.parseObject(topicMsg.getMsg());
							int sendState = topicMsg.getSendState();
							if (sendState == 0) {
								Toast.makeText(
										getActivity(),
										getString(R.string.gang_chat_turn_off_lamp_tip3),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getActivity(),
										getString(R.string.gang_chat_turn_off_lamp_tip4),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Any other message replaces every row with the same id, then the list
							// is redrawn.
							int listSize = listMsg.size();
							for (int i = 0; i < listSize; i++) {
								MessageInfo msgs = listMsg.get(i);
								if (msgs.getId() == topicMsg.getId()) {
									listMsg.set(i, topicMsg);
								}
							}
							chatMessageListAdapter.notifyDataSetChanged();
						}
					}
					break;

				case 12:
					bundle = msg.getData();
					List<MessageInfo> offLineMsgList = bundle
							.getParcelableArrayList("message");
					// Offline messages are appended with a jump, followed by a read receipt.
					refreshList(offLineMsgList, false, true);

					sendReadResponseMsg();
					break;
					
				case 18:
					SendGiftDynamicView.getInstance().hanleGetMsg(msg);
					break;
					
				case 19:
					Util.showIM(message);
					bundle = msg.getData();
					String callsomeBodyStr = bundle.getString("callsomeBodyStr");
					// Mentions are added after existing text with a space, e.g. "hi" and "@Tom"
					// become "hi @Tom", with the cursor at the end.
					String editStr = message.getText().toString();
					if(!StringUtil.isEmptyString(editStr)){
						callsomeBodyStr = editStr + " " + callsomeBodyStr;
					} 
					message.setText(callsomeBodyStr);
					message.requestFocus();
					message.setSelection(StringUtil.isEmptyString(callsomeBodyStr)?0:callsomeBodyStr.length());
					break;
				}

			}
		}
	}

	@Override
	protected void uploadPrivateVideo(final String imgPath, final String videoPath,
			final int isBurn, final int requestCode, final int currency,final int videoType) {

		VideoUploadHelper videoUploadHelper = new VideoUploadHelper();
		// videoType 1 sets the helper's copy mode. The callback fires for each uploaded file.
		// Video names are only stored; the send is triggered by the image callback and uses
		// whatever uploadVideoName holds then. Request code 6 sends a self-show (type 31 if
		// burned, 15 otherwise), any other a private video.
		videoUploadHelper.setIsCopy(videoType == 1);
		videoUploadHelper.uploadFile(videoPath, imgPath, MbmApplication
				.getInstance().getS3ChatBucket(),
				new VideoUploadHelper.OnUploadStateListener() {

					@Override
					public void uploadResult(boolean success,
							String fileName, int fileType) {
						if (success) {
							if (fileType == VideoUploadHelper.TYPE_VIDEO) {
								uploadVideoName = fileName;
							} else {
								uploadImgName = fileName;
								
								if(6 == requestCode){
									sendSelfShowVideo(uploadImgName, uploadVideoName, currency, isBurn == 1 ? 31 : 15);
								}else{
									sendPrivateVideo(uploadImgName, uploadVideoName, isBurn);
								}
							}
						} else {
							// A failed upload offers a retry that repeats the call with the same
							// arguments.
							showInfoDialog(
									"视频上传失败，是否重试一次?",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											showWaitingDialog("发送视频中，请稍候", true);
											uploadPrivateVideo(imgPath, videoPath, isBurn, requestCode, currency,videoType);
										}
									}, true, true);
						}
					}
				});
	}
	
	protected void sendSelfShowVideo(String imgName, String videoName,
			int currency, int type) {
		String url = Url.getUri(Url.SEND_SELF_SHOW_URL);
		// Query appended to the template, e.g. currency 10 to user 123456 gives
		// "currency=10&toUserID=123456&img=…&video=…&type=15"; group chats send gangID instead.
		// The reply is handled under flag 6.
		StringBuffer buffer = new StringBuffer();
		buffer.append("currency="+currency);
		if(isUserType()){
			buffer.append("&toUserID="+keyID);
		}else{
			buffer.append("&gangID="+keyID);
		}
		buffer.append("&img="+imgName);
		buffer.append("&video="+videoName);
		buffer.append("&type="+type);
		url += buffer.toString();
		addAsyncTack(6, url, RestfulHelper.RequestMethod.GET);
	}

	protected void sendPrivateVideo(String imgName, String videoName,
			int isBurn) {
		// The burn flag is kept for the success case of flag 0, which saves the message with it.
		videBurn = isBurn;
		String url = "";
		if (isUserType()) {
			url = Url.getUri(Url.SEND_PRIVATE_VIDEO);
		} else {
			url = Url.getUri(Url.SEND_GANG_VIDEO);
		}
		url = String.format(url, keyID, imgName, videoName, isBurn);
		addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
	}

	@Override
	protected void initMoreLst() {
		// Built once per fragment: picture (key 0), video (2) and gift (1), with group labels when
		// type is 1; group chats also get topic (8) and the lamp (9), labelled from the cached
		// gangChatAnon. The lamp must stay last because handler case 21 replaces the last entry.
		if (moreList == null) {
			moreList = new ArrayList<Map<String, String>>();

			Map<String, String> map = new HashMap<String, String>();
			map.put("key", "0");
			map.put("name", getString(R.string.msg_btn_pic));
			map.put("resID", "2130837734");
			moreList.add(map);

			map = new HashMap<String, String>();
			map.put("key", "2");
			if (type == 1) {
				map.put("name", getString(R.string.msg_btn_video_gang));
			} else {
				map.put("name", getString(R.string.msg_btn_video_single));
			}
			map.put("resID", "2130837714");
			moreList.add(map);

			map = new HashMap<String, String>();
			map.put("key", "1");
			if (type == 1) {
				map.put("name", getString(R.string.msg_btn_gift_gang));
			} else {
				map.put("name", getString(R.string.msg_btn_gift_single));
			}
			map.put("resID", "2130837722");
			moreList.add(map);

			if (type != 0) {
				if (type == 1) {
					Map<String, String> map7 = new HashMap<String, String>();
					map7.put("key", "8");
					map7.put("name", getString(R.string.msg_btn_gang_topic));
					map7.put("resID", "2130837946");
					moreList.add(map7);
					
					Map<String, String> map9 = new HashMap<String, String>();
					map9.put("key", "9");
					map9.put("name", getString(SharedPreferencesUtil.getInstance().getLong("gangChatAnon_" + keyID) == 0 ? R.string.msg_btn_gang_lamp1 : R.string.msg_btn_gang_lamp2));
					map9.put("resID", "2130837936");
					moreList.add(map9);
				}
			}

			chatMoreGridAdapter = new ChatMoreGridAdapter(getActivity(),
					moreList, this);
			chatMenuGrid.setAdapter(chatMoreGridAdapter);
		}
	}

	@Override
	public void handMoreSelect(int key) {
		// The base class handles every key first; this switch only adds gift, background, topic
		// and lamp.
		super.handMoreSelect(key);
		switch (key) {
		case 1:// 礼物
			// One-to-one chats open the gift shop for a result (request 3, which reloads the
			// list); group chats pick a member. Nothing opens when isLoginUser() is true.
			if (isUserType() && !isLoginUser()) {
				Intent intent = new Intent(getActivity(),
						BuyGiftUi.class);
				intent.putExtra("userID", keyID);
				startActivityForResult(intent, 3);
			} else if (!isLoginUser()) {
				Intent intent = new Intent(getActivity(),
						SelectPersonGiftUi.class);
				intent.putExtra("gangID", keyID);
				startActivity(intent);
			}
			break;

		case 5: // 设置聊天背景
			Intent intent = new Intent(getActivity(), ChatBgUi.class);
			intent.putExtra("keyID", keyID);
			startActivityForResult(intent, 19);
			break;

		case 8: // 帮派话题
			sendTopic(5, 0, 0L);
			break;
		case 9: //开灯
			// VIP only. Cached anon 0 means the lamp is on, so it is turned off (1), through the
			// confirmation dialog unless the "don't show" flag is saved; otherwise it is turned
			// back on (0). Non-VIP users are offered the service purchase.
			if(Utils.isVip(MbmApplication.getInstance().getUser_2())){
				if(SharedPreferencesUtil.getInstance().getLong("gangChatAnon_" + keyID) == 0){
					if (!SharedPreferencesUtil.getInstance().getBoolean("turnOffLampTip_" + keyID)) {
						showTurnOffLampDialog();
					}else{
						lampOperate(1);
					}
				}else{
					lampOperate(0);
				}
			}else{
				showInfoDialog(getString(R.string.gang_chat_buy_vip_tip), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), BuyServiceUi.class));
					}
				}, true, true);
			}
			break;
		}
	}
}
