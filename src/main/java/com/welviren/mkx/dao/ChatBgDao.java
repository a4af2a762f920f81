/*
 * Keeps one chat background per conversation partner and logged-in user in the chatBg table,
 * stored as a JSON string. saveChatBg serializes the info's six fields by hand, and getChatBg
 * parses the stored text back into ChatBgInfo. Every method locks DataBaseHelper.lock, which it
 * shares with CacheDao, and failures are swallowed, with reads then returning null.
 */
package com.welviren.mkx.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.model.ChatBgInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.JsonUtil;

/**
 * 聊天背景Dao
 * 
 */
public class ChatBgDao {

    private DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance();

    private static ChatBgDao cacheDao;


    public static ChatBgDao getInstance(){
        if(cacheDao==null)cacheDao = new ChatBgDao();
        return cacheDao;
    }

    public void saveChatBg(int toUid, ChatBgInfo chatBgInfo) {
        SQLiteDatabase db = null;
        synchronized (DataBaseHelper.lock) {
            try {
                // The JSON is built before the database is opened, so a failure here leaves db
                // null and the finally block skips endTransaction.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put( "key", chatBgInfo.key);
                jsonObject.put( "name", chatBgInfo.name);
                jsonObject.put("img", chatBgInfo.img);
                jsonObject.put("zip", chatBgInfo.zip);
                jsonObject.put("type", chatBgInfo.type);
                jsonObject.put("from", chatBgInfo.from);
                String json = jsonObject.toJSONString();

                db = dataBaseHelper.getWritableDatabase();
                // Delete then insert replaces any previous background for this partner inside one
                // transaction.
                db.beginTransaction();
                db.execSQL("delete from chatBg where toUid = ? and loginUid = ?", new Object[] {toUid, MbmApplication.getInstance().getUser_2().getUserID()});
                db.execSQL("insert into chatBg(toUid, jsonStr, loginUid) values(?,?,?)", new Object[] {toUid, json,MbmApplication.getInstance().getUser_2().getUserID()});
                db.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                // endTransaction is called only when a transaction was begun. Without
                // setTransactionSuccessful, as after an exception, it rolls back both statements.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                dataBaseHelper.closeDBConnection(null, db);
            }
        }
    }


    public ChatBgInfo getChatBg(int toUid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DataBaseHelper.lock) {
            ChatBgInfo obj;
            try {
                db = dataBaseHelper.getReadableDatabase();
                String sql = "select jsonStr from chatBg where toUid = ? and loginUid = ?";
                // toUid and the user ID are turned into Strings because rawQuery takes a String
                // array.
                cursor = db.rawQuery(sql, new String[] {toUid+"",MbmApplication.getInstance().getUser_2().getUserID()+""});
                if (cursor.moveToNext()) {
                    String str = cursor.getString(0);
                    obj = JsonUtil.json2bean(str,ChatBgInfo.class);
                    // Returning inside try still runs finally, so the cursor and database are
                    // closed before the caller gets the object.
                    return obj;
                }
            } catch (Exception e) {
            } finally {

                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return null;
        }
    }


    public void deleteChatBg(int toUid){
        SQLiteDatabase db = null;
        synchronized (DataBaseHelper.lock) {
            try {
                // Runs a single delete without a transaction, and any error is ignored.
                db = dataBaseHelper.getWritableDatabase();
                String sql = "delete from chatBg where toUid= ? and loginUid = ?";
                db.execSQL(sql, new Object[] {toUid, MbmApplication.getInstance().getUser_2().getUserID()});
            } catch (Exception e) {
            } finally {

                dataBaseHelper.closeDBConnection(null, db);
            }
        }
    }


}
