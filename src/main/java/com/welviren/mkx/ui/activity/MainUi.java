package com.welviren.mkx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.MsgUserInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserInfo;
import com.welviren.mkx.ucs.UIDfineAction;
import com.welviren.mkx.ui.fragment.AccountFragment;
import com.welviren.mkx.ui.fragment.AroundFragment;
import com.welviren.mkx.ui.fragment.DiscoveryFragment;
import com.welviren.mkx.ui.fragment.LimitShowMainFragment;
import com.welviren.mkx.ui.fragment.MainViewFragment;
import com.welviren.mkx.ui.fragment.MsgUserFragment;
import com.welviren.mkx.util.StringUtil;

/**
 * 主界面. Hosts the five tab pages above a bottom tab row: shows, nearby, messages, discovery and
 * me. A page is added the first time its tab is chosen and is only hidden afterwards.
 */
public class MainUi extends BaseActivity implements View.OnClickListener {

	private static final int TAB_LIMIT_SHOW = 0;
	private static final int TAB_AROUND = 1;
	private static final int TAB_MSG = 2;
	private static final int TAB_DISCOVERY = 3;
	private static final int TAB_ACCOUNT = 4;

	/**
	 * Static, so it belongs to the main screen that was created last. Null while none exists.
	 */
	private static Handler handler;

	private MainViewFragment[] fragments = new MainViewFragment[5];
	private View[] tabViews = new View[5];
	private int currentIndex = -1;

	/**
	 * The popup notice that is still to be shown, and whether the screen is in front.
	 */
	private MessageInfo popupMessage;
	private boolean isInFront;

	private TextView msgCountView;
	private View limitShowPointView;
	private View accountPointView;

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * True when the logged-in user has filled in the purpose, education and sports items of the
	 * profile.
	 */
	public static boolean isSetSelfUserInfo() {
		User user = MbmApplication.getInstance().getUser_2();
		if (user == null || user.getUserInfo() == null) {
			return false;
		}
		UserInfo info = user.getUserInfo();
		return !StringUtil.isEmptyString(info.getPurpose())
				&& !StringUtil.isEmptyString(info.getEdu())
				&& !StringUtil.isEmptyString(info.getSports());
	}

	/**
	 * True when the logged-in user has a head photo, counting one still under review.
	 */
	public static boolean isSetFirstPhoto() {
		User user = MbmApplication.getInstance().getUser_2();
		if (user == null) {
			return false;
		}
		return !StringUtil.isEmptyString(user.getImg())
				|| !StringUtil.isEmptyString(user.imgCheck);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MainHandler();
		// A user is in: the chat connection starts here.
		MbmApplication.getInstance().startAppServer();
		// and the call service (ConnectionService) logs in to UCS with the account's UCS login.
		User self = MbmApplication.getInstance().getUser_2();
		sendBroadcast(new Intent(UIDfineAction.ACTION_LOGIN).putExtra("cliend_id", self.getUcsAccount())
				.putExtra("cliend_pwd", self.getUcsPwd()));
		View mainView = LayoutInflater.from(this).inflate(R.layout.main_ui_2, null);
		addView(mainView);

		tabViews[TAB_LIMIT_SHOW] = mainView.findViewById(R.id.limitShowTab);
		tabViews[TAB_AROUND] = mainView.findViewById(R.id.aroundTab);
		tabViews[TAB_MSG] = mainView.findViewById(R.id.msgTab);
		tabViews[TAB_DISCOVERY] = mainView.findViewById(R.id.discoveryTab);
		tabViews[TAB_ACCOUNT] = mainView.findViewById(R.id.accountTab);
		for (View tabView : tabViews) {
			tabView.setOnClickListener(this);
		}
		msgCountView = (TextView) mainView.findViewById(R.id.msg_count);
		limitShowPointView = mainView.findViewById(R.id.limitShowRedPointView);
		accountPointView = mainView.findViewById(R.id.accountRedPointView);

		fragments[TAB_LIMIT_SHOW] = new LimitShowMainFragment();
		fragments[TAB_AROUND] = new AroundFragment();
		fragments[TAB_MSG] = new MsgUserFragment();
		fragments[TAB_DISCOVERY] = new DiscoveryFragment();
		fragments[TAB_ACCOUNT] = new AccountFragment();

		selectTab(getIntent().getIntExtra("index", TAB_LIMIT_SHOW));
		refreshUnreadCount();
		refreshAccountPoint();
	}

