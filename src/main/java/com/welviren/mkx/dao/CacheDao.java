/*
 * Stores JSON strings in the cache table, keyed by a jsonID and the logged-in user's ID, so each
 * user reads back only their own entries. Every method holds DataBaseHelper.lock, which it shares
 * with the other DAO, and passes the cursor and database to the helper's closeDBConnection
 * afterwards. Read methods return null when no row matches or when anything throws, and write
 * methods swallow errors silently.
 */
package com.welviren.mkx.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.JsonUtil;

import java.util.List;

/**
 * 缓存Dao
 * 
 */
public class CacheDao {

    private DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance();

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static CacheDao cacheDao;


    public static CacheDao getInstance(){
        if(cacheDao==null)cacheDao = new CacheDao();
        return cacheDao;
    }

    public void saveJson(String jsonID, String json) {
        SQLiteDatabase db = null;
        synchronized (DataBaseHelper.lock) {
            try {
                db = dataBaseHelper.getWritableDatabase();
                // Delete and insert run in one transaction so an entry is replaced as a unit. If
                // either statement throws, endTransaction rolls back without
                // setTransactionSuccessful and the old row stays.
                db.beginTransaction();
                try {
                db.execSQL("delete from cache where jsonID = ? and loginUid = ?", new Object[] {jsonID, MbmApplication.getInstance().getUser_2().getUserID()});
                db.execSQL("insert into cache(jsonID, jsonStr, loginUid) values(?,?,?)", new Object[] {jsonID, json,MbmApplication.getInstance().getUser_2().getUserID()});
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {

            } finally {

                // Runs after endTransaction, whether or not the write succeeded.
                dataBaseHelper.closeDBConnection(null, db);
            }
        }
    }

    public List<?> getCacheLst(String jsonID, Class<?> clazz) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DataBaseHelper.lock) {
            List<?> list = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                String sql = "select jsonStr from cache where jsonID = ? and loginUid = ?";
                // The user ID is converted to a String to fit rawQuery's String argument array.
                cursor = db.rawQuery(sql, new String[] {jsonID,MbmApplication.getInstance().getUser_2().getUserID()+""});
                // Only the first matching row is read, and its text is parsed into a list of clazz
                // elements.
                if (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(0);
                    list = JsonUtil.json2List(jsonStr, clazz);
                }
            } catch (Exception e) {
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return list;
        }
    }

    public Object getCacheObj(String jsonID, Class<?> clazz) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DataBaseHelper.lock) {
            Object obj = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                String sql = "select jsonStr from cache where jsonID = ? and loginUid = ?";
                cursor = db.rawQuery(sql, new String[] {jsonID,MbmApplication.getInstance().getUser_2().getUserID()+""});
                // Same lookup as getCacheLst, but the first row is parsed into a single clazz
                // instance.
                if (cursor.moveToNext()) {
                    String str = cursor.getString(0);
                    obj = JsonUtil.json2bean(str, clazz);
                }
            } catch (Exception e) {
            } finally {

                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return obj;
        }
    }


    public void deleteJson(String jsonID){
        SQLiteDatabase db = null;
        synchronized (DataBaseHelper.lock) {
            try {
                // Runs a single statement without a transaction, and any failure is ignored.
                db = dataBaseHelper.getWritableDatabase();
                String sql = "delete from cache where jsonID= ? and loginUid = ?";
                db.execSQL(sql, new Object[] {jsonID, MbmApplication.getInstance().getUser_2().getUserID()});
            } catch (Exception e) {
            } finally {

                dataBaseHelper.closeDBConnection(null, db);
            }
        }
    }


}
