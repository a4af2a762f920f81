package com.welviren.mkx.service;

import com.welviren.mkx.dao.MessageInfoDao;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.model.GangGiftDynamicInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Service层--聊天消息. Turns the chat server's JSON packets into MessageInfo, and stores messages
 * through MessageInfoDao while keeping each conversation's row in MsgUserDao up to date.
 * <p>
 * A packet from the server: msgID, userID (the other side of the conversation, the sender of an
 * incoming message), type (the message type), msg (the content), time (ms), gangID (group
 * messages), studioID and ownerID (live room messages), anon, isBurn, flag, code, relData,
 * delCurrency, title, img, link. Lists come as an array under "msgList" (offline messages, live
 * notices) or "users" (recommended users).
 */
public class MessageInfoService {

	private static MessageInfoService messageInfoService = null;
	private MessageInfoDao dao = MessageInfoDao.getInstance();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private MessageInfoService() {
	}

	public static MessageInfoService getInstance() {
		if (messageInfoService == null) {
			messageInfoService = new MessageInfoService();
		}
		return messageInfoService;
	}

	// ----------------------------------------------------------------解析

	/**
	 * 解析服务器发来的一条消息. Incoming messages get from "IN" and, without a time, the current
	 * server time.
	 */
	public MessageInfo getMessage(String jsonString) {
		try {
			return parseMessage(new JSONObject(jsonString));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private MessageInfo parseMessage(JSONObject json) {
		MessageInfo info = new MessageInfo();
		info.setMsgID(json.optInt("msgID"));
		info.setToUserId(json.optString("userID", null));
		info.setMsgType(json.optInt("type"));
		info.setMsg(json.optString("msg", null));
		info.setDate(formatDate(json.optLong("time", getServerTime())));
		info.setFrom("IN");
		info.setGroupID(json.optInt("gangID"));
		info.setStudioID(json.optInt("studioID"));
		info.setOwnerID(json.optInt("ownerID"));
		if (info.getGroupID() > 0) {
			info.setMsgUserType(1);
		} else if (info.getStudioID() > 0) {
			info.setMsgUserType(2);
		}
		info.setAnon(json.optLong("anon"));
		info.setIsBurn(json.optInt("isBurn"));
		info.setFlag(json.optInt("flag"));
		info.setCode(json.optInt("code"));
		info.setRelDataJson(json.optString("relData", null));
		info.setDelCurrency(json.optInt("delCurrency"));
		info.setTitle(json.optString("title", null));
		info.setImg(json.optString("img", null));
		info.setLink(json.optString("link", null));
		return info;
	}

	/**
	 * 离线消息, the packets under "msgList" in order.
	 */
	public ArrayList<MessageInfo> getOfflineMessageList(String jsonString) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("msgList");
			for (int i = 0; i < array.length(); i++) {
				list.add(parseMessage(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 限时秀的群发动态: one message whose dynamic messages are the entries under "msgList", each as
	 * a map of its fields (key, msg).
	 */
	public MessageInfo getOnlineMassMessage(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			MessageInfo info = parseMessage(json);
			LinkedList<Map<String, String>> dynamicMessages = new LinkedList<Map<String, String>>();
			JSONArray array = json.getJSONArray("msgList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				JSONArray names = item.names();
				for (int j = 0; names != null && j < names.length(); j++) {
					map.put(names.getString(j), item.getString(names.getString(j)));
				}
				dynamicMessages.add(map);
			}
			info.setDynamicMessages(dynamicMessages);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 推荐用户消息: one message per user under "users", all in the conversation of the packet's
	 * userID.
	 */
	public ArrayList<MessageInfo> getOnlineRecommendUserList(String jsonString) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray array = json.getJSONArray("users");
			for (int i = 0; i < array.length(); i++) {
				MessageInfo info = parseMessage(json);
				String userJson = array.getJSONObject(i).toString();
				info.setUserJson(userJson);
				info.setRecommendUser(JsonUtil.json2bean(userJson, User.class));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 帮派送礼动态, the packet's fields as they are.
	 */
	public GangGiftDynamicInfo handGangGiftDynamicInfo(String jsonString) {
		return JsonUtil.json2bean(jsonString, GangGiftDynamicInfo.class);
	}

	// ----------------------------------------------------------------保存

	/**
	 * 保存一条消息; isUnRead adds it to its conversation's unread count. Returns the new id, or -1
	 * when it was not stored.
	 */
	public long insertMsg(MessageInfo msg, boolean isUnRead) {
		if (msg == null) {
			return -1;
		}
		long id = dao.insertMsg(msg);
		if (id != -1) {
			saveMsgUser(msg, isUnRead);
		}
		return id;
	}

	/**
	 * 保存一条直播室消息; a packet with a studioID already belongs to the room's conversation.
	 */
	public long insertLiveMsg(MessageInfo msg, boolean isUnRead) {
		return insertMsg(msg, isUnRead);
	}

	/**
	 * 保存一批消息, each counted as unread. True when at least one was stored.
	 */
	public boolean saveMsgList(List<MessageInfo> list) {
		boolean isSaved = dao.saveMsgList(list);
		if (isSaved) {
			for (MessageInfo msg : list) {
				if (msg != null) {
					saveMsgUser(msg, true);
				}
			}
		}
		return isSaved;
	}

	/**
	 * 保存本地发出的消息: keyID is the user (msgUserType 0) or the group (1) it goes to.
	 */
	public MessageInfo insertMsgInLocal(String msg, int keyID, int msgUserType, int type,
			int sendFileState, int isBurn) {
		MessageInfo info = newLocalMsg(msg, type, sendFileState, isBurn);
		info.setMsgUserType(msgUserType);
		if (msgUserType == 1) {
			info.setMsgID(120);
			info.setGroupID(keyID);
			info.setToUserId(MbmApplication.getInstance().getUser_2().getUserID() + "");
		} else {
			info.setMsgID(2);
			info.setToUserId(keyID + "");
		}
		info.setId(insertMsg(info, false));
		return info;
	}

	/**
	 * 保存本地的系统提示, shown in the conversation with keyID as an incoming notice with the given
	 * msgID.
	 */
	public MessageInfo insertSysMsgInLocal(String msg, int keyID, int msgUserType, int msgID) {
		MessageInfo info = newLocalMsg(msg, 1, 0, 0);
		info.setFrom("IN");
		info.setMsgID(msgID);
		info.setMsgUserType(msgUserType);
		info.setToUserId(keyID + "");
		if (msgUserType == 1) {
			info.setGroupID(keyID);
		}
		info.setId(insertMsg(info, false));
		return info;
	}

	/**
	 * 保存本地发出的直播室消息; toUserId is the sender, userID.
	 */
	public MessageInfo insertLiveMsgInLocal(String msg, int studioID, int type, int sendFileState,
			int isBurn, int ownerID, int userID) {
		MessageInfo info = newLocalMsg(msg, type, sendFileState, isBurn);
		info.setMsgID(132);
		info.setMsgUserType(2);
		info.setStudioID(studioID);
		info.setOwnerID(ownerID);
		info.setToUserId(userID + "");
		info.setId(insertMsg(info, false));
		return info;
	}

	private MessageInfo newLocalMsg(String msg, int type, int sendFileState, int isBurn) {
		MessageInfo info = new MessageInfo();
		info.setMsg(msg);
		info.setMsgType(type);
		info.setSendFileState(sendFileState);
		info.setIsBurn(isBurn);
		info.setFrom("OUT");
		info.setDate(formatDate(getServerTime()));
		return info;
	}

	/**
	 * 更新消息所在会话: the group, the live room (whose row keeps the owner) or the user.
	 */
	private void saveMsgUser(MessageInfo msg, boolean isUnRead) {
		try {
			int keyID;
			int userID = 0;
			if (msg.getMsgUserType() == 1) {
				keyID = msg.getGroupID();
			} else if (msg.getMsgUserType() == 2) {
				keyID = msg.getStudioID();
				userID = msg.getOwnerID();
			} else {
				keyID = Integer.valueOf(msg.getToUserId());
			}
			MsgUserDao.getInstance().saveMsgUser(keyID, msg.getMsgUserType(), userID,
					parseDate(msg.getDate()), isUnRead);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getServerTime() {
		return System.currentTimeMillis() + MbmApplication.getInstance().getIntervalTime();
	}

	private synchronized String formatDate(long time) {
		return sdf.format(new Date(time));
	}

	private synchronized long parseDate(String date) {
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			return getServerTime();
		}
	}

	// ----------------------------------------------------------------查询

	public ArrayList<MessageInfo> getMsgAll(int keyID, int type, int start, int result, boolean isDesc) {
		return dao.getMsgAll(keyID, type, start, result, isDesc);
	}

	public ArrayList<MessageInfo> getLiveMsgAll(int keyID, int start, int result, int ownerID, boolean isTopMsg) {
		return dao.getLiveMsgAll(keyID, start, result, ownerID, isTopMsg);
	}

	public ArrayList<MessageInfo> getImgMsgAll(int id, int type) {
		return dao.getImgMsgAll(id, type);
	}

	public MessageInfo getLastMsgByKeyID(int keyID, int type) {
		return dao.getLastMsgByKeyID(keyID, type);
	}

	public int getMsgByPay(String toUserID, String msgID) {
		return dao.getMsgByPay(toUserID, msgID);
	}

	public int getSendFileState(long id) {
		return dao.getSendFileState(id);
	}

	// ----------------------------------------------------------------修改

	public boolean updateMsg(MessageInfo msg) {
		return dao.updateMsg(msg);
	}

	public void updateSendFileState(long id, String sendFileState) {
		dao.updateSendFileState(id, sendFileState);
	}

	public void updateSendState(long id, String sendState) {
		dao.updateSendState(id, sendState);
	}

	public void updateHasBurned(long id, int hasBurned) {
		dao.updateHasBurned(id, hasBurned);
	}

	public void updateRelData(long id, String dataJsonStr) {
		dao.updateRelData(id, dataJsonStr);
	}

	// ----------------------------------------------------------------删除

	public void delMsgByID(long id) {
		dao.delMsgByID(id);
	}

	public void delMsgByToUserID(String toUserID) {
		dao.delMsgByToUserID(toUserID);
	}

	public void delMsgByToUserIDAndType(String toUserID, String msgID) {
		dao.delMsgByToUserIDAndType(toUserID, msgID);
	}

	public void delAllMsgByKeyID(int keyID, int type) {
		dao.delAllMsgByKeyID(keyID, type);
	}

	public void delAllMsgByType(int type) {
		dao.delAllMsgByType(type);
	}
}