	/**
	 * A publish screen comes back here with the tab index, the kind of show it published
	 * ("type" 0 body show, 5 fun chat) and whether the lists should reload.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent.getIntExtra("index", currentIndex));
		if (intent.getBooleanExtra("needRefresh", false)) {
			// The shows page rebuilds its pages when its switch is clicked. A rebuilt page takes its
			// list cache, so the latest page's goes first: that page loads from the server.
			int type = intent.getIntExtra("type", -1);
			if (type == 0) {
				((LimitShowMainFragment) fragments[TAB_LIMIT_SHOW]).LatestFragment.clearCacheListData();
				primary_title_bodyshow.performClick();
			} else if (type == 5) {
				primary_title_wonderfulchat.performClick();
			}
		}
	}

	/** The "me" page starts the settings from this screen: their result (a logout) is handed on to it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && fragments[TAB_ACCOUNT].isAdded()) {
			fragments[TAB_ACCOUNT].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInFront = true;
		showPopupMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInFront = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler instanceof MainHandler && ((MainHandler) handler).getOwner() == this) {
			handler = null;
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] == v) {
				selectTab(i);
				return;
			}
		}
	}

	/**
	 * Shows the page of the tab and hides the one before. An index out of range keeps the
	 * current page.
	 */
	private void selectTab(int index) {
		if (index < 0 || index >= fragments.length || index == currentIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			MainViewFragment current = fragments[currentIndex];
			current.hide();
			transaction.hide(current);
			tabViews[currentIndex].setSelected(false);
		}
		final MainViewFragment fragment = fragments[index];
		// A page already added draws its title bar when unhidden; a new one does it in onResume.
		fragment.setShowState(true);
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.mainContent, fragment);
		}
		transaction.commit();
		tabViews[index].setSelected(true);
		currentIndex = index;
		// The body show / fun chat switch belongs to the shows page only.
		primaryTitle.setVisibility(index == TAB_LIMIT_SHOW ? View.VISIBLE : View.GONE);
		if (index == TAB_DISCOVERY) {
			// Posted so that it runs once the page has its views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					((DiscoveryFragment) fragment).initData();
				}
			});
		}
	}

	/**
	 * Back is offered to the page on screen first; otherwise it asks whether to leave the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentIndex < 0 || !fragments[currentIndex].onBackPressed()) {
				showExitAppDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The badge shows the unread total of all conversations, "99+" above 99.
	 */
	private void refreshUnreadCount() {
		int count = 0;
		for (MsgUserInfo info : MsgUserDao.getInstance().getMsgUserList()) {
			count += info.unReadMsgCount;
		}
		if (count > 0) {
			msgCountView.setText(count > 99 ? "99+" : String.valueOf(count));
			msgCountView.setVisibility(View.VISIBLE);
		} else {
			msgCountView.setVisibility(View.GONE);
		}
	}

	private void refreshAccountPoint() {
		accountPointView.setVisibility(isSetSelfUserInfo() && isSetFirstPhoto() ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Shows the popup notice kept last, once, while the screen is in front. Its link, when there
	 * is one, opens on OK.
	 */
	private void showPopupMessage() {
		if (popupMessage == null || !isInFront) {
			return;
		}
		final MessageInfo messageInfo = popupMessage;
		popupMessage = null;
		showAlertDialog(messageInfo.getTitle(), messageInfo.getMsg(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!StringUtil.isEmptyString(messageInfo.getLink())) {
							WebViewUi.startThisActivity(MainUi.this, messageInfo.getTitle(),
									messageInfo.getLink());
						}
					}
				}, null, true);
	}

	private class MainHandler extends Handler {

		private MainUi getOwner() {
			return MainUi.this;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MainWhat.REFRESH_BUTTOM_MSG:
				refreshUnreadCount();
				break;
			case Constant.MainWhat.REFRESH_ACCOUNT_RED_POINT:
				refreshAccountPoint();
				break;
			case Constant.MainWhat.SAVE_POPUP_MESSAGE:
				// Kept until the screen is in front, then shown.
				popupMessage = (MessageInfo) msg.obj;
				showPopupMessage();
				break;
			case Constant.MainWhat.REFRESH_LIMITSHOW_RED_POINT:
				limitShowPointView.setVisibility(Boolean.TRUE.equals(msg.obj) ? View.VISIBLE
						: View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
