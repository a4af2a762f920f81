/*
 * Caches gang records in a local SQLite table "gangInfo" and links them to the signed-in user
 * through a "gangIds" table, mapping rows to GangInfo objects and back. Every method runs inside
 * the shared DataBaseHelper.lock, so reads and writes here never interleave with each other.
 * Badges are kept as fastjson text and parsed back on read. saveGangList rewrites the whole link
 * table, so a later getGangList returns only the gangs from the last saved list for the current
 * user. Exceptions are caught: writers report false, and readers return whatever they had built
 * before the failure.
 */
package com.welviren.mkx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.welviren.mkx.model.GangBadge;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GangInfoDao {

    private DataBaseHelper dataBaseHelper;
    /**
     * Created by the first getInstance call and returned unchanged on every later call.
     */
    private static GangInfoDao dao;

    private GangInfoDao(Context context) {
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    public static GangInfoDao getInstance(Context context) {
        if (dao == null) {
            dao = new GangInfoDao(context);
        }
        return dao;
    }

    public List<GangInfo> getGangList() {
        // The lock is a static on DataBaseHelper, so it also orders these calls against anything
        // else that synchronizes on it.
        synchronized (DataBaseHelper.lock) {
            List<GangInfo> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getReadableDatabase();
                // The join keeps only gangs linked to the current user; both tables contribute a
                // gangID column, but the join condition makes the two values equal, so either
                // index read below is correct.
                String sql = "select * from gangInfo g join gangIds i on g.gangID=i.gangID and i.userId=?  ";
                // The user id is read at call time, so the result follows whichever user the
                // application currently holds.
                cursor = database.rawQuery(sql, new String[]{String.valueOf(MbmApplication.getInstance().getUser_2().getUserID())});
                while (cursor.moveToNext()) {
                    GangInfo gangInfo = new GangInfo();
                    gangInfo.gangID = cursor.getInt(cursor.getColumnIndex("gangID"));
                    gangInfo.img = cursor.getString(cursor.getColumnIndex("img"));
                    gangInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    gangInfo.desc = cursor.getString(cursor.getColumnIndex("desc"));
                    gangInfo.level = cursor.getInt(cursor.getColumnIndex("level"));
                    gangInfo.prestige = cursor.getLong(cursor.getColumnIndex("prestige"));
                    gangInfo.upgradePrestige = cursor.getLong(cursor.getColumnIndex("upgradePrestige"));
                    gangInfo.maxCount = cursor.getInt(cursor.getColumnIndex("maxCount"));
                    gangInfo.currentCount = cursor.getInt(cursor.getColumnIndex("currentCount"));
                    gangInfo.isMyGang = cursor.getInt(cursor.getColumnIndex("isMyGang"));
                    // The badge column holds the JSON text written by JSON.toJSONString in the
                    // save methods.
                    gangInfo.gangBadge = JSON.parseObject(cursor.getString(cursor.getColumnIndex("gangBadge")), GangBadge.class);
                    list.add(gangInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, database);
            }
            // If an exception stops the loop partway, the rows already mapped are still returned.
            return list;
        }
    }

    public boolean saveGangList(List<GangInfo> groupList) {
        synchronized (DataBaseHelper.lock) {
            boolean isSuc = false;
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getWritableDatabase();
                int userId = MbmApplication.getInstance().getUser_2().getUserID();
                database.beginTransaction();
                // A null where clause removes link rows for every user; because it runs inside the
                // transaction, a later failure rolls this delete back too.
                database.delete("gangIds", null, null);
                for (GangInfo gangInfo : groupList) {
                    ContentValues cv = new ContentValues();
                    ContentValues cv2 = new ContentValues();
                    cv.put("gangID", gangInfo.gangID);
                    cv2.put("gangID", gangInfo.gangID);
                    cv2.put("userId", userId);
                    cv.put("img", gangInfo.img);
                    cv.put("name", gangInfo.name);
                    cv.put("desc", gangInfo.desc);
                    cv.put("level", gangInfo.level);
                    cv.put("prestige", gangInfo.prestige);
                    cv.put("upgradePrestige", gangInfo.upgradePrestige);
                    cv.put("maxCount", gangInfo.maxCount);
                    cv.put("currentCount", gangInfo.currentCount);
                    cv.put("isMyGang", gangInfo.isMyGang);
                    cv.put("gangBadge", JSON.toJSONString(gangInfo.gangBadge));
                    // The glamour field is stored under the column name "money"; getGangList does
                    // not read it back, but the by-id lookups do.
                    cv.put("money", gangInfo.glamour);
                    // replace removes any existing row that conflicts on a unique key before
                    // inserting, so a gang already cached is overwritten rather than duplicated.
                    database.replace("gangInfo", null, cv);
                    database.insert("gangIds", null, cv2);
                    // Set only once at least one gang is written, so an empty list returns false
                    // even though the link table was emptied and committed.
                    isSuc = true;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs after this return; since setTransactionSuccessful
                // was not reached, endTransaction rolls back the delete and all inserts.
                return false;
            } finally {
                // The inTransaction check covers failures in getWritableDatabase or before
                // beginTransaction, when there is no transaction to end.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                dataBaseHelper.closeDBConnection(null, database);
            }
            return isSuc;
        }
    }

    public boolean saveGangID(int gangID) {
        synchronized (DataBaseHelper.lock) {
            boolean isSuc = false;
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("gangID", gangID);
                cv.put("userId", MbmApplication.getInstance().getUser_2().getUserID());
                // Adds a link without clearing existing ones; insert reports a rejected row by
                // returning -1 rather than throwing, so true only means no exception reached the
                // catch.
                database.insert("gangIds", null, cv);
                isSuc = true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                dataBaseHelper.closeDBConnection(null, database);
            }
            return isSuc;
        }
    }

    public GangInfo getGangInfoById(int gangID) {
        synchronized (DataBaseHelper.lock) {
            GangInfo gangInfo = null;
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getReadableDatabase();
                String sql = "select * from gangInfo where gangID=?";
                cursor = database.rawQuery(sql, new String[]{String.valueOf(gangID)});
                // Only the first matching row is mapped; gangInfo stays null when nothing matches
                // or the query fails before this point.
                if (cursor.moveToNext()) {
                    gangInfo = new GangInfo();
                    gangInfo.gangID = cursor.getInt(cursor.getColumnIndex("gangID"));
                    gangInfo.img = cursor.getString(cursor.getColumnIndex("img"));
                    gangInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    gangInfo.desc = cursor.getString(cursor.getColumnIndex("desc"));
                    gangInfo.level = cursor.getInt(cursor.getColumnIndex("level"));
                    gangInfo.prestige = cursor.getLong(cursor.getColumnIndex("prestige"));
                    gangInfo.upgradePrestige = cursor.getLong(cursor.getColumnIndex("upgradePrestige"));
                    gangInfo.maxCount = cursor.getInt(cursor.getColumnIndex("maxCount"));
                    gangInfo.currentCount = cursor.getInt(cursor.getColumnIndex("currentCount"));
                    gangInfo.isMyGang = cursor.getInt(cursor.getColumnIndex("isMyGang"));
                    gangInfo.users = cursor.getString(cursor.getColumnIndex("users"));
                    gangInfo.glamour = cursor.getInt(cursor.getColumnIndex("money"));
                    gangInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
                    gangInfo.expiredTime = cursor.getLong(cursor.getColumnIndex("expiredTime"));
                    // The model field createTime is filled from the column named "createdTime",
                    // the same name saveGangInfo writes.
                    gangInfo.createTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
                    gangInfo.gangBadge = JSON.parseObject(cursor.getString(cursor.getColumnIndex("gangBadge")), GangBadge.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, database);
            }
            // May hold a partly filled object if an exception is thrown while mapping the columns
            // above.
            return gangInfo;
        }
    }


    /**
     * 通过编号list得到帮派信息
     */
    public List<GangInfo> getGangInfoListByIds(String groupIDs) {
        synchronized (DataBaseHelper.lock) {
            List<GangInfo> groupList = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getReadableDatabase();
                // bind each comma-separated id as a parameter instead of concatenating it
                String[] ids = groupIDs == null ? new String[0] : groupIDs.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ids[i].trim();
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                // Only placeholders are concatenated into the SQL; the id values themselves reach
                // SQLite as bound arguments.
                String sql = "select * from gangInfo where gangID in (" + placeholders + ")";
                cursor = database.rawQuery(sql, ids);
                // Rows come back in whatever order SQLite returns them, not the order the ids were
                // given.
                while (cursor.moveToNext()) {
                    GangInfo gangInfo = new GangInfo();
                    gangInfo.gangID = cursor.getInt(cursor.getColumnIndex("gangID"));
                    gangInfo.img = cursor.getString(cursor.getColumnIndex("img"));
                    gangInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    gangInfo.desc = cursor.getString(cursor.getColumnIndex("desc"));
                    gangInfo.level = cursor.getInt(cursor.getColumnIndex("level"));
                    gangInfo.prestige = cursor.getLong(cursor.getColumnIndex("prestige"));
                    gangInfo.upgradePrestige = cursor.getLong(cursor.getColumnIndex("upgradePrestige"));
                    gangInfo.maxCount = cursor.getInt(cursor.getColumnIndex("maxCount"));
                    gangInfo.currentCount = cursor.getInt(cursor.getColumnIndex("currentCount"));
                    gangInfo.isMyGang = cursor.getInt(cursor.getColumnIndex("isMyGang"));
                    gangInfo.users = cursor.getString(cursor.getColumnIndex("users"));
                    gangInfo.glamour = cursor.getInt(cursor.getColumnIndex("money"));
                    gangInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
                    gangInfo.expiredTime = cursor.getLong(cursor.getColumnIndex("expiredTime"));
                    gangInfo.createTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
                    gangInfo.gangBadge = JSON.parseObject(cursor.getString(cursor.getColumnIndex("gangBadge")), GangBadge.class);
                    groupList.add(gangInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, database);
            }
            return groupList;
        }
    }

    /**
     * 从数据库中删除帮派信息
     */
    public boolean delGangInfoByID(int gangId) {
        boolean isSuc = true;
        synchronized (DataBaseHelper.lock) {
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getWritableDatabase();
                // The id is bound as an argument; deleting a gangID that is not present succeeds
                // and still returns true.
                database.execSQL("delete from gangInfo where gangID=?", new Object[]{gangId});
            } catch (Exception e) {
                isSuc = false;
                // Only this log line records the failure; the exception itself is not printed.
                LogUtil.log("从数据库中删除帮派信息失败");
            }
            return isSuc;
        }
    }

    /**
     * 将帮派信息 保存到本地数据库中
     */
    public boolean saveGangInfo(GangInfo gangInfo) {
        synchronized (DataBaseHelper.lock) {
            boolean isSuc = false;
            // A null argument returns false without opening the database.
            if (gangInfo == null) {
                return isSuc;
            }
            SQLiteDatabase database = null;
            try {
                database = dataBaseHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("gangID", gangInfo.gangID);
                cv.put("img", gangInfo.img);
                cv.put("name", gangInfo.name);
                cv.put("desc", gangInfo.desc);
                cv.put("level", gangInfo.level);
                cv.put("prestige", gangInfo.prestige);
                cv.put("upgradePrestige", gangInfo.upgradePrestige);
                cv.put("users", gangInfo.users);
                cv.put("money", gangInfo.glamour);
                cv.put("status", gangInfo.status);
                cv.put("expiredTime", gangInfo.expiredTime);
                cv.put("createdTime", gangInfo.createTime);
                cv.put("gangBadge", JSON.toJSONString(gangInfo.gangBadge));
                // Because replace deletes and reinserts, columns not put above, such as maxCount,
                // currentCount and isMyGang, take the table's defaults on the new row rather than
                // keeping earlier values.
                database.replace("gangInfo", null, cv);
                isSuc = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(null, database);
            }
            // True once replace returns without throwing; a write that replace rejects with -1 is
            // not distinguished.
            return isSuc;
        }
    }


}
