package com.welviren.mkx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MsgUserInfo;

import java.util.List;
import java.util.Vector;

/**
 * 会话列表(msgUser表): one row per conversation of the logged-in user (currentUserID), keyed by
 * keyID and type (0:会话 1:群组 2:直播室), with its unread count and last message time. For a live
 * room row userID holds the room owner.
 */
public class MsgUserDao {
	private DataBaseHelper dataBaseHelper;
	private static MsgUserDao msgUserDao = null;

	private MsgUserDao() {
		dataBaseHelper = DataBaseHelper.getInstance();
	}

	public static MsgUserDao getInstance() {
		if (msgUserDao == null) {
			msgUserDao = new MsgUserDao();
		}
		return msgUserDao;
	}

	private String getCurrentUserID() {
		return MbmApplication.getInstance().getUser_2().getUserID() + "";
	}

	/**
	 * 记录会话的新消息: creates the row when missing, sets its last message time and adds one to
	 * the unread count when isUnRead.
	 */
	public void saveMsgUser(int keyID, int type, int userID, long lastMsgTime, boolean isUnRead) {
		synchronized (DataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				String currentUserID = getCurrentUserID();
				db = dataBaseHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("lastMsgTime", lastMsgTime);
				String[] whereArgs = { currentUserID, keyID + "", type + "" };
				int k = db.update("msgUser", cv, "currentUserID=? and keyID=? and type=?", whereArgs);
				if (k == 0) {
					cv.put("keyID", keyID);
					cv.put("type", type);
					cv.put("currentUserID", currentUserID);
					cv.put("userID", userID);
					cv.put("unReadMsgCount", 0);
					db.insert("msgUser", null, cv);
				}
				if (isUnRead) {
					db.execSQL("update msgUser set unReadMsgCount = ifnull(unReadMsgCount,0) + 1 where currentUserID=? and keyID=? and type=?",
							whereArgs);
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
	 * 新建的直播室加入会话列表, once.
	 */
	public void addLiveNewMsg(int studioID, int ownerID) {
		saveMsgUser(studioID, 2, ownerID, System.currentTimeMillis()
				+ MbmApplication.getInstance().getIntervalTime(), false);
	}

	/**
	 * 当前用户的所有会话, in table order; unset counts and times read as 0.
	 */
	public Vector<MsgUserInfo> getMsgUserList() {
		synchronized (DataBaseHelper.lock) {
			Vector<MsgUserInfo> list = new Vector<MsgUserInfo>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				cursor = db.rawQuery("select keyID,type,unReadMsgCount,lastMsgTime,userID from msgUser where currentUserID = ?",
						new String[] { getCurrentUserID() });
				while (cursor.moveToNext()) {
					MsgUserInfo info = new MsgUserInfo();
					info.keyID = cursor.getInt(0);
					info.type = cursor.getInt(1);
					info.unReadMsgCount = cursor.getInt(2);
					info.lastMsgTime = cursor.getLong(3);
					info.userID = cursor.getInt(4);
					list.add(info);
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
	 * 会话已读, the unread count goes back to 0.
	 */
	public void clearUnReadCount(int keyID, int type) {
		synchronized (DataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL("update msgUser set unReadMsgCount = 0 where currentUserID=? and keyID=? and type=?",
						new Object[] { getCurrentUserID(), keyID, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个会话
	 */
	public void deleteMsgUser(int keyID, int type) {
		synchronized (DataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getWritableDatabase();
				db.execSQL("delete from msgUser where currentUserID=? and keyID=? and type=?",
						new Object[] { getCurrentUserID(), keyID, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 删除一个列表的会话
	 */
	public void deleteMsgUser(List<MsgUserInfo> delList) {
		synchronized (DataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				String currentUserID = getCurrentUserID();
				db = dataBaseHelper.getWritableDatabase();
				db.beginTransaction();
				for (MsgUserInfo msgUser : delList) {
					db.execSQL("delete from msgUser where currentUserID=? and keyID=? and type=?",
							new Object[] { currentUserID, msgUser.keyID, msgUser.type });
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
}
