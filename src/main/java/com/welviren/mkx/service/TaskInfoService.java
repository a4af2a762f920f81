/*
 * Caches the logged-in user's task list in the local taskInfo table. saveTaskInfo swaps that
 * user's rows for the new list in one transaction, and getTkList reads them back as TaskInfo
 * objects. Both methods hold DataBaseHelper.lock for the whole database call and key rows by the
 * current user's id from MbmApplication, so one user's writes never touch another user's cache.
 * getInstance creates the single instance on its first call.
 */
package com.welviren.mkx.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welviren.mkx.dao.DataBaseHelper;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表的本地缓存(taskInfo表), one set of rows per logged-in user.
 */
public class TaskInfoService {

	private DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance();
	private static TaskInfoService taskInfoService = null;

	private TaskInfoService() {
	}

	public static TaskInfoService getInstance() {
		if (taskInfoService == null) {
			taskInfoService = new TaskInfoService();
		}
		return taskInfoService;
	}

	/**
	 * 保存任务列表, replacing the rows cached before. A null list leaves the cache as it is.
	 */
	public void saveTaskInfo(List<TaskInfo> list) {
		if (list == null) {
			return;
		}
		synchronized (DataBaseHelper.lock) {
			SQLiteDatabase db = null;
			try {
				// Every row is keyed by this id, so only the current user's tasks are deleted and
				// replaced.
				int userID = MbmApplication.getInstance().getUser_2().getUserID();
				db = dataBaseHelper.getWritableDatabase();
				// The delete and the inserts share one transaction: if any insert throws,
				// setTransactionSuccessful is never reached and endTransaction rolls back, so the
				// old rows stay.
				db.beginTransaction();
				db.execSQL("delete from taskInfo where loginUserId = ?", new Object[] { userID });
				for (TaskInfo info : list) {
					// The rewardInfo column holds getTkreward; the eleven values must stay in the
					// same order as the column list.
					db.execSQL("insert into taskInfo(tkid,tkname,tkdesc,rewardInfo,tktotal,tkprogress,tkstatus,tktype,tklevel,tkonce,loginUserId) values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { info.getTkid(), info.getTkname(), info.getTkdesc(), info.getTkreward(),
									info.getTktotal(), info.getTkprogress(), info.getTkstatus(), info.getTktype(),
									info.getTklevel(), info.getTkonce(), userID });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Checking inTransaction covers a failure before beginTransaction ran; db is null
				// if getWritableDatabase itself failed.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				// Runs on success and failure alike; no cursor was opened here, hence null.
				dataBaseHelper.closeDBConnection(null, db);
			}
		}
	}

	/**
	 * 获取缓存的任务列表, in the order saved; empty when nothing is cached.
	 */
	public List<TaskInfo> getTkList() {
		synchronized (DataBaseHelper.lock) {
			List<TaskInfo> list = new ArrayList<TaskInfo>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dataBaseHelper.getReadableDatabase();
				cursor = db.rawQuery("select tkid,tkname,tkdesc,rewardInfo,tktotal,tkprogress,tkstatus,tktype,tklevel,tkonce from taskInfo where loginUserId = ? order by id",
						new String[] { MbmApplication.getInstance().getUser_2().getUserID() + "" });
				while (cursor.moveToNext()) {
					TaskInfo info = new TaskInfo();
					// The getter indexes 0 to 9 follow the order of the select list, so the two
					// must change together.
					info.setTkid(cursor.getInt(0));
					info.setTkname(cursor.getString(1));
					info.setTkdesc(cursor.getString(2));
					info.setTkreward(cursor.getString(3));
					info.setTktotal(cursor.getInt(4));
					info.setTkprogress(cursor.getInt(5));
					info.setTkstatus(cursor.getInt(6));
					info.setTktype(cursor.getInt(7));
					info.setTklevel(cursor.getInt(8));
					info.setTkonce(cursor.getInt(9));
					list.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBaseHelper.closeDBConnection(cursor, db);
			}
			// Never null: an error returns the rows read before it, or an empty list.
			return list;
		}
	}
}
