/*
 * Caches user profiles in a local SQLite database: the encounter table holds other users keyed by
 * userid, and the loginUser table holds the signed-in account. Each data method takes
 * DataBaseHelper.lock, opens a database from the shared helper, and passes the database (and any
 * cursor it opened) to closeDBConnection in its finally block, so threads using the same lock run
 * these calls one at a time. Most encounter writes replace a row by deleting and then inserting
 * inside one transaction. Reads map columns back into User objects, partly by fixed position and
 * partly by name. Failures are printed and reported as false, null, an empty list, an empty string
 * or zero rather than thrown.
 */
package com.welviren.mkx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.GangBadge;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserPhotoInfo;
import com.welviren.mkx.model.UserShareInfo;
import com.welviren.mkx.model.UserSignInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * call.
     */
    private static UserDao userDao;

    /**
     * Supplies readable and writable databases and closes them again after each method finishes.
     */
    private DataBaseHelper dataBaseHelper;

    private UserDao() {
        super();
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    public static UserDao getInstance() {
        if (userDao == null) {
            userDao = new UserDao();
        }
        return userDao;
    }

    /**
     * Replaces the encounter row of every non-null User in the list within a single transaction,
     * so either all rows are written or none are. Returns true only when at least one non-null
     * user was written and no exception occurred. An empty list commits nothing and returns false.
     * A null list fails inside the try and also returns false. Because the old row is deleted
     * first, columns left out of this insert, such as jsonStr and isForbid, are not carried over
     * from it.
     */
    public boolean saveUserList(List<User> encounterList) {
        synchronized (DataBaseHelper.lock) {
            boolean result = false;
            int vipType = 0;
            int shareCount = 0;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getWritableDatabase();
                db.beginTransaction();
                for (User encounter : encounterList) {
                    if (encounter != null) {

                        // Reset for each user so that a user without vip or share info does not
                        // inherit the previous user's values. For example, if user A has vipType 2
                        // and user B has no vip object, B is stored with 0, not 2.
                        vipType = 0;
                        shareCount = 0;
                        if (encounter.getVip() != null) {
                            vipType = encounter.getVip().getVipType();
                        }
                        if (encounter.getShare() != null) {
                            shareCount = encounter.getShare().getShareCount();
                        }
                        // Deleting before inserting acts as an upsert on userid without relying on
                        // a unique constraint, and it keeps repeated saves from piling up
                        // duplicate rows.
                        db.execSQL("delete from encounter where userid = ? ", new Object[]{encounter.getUserID()});
                        // The share count goes into the limitShowCount column, and vipType goes
                        // into its own column. The full vip object and the gang badge are also
                        // stored as JSON text, and that text is what readers use to rebuild them.
                        db.execSQL("insert into encounter(userid,uname,img,age,sex,height,power,mark,income,dis,loginTime,vipType,limitShowCount, isFirend,beans,backgroundImg,followCount,levelName,vipJsonStr,gangBadge) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{encounter.getUserID(), encounter.getUname(), encounter.getImg(), encounter.getAge(), encounter.getSex(), encounter.getHeight(), encounter.getPower(), encounter.getMarkStr(), encounter.getIncome(), encounter.getDis(), encounter.getLoginTime(), vipType, shareCount, encounter.getIsFriend(), encounter.beans, encounter.backgroundImg, encounter.followCount, encounter.levelName,JSON.toJSONString(encounter.getVip()),JSON.toJSONString(encounter.getGangBadge())});
                        result = true;
                    }
                }
                // Marking the transaction successful before ending it commits all the inserts. If
                // an exception is thrown earlier, the catch block ends the transaction without
                // this mark, so everything is rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                // The transaction is ended here only if one is still open, so the catch block does
                // not try to end a transaction that is already finished.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } finally {
                // No cursor was opened, so only the database is handed over to be closed.
                dataBaseHelper.closeDBConnection(null, db);
            }
            return result;
        }
    }

    /**
     * Same replace-by-delete-then-insert pattern as saveUserList, but for the lighter
     * BaseUserInfo. A null or empty list returns false without opening the database. Columns such
     * as income, loginTime, vipType, limitShowCount, isFirend, beans and followCount are not
     * written, so replaced rows lose whatever those columns previously held.
     */
    public boolean saveBaseUserList(List<BaseUserInfo> encounterList) {
        synchronized (DataBaseHelper.lock) {
            if (encounterList == null || encounterList.size() <= 0) {
                return false;
            }
            boolean result = false;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getWritableDatabase();
                db.beginTransaction();
                for (BaseUserInfo encounter : encounterList) {
                    if (encounter != null) {
                        db.execSQL("delete from encounter where userid = ? ", new Object[]{encounter.getUserID()});
                        db.execSQL("insert into encounter(userid,uname,img,age,sex,height,power,mark,dis,vipJsonStr,gangBadge) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{encounter.getUserID(), encounter.getUname(), encounter.getImg(), encounter.getAge(), encounter.getSex(), encounter.getHeight(), encounter.getPower(), encounter.getMarkStr(), encounter.getDis(),JSON.toJSONString(encounter.getVip()),JSON.toJSONString(encounter.getGangBadge())});
                        result = true;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // The INFO log records success only after the commit has completed.
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "保存第一页用户数据到数据库成功");
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "保存第一页用户数据到数据库失败");
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }

            } finally {
                dataBaseHelper.closeDBConnection(null, db);
            }
            return result;
        }
    }

    /**
     * Replaces one user's encounter row and writes the widest column set of the encounter writers,
     * including jsonStr and isForbid. The user must not be null: its vip and share objects are
     * read before the try block, so a null user throws to the caller instead of returning false.
     */
    public boolean saveUser(User user) {
        synchronized (DataBaseHelper.lock) {
            int vipType = 0;
            int shareCount = 0;
            if (user.getVip() != null) {
                vipType = user.getVip().getVipType();
            }
            if (user.getShare() != null) {
                shareCount = user.getShare().getShareCount();
            }
            boolean result;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getWritableDatabase();
                db.beginTransaction();
                db.execSQL("delete from encounter where userid = ? ", new Object[]{user.getUserID()});
                db.execSQL("insert into encounter(userid,uname,img,age,sex,height,power,mark,income,dis,loginTime,vipType,limitShowCount,jsonStr,isForbid, isFirend,beans,backgroundImg,followCount,levelName,vipJsonStr,gangBadge) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{user.getUserID(), user.getUname(), user.getImg(), user.getAge(), user.getSex(), user.getHeight(), user.getPower(), user.getMarkStr(), user.getIncome(), user.getDis(), user.getLoginTime(), vipType, shareCount, user.getJsonStr(), user.getIsForbid(), user.getIsFriend(), user.beans, user.backgroundImg, user.followCount, user.levelName,JSON.toJSONString(user.getVip()),JSON.toJSONString(user.getGangBadge())});
                // The result is set before the commit. If setTransactionSuccessful or
                // endTransaction throws, the catch block sets it back to false.
                result = true;
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } finally {
                dataBaseHelper.closeDBConnection(null, db);
            }
            return result;
        }
    }

    /**
     * Inserts the user only when no encounter row exists for its userid. An existing row is left
     * untouched and the method still returns true. A user with an empty uname is skipped and
     * returns false without touching the database. There is no transaction here, so the count
     * check and the insert are kept together only by the lock.
     */
    public boolean saveUserIsNoExist(User user) {
        synchronized (DataBaseHelper.lock) {
            boolean result = false;
            if (StringUtil.isEmptyString(user.getUname())) {
                return result;
            }
            int vipType = 0;
            int shareCount = 0;
            if (user.getVip() != null) {
                vipType = user.getVip().getVipType();
            }
            if (user.getShare() != null) {
                shareCount = user.getShare().getShareCount();
            }
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getWritableDatabase();
                String sql = "SELECT count(*) FROM encounter WHERE userid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{user.getUserID() + ""});
                // A count(*) query always returns exactly one row, so the cursor can be moved to
                // it without checking the result.
                cursor.moveToNext();
                int count = cursor.getInt(0);
                if (count <= 0) {
                    // Fills the same columns as saveUser, but through ContentValues and insert
                    // instead of a raw SQL string.
                    ContentValues cv = new ContentValues();
                    cv.put("userid", user.getUserID());
                    cv.put("uname", user.getUname());
                    cv.put("img", user.getImg());
                    cv.put("age", user.getAge());
                    cv.put("sex", user.getSex());
                    cv.put("height", user.getHeight());
                    cv.put("power", user.getPower());
                    cv.put("mark", user.getMarkStr());
                    cv.put("income", user.getIncome());
                    cv.put("dis", user.getDis());
                    cv.put("loginTime", user.getLoginTime());
                    cv.put("vipType", vipType);
                    cv.put("limitShowCount", shareCount);
                    cv.put("jsonStr", user.getJsonStr());
                    cv.put("isForbid", user.getIsForbid());
                    cv.put("isFirend", user.getIsFriend());
                    cv.put("beans", user.beans);
                    cv.put("backgroundImg", user.backgroundImg);
                    cv.put("followCount", user.followCount);
                    cv.put("levelName", user.levelName);
                    cv.put("vipJsonStr", JSON.toJSONString(user.getVip()));
                    cv.put("gangBadge",JSON.toJSONString(user.getGangBadge()));

                    db.insert("encounter", null, cv);
                }
                // The cursor is closed here because this method passes null as the cursor to
                // closeDBConnection.
                if (cursor != null) {
                    cursor.close();
                }
                // The result only tells whether an exception was thrown. The row id returned by
                // insert is not examined.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                dataBaseHelper.closeDBConnection(null, db);
            }
            return result;
        }
    }

    /**
     * Returns the cached encounter user for the id, or null if no row exists or the id is zero or
     * negative; non-positive ids return without any query. If several rows match, the loop keeps
     * the last one. An exception partway through still returns the partly filled User that was
     * already assigned.
     */
    public User getUserByUserID(int userID) {
        synchronized (DataBaseHelper.lock) {
            User userEncounter = null;
            if (userID <= 0) {
                return userEncounter;
            }
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                String sql = "select * from encounter where userid = ? ";
                cursor = db.rawQuery(sql, new String[]{userID + ""});
                while (cursor.moveToNext()) {
                    userEncounter = new User();
                    // Fixed positions here follow the encounter table's column order, with userid
                    // at index 1. Adding or reordering columns in the table would shift these
                    // reads.
                    userEncounter.setUserID(cursor.getInt(1));
                    userEncounter.setUname(cursor.getString(2));
                    userEncounter.setImg(cursor.getString(3));
                    userEncounter.setAge(cursor.getInt(4));
                    userEncounter.setSex(cursor.getInt(5));
                    userEncounter.setHeight(cursor.getInt(7));
                    userEncounter.setPower(cursor.getInt(8));
                    // The mark is stored as a single string and converted back to an array only
                    // when it is non-empty. Otherwise the User keeps its own default.
                    if (!StringUtil.isEmptyString(cursor.getString(9))) {
                        userEncounter.setMark(userEncounter.changeMarkStrToArray(cursor.getString(9)));
                    }

                    userEncounter.setDis(cursor.getInt(11));
                    userEncounter.setUserType(cursor.getShort(12));

                    // This vip object, built from the currency and vipType columns, is replaced
                    // below by the one parsed from vipJsonStr.
                    UserVipInfo userVipInfo = new UserVipInfo();
                    userVipInfo.setCurrency(cursor.getInt(22));
                    userVipInfo.setVipType(cursor.getInt(23));
                    userEncounter.setVip(userVipInfo);

                    UserShareInfo userShareInfo = new UserShareInfo();
                    userShareInfo.setShareCount(cursor.getInt(26));
                    userEncounter.setShare(userShareInfo);
                    userEncounter.setJsonStr(cursor.getString(27));
                    userEncounter.setIsForbid(cursor.getInt(28));
                    userEncounter.setIsFriend(cursor.getInt(29));
                    // These fields are looked up by column name, so their reads do not depend on
                    // column positions.
                    userEncounter.beans = cursor.getLong(cursor.getColumnIndex("beans"));
                    userEncounter.backgroundImg = cursor.getString(cursor.getColumnIndex("backgroundImg"));
                    userEncounter.followCount = cursor.getInt(cursor.getColumnIndex("followCount"));
                    userEncounter.levelName= cursor.getString(cursor.getColumnIndex("levelName"));
                    // Replaces the column-built vip with the one decoded from the JSON stored by
                    // the save methods, and decodes the gang badge the same way on the next line.
                    userEncounter.setVip(JsonUtil.json2bean(cursor.getString(cursor.getColumnIndex("vipJsonStr")),UserVipInfo.class));
                    userEncounter.setGangBadge(JsonUtil.json2bean(cursor.getString(cursor.getColumnIndex("gangBadge")),GangBadge.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return userEncounter;
        }
    }

    /**
     * Loads every cached user whose id appears in the comma-separated list. Rows come back in
     * database order, not input order, and ids with no row are simply absent. A null argument
     * gives zero ids. Compared with getUserByUserID, this method also reads income, vipImg,
     * loginTime, brand, email, pwd, birthday and sexual, but not isForbid.
     */
    public List<User> getAllMessageUser(String strUserIDs) {
        synchronized (DataBaseHelper.lock) {
            List<User> userList = new ArrayList<User>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                // bind each comma-separated id as a parameter instead of concatenating the raw string
                String[] ids = strUserIDs == null ? new String[0] : strUserIDs.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    // Trimming lets input such as "3, 7,12" bind "3", "7" and "12", and the loop
                    // builds the placeholder string "?,?,?" at the same time.
                    ids[i] = ids[i].trim();
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                // Only "?" markers are concatenated into the SQL; the ids themselves are passed as
                // bound arguments.
                cursor = db.rawQuery("select * from encounter where userid in (" + placeholders + ")", ids);
                while (cursor.moveToNext()) {
                    User userEncounter = new User();
                    userEncounter.setUserID(cursor.getInt(1));
                    userEncounter.setUname(cursor.getString(2));
                    userEncounter.setImg(cursor.getString(3));
                    userEncounter.setAge(cursor.getInt(4));
                    userEncounter.setSex(cursor.getInt(5));
                    userEncounter.setHeight(cursor.getInt(7));
                    userEncounter.setPower(cursor.getInt(8));
                    if (!StringUtil.isEmptyString(cursor.getString(9))) {
                        userEncounter.setMark(userEncounter.changeMarkStrToArray(cursor.getString(9)));
                    }

                    userEncounter.setIncome(cursor.getString(10));
                    userEncounter.setDis(cursor.getInt(11));
                    userEncounter.setUserType(cursor.getShort(12));

                    // The vipImg column is wrapped in a new UserPhotoInfo, which replaces any
                    // photo info the User had.
                    UserPhotoInfo userPhotoInfo = new UserPhotoInfo();
                    userPhotoInfo.setVipImg(cursor.getString(13));
                    userEncounter.setUserPhoto(userPhotoInfo);

                    userEncounter.setLoginTime(cursor.getLong(14));
                    userEncounter.setBrand(cursor.getString(15));
                    userEncounter.setEmail(cursor.getString(16));
                    userEncounter.setPwd(cursor.getString(17));
                    userEncounter.setBirthday(cursor.getString(18));
                    userEncounter.setSexual(cursor.getInt(21));
                    UserVipInfo userVipInfo = new UserVipInfo();
                    userVipInfo.setCurrency(cursor.getInt(22));
                    userVipInfo.setVipType(cursor.getInt(23));
                    userEncounter.setVip(userVipInfo);

                    UserShareInfo userShareInfo = new UserShareInfo();
                    userShareInfo.setShareCount(cursor.getInt(26));
                    userEncounter.setShare(userShareInfo);
                    userEncounter.setJsonStr(cursor.getString(27));
                    userEncounter.setIsFriend(cursor.getInt(29));
                    userEncounter.beans = cursor.getLong(cursor.getColumnIndex("beans"));
                    userEncounter.backgroundImg = cursor.getString(cursor.getColumnIndex("backgroundImg"));
                    userEncounter.followCount = cursor.getInt(cursor.getColumnIndex("followCount"));
                    userEncounter.levelName= cursor.getString(cursor.getColumnIndex("levelName"));
                    userEncounter.setVip(JsonUtil.json2bean(cursor.getString(cursor.getColumnIndex("vipJsonStr")),UserVipInfo.class));
                    userEncounter.setGangBadge(JsonUtil.json2bean(cursor.getString(cursor.getColumnIndex("gangBadge")),GangBadge.class));

                    userList.add(userEncounter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return userList;
        }
    }

    /**
     * Returns the ids from the dash-separated input that have no encounter row, joined with
     * dashes. For example, with rows for 3 and 7, the input "3-5-7-9" gives "5-9". All userids are
     * loaded as strings and compared by exact text, so " 5" would not match "5". A null input
     * fails inside the try and returns "".
     */
    public String getNotInUser(String strUserIDs) {
        synchronized (DataBaseHelper.lock) {
            String strRet = "";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            List<String> userIDList = new ArrayList<String>();
            try {
                db = dataBaseHelper.getReadableDatabase();
                cursor = db.rawQuery("select userid from encounter ", null);
                while (cursor.moveToNext()) {
                    // Every userid in the table is collected first, so each lookup below is a
                    // linear scan of this list.
                    userIDList.add(cursor.getString(0));
                }
                String[] userID = strUserIDs.split("-");
                for (String string : userID) {
                    if (!userIDList.contains(string)) {
                        strRet += string + "-";
                    }
                }

                // Removes the trailing dash added after the last id. An empty input splits into
                // one empty string, which produces "-" and is trimmed back to "".
                if (strRet.length() > 0) {
                    strRet = strRet.substring(0, strRet.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return strRet;
        }
    }

    /**
     * Keeps loginUser to a single row: the whole table is cleared and then the user is inserted.
     * The delete and the insert are separate statements with no transaction around them. The
     * jsonStr parameter is stored instead of the user's own jsonStr, and vip and gang badge are
     * stored only as plain columns, not as JSON. A null user returns false without opening the
     * database.
     */
    public boolean saveLoginUser(User user, String jsonStr) {
        synchronized (DataBaseHelper.lock) {
            boolean result = true;
            if (user == null) {
                result = false;
                return result;
            }
            SQLiteDatabase db = null;
            // Each value stays 0 when the nested vip, share, sign or config object is missing.
            int currency = 0;
            int vipType = 0;
            int shareCount = 0;
            int loginNum = 0;
            int isChangePwd = 0;
            if (user.getVip() != null) {
                currency = user.getVip().getCurrency();
                vipType = user.getVip().getVipType();
            }
            if (user.getShare() != null) {
                shareCount = user.getShare().getShareCount();
            }
            if (user.getSign() != null) {
                loginNum = user.getSign().getLoginNum();
            }
            if (user.getConfig() != null) {
                isChangePwd = user.getConfig().getIsChangePwd();
            }
            try {
                db = dataBaseHelper.getWritableDatabase();
                db.delete("loginUser", null, null);
                // Besides the profile, this row stores email, pwd, checkEmail, isChangePwd,
                // loginNum and imgCheck, which getLoginUser reads back.
                db.execSQL("insert into loginUser(userid,email,pwd,uname,img,age,sex,height,power,mark,dis,userType,currency,vipType," + "checkEmail,limitShowCount,isChangePwd,jsonStr, loginNum,beans,backgroundImg,imgCheck,followCount,levelName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{user.getUserID(), user.getEmail(), user.getPwd(), user.getUname(), user.getImg(), user.getAge(), user.getSex(), user.getHeight(), user.getPower(), user.getMarkStr(), user.getDis(), user.getUserType(), currency, vipType, user.getCheckEmail(), shareCount, isChangePwd, jsonStr, loginNum, user.beans, user.backgroundImg, user.imgCheck, user.followCount, user.levelName});
                result = true;
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "保存登陆用户数据到数据库成功");
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                LogUtil.log(LogUtil.LOG_ENUM.INFO, "保存登陆用户数据到数据库失败");
            } finally {
                dataBaseHelper.closeDBConnection(null, db);
            }
            return result;
        }
    }

    /**
     * Returns the stored login user, or null when loginUser is empty or the query fails. If
     * several rows exist, the last one read wins. Unlike the encounter readers, the vip object is
     * built only from the currency and vipType columns, because saveLoginUser writes no vip JSON.
     */
    public User getLoginUser() {
        synchronized (DataBaseHelper.lock) {
            User userEncounter = null;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                cursor = db.rawQuery("select * from loginUser", null);
                while (cursor.moveToNext()) {
                    userEncounter = new User();
                    userEncounter.setUserID(cursor.getInt(1));
                    userEncounter.setUname(cursor.getString(2));
                    userEncounter.setImg(cursor.getString(3));
                    userEncounter.setAge(cursor.getInt(4));
                    userEncounter.setSex(cursor.getInt(5));
                    // Positions follow the loginUser table's column order, which differs from
                    // encounter's. Index 27 is read as isChangePwd and index 28 as jsonStr,
                    // whereas in encounter those positions hold jsonStr and isForbid.
                    userEncounter.setHeight(cursor.getInt(7));
                    userEncounter.setPower(cursor.getInt(8));
                    if (!StringUtil.isEmptyString(cursor.getString(9))) {
                        userEncounter.setMark(userEncounter.changeMarkStrToArray(cursor.getString(9)));
                    }

                    userEncounter.setDis(cursor.getInt(11));
                    userEncounter.setUserType(cursor.getShort(12));

                    userEncounter.setEmail(cursor.getString(16));
                    userEncounter.setPwd(cursor.getString(17));
                    UserVipInfo userVipInfo = new UserVipInfo();
                    userVipInfo.setCurrency(cursor.getInt(22));
                    userVipInfo.setVipType(cursor.getInt(23));
                    userEncounter.setVip(userVipInfo);
                    // checkEmail is read at index 24, as a string.
                    userEncounter.setCheckEmail(cursor.getString(24));
                    UserShareInfo userShareInfo = new UserShareInfo();
                    userShareInfo.setShareCount(cursor.getInt(26));
                    userEncounter.setShare(userShareInfo);

                    UserConfig userConfig = new UserConfig();
                    userConfig.setIsChangePwd(cursor.getInt(27));
                    userEncounter.setConfig(userConfig);

                    userEncounter.beans = cursor.getLong(cursor.getColumnIndex("beans"));
                    userEncounter.backgroundImg = cursor.getString(cursor.getColumnIndex("backgroundImg"));
                    userEncounter.imgCheck = cursor.getString(cursor.getColumnIndex("imgCheck"));
                    userEncounter.followCount = cursor.getInt(cursor.getColumnIndex("followCount"));
                    userEncounter.levelName= cursor.getString(cursor.getColumnIndex("levelName"));
                    userEncounter.setJsonStr(cursor.getString(28));

                    // loginNum is read back as saved by saveLoginUser.
                    UserSignInfo userSignInfo = new UserSignInfo();
                    userSignInfo.setLoginNum(cursor.getInt(cursor.getColumnIndex("loginNum")));
                    userEncounter.setSign(userSignInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return userEncounter;
        }
    }

    /**
     * Sets the isFirend column for the user's encounter row and stores the value as text. Returns
     * true whenever no exception occurs, even if no row matched, because the count returned by
     * update is not checked. Returns false only when an exception is caught.
     */
    public boolean updateIsFriend(int userID, int isFriend) {
        synchronized (DataBaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                db = dataBaseHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("isFirend", isFriend + "");
                String[] whereArgs = {userID + ""};
                db.update("encounter", cv, "userid=?", whereArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                dataBaseHelper.closeDBConnection(null, db);
            }
        }
    }

    /**
     * Returns the isFirend value of the first matching row. It returns 0 when no row exists or the
     * query fails, so a missing user cannot be told apart from a stored 0.
     */
    public int getIsFriend(int userID) {
        synchronized (DataBaseHelper.lock) {
            int isFriend = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dataBaseHelper.getReadableDatabase();
                String sql = "select isFirend from encounter where userid = ?";
                cursor = db.rawQuery(sql, new String[]{userID + ""});
                while (cursor.moveToNext()) {
                    isFriend = cursor.getInt(0);
                    // Returning from inside the loop still runs the finally block, so the cursor
                    // and database are closed.
                    return isFriend;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return isFriend;
        }
    }

    /**
     * Reports whether at least one encounter row has the user's id. The user must not be null,
     * because its id is read before the try block. Any query failure gives false, and the finally
     * block closes the cursor even on the early return.
     */
    public boolean isUserExist(User user) {
        synchronized (DataBaseHelper.lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int userID = user.getUserID();
            try {
                db = dataBaseHelper.getReadableDatabase();
                String selectSQL = "select * from encounter where userid = ?";
                cursor = db.rawQuery(selectSQL, new String[]{userID + ""});
                if (cursor != null && cursor.getCount() >= 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                dataBaseHelper.closeDBConnection(cursor, db);
            }
            return false;
        }
    }
}
