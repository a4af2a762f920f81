package com.welviren.mkx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.MsgUserInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 负责和数据库进行交互
 */
public class MessageInfoDao {
	private DataBaseHelper dataBaseHelper;
	private static MessageInfoDao messageInfoDao = null;

	private MessageInfoDao() {
		dataBaseHelper = DataBaseHelper.getInstance();
	}

	public static MessageInfoDao getInstance() {
		if (messageInfoDao == null) {
			messageInfoDao = new MessageInfoDao();
		}
		return messageInfoDao;
	}

	public long insertMsg(MessageInfo messageInfo) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("toUserID", messageInfo.getToUserId());
				cv.put("msg", messageInfo.getMsg());
				cv.put("date", messageInfo.getDate());
				cv.put("froms", messageInfo.getFrom());
				cv.put("msgType", messageInfo.getMsgType());
				cv.put("msgID", messageInfo.getMsgID());
				cv.put("mark", messageInfo.getMark());
				cv.put("sendFileState", messageInfo.getSendFileState());
				cv.put("sendState", 0);
				cv.put("currentUserid", currentUser.getUserID());
				cv.put("recommendUser", messageInfo.getUserJson());
				cv.put("title", messageInfo.getTitle());
				cv.put("img", messageInfo.getImg());
				cv.put("link", messageInfo.getLink());
				cv.put("delCurrency", messageInfo.getDelCurrency());
				cv.put("msgUserType", messageInfo.getMsgUserType());
				cv.put("groupID", messageInfo.getGroupID());
				cv.put("relDataJsonStr", messageInfo.getRelDataJson());
				cv.put("isBurn", messageInfo.getIsBurn());
				cv.put("hasBurned", messageInfo.getHasBurned());
				cv.put("anon", messageInfo.getAnon());
				cv.put("studioID", messageInfo.getStudioID());
				cv.put("ownerID", messageInfo.getOwnerID());
				long id = db.insert("messages", null, cv);
                return id;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
			return -1;
		}
	}

	public boolean updateMsg(MessageInfo msg) {
		synchronized (dataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("msg", msg.getMsg());
				String[] strs = { msg.getId() + "" };
				int k = db.update("messages", cv, "id=?", strs);
				if (k == 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
			return false;
		}
	}

	public boolean saveMsgList(List<MessageInfo> list) {
		synchronized (dataBaseHelper.lock) {

			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			boolean flag = false;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.beginTransaction();
				for (MessageInfo msg : list) {
					if (msg != null) {
						ContentValues cv = new ContentValues();
						cv.put("toUserID", msg.getToUserId());
						cv.put("msg", msg.getMsg());
						cv.put("date", msg.getDate());
						cv.put("froms", msg.getFrom());
						cv.put("msgType", msg.getMsgType());
						cv.put("msgID", msg.getMsgID());
						cv.put("mark", msg.getMark());
						cv.put("sendFileState", msg.getSendFileState());
						cv.put("sendState", 0);
						cv.put("currentUserid", currentUser.getUserID());
						cv.put("recommendUser", msg.getUserJson());
						cv.put("title", msg.getTitle());
						cv.put("img", msg.getImg());
						cv.put("link", msg.getLink());
						cv.put("delCurrency", msg.getDelCurrency());
						cv.put("msgUserType", msg.getMsgUserType());
						cv.put("groupID", msg.getGroupID());
						cv.put("relDataJsonStr", msg.getRelDataJson());
						cv.put("isBurn", msg.getIsBurn());
						cv.put("hasBurned", msg.getHasBurned());
						cv.put("anon", msg.getAnon());
						cv.put("studioID", msg.getStudioID());
						cv.put("ownerID", msg.getOwnerID());
						db.insert("messages", null, cv);
						flag = true;
					}
				}
				db.setTransactionSuccessful();
				return flag;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				dataBaseHelper.closeDBConnection(null, db);
			}
			return false;
		}
	}

	/**
	 * 更新消息的文件发送状态
	 */
	public void updateSendFileState(long id, String sendFileState) {
		synchronized (dataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL("update messages set sendFileState = ? where id = ?",
						new Object[] { sendFileState, id + "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 阅后即焚相关
	 */
	public void updateHasBurned(long id, int hasBurned) {
		synchronized (dataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL("update messages set hasBurned = ? where id = ?",
						new Object[] { hasBurned, id + "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 查询消息的文件发送状态
	 */
	public int getSendFileState(long id) {
		synchronized (dataBaseHelper.lock) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			int sendFileState = 0;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String sql = "select sendFileState from messages where id = ?";
				cursor = db.rawQuery(sql, new String[] { id + "" });
				while (cursor.moveToNext()) {
					sendFileState = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return sendFileState;
		}
	}

	/**
	 * 修改消息发送状态
	 * 
	 * @param sendState
	 *            发送状态
	 */
	public void updateSendState(long id, String sendState) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"update messages set sendState = ? where currentUserid = ? and id = ?",
						new Object[] { sendState, currentUser.getUserID(),
								id });
				LogUtil.log(LogUtil.LOG_ENUM.INFO, "修改消息状态为:" + sendState);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 更新消息的关联数据
	 */
	public void updateRelData(long id, String dataJsonStr) {
		synchronized (dataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"update messages set relDataJsonStr = ? where id = ?",
						new Object[] { dataJsonStr, id + "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个聊天用户的所有消息
	 */
	public void delMsgByToUserID(String touserid) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"delete from messages where currentUserid = ? and toUserID = ? and msgUserType=0",
						new Object[] { currentUser.getUserID(), touserid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个聊天用户的某一类消息
	 */
	public void delMsgByToUserIDAndType(String touserid, String msgID) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"delete from messages where currentUserid = ? and toUserID = ? and msgID = ? and msgUserType=0",
						new Object[] { currentUser.getUserID(), touserid,
								msgID });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一条消息
	 */
	public void delMsgByID(long id) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"delete from messages where currentUserid = ? and id = ? ",
						new Object[] { currentUser.getUserID(), id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个列表的聊天用户的消息
	 */
	public void delMsgByUserList(List<MsgUserInfo> delList) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.beginTransaction();
				for (MsgUserInfo msgUser : delList) {
					String keyStr = "toUserID";
					if (msgUser.type == 1) {
						keyStr = "groupID";
					} else if (msgUser.type == 2) {
						keyStr = "studioID";
					} 
					db.execSQL(
							"delete from messages where currentUserid = ? and "
									+ keyStr
									+ " = ? and msgUserType=?",
							new Object[] { currentUser.getUserID(),
									msgUser.keyID,
									msgUser.type });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个群或直播室或会话用户的所有聊天记录
	 * 
	 * @param type
	 *            (0:会话,1:群组,2:直播室)
	 */
	public void delAllMsgByKeyID(int id, int type) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				String keyStr = "toUserID";
				if (type == 1) {
					keyStr = "groupID";
				} else if (type == 2) {
					keyStr = "studioID";
				} 
				db.execSQL(
						"delete from messages where currentUserid = ? and "
								+ keyStr + " = ? and msgUserType=?",
						new Object[] { currentUser.getUserID(), id,
								type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除当前用户的某一类型的所有聊天记录
	 */
	public void delAllMsgByType(int type) {
		synchronized (dataBaseHelper.lock) {
			User currentUser = MbmApplication.getInstance().getUser_2();
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL(
						"delete from messages where currentUserid = ? and msgUserType=?",
						new Object[] { currentUser.getUserID(), type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 根据id查找对话消息
	 * 
	 * @param type
	 *            (0:会话,1:群组,2:直播室)
	 * @param start
	 *            开始游标
	 * @param result
	 *            每次取回来的数据大小
	 * @param isDesc
	 *            true时按时间倒序返回
	 */
	public ArrayList<MessageInfo> getMsgAll(int keyID, int type, int start,
			int result, boolean isDesc) {
		synchronized (dataBaseHelper.lock) {
			ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
			User currentUser = MbmApplication.getInstance().getUser_2();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String keyStr = "toUserID";
				if (type == 1) {
					keyStr = "groupID";
				} else if (type == 2) {
					keyStr = "studioID";
				} 
				String sql = "";
				if(isDesc){
					sql = "select * from messages where currentUserid = ? AND "
							+ keyStr + "=? AND msgUserType=? order by date desc limit ?,?";
				}else{
					sql = "select * from (select * from messages where currentUserid = ? AND "
							+ keyStr + "=? AND msgUserType=? order by date desc limit ?,?) order by date asc";
				}
				cursor = db.rawQuery(sql, new String[] {
						currentUser.getUserID() + "", keyID + "", type + "",
						String.valueOf(start), String.valueOf(result) });
				while (cursor.moveToNext()) {
					MessageInfo message = new MessageInfo();
					message.setId(cursor.getInt(0));
					message.setToUserId(cursor.getString(2));
					message.setMsg(cursor.getString(3));
					message.setDate(cursor.getString(4));
					message.setFrom(cursor.getString(5));
					message.setMsgType(cursor.getInt(6));
					message.setMsgID(cursor.getInt(7));
					message.setMark(cursor.getString(8));
					message.setSendFileState(cursor.getInt(9));
					message.setSendState(cursor.getInt(10));
					String recUserJson = cursor.getString(15);
					if (recUserJson != null && !"".equals(recUserJson)) {
						User recommendUser = JsonUtil.json2bean(
								recUserJson, User.class);
						message.setRecommendUser(recommendUser);
					}
					message.setTitle(cursor.getString(16));
					message.setImg(cursor.getString(17));
					message.setLink(cursor.getString(18));
					message.setDelCurrency(cursor.getInt(19));
					message.setMsgUserType(cursor.getInt(20));
					message.setGroupID(cursor.getInt(21));
					message.setRelDataJson(cursor.getString(22));
					message.setIsBurn(cursor.getInt(23));
					message.setHasBurned(cursor.getInt(24));
					message.setAnon(cursor.getLong(25));
					message.setStudioID(cursor.getInt(26));
					list.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return list;
		}
	}
	public ArrayList<MessageInfo> getLiveMsgAll(int keyID, int start,
			int result, int ownerID,boolean isTopMsg) {
		synchronized (dataBaseHelper.lock) {
			ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
			User currentUser = MbmApplication.getInstance().getUser_2();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String keyStr = "studioID";
				String sql = "";
				if(isTopMsg){
					sql = "select * from (select * from messages where currentUserid = ? AND "
							+ keyStr + "=? AND msgUserType=? AND toUserID=? order by date desc limit ?,?) order by date asc";
					cursor = db.rawQuery(sql, new String[] {
							currentUser.getUserID() + "", keyID + "", "2", String.valueOf(ownerID),
							String.valueOf(start), String.valueOf(result) });
				}else{
					sql = "select * from (select * from messages where currentUserid = ? AND "
							+ keyStr + "=? AND msgUserType=? AND toUserID<>? order by date desc limit ?,?) order by date asc";
					cursor = db.rawQuery(sql, new String[] {
							currentUser.getUserID() + "", keyID + "", "2", String.valueOf(ownerID),
							String.valueOf(start), String.valueOf(result) });
				}
				while (cursor.moveToNext()) {
					MessageInfo message = new MessageInfo();
					message.setId(cursor.getInt(0));
					message.setToUserId(cursor.getString(2));
					message.setMsg(cursor.getString(3));
					message.setDate(cursor.getString(4));
					message.setFrom(cursor.getString(5));
					message.setMsgType(cursor.getInt(6));
					message.setMsgID(cursor.getInt(7));
					message.setMark(cursor.getString(8));
					message.setSendFileState(cursor.getInt(9));
					message.setSendState(cursor.getInt(10));
					String recUserJson = cursor.getString(15);
					if (recUserJson != null && !"".equals(recUserJson)) {
						User recommendUser = JsonUtil.json2bean(
								recUserJson, User.class);
						message.setRecommendUser(recommendUser);
					}
					message.setTitle(cursor.getString(16));
					message.setImg(cursor.getString(17));
					message.setLink(cursor.getString(18));
					message.setDelCurrency(cursor.getInt(19));
					message.setMsgUserType(cursor.getInt(20));
					message.setGroupID(cursor.getInt(21));
					message.setRelDataJson(cursor.getString(22));
					message.setIsBurn(cursor.getInt(23));
					message.setHasBurned(cursor.getInt(24));
					message.setAnon(cursor.getLong(25));
					message.setStudioID(cursor.getInt(26));
					message.setOwnerID(cursor.getInt(27));
					list.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return list;
		}
	}
	/**
	 * 查询一个会话的聊天图片信息
	 */
	public ArrayList<MessageInfo> getImgMsgAll(int id, int type) {
		synchronized (dataBaseHelper.lock) {
			ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
			User currentUser = MbmApplication.getInstance().getUser_2();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String keyStr = "toUserID";
				if (type == 1) {
					keyStr = "groupID";
				} else if (type == 2) {
					keyStr = "studioID";
				} 
				String sql = "select * from messages where currentUserid = ? AND "
						+ keyStr + "=? AND msgUserType=? AND (msgType=? or msgType=?) order by date asc";
				cursor = db.rawQuery(sql, new String[] {
						currentUser.getUserID() + "", id + "", type + "", "2", "14" });
				while (cursor.moveToNext()) {
					MessageInfo message = new MessageInfo();
					message.setId(cursor.getInt(0));
					message.setToUserId(cursor.getString(2));
					message.setMsg(cursor.getString(3));
					message.setDate(cursor.getString(4));
					message.setFrom(cursor.getString(5));
					message.setMsgType(cursor.getInt(6));
					message.setMsgID(cursor.getInt(7));
					message.setMark(cursor.getString(8));
					message.setSendFileState(cursor.getInt(9));
					message.setSendState(cursor.getInt(10));
					String recUserJson = cursor.getString(15);
					if (recUserJson != null && !"".equals(recUserJson)) {
						User recommendUser = JsonUtil.json2bean(
								recUserJson, User.class);
						message.setRecommendUser(recommendUser);
					}
					message.setTitle(cursor.getString(16));
					message.setImg(cursor.getString(17));
					message.setLink(cursor.getString(18));
					message.setDelCurrency(cursor.getInt(19));
					message.setMsgUserType(cursor.getInt(20));
					message.setGroupID(cursor.getInt(21));
					message.setRelDataJson(cursor.getString(22));
					message.setIsBurn(cursor.getInt(23));
					message.setHasBurned(cursor.getInt(24));
					message.setAnon(cursor.getLong(25));
					message.setStudioID(cursor.getInt(26));
					message.setOwnerID(cursor.getInt(27));
					list.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 统计与某个会话用户之间指定msgID的消息数量
	 */
	public int getMsgByPay(String toUserID, String msgID) {
		synchronized (dataBaseHelper.lock) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			User currentUser = MbmApplication.getInstance().getUser_2();
			int count = 0;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String sql = "select count(0) from messages where currentUserid = ? and toUserID = ? and msgID = ? and msgUserType=0 ";
				cursor = db.rawQuery(sql, new String[] {
						currentUser.getUserID() + "", toUserID, msgID });
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return count;
		}
	}

	/**
	 * 查询某个keyID最后一条消息对象
	 */
	public MessageInfo getLastMsgByKeyID(int keyID, int type) {
		synchronized (dataBaseHelper.lock) {
			MessageInfo messageInfo = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			User currentUser = MbmApplication.getInstance().getUser_2();
			try {
				db = dataBaseHelper.getReadableDatabase();
				String keyStr = "toUserID";
				if (type == 1) {
					keyStr = "groupID";
				} else if (type == 2) {
					keyStr = "studioID";
				} 
				String sql = "select * from messages where currentUserid = ? and "
						+ keyStr + " = ? and msgUserType=? order by id desc limit 0,1 ";
				cursor = db.rawQuery(sql, new String[] {
						currentUser.getUserID() + "", keyID + "", type + "" });
				while (cursor.moveToNext()) {
					messageInfo = new MessageInfo();
					messageInfo.setId(cursor.getInt(0));
					messageInfo.setToUserId(cursor.getString(2));
					messageInfo.setMsg(cursor.getString(3));
					messageInfo.setDate(cursor.getString(4));
					messageInfo.setFrom(cursor.getString(5));
					messageInfo.setMsgType(cursor.getInt(6));
					messageInfo.setMsgID(cursor.getInt(7));
					messageInfo.setMark(cursor.getString(8));
					messageInfo.setSendFileState(cursor.getInt(9));
					messageInfo.setSendState(cursor.getInt(10));
					String recUserJson = cursor.getString(15);
					if (recUserJson != null && !"".equals(recUserJson)) {
						User recommendUser = JsonUtil.json2bean(
								recUserJson, User.class);
						messageInfo.setRecommendUser(recommendUser);
					}
					messageInfo.setTitle(cursor.getString(16));
					messageInfo.setImg(cursor.getString(17));
					messageInfo.setLink(cursor.getString(18));
					messageInfo.setDelCurrency(cursor.getInt(19));
					messageInfo.setMsgUserType(cursor.getInt(20));
					messageInfo.setGroupID(cursor.getInt(21));
					messageInfo.setRelDataJson(cursor.getString(22));
					messageInfo.setIsBurn(cursor.getInt(23));
					messageInfo.setHasBurned(cursor.getInt(24));
					messageInfo.setAnon(cursor.getLong(25));
					messageInfo.setStudioID(cursor.getInt(26));
					messageInfo.setOwnerID(cursor.getInt(27));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			return messageInfo;
		}
	}

	/**
	 * 按会话用户统计未读消息数并写入msgUser表
	 */
	public void initMsgUserData() {
		synchronized (dataBaseHelper.lock) {

			HashMap<Integer, MsgUserInfo> msgUserMap = new HashMap<Integer, MsgUserInfo>();
			User currentUser = MbmApplication.getInstance().getUser_2();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				String sql = "select toUserID,isread from messages where currentUserid = ?";
				cursor = db.rawQuery(sql, new String[] { currentUser.getUserID()
						+ "" });
				while (cursor.moveToNext()) {
					int toUserID = Integer.valueOf(cursor.getString(0));
					if (msgUserMap.containsKey(toUserID)) {
						boolean isUnread = cursor.getInt(1) == 0 ? true : false;
						if (isUnread) {
							MsgUserInfo msgUserInfo = msgUserMap.get(toUserID);
							msgUserInfo.unReadMsgCount++;
							msgUserMap.put(toUserID, msgUserInfo);
						}
					} else {
						MsgUserInfo msgUserInfo = new MsgUserInfo();
						msgUserInfo.keyID = toUserID;
						// 0:对话单聊
						msgUserInfo.type = 0;
						msgUserInfo.unReadMsgCount = cursor.getInt(1) == 0 ? 1
								: 0;
						msgUserMap.put(toUserID, msgUserInfo);
					}
				}
				if (msgUserMap.size() > 0) {
					db.beginTransaction();
					Iterator ite = msgUserMap.values().iterator();
					while (ite.hasNext()) {
						MsgUserInfo msgUserInfo = (MsgUserInfo) ite.next();
						ContentValues cv = new ContentValues();
						cv.put("keyID", msgUserInfo.keyID);
						cv.put("type", msgUserInfo.type);
						cv.put("unReadMsgCount",
								msgUserInfo.unReadMsgCount);
						cv.put("currentUserID", MbmApplication
								.getInstance().getUser_2().getUserID());
						db.insert("msgUser", null, cv);
					}
					db.setTransactionSuccessful();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				dataBaseHelper.closeDBConnection(cursor, db);
			}

		}
	}
}
