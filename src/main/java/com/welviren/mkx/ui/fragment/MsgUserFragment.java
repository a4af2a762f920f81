package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.MessageInfoDao;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.MsgUserInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.LiveChatUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.NewDynamicUi;
import com.welviren.mkx.ui.activity.NewReplyUi;
import com.welviren.mkx.ui.activity.RequestMoreUi;
import com.welviren.mkx.ui.activity.TaskUi;
import com.welviren.mkx.ui.adapter.MsgUserListAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 消息列表. One row per conversation (user, gang or own live room) of the logged-in user, newest
 * first, with its unread count. The rows come from MsgUserDao, which the message store keeps up
 * to date; this page reloads them when the socket side tells it through getHandler().
 */
public class MsgUserFragment extends MainViewFragment implements AdapterView.OnItemClickListener {

	/**
	 * True while the list is in delete mode; every row then shows its check box.
	 */
	public static boolean msgCheckboxState = false;

	/**
	 * Static, so the socket side reaches the page that exists. Null while there is none.
	 */
	private static Handler handler;

	private static final int REQUEST_LIVE_CHAT = 1;
	private static final int GET_USERS_DATA = 2;

	private ListView listView;
	private View headerView;
	private TextView taskCountView;
	private View delLayout;
	private MsgUserListAdapter adapter;
	private Vector<MsgUserInfo> userList = new Vector<MsgUserInfo>();
	/** Users asked for from the server, so each is asked for once. */
	private Set<Integer> requestedUserIDs = new HashSet<Integer>();

