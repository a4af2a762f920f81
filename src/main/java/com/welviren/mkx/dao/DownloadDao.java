/*
 * Stores per-thread download progress for a URL in the download table of the shared DataBaseHelper
 * database. getDownloadFileInfo reads the thread-to-length map back, and saveDownloadFileInfo
 * inserts rows for a new download. updateDownloadFileInfo rewrites lengths in rows already saved,
 * and deleteDownloadFileInfo removes all of a URL's rows. In every map, the key is the thread id
 * and the value is the stored length.
 */
package com.welviren.mkx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DownloadDao {
    private static DownloadDao downloadDao;
    private DataBaseHelper dbHelper = null;
    private DownloadDao() {
        dbHelper = DataBaseHelper.getInstance();
    }
    /**
     * Creates the DAO on the first call and returns the same instance afterwards; it reuses the
     * single DataBaseHelper.
     */
    public static DownloadDao getInstance() {
        if (downloadDao == null) {
            downloadDao = new DownloadDao();
        }
        return downloadDao;
    }

    /**
     * Builds a map from threadId to fileLength for the URL and returns an empty map when no rows
     * match. If two rows share a thread id, the row read later overwrites the earlier one in the
     * map.
     */
    public Map<Integer, Integer> getDownloadFileInfo(String url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select threadId, fileLength from " +
                DataBaseHelper.FILE_DOWNLOAD_INFO_TABLE_NAME + " where url=?", new String[]{url});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        try {
            while (cursor.moveToNext()) {
                data.put(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Inserts one row per map entry inside one transaction. If an exception occurs, it is printed
     * and the transaction ends without being marked successful, so none of the rows are kept.
     * Existing rows are never replaced, so rows for a URL that is already saved belong in
     * updateDownloadFileInfo.
     */
    public void saveDownloadFileInfo(String url, Map<Integer, Integer> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.FILE_DOWNLOAD_INFO_THREAD_ID, entry.getKey());
                values.put(DataBaseHelper.FILE_DOWNLOAD_INFO_LENGTH, entry.getValue());
                values.put(DataBaseHelper.FILE_DOWNLOAD_INFO_URL, url);
                db.insert(DataBaseHelper.FILE_DOWNLOAD_INFO_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each entry sets fileLength on the rows matching both the URL and the thread id, with the id
     * passed as its decimal string; an entry with no matching row changes nothing. There is no
     * catch here, so an exception rolls the transaction back and reaches the caller.
     */
    public void updateDownloadFileInfo(String url, Map<Integer, Integer> map) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.FILE_DOWNLOAD_INFO_LENGTH, entry.getValue());
                database.update(DataBaseHelper.FILE_DOWNLOAD_INFO_TABLE_NAME, values,
                        DataBaseHelper.FILE_DOWNLOAD_INFO_URL + "=? and " +
                                DataBaseHelper.FILE_DOWNLOAD_INFO_THREAD_ID + "=?",
                        new String[]{url, String.valueOf(entry.getKey())});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes every row for the URL and does nothing if there are none.
     */
    public void deleteDownloadFileInfo(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DataBaseHelper.FILE_DOWNLOAD_INFO_TABLE_NAME,
                DataBaseHelper.FILE_DOWNLOAD_INFO_URL + " = ?",
                new String[]{url});
    }

}
