/*
 * Defines and migrates the app's single SQLite database. One shared helper instance opens the
 * database file, and onCreate lays out every table. onUpgrade brings an older schema forward one
 * version step at a time and then calls onCreate again. The download table's name and column names
 * are public so other data-access classes can build their queries from the same strings. Upgrading
 * from version 6 or lower also raises a static flag. getSql reads a table's stored CREATE
 * statement, and closeDBConnection closes a cursor and a database together.
 */
package com.welviren.mkx.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.LogUtil;

/**
 * Subclasses SQLiteOpenHelper, so the framework chooses between onCreate and onUpgrade by
 * comparing the stored version with DATABASE_VERSION.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Set to true only by onUpgrade when the stored version is 6 or lower. It is static and never
     * reset here, so it stays true for the rest of the process.
     */
    public static boolean NEED_TO_UPGRADE_VERSION_7_DATA = false;
    public static final String TABLE_ID = "_id";
    /**
     * The download table holds one row per download thread of a URL, with the length stored for
     * that thread; DownloadDao takes every table and column name from these constants.
     */
    public static final String FILE_DOWNLOAD_INFO_TABLE_NAME = "FileDownloadTable";
    public static final String FILE_DOWNLOAD_INFO_THREAD_ID = "threadId";
    public static final String FILE_DOWNLOAD_INFO_LENGTH = "fileLength";
    public static final String FILE_DOWNLOAD_INFO_URL = "url";
    /**
     * IF NOT EXISTS lets this same statement run from onCreate and from the version-3 upgrade step
     * without failing when the table is already there.
     */
    private static final String FILE_DOWNLOAD_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + FILE_DOWNLOAD_INFO_TABLE_NAME + " ("
            + TABLE_ID + " INTEGER PRIMARY KEY,"
            + FILE_DOWNLOAD_INFO_THREAD_ID + " INTEGER,"
            + FILE_DOWNLOAD_INFO_URL + " TEXT,"
            + FILE_DOWNLOAD_INFO_LENGTH + " INTEGER);";
    public static final String DYNAMIC_EMOJI = "dynamicEmoji";
    /**
     * This is msgUser as a new install creates it, including userID. Databases upgraded from
     * version 6 or lower first get it without userID and gain that column in the version-13 step.
     */
    private static final String MSG_USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS msgUser (" +
            "_id INTEGER PRIMARY KEY autoincrement," +
            "keyID INTEGER DEFAULT 0," +//关键ID,机器人ID或者普通用户ID
            "type INTEGER DEFAULT 0," +//消息类型 以TAG_MSG_USER_TYPE_xxx标识
            "currentUserID INTEGER," +//当前登陆用户
            "unReadMsgCount INTEGER," +//未读数
            "lastMsgTime LONG, " +//最后消息时间
            "userID integer);";//登陆用户id
    private static DataBaseHelper helper;
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version on
     * the next open. Each schema change needs both the column in onCreate and a matching step in
     * onUpgrade.
     */
    private static final String DATABASE_NAME = "qinni.db";
    //数据库版本
    private static final int DATABASE_VERSION = 14;

    public static byte[] lock = new byte[1];

    /**
     * Creates the helper on the first call, using the application context from MbmApplication, and
     * returns that same instance afterwards. The database file itself is opened only when a caller
     * asks for a readable or writable database.
     */
    public static DataBaseHelper getInstance() {
        if (helper == null) {
            helper = new DataBaseHelper(MbmApplication.getInstance());
        }
        return helper;
    }

    private DataBaseHelper(Context app) {
        // A null cursor factory makes queries return the default cursor type.
        super(app, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs on a new database and again at the end of every upgrade, so every statement uses CREATE
     * TABLE IF NOT EXISTS. On an existing database it only adds tables that are absent and never
     * changes the columns of a table already there.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The columns from recommendUser onward are the same ones onUpgrade adds step by step, so
        // a new install and an upgraded database end up with matching messages columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS messages("
                + "id integer primary key autoincrement,"
                + "userid varchar(100),"
                + "toUserID varchar(30), "
                + "msg varchar(3000),"
                + "date varchar(30),"
                + "froms varchar(30),"
                + "msgType integer,"
                + "msgID integer, "
                + "mark varchar(50),"
                + "sendFileState integer," //发送文件的状态 0:正在发送中 || 1:上传失败 || 2:上传成功
                + "sendState integer," //发送状态 0:正在发送中 || 1:发送失败 || 2:发送成功
                + "state integer,"
                + "uniqueid varchar(50)," //用于标识本条消息
                + "isread integer,"
                + "currentUserid varchar(30), "
                + "recommendUser varchar(1024), " //存储推荐用户的json
                + "title varchar(50), " //用于存储推荐用户的用户名
                + "img varchar(50), " //用于存储推荐用户的用户头像
                + "link varchar(100), " //用于存储推荐用户的aliyun视频链接(若为null表示为照片或推荐用户)
                + "delCurrency integer," //用于标识该条私信是否已经扣过钱币 0:已扣除 || 1:没扣除
                + "msgUserType integer DEFAULT 0," //消息所属类型
                + "groupID integer DEFAULT 0," //是否为群组消息，群组号并存储于此
                + "relDataJsonStr varchar(200), " //关联的数据 若为视频邀请存储 视频邀请
                + "isBurn integer, "
                + "hasBurned integer, "
                + "anon LONG, "
                + "studioID integer, "
                + "ownerID integer);");

        //创建登录用户缓存表
        database.execSQL("CREATE TABLE IF NOT EXISTS loginUser("
                + "id integer primary key autoincrement,"
                + "userid integer,"
                + "uname varchar(50),"
                + "img varchar(100),"
                + "age integer,"
                + "sex char(1),"
                + "photo varchar(100),"
                + "height integer,"
                + "power integer,"
                + "mark varchar(100),"
                + "income varchar(100),"
                + "dis varchar(100),"
                + "userType integer,"
                + "vipImg varchar(100),"
                + "loginTime varchar(100),"
                + "brand varchar(100),"
                + "email varchar(100),"
                + "pwd varchar(50),"
                + "birthday varchar(100),"
                + "checkList varchar(100),"
                + "photoList varchar(100),"
                + "sexual integer,"
                + "currency integer,"
                + "vipType integer,"
                + "checkEmail varchar(100),"
                + "timeNow integer,"//登陆时的系统时间 不用每次都更新
                + "limitShowCount integer," //当日剩余可展示次数
                + "isChangePwd integer," //新增字段 是否修改过密码 0:未修改过
                + "jsonStr TEXT, " //全部json字符串,方便调用时不用再相互拼接
                + "loginNum integer,"
                + "gangID integer, " //所属帮派id
                + "gangBadge TEXT," //帮派徽章
                + "beans integer,"
                + "backgroundImg varchar(30),"
                + "followCount integer,"
                + "starLv integer,"
                + "levelName varchar(30),"
                + "imgCheck varchar(30));");
        //创建缘分/诱惑/对他有意思/谁喜欢我缓存表
        database.execSQL("CREATE TABLE IF NOT EXISTS encounter("
                + "id integer primary key autoincrement,"
                + "userid integer,"
                + "uname varchar(50),"
                + "img varchar(100),"
                + "age integer,"
                + "sex char(1),"
                + "photo varchar(100),"
                + "height integer,"
                + "power integer,"
                + "mark varchar(100),"
                + "income varchar(100),"
                + "dis varchar(100),"
                + "userType integer,"
                + "vipImg varchar(100),"
                + "loginTime varchar(100),"
                + "brand varchar(100),"
                + "email varchar(100),"
                + "pwd varchar(50),"
                + "birthday varchar(100),"
                + "checkList varchar(100),"
                + "photoList varchar(100),"
                + "sexual integer,"
                + "currency integer,"
                + "vipType integer,"
                + "timeNow integer,"
                + "currentUserID integer," //登陆用户id
                + "limitShowCount integer," //缓存无效
                + "jsonStr TEXT," //全部json字符串,方便调用时不用再相互拼接
                + "isForbid integer," //是否禁屏  1:禁屏 ||0:不禁屏
                + "isFirend integer," //是否好友  1:好友  ||0:非好友
                + "beans integer,"
                + "followCount integer,"
                + "starLv integer,"
                + "levelName varchar(30),"
                + "vipJsonStr varchar(200),"
                + "gangBadge varchar(200)," //徽章
                + "backgroundImg varchar(30));");
        //文件下载信息
        database.execSQL(FILE_DOWNLOAD_INFO_TABLE_CREATE);

        //创建任务信息缓存表
        database.execSQL("CREATE TABLE IF NOT EXISTS taskInfo("
                + "id integer primary key autoincrement,"
                + "tkid integer, "
                + "tkname varchar(50), "
                + "tkdesc varchar(200), "
                + "rewardInfo varchar(200),"
                + "tktotal integer, "
                + "tkprogress integer, "
                + "tkstatus integer, "
                + "tktype integer, "
                + "tklevel integer, "
                + "tkonce integer, "
                + "loginUserId integer);");


        //登录用户帮派信息缓存表
        database.execSQL("CREATE TABLE IF NOT EXISTS gangIds(id integer primary key autoincrement, "
                + "gangID integer,"
                + "userId integer);");

        //帮派信息需要缓存的表
        database.execSQL("CREATE TABLE IF NOT EXISTS gangInfo("
                + "gangID integer primary key, "
                + " img varchar(50),"
                + " name varchar(50),"
                + " desc varchar(500), "
                + " level integer,"
                + " prestige varchar(100),"
                + " upgradePrestige varchar(100),"
                + " maxCount integer,"
                + " currentCount integer,"
                + " isMyGang integer,"
                + " money varchar(100),"
                + " status integer, "
                + " expiredTime varchar(100),"
                + " createdTime varchar(100),"
                + " users TEXT,"
                + " gangBadge TEXT,"
                + " loginUserId integer);");

        // msgUser is created from the shared constant here, while the version-6 upgrade step uses
        // its own statement that leaves out userID.
        database.execSQL(MSG_USER_TABLE_CREATE);
        //创建缓存信息json存储表
        String CACHE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS cache("
                + "id integer primary key autoincrement,"
                + "jsonID varchar(50), "
                + "jsonStr TEXT, "
                + "loginUid integer);";
        // cache keeps one raw JSON string per jsonID together with the logged-in user id,
        // loginUid.
        database.execSQL(CACHE_TABLE_CREATE);

        //聊天背景表
        String CHATBG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS chatBg("
                + "id integer primary key autoincrement,"
                + "toUid integer, "
                + "jsonStr TEXT, "
                + "loginUid integer);";
        // chatBg keeps a JSON string per other user (toUid) and logged-in user; like the other
        // tables, its only key is the autoincrement id.
        database.execSQL(CHATBG_TABLE_CREATE);

    }

    /**
     * The steps are cumulative: each block runs when the stored version is at or below its
     * threshold, so an old database passes through every later step in order. For example,
     * oldVersion 8 runs the blocks for 8, 9, 11, 12 and 13 and skips 2 through 6. After that,
     * onCreate adds any tables still missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
        // holds whenever the framework is the caller.
        if (newVersion > oldVersion) {
            LogUtil.log(LogUtil.LOG_ENUM.INFO, "数据库升级");
            //若是从1升到2,新增了limitShowCount
            if (oldVersion < 2) {
                // ALTER TABLE ADD COLUMN fails if the column already exists, so each column may be
                // added in exactly one step, and only for versions that lack it.
                String sql = "ALTER TABLE loginUser ADD COLUMN limitShowCount integer";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN limitShowCount integer";
                database.execSQL(sql);
            }
            //若是从2升到3，新增了isChangePwd
            if (oldVersion < 3) {
                String sql = "ALTER TABLE loginUser ADD COLUMN isChangePwd integer";
                database.execSQL(sql);
                //该位置将下载功能的数据库表创建
                database.execSQL(FILE_DOWNLOAD_INFO_TABLE_CREATE);
            }
            //若是从3升到4,新增推荐用户的字段
            if (oldVersion <= 3) {
                // The blocks mix < and <=, but for integer versions both forms mean the same
                // thing; oldVersion <= 3 is the same as < 4.
                String sql = "ALTER TABLE messages ADD COLUMN recommendUser varchar(1024)";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN title varchar(50)";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN img varchar(50)";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN link varchar(100)";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN delCurrency integer";
                database.execSQL(sql);
            }
            //若是从4升到5,新增了jsonStr,loginNum字段 来存储联系人和登录用户json
            if (oldVersion <= 4) {
                String sql = "ALTER TABLE loginUser ADD COLUMN jsonStr TEXT";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN loginNum integer";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN jsonStr TEXT";
                database.execSQL(sql);
            }
            //旧版本不高于6时,新增消息类型及所在组和是否有关联数据还有帮派数据库关系
            if (oldVersion <= 6) {
                String sql = "ALTER TABLE messages ADD COLUMN msgUserType integer DEFAULT 0";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN groupID integer DEFAULT 0";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN relDataJsonStr varchar(200)";
                database.execSQL(sql);
                //userID 列在后面的升级步骤中添加
                sql = "CREATE TABLE IF NOT EXISTS msgUser (_id INTEGER PRIMARY KEY autoincrement,keyID INTEGER DEFAULT 0,type INTEGER DEFAULT 0,currentUserID INTEGER,unReadMsgCount INTEGER,lastMsgTime LONG);";
                // msgUser must exist before the version-13 step adds userID to it. For databases
                // at version 6 or lower, this CREATE runs earlier in the same upgrade.
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN gangID integer";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN gangBadge TEXT";
                database.execSQL(sql);
                // The flag is raised only on this path.
                NEED_TO_UPGRADE_VERSION_7_DATA = true;
            }
            //旧版本不高于7时,新增禁屏字段
            if (oldVersion <= 7) {
                String sql = "ALTER TABLE encounter ADD COLUMN isForbid integer";
                database.execSQL(sql);
            }
            //旧版本不高于8时,新增阅后即焚的两个字段
            if (oldVersion <= 8) {
                String sql = "ALTER TABLE messages ADD COLUMN isBurn integer";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN hasBurned integer";
                database.execSQL(sql);
            }
            //旧版本不高于9时,新增是否好友字段
            if (oldVersion <= 9) {
                String sql = "ALTER TABLE encounter ADD COLUMN isFirend integer";
                database.execSQL(sql);
            }
            //旧版本不高于11时  新增星豆字段
            if (oldVersion <= 11) {
                // Version 10 has no step of its own, so databases at version 10 or 11 enter the
                // upgrade here.
                String sql = "ALTER TABLE encounter ADD COLUMN beans integer";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN followCount integer";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN backgroundImg varchar(30)";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN levelName varchar(30)";
                database.execSQL(sql);
                sql = "ALTER TABLE encounter ADD COLUMN vipJsonStr varchar(200)";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN beans integer";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN starLv integer";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN followCount integer";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN backgroundImg varchar(30)";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN levelName varchar(30)";
                database.execSQL(sql);
                sql = "ALTER TABLE loginUser ADD COLUMN imgCheck varchar(30)";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN anon LONG";
                database.execSQL(sql);
            }
            //12升到13  新增徽章字段
            if (oldVersion <= 12) {
                String sql = "ALTER TABLE encounter ADD COLUMN gangBadge varchar(200)";
                database.execSQL(sql);
            }
            //13升到14  新增字段
            if (oldVersion <= 13) {
                String sql = "ALTER TABLE messages ADD COLUMN studioID integer";
                database.execSQL(sql);
                sql = "ALTER TABLE messages ADD COLUMN ownerID integer";
                database.execSQL(sql);
                // Adds the userID column that the version-6 CREATE left out, so upgraded msgUser
                // tables match MSG_USER_TABLE_CREATE.
                sql = "ALTER TABLE msgUser ADD COLUMN userID integer";
                database.execSQL(sql);
            }
            // Runs last so that any table still absent, such as taskInfo, gangIds, gangInfo, cache
            // or chatBg, gets created. It adds no columns to tables that already exist.
            onCreate(database);
        }
    }

    /**
     * Looks up the CREATE statement SQLite stored for the named table in sqlite_master and returns
     * it. It returns null when no such table exists or the query throws.
     */
    public String getSql(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select sql from sqlite_master where tbl_name=? and type=?",
                    new String[]{table, "table"});
            // The body returns on the first row, so the loop acts as a single if; the finally
            // block still closes the cursor.
            for (; cursor.moveToNext(); ) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        } finally {
            // cursor is still null if rawQuery threw, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 关闭数据库连接
     */
    public void closeDBConnection(Cursor cursor, SQLiteDatabase db) {
        // Either argument may be null. An exception while closing is logged and not rethrown, and
        // if the cursor close throws, the database close is skipped.
        try {
            if (null != cursor)
                cursor.close();
            if (null != db)
                db.close();
        } catch (Exception e) {
            LogUtil.log(LogUtil.LOG_ENUM.ERROR, "Create Sqlite DBConnection is error");
            e.printStackTrace();
        }

    }
}