	public static Handler getHandler() {
		return handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.msg_user_main, container, false);
		msgCheckboxState = false;
		listView = (ListView) view.findViewById(R.id.msgUserListView);
		// The first row opens the task list and shows the count of new tasks; above it, the entries
		// to what others did on my shows (new dynamics, praises, replies).
		headerView = inflater.inflate(R.layout.msg_user_top_item, null);
		taskCountView = (TextView) headerView.findViewById(R.id.unreadCount);
		headerView.findViewById(R.id.newDynamicView).setOnClickListener(this);
		headerView.findViewById(R.id.myPraiseView).setOnClickListener(this);
		headerView.findViewById(R.id.newReplyView).setOnClickListener(this);
		listView.addHeaderView(headerView);
		adapter = new MsgUserListAdapter(getActivity(), userList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		delLayout = view.findViewById(R.id.delmsguserLayout);
		view.findViewById(R.id.delUserButton).setOnClickListener(this);
		handler = new MsgUserHandler();
		loadMsgUser();
		refreshTaskCount();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler instanceof MsgUserHandler && ((MsgUserHandler) handler).getOwner() == this) {
			handler = null;
		}
		msgCheckboxState = false;
	}

	/**
	 * Reads the conversations again and fills in who each one is with and its last message.
	 */
	private void loadMsgUser() {
		Vector<MsgUserInfo> list = MsgUserDao.getInstance().getMsgUserList();
		String noFillUserIds = "";
		for (MsgUserInfo info : list) {
			if (info.type == 1) {
				info.gangInfo = GangInfoService.getInstance().getGangInfoById(info.keyID);
			} else {
				// A live room row (type 2) is shown as its owner.
				int userID = info.type == 2 ? info.userID : info.keyID;
				info.user = UserDao.getInstance().getUserByUserID(userID);
				if (info.user == null && requestedUserIDs.add(userID)) {
					noFillUserIds += userID + "-";
				}
			}
			MessageInfo lastMsg = MessageInfoService.getInstance().getLastMsgByKeyID(info.keyID, info.type);
			if (lastMsg != null) {
				info.lastMsgStr = getMsgDesc(lastMsg);
			}
		}
		Collections.sort(list, new MsgUserInfo());
		userList = list;
		adapter.refreshListView(userList);
		// Users not stored here (e.g. senders of offline messages) are asked for once, e.g. "12-30".
		if (noFillUserIds.length() > 0) {
			addAsyncTack(GET_USERS_DATA, Url.getUri(Url.UBASEUSER)
					+ noFillUserIds.substring(0, noFillUserIds.length() - 1), RestfulHelper.RequestMethod.GET);
		}
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag, String flagStr) {
		super.handleNetWorkData(result, requestFlag, flagStr);
		if (requestFlag == GET_USERS_DATA && JsonUtil.getCode(result) == JsonUtil.SUCCESS && getActivity() != null) {
			List<User> users = JsonUtil.json2List(JsonUtil.getString(result, "user"), User.class);
			if (users != null && users.size() > 0) {
				UserService.getInstance().saveUserList(users);
				loadMsgUser();
			}
		}
	}

	/**
	 * The text a row shows for its last message: a label for media, the text otherwise. Bodies
	 * stored as JSON show their "msg" field.
	 */
	private String getMsgDesc(MessageInfo msg) {
		switch (msg.getMsgType()) {
		case 2:
		case 14:
		case 30:
			return "[图片]";
		case 3:
			return "[语音]";
		case 11:
			return "[礼物]";
		case 12:
		case 13:
		case 15:
		case 31:
			return "[视频]";
		case 16:
			return "[表情]";
		default:
			String body = msg.getMsg();
			if (!StringUtil.isEmptyString(body) && body.startsWith("{")) {
				try {
					JSONObject jsonObject = JSON.parseObject(body);
					if (jsonObject.containsKey("msg")) {
						return jsonObject.getString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return body == null ? "" : body;
		}
	}

	/**
	 * The new-task count is kept per user in the preferences file named after the user id;
	 * TaskFragment sets it back to 0.
	 */
	private SharedPreferences getTaskSettings() {
		return getActivity().getSharedPreferences(""
				+ MbmApplication.getInstance().getUser_2().getUserID(), Context.MODE_PRIVATE);
	}

	private void refreshTaskCount() {
		int count = getTaskSettings().getInt(Constant.SYS.PREFERENCES_TASK_NUM, 0);
		taskCountView.setText(String.valueOf(count));
		taskCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void addTaskCount() {
		SharedPreferences settings = getTaskSettings();
		settings.edit().putInt(Constant.SYS.PREFERENCES_TASK_NUM,
				settings.getInt(Constant.SYS.PREFERENCES_TASK_NUM, 0) + 1).commit();
		refreshTaskCount();
	}

	private void refreshMainUnread() {
		if (MainUi.getHandler() != null) {
			MainUi.getHandler().sendEmptyMessage(Constant.MainWhat.REFRESH_BUTTOM_MSG);
		}
	}

	@Override
	public void resumeMethod() {
		updateTopView();
		loadMsgUser();
		refreshTaskCount();
	}

	@Override
	public void pauseMethod() {
		if (msgCheckboxState) {
			setDeleteMode(false);
		}
	}

	@Override
	public void updateTopView() {
		initTitleBar(R.string.msg_title, false, 0);
		setMidLayoutVisible(false);
		setRightLayoutVisible(false);
		titleView.setVisibility(View.VISIBLE);
		titleLoadView.setVisibility(View.GONE);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setBackgroundDrawable(null);
		baseBtn.setText(msgCheckboxState ? R.string.cancel : R.string.editor);
	}

	@Override
	public void onRightButtonClick() {
		setDeleteMode(!msgCheckboxState);
	}

	@Override
	public boolean onBackPressed() {
		if (msgCheckboxState) {
			setDeleteMode(false);
			return true;
		}
		return false;
	}

	/**
	 * Delete mode shows the check boxes and the delete bar. Leaving it clears every mark.
	 */
	private void setDeleteMode(boolean isDelete) {
		msgCheckboxState = isDelete;
		for (MsgUserInfo info : userList) {
			info.userState = false;
		}
		delLayout.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		baseBtn.setText(isDelete ? R.string.cancel : R.string.editor);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.delUserButton) {
			List<MsgUserInfo> delList = new ArrayList<MsgUserInfo>();
			for (MsgUserInfo info : userList) {
				if (info.userState) {
					delList.add(info);
				}
			}
			if (delList.size() > 0) {
				// The conversations go together with their chat history.
				MsgUserDao.getInstance().deleteMsgUser(delList);
				MessageInfoDao.getInstance().delMsgByUserList(delList);
			}
			setDeleteMode(false);
			loadMsgUser();
			refreshMainUnread();
		} else if (v.getId() == R.id.newDynamicView) {
			startActivity(new Intent(getActivity(), NewDynamicUi.class));
		} else if (v.getId() == R.id.myPraiseView) {
			startActivity(new Intent(getActivity(), RequestMoreUi.class));
		} else if (v.getId() == R.id.newReplyView) {
			startActivity(new Intent(getActivity(), NewReplyUi.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == headerView) {
			startActivity(new Intent(getActivity(), TaskUi.class));
			return;
		}
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= userList.size()) {
			return;
		}
		MsgUserInfo info = userList.get(index);
		if (msgCheckboxState) {
			info.userState = !info.userState;
			adapter.notifyDataSetChanged();
			return;
		}
		// Opening a conversation reads it.
		info.unReadMsgCount = 0;
		MsgUserDao.getInstance().clearUnReadCount(info.keyID, info.type);
		adapter.notifyDataSetChanged();
		refreshMainUnread();
		if (info.type == 2) {
			LiveRoomInfo roomInfo = new LiveRoomInfo();
			roomInfo.studioID = info.keyID;
			roomInfo.studioOwner = info.userID;
			roomInfo.setUserID(info.userID);
			if (info.user != null) {
				roomInfo.setUname(info.user.getUname());
			}
			Intent intent = new Intent(getActivity(), LiveChatUi.class);
			intent.putExtra("roomInfo", roomInfo);
			startActivityForResult(intent, REQUEST_LIVE_CHAT);
		} else {
			gotoChat(info.keyID, info.type, info.user != null ? info.user.getSex() : 0);
		}
	}

	/**
	 * A live room that is gone comes back with isDelMsg, and its row is removed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LIVE_CHAT && resultCode == Activity.RESULT_OK && data != null
				&& data.getBooleanExtra("isDelMsg", false)) {
			MsgUserDao.getInstance().deleteMsgUser(data.getIntExtra("keyID", 0),
					data.getIntExtra("type", 2));
			loadMsgUser();
			refreshMainUnread();
		}
	}

	/**
	 * what 1: a message came for a conversation (keyID, msgUserType, message); what 3: a batch
	 * was stored; both reload the rows. what 2: a task changed.
	 */
	private class MsgUserHandler extends Handler {

		private MsgUserFragment getOwner() {
			return MsgUserFragment.this;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case Constant.MsgUserWhat.REFRESH_MSGUESRLIST_UI_NEW:
			case Constant.MsgUserWhat.REFRESH_MSGUESRLIST:
				loadMsgUser();
				break;
			case Constant.MsgUserWhat.REFRESH_MSGUESRLIST_TASK_UI:
				addTaskCount();
				break;
			default:
				break;
			}
		}
	}
}
