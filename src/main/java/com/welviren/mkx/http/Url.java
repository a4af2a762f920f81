/*
 * Holds the client's server endpoints: five environment groups of hosts and ports, a lookup map
 * keyed by group prefix plus setting name, the active host and port fields read from that map, and
 * a large set of request path templates. When the class loads, the active fields are filled from
 * URL_MAPS using SERVER_PREFIX, which starts as the first entry of SERVER_PREFIXS. setServerPrix
 * later switches to another group by overwriting the same static fields. getUri and getShareUri
 * read HOST or SHARE_HOST and a port when they are called, so a switch changes every URL built
 * after it. Most path templates start with "/" plus SERVER_SUBPATH and contain java.util.Formatter
 * placeholders, which this class leaves for callers to fill.
 */
package com.welviren.mkx.http;

import com.welviren.mkx.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared across the process. A setServerPrix call from anywhere changes
 * what every later getUri or getShareUri call returns.
 */
public class Url {

	/**
	 * Internal test group. It has no MEDIA_HOST or MEDIA_PORT entry, so when setServerPrix selects
	 * it, the media fields keep whatever values were active before.
	 */
	public static final String INTERNAL_TEST_SERVER_IP = "172.16.10.130";
	public static final String INTERNAL_TEST_HOST = "http://172.16.30.166";
	public static final String INTERNAL_TEST_PAY_HOST = "http://172.16.10.130";
	public static final String INTERNAL_TEST_SHARE_HOST = "http://172.16.10.130";
	/**
	 * Port constants are ints. When placed into URL_MAPS they are boxed to Integer, and the
	 * readers turn them back into ints through String.valueOf and Integer.parseInt.
	 */
	public static final int INTERNAL_TEST_PORT = 8002;
	public static final int INTERNAL_TEST_PAY_PORT = 9090;
	public static final int INTERNAL_TEST_LIMIT_SHOW_PORT = 80;

	/**
	 * Guangzhou test group. It is one of the three groups that define every key, media included.
	 * Its SERVER_IP holds a name rather than a numeric address, and nothing in this class parses
	 * or checks that value.
	 */
	public static final String GUANGZHOU_TEST_SERVER_IP = "gitlab.service-d.example";
	/**
	 * Every *_HOST value includes the http scheme, while the *_SERVER_IP and *_MEDIA_HOST values
	 * do not. getUri depends on the scheme being present because it adds only ":" and a port after
	 * HOST.
	 */
	public static final String GUANGZHOU_TEST_HOST = "http://192.168.1.121";
	public static final String GUANGZHOU_TEST_PAY_HOST = "http://pay.service-b.example";
	public static final String GUANGZHOU_TEST_SHARE_HOST = "http://203.0.113.119";
	public static final String GUANGZHOU_TEST_MEDIA_HOST = "203.0.113.119";
	public static final int GUANGZHOU_TEST_PORT = 8002;
	public static final int GUANGZHOU_TEST_PAY_PORT = 9091;
	public static final int GUANGZHOU_TEST_LIMIT_SHOW_PORT = 8085;
	public static final int GUANGZHOU_TEST_MEDIA_PORT = 6666;

	/**
	 * Guangzhou formal group. Like the internal test group, it defines no media entries, so
	 * selecting it leaves MEDIA_HOST and MEDIA_PORT unchanged.
	 */
	public static final String GUANGZHOU_FORMAL_SERVER_IP = "203.0.113.238";
	public static final String GUANGZHOU_FORMAL_HOST = "http://203.0.113.248";
	public static final String GUANGZHOU_FORMAL_PAY_HOST = "http://203.0.113.119";
	public static final String GUANGZHOU_FORMAL_SHARE_HOST = "http://203.0.113.119";
	public static final int GUANGZHOU_FORMAL_PORT = 8002;
	public static final int GUANGZHOU_FORMAL_PAY_PORT = 9091;
	public static final int GUANGZHOU_FORMAL_LIMIT_SHOW_PORT = 8085;

	/**
	 * Beijing group. It is the default at class load because it is the first entry of
	 * SERVER_PREFIXS, and it defines every key, including both media entries.
	 */
	public static final String BEIJING_SERVER_IP = "msg.service-a.example";
	public static final String BEIJING_HOST = "http://api.service-a.example";
	public static final String BEIJING_PAY_HOST = "http://pay.service-a.example";
	public static final String BEIJING_SHARE_HOST = "http://share.service-b.example";
	public static final String BEIJING_MEDIA_HOST = "sip.service-b.example";
	/**
	 * The port is written out in URLs even when it is 80: getUri always inserts ":" and the port,
	 * giving "...:80/mkxApi/..." rather than leaving the port out.
	 */
	public static final int BEIJING_PORT = 80;
	public static final int BEIJING_PAY_PORT = 80;
	public static final int BEIJING_LIMIT_SHOW_PORT = 80;
	public static final int BEIJING_MEDIA_PORT = 6666;

	/**
	 * Local test group, complete with media entries. Its main and pay ports differ from the
	 * Beijing group (8080 and 9090 against 80).
	 */
	public static final String LOCAL_TEST_SERVER_IP = "192.168.1.218";
	public static final String LOCAL_TEST_HOST = "http://192.168.1.218";
	public static final String LOCAL_TEST_PAY_HOST = "http://pay.service-e.example";
	public static final String LOCAL_TEST_SHARE_HOST = "http://www.service-c.example";
	public static final String LOCAL_TEST_MEDIA_HOST = "sip.service-b.example";
	/**
	 * Becomes PORT, which getUri(String) uses, whenever LOCAL_TEST_ is selected.
	 */
	public static final int LOCAL_TEST_PORT = 8080;
	public static final int LOCAL_TEST_PAY_PORT = 9090;
	public static final int LOCAL_TEST_LIMIT_SHOW_PORT = 80;
	public static final int LOCAL_TEST_MEDIA_PORT = 6666;

	/**
	 * Each entry ends with an underscore because keys are built by plain concatenation: "BEIJING_"
	 * + "HOST" gives "BEIJING_HOST". A prefix without the underscore would match no key. Index 0
	 * is the group used at class load.
	 */
	public static final String[] SERVER_PREFIXS = new String[] {
			"BEIJING_",
			"GUANGZHOU_TEST_",
			"GUANGZHOU_FORMAL_",
			"INTERNAL_TEST_",
			"LOCAL_TEST_",
			};

	/**
	 * Starting prefix. The group named here must define a MEDIA_PORT key. If it did not, the
	 * static initializer for MEDIA_PORT would parse "null" and the class would fail to load. Of
	 * the listed groups, only BEIJING_, GUANGZHOU_TEST_ and LOCAL_TEST_ meet this.
	 */
	public static String SERVER_PREFIX = SERVER_PREFIXS[0];
	/**
	 * Read once, while the class initializes, by every path template declared below it.
	 * Reassigning this field later does not change those templates.
	 */
	public static String SERVER_SUBPATH = "mkxApi";

	/**
	 * Lookup table with one entry per group-and-setting pair, built by an instance initializer on
	 * an anonymous HashMap subclass. The map is public and mutable: an entry changed with put()
	 * takes effect at the next setServerPrix call, and a String port value works as well because
	 * the readers go through String.valueOf.
	 */
	public static Map<String, Object> URL_MAPS = new HashMap<String, Object>() {

		// Needed because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;
		{
			//内网测试服务器
			put("INTERNAL_TEST_SERVER_IP", INTERNAL_TEST_SERVER_IP);
			put("INTERNAL_TEST_HOST", INTERNAL_TEST_HOST);
			put("INTERNAL_TEST_PAY_HOST", INTERNAL_TEST_PAY_HOST);
			put("INTERNAL_TEST_SHARE_HOST", INTERNAL_TEST_SHARE_HOST);
			put("INTERNAL_TEST_PORT", INTERNAL_TEST_PORT);
			put("INTERNAL_TEST_PAY_PORT", INTERNAL_TEST_PAY_PORT);
			put("INTERNAL_TEST_LIMIT_SHOW_PORT", INTERNAL_TEST_LIMIT_SHOW_PORT);

			//广州测试服务器
			put("GUANGZHOU_TEST_SERVER_IP", GUANGZHOU_TEST_SERVER_IP);
			put("GUANGZHOU_TEST_HOST", GUANGZHOU_TEST_HOST);
			put("GUANGZHOU_TEST_PAY_HOST", GUANGZHOU_TEST_PAY_HOST);
			put("GUANGZHOU_TEST_SHARE_HOST", GUANGZHOU_TEST_SHARE_HOST);
			put("GUANGZHOU_TEST_MEDIA_HOST", GUANGZHOU_TEST_MEDIA_HOST);
			put("GUANGZHOU_TEST_PORT", GUANGZHOU_TEST_PORT);
			put("GUANGZHOU_TEST_PAY_PORT", GUANGZHOU_TEST_PAY_PORT);
			put("GUANGZHOU_TEST_LIMIT_SHOW_PORT", GUANGZHOU_TEST_LIMIT_SHOW_PORT);
			put("GUANGZHOU_TEST_MEDIA_PORT", GUANGZHOU_TEST_MEDIA_PORT);

			//广州正式服务器
			put("GUANGZHOU_FORMAL_SERVER_IP", GUANGZHOU_FORMAL_SERVER_IP);
			put("GUANGZHOU_FORMAL_HOST", GUANGZHOU_FORMAL_HOST);
			put("GUANGZHOU_FORMAL_PAY_HOST", GUANGZHOU_FORMAL_PAY_HOST);
			put("GUANGZHOU_FORMAL_SHARE_HOST", GUANGZHOU_FORMAL_SHARE_HOST);
			put("GUANGZHOU_FORMAL_PORT", GUANGZHOU_FORMAL_PORT);
			put("GUANGZHOU_FORMAL_PAY_PORT", GUANGZHOU_FORMAL_PAY_PORT);
			put("GUANGZHOU_FORMAL_LIMIT_SHOW_PORT", GUANGZHOU_FORMAL_LIMIT_SHOW_PORT);

			//北京服务器
			put("BEIJING_SERVER_IP", BEIJING_SERVER_IP);
			put("BEIJING_HOST", BEIJING_HOST);
			put("BEIJING_PAY_HOST", BEIJING_PAY_HOST);
			put("BEIJING_SHARE_HOST", BEIJING_SHARE_HOST);
			put("BEIJING_MEDIA_HOST", BEIJING_MEDIA_HOST);
			put("BEIJING_PORT", BEIJING_PORT);
			put("BEIJING_PAY_PORT", BEIJING_PAY_PORT);
			put("BEIJING_LIMIT_SHOW_PORT", BEIJING_LIMIT_SHOW_PORT);
			put("BEIJING_MEDIA_PORT", BEIJING_MEDIA_PORT);

			//本地服务器
			put("LOCAL_TEST_SERVER_IP", LOCAL_TEST_SERVER_IP);
			put("LOCAL_TEST_HOST", LOCAL_TEST_HOST);
			put("LOCAL_TEST_PAY_HOST", LOCAL_TEST_PAY_HOST);
			put("LOCAL_TEST_SHARE_HOST", LOCAL_TEST_SHARE_HOST);
			put("LOCAL_TEST_MEDIA_HOST", LOCAL_TEST_MEDIA_HOST);
			put("LOCAL_TEST_PORT", LOCAL_TEST_PORT);
			put("LOCAL_TEST_PAY_PORT", LOCAL_TEST_PAY_PORT);
			put("LOCAL_TEST_LIMIT_SHOW_PORT", LOCAL_TEST_LIMIT_SHOW_PORT);
			put("LOCAL_TEST_MEDIA_PORT", LOCAL_TEST_MEDIA_PORT);
		}
	};

	/**
	 * These active fields must stay declared after SERVER_PREFIX and URL_MAPS. Static fields
	 * initialize in textual order, so moving one above the map would make it read a null map and
	 * throw NullPointerException.
	 */
	public static String SERVER_IP = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "SERVER_IP"));
	public static String HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "HOST"));
	public static String PAY_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PAY_HOST"));
	public static String SHARE_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "SHARE_HOST"));
	/**
	 * Unlike setServerPrix, this lookup has no guard. A missing key would store the four-character
	 * string "null", which is harmless with the default BEIJING_ prefix because that key exists.
	 */
	public static String MEDIA_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "MEDIA_HOST"));
	/**
	 * A port goes Integer to text to int. For example, the boxed 80 under BEIJING_PORT becomes
	 * "80" and then the int 80.
	 */
	public static int PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PORT")));
	public static int PAY_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PAY_PORT")));
	public static int LIMIT_SHOW_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "LIMIT_SHOW_PORT")));
	/**
	 * With no key present, String.valueOf(null) yields "null" and parseInt throws
	 * NumberFormatException. That is why the default prefix must be a group that defines
	 * MEDIA_PORT.
	 */
	public static int MEDIA_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "MEDIA_PORT")));

	/**
	 * Switches the active environment. Pass one of the SERVER_PREFIXS entries, underscore
	 * included. For example, "LOCAL_TEST_" sets PORT to 8080 and PAY_PORT to 9090. Each field is
	 * rewritten one by one without locking, so a reader on another thread may see a mix of old and
	 * new values while this runs.
	 */
	public static void setServerPrix(String prix) {
		// The prefix is stored first because every lookup below reads SERVER_PREFIX rather than
		// the parameter.
		Url.SERVER_PREFIX = prix;
		
		// The four string lookups are unguarded. An unknown prefix sets each of them to the text
		// "null" instead of throwing.
		Url.SERVER_IP = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "SERVER_IP"));
		Url.HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "HOST"));
		Url.PAY_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PAY_HOST"));
		Url.SHARE_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "SHARE_HOST"));
		// The media fields are updated only when the group defines them. Selecting INTERNAL_TEST_
		// or GUANGZHOU_FORMAL_ therefore keeps the media host and port of the group selected
		// before.
		if (URL_MAPS.containsKey(SERVER_PREFIX + "MEDIA_HOST")) {
			Url.MEDIA_HOST = String.valueOf(URL_MAPS.get(SERVER_PREFIX + "MEDIA_HOST"));
		}
		// An unknown prefix throws NumberFormatException here. By that point SERVER_PREFIX and the
		// four host fields have already changed, while the ports and media fields still hold their
		// earlier values.
		Url.PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PORT")));
		Url.PAY_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "PAY_PORT")));
		Url.LIMIT_SHOW_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "LIMIT_SHOW_PORT")));
		// The same guard as MEDIA_HOST. Without it, a group with no media entry would reach
		// parseInt("null") and throw.
		if (URL_MAPS.containsKey(SERVER_PREFIX + "MEDIA_PORT")) {
			Url.MEDIA_PORT = Integer.parseInt(String.valueOf(URL_MAPS.get(SERVER_PREFIX + "MEDIA_PORT")));
		}
	}

	/**
	 * A fixed port that no group lookup and no setServerPrix call touches. getUri never reads it,
	 * so a caller that needs it must pass it explicitly to the two-argument getUri.
	 */
	public final static Integer SERVER_PORT = 88;

	// OSS配置
	public static final String OSS_END_POINT = "http://oss.aliyuncs.com";
	/**
	 * Ends with "/", so appending a stored object key gives a complete address.
	 */
	public static final String OSS_GIFT_HEAD = "http://res.service-a.example/";

	/**
	 * One of several paths outside SERVER_SUBPATH, resolved from the host root. The two %s values
	 * are email and password, in that order. Formatter inserts %s text unchanged, so a value
	 * containing "&" or "#" would split or cut the query unless it is encoded first.
	 */
	public static final String ACTIVE_URL = "/activity?email=%s&password=%s"; //互动馆
	/**
	 * Same two-%s form as ACTIVE_URL: email first, then password, with no SERVER_SUBPATH segment.
	 */
	public static final String MEILIT_STORE = "/app/mallmobile/mobileUserLogin?email=%s&password=%s"; //美丽商城
	/**
	 * Fixed path with no placeholders, usable with getUri as it stands.
	 */
	public static final String ILLUSTRATE_URL = "/app/config/server/22";  //图文直播
	
	/**
	 * Fixed path outside SERVER_SUBPATH with no placeholders.
	 */
	public static final String COMMENDATION_URL = "/app/config/recomm/android/1"; //美丽推荐
	
	/**
	 * One %s, sent as the p query value. Like the paths above, it has no SERVER_SUBPATH segment.
	 */
	public static final String LIMIT_SHOW_REPEAT_URL = "/app/share/repeatSharePhone?p=%s";
	/**
	 * Already a full URL with scheme and host. Passing it to getUri would still put HOST and a
	 * port in front of it, so it must be used directly.
	 */
	public static final String LEVEL_DETAILS = "http://service-c.example/help/ulevel.html";
	/**
	 * A full URL like LEVEL_DETAILS, so it is not meant for getUri or getShareUri.
	 */
	public static final String GANG_HELP_INFO = "http://www.service-c.example/help/ghelp.html";
	// 媒体呼叫转接请求地址
	public static final String GET_MEDIA_REQUSET_URL = "http://sip.service-b.example:8089/SipCall/CallTransfer";
	// 上传用户设备信息
	public static final String UPLOAD_OPERATE_INFO_URL = "/" + SERVER_SUBPATH + "/conf/activate/v1?version=%s&imei=%s&mac=%s&ip=%s&detail=%s";

	// 获取客户端配置
	public static final String GET_PHONE_STATE = "/" + SERVER_SUBPATH + "/config/client";
	// 获得登陆配置
	public static final String GET_LOGIN_CONFIG = "/" + SERVER_SUBPATH + "/config/logincfg";

	// 获取勋章列表 /mkxApi/medal/v1/getMedalList/1/0
	public final static String GET_MEDAL_INFO = "/" + SERVER_SUBPATH + "/medal/v1/getMedalList/%d/%d";
	// 领取勋章
	public final static String GET_MEDAL = "/" + SERVER_SUBPATH + "/medal/v1/gainsMedal?medalId=%d";
	// 登陆URI
	public final static String LOGIN_URI = "/" + SERVER_SUBPATH + "/v2/user/login/%d/%d/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%d/%s";
	// 注册URI
	public final static String REGISTER_URI = "/" + SERVER_SUBPATH + "/v2/user/reg";
	//手机快速注册
	public final static String PHONE_REGISTER_URI = "/" + SERVER_SUBPATH + "/v2/user/thirdPartyReg";
	
	//登陆2
	public final static String LOGIN_URI_V2= "/" + SERVER_SUBPATH + "/v2/user/userLogin";
	// 注册2
	public final static String REGISTER_URI_V2 = "/" + SERVER_SUBPATH + "/v2/user/regUser";
	//手机快速注册2
	public final static String PHONE_REGISTER_URI_V2 = "/" + SERVER_SUBPATH + "/v2/user/thirdPartyRegUser";
	
	// 新版本检测URI
	public final static String UPDATE_CHECK_URI = "/" + SERVER_SUBPATH + "/version/%s";
	// S3接口URI
	public final static String S3_URI = "/" + SERVER_SUBPATH + "/s3";
	// 偶遇美女URI
	public final static String ENCOUNTERS_URI = "/" + SERVER_SUBPATH + "/lbs/%f/%f/%d";
	// 设置筛选信息URI
	public final static String FILTER_URI = "/" + SERVER_SUBPATH + "/user/sexual/%d";
	// 偶遇美女接口--请求数据Key值URI /mkxApi/lbs/hot/0
	public final static String FILTER_TYPE_URL = "/" + SERVER_SUBPATH + "/lbs/hot/%d";
	// 偶遇美女接口--请求数据Key值URI /mkxApi/lbs/new/30
	public final static String FILTER_NEWUSER_URL = "/" + SERVER_SUBPATH + "/lbs/new/%d";
	// 请求附近用户URI
	public final static String AROUND_USER_URI = "/" + SERVER_SUBPATH + "/v2/lbs/%f/%f/%d/%d/%f/%f/%d";
	// 约会列表URI
	public final static String DATE_LIST_URI = "/" + SERVER_SUBPATH + "/dating/datingList/v1?selfLat=%f&selfLon=%f&sex=%d&lat=%f&lon=%f&timeType=%d&pageIndex=%d";
	// 我的约会URI
	public final static String MY_DATE_LIST_URI = "/" + SERVER_SUBPATH + "/dating/userDatingList/v1?type=%d&lat=%f&lon=%f&pageIndex=%d";
	// 收藏用户URI
	public final static String COLLECTOR_URI = "/" + SERVER_SUBPATH + "/user/friend/%d";
	// 获取收藏数URI
	public final static String COLLECTOR_COUNT_URI = "/" + SERVER_SUBPATH + "/user/friendcnt";
	// 获取收藏的人信息
	public final static String COLLECTORS__URI = "/" + SERVER_SUBPATH + "/v2/user/relationShip";
	// 谁收藏了我URI
	public final static String COLLECT_ME_URI = "/" + SERVER_SUBPATH + "/user/friendme/%d";
	// 保存用户
	public final static String SAVE_USER_URI = "/" + SERVER_SUBPATH + "/user/addfriend/%d";
	// 删除用户
	public final static String DELETE_USER_URI = "/" + SERVER_SUBPATH + "/user/delfriend/%s";
	// 查询用户信息URI
	public final static String USERINFO_URI = "/" + SERVER_SUBPATH + "/v2/user/%d";
	// 查询用户信息2
	public final static String UBASEUSER = "/" + SERVER_SUBPATH + "/v2/user/ubase/";
	// 查询账户信息(美币、VIP剩余天数信息)
	public final static String ACCOUNT_INFO_URI = "/" + SERVER_SUBPATH + "/v2/user/vipinfo";
	// 删除用户照片URI
	public final static String DELETE_IMAGE_URI = "/" + SERVER_SUBPATH + "/user/delphoto/%s";
	// 获取聊天模版
	public final static String CHAT_TEMPLATE = "/" + SERVER_SUBPATH + "/user/queryChat";
	// 添加聊天模版
	public final static String ADD_CHAT_TEMPLATE = "/" + SERVER_SUBPATH + "/user/addChat/";
	// 删除聊天模版
	public final static String DEL_CHAT_TEMPLATE = "/" + SERVER_SUBPATH + "/user/delChat/%d";
	// 增加魅力指数
	public final static String GET_ATTRACT_LINE = "/" + SERVER_SUBPATH + "/user/power/";

	/**
	 * Same string as GET_UNREAD_MSG_URL. Both resolve to "/mkxApi/user/chat/", so a request built
	 * from either constant reaches the same endpoint.
	 */
	public final static String GET_CREDIT = "/" + SERVER_SUBPATH + "/user/chat/";

	// 添加照片URI
	public final static String ADD_PHOTO_URI = "/" + SERVER_SUBPATH + "/user/addphoto/%s";
	// 添加私房照片URI
	public final static String ADD_SECRET_PHOTO_URI = "/" + SERVER_SUBPATH + "/v2/user/addSecretPhoto?img=%s";
	// 添加VIP专享照片URI
	public final static String ADD_VIP_PHOTO_URI = "/" + SERVER_SUBPATH + "/user/addvipimg/%s";
	// 删除VIP专享照片URI
	public final static String DELETE_VIP_PHOTO_URI = "/" + SERVER_SUBPATH + "/user/delvipimg/%s";
	// 添加女神照片URI
	public final static String ADD_GODDESS_PHOTO_URI = "/" + SERVER_SUBPATH + "/user/appgoddess/%s/%s";
	// 删除女神照片URI
	public final static String DELETE_GODDESS_PHOTO_URI = "/" + SERVER_SUBPATH + "/user/delgoddess/%s";
	// 忘记密码URI
	public final static String FORGET_PWD_URI = "/" + SERVER_SUBPATH + "/suggest/sendMailByEmail/%s";
	// 未读消息 /mkxApi/user/chat/
	public final static String GET_UNREAD_MSG_URL = "/" + SERVER_SUBPATH + "/user/chat/";
	// 修改密码
	public final static String CHANGE_PASSWORD_URI = "/" + SERVER_SUBPATH + "/suggest/updatePwd/%s/%s";
	// 单独修改密码
	public final static String CHANGE_PASSWORD_URI2 = "/" + SERVER_SUBPATH + "/suggest/updatePassword/%s";
	// 绑定邮箱 /mkxApi/suggest/bindemail/%s/%s/ email password
	public final static String BANDING_EMAIL_URI = "/" + SERVER_SUBPATH + "/suggest/bindemail/%s/%s";
	// 意见反馈URI
	public final static String FEEDBACK_URI = "/" + SERVER_SUBPATH + "/suggest/submit";
	// 修改信息URI
	public final static String UPDATE_MSG_URI = "/" + SERVER_SUBPATH + "/v2/user/upbase";
	// 修改VIP信息URI
	public final static String UPDATE_VIP_INFO_URI = "/" + SERVER_SUBPATH + "/user/upbase/vip";
	// 美币兑换信息列表
	public final static String GOODS_INFO_URI = "/" + SERVER_SUBPATH + "/vip/goods";
	// 兑换vip
	public final static String EXCHANGE_VIP_URL = "/" + SERVER_SUBPATH + "/vip/becomevip";
	/**
	 * No placeholders. The request counterpart below takes one integer.
	 */
	public final static String TICKET_EXCHANGE_LIST_URL = "/" + SERVER_SUBPATH + "/vip/exchangeinfo";
	/**
	 * The single %d needs an integral argument. If filled with String.format, a String or double
	 * here throws IllegalFormatConversionException.
	 */
	public final static String TICKET_EXCHANGE_REQUEST_URL = "/" + SERVER_SUBPATH + "/vip/exchange/%d";
	// 更新位置URI
	public final static String UPDATE_LOCATION_URI = "/" + SERVER_SUBPATH + "/user/local/%f/%f";
	// BlackList
	public final static String BLACKLIST_URL = "/" + SERVER_SUBPATH + "/suggest/reporttype/%d/%d";
	// 单挑封号
	public final static String GET_FORBID = "/" + SERVER_SUBPATH + "/suggest/forbid/%d";
	// 恢复账号
	public final static String GET_RECOVER = "/" + SERVER_SUBPATH + "/suggest/recover/%d";
	// 获取VIP配置URI
	public final static String GET_VIP_CONFIG_URI = "/" + SERVER_SUBPATH + "/config/vipcfg";
	// 购买VIP服务URI(支付宝)
	public final static String BUY_SERVICE_URI = "/" + SERVER_SUBPATH + "/vip/orderandroid/%s";
	// 购买VIP服务URI(微信)
	public final static String BUY_SERVICE_BYWEIXIN_URI = "/" + SERVER_SUBPATH + "/vip/orderandroid/%s/%d";
	// 获取广告
	public final static String GET_ADWORDS = "/" + SERVER_SUBPATH + "/config/ad";
	// 更新百度云推送信息
	public final static String UPDATE_BAIDU_PUSH_INFO = "/" + SERVER_SUBPATH + "/v2/user/baidupush/%s/%s/%s";
	// 用户签到信息
	public final static String USER_SING = "/" + SERVER_SUBPATH + "/user/signvip/";
	// 写入接收图片的key
	public final static String UPDATE_SEND_IMG = "/" + SERVER_SUBPATH + "/vip/sendImg/";
	// 设置推送配置
	public final static String SETTING_PUSH = "/" + SERVER_SUBPATH + "/config/push/";
	// 设置免打扰配置
	public final static String SETTING_TROUBLE = "/" + SERVER_SUBPATH + "/config/dnd/";
	// 获取用户配置
	public final static String GET_USER_CONFIG = "/" + SERVER_SUBPATH + "/config/";

	/**
	 * Ends with "/", so a segment is expected to be appended after it.
	 */
	public final static String UPDATE_SHARE_WEIBO = "/" + SERVER_SUBPATH + "/config/share/";
	
	/**
	 * Fixed path with no arguments.
	 */
	public final static String LOGOUT_USER = "/" + SERVER_SUBPATH + "/user/logout";
	/**
	 * Trailing "/" like the other config paths, so a segment is appended after it.
	 */
	public final static String SHARE_CONTENT = "/" + SERVER_SUBPATH + "/config/shareinfo/";

	// 获取美币Rank
	public final static String GET_RANK_URL = "/" + SERVER_SUBPATH + "/gift/rank/%d";
	// 获取女神Rank
	public final static String GET_NVSHEN_RANK_URL = "/" + SERVER_SUBPATH + "/gift/goddessList";
	// 获取旧照片列表
	public final static String GET_OLD_PHOTO_URL = "/" + SERVER_SUBPATH + "/user/oldphoto/%d";
	// 删除弃用的旧照片列表
	public final static String DEL_OLD_PHOTO_URL = "/" + SERVER_SUBPATH + "/user/deloldphoto/";
	// 还原旧照片到个人主页相册功能
	public final static String GET_REGAINPHOTO_URL = "/" + SERVER_SUBPATH + "/user/regainphoto/%s";
	// 获取铁粉榜列表
	public final static String GET_PAYFANS_URL = "/" + SERVER_SUBPATH + "/vip/payfans";

	// 上传秀一秀
	public final static String UPLOAD_LIMIT_SHOW_URL = "/" + SERVER_SUBPATH + "/v3/share/uploadshare";
	// 上传趣聊
	public final static String UPLOAD_WONDERFUL_CHAT_URL = "/" + SERVER_SUBPATH + "/quLiao/uploadQuLiao";
	// 更新趣聊
	public final static String UPDATA_WONDERFUL_CHAT_URL = "/" + SERVER_SUBPATH + "/quLiao/updateQuLiao";
	// 获取秀一秀
	public final static String GET_USER_LIMIT_SHOW_URL = "/" + SERVER_SUBPATH + "/share/queryshare/%d/%d";
	// 分类型获取秀一秀
	public final static String GET_LIMIT_SHOW_BY_TYPE_URL = "/" + SERVER_SUBPATH + "/v3/share/queryShare?time=%d&type=%d&userID=%d&pageIndex=%d";
	//绑定手机相关
	public final static String GET_BINDED_PHONE_URL = "/" + SERVER_SUBPATH+"/v2/user/queryPhone";
	/**
	 * No placeholders, unlike the query and SMS paths beside it.
	 */
	public final static String GET_BIND_PHONE_URL = "/" + SERVER_SUBPATH+"/v2/user/bindPhone";
	/**
	 * Identical in value to SEND_MSM: phone as %s, then type as %d.
	 */
	public final static String GET_BIND_PHONE_SMS_URL = "/" + SERVER_SUBPATH+"/v2/user/sendSMS?phone=%s&type=%d";

	// 分类型获取趣聊
	public final static String GET_WONDERFUL_CHAT_BY_TYPE_URL = "/" + SERVER_SUBPATH + "/quLiao/queryQuLiaoList/%d/%d/%d/%d/%d";

	// 获取VIP秀一秀
	public final static String GET_VIP_LIMIT_SHOW_BY_TYPE_URL = "/" + SERVER_SUBPATH + "/v3/share/queryVipShare?";
	// 获取关注秀一秀
	public final static String GET_ATTENTION_LIMIT_SHOW_URL = "/" + SERVER_SUBPATH + "/v3/share/queryFollowShare?pageIndex=%d&time=%d";

	// 获取同城秀一秀
	public final static String GET_LOCAL_LIMIT_SHOW_URL = "/" + SERVER_SUBPATH + "/v3/share/queryCityShare?time=%d&type=%d&lat=%f&lon=%f&pageIndex=%d";
	// 获取新的秀一秀数量
	public final static String CHECK_NEW_LIMIT_SHOW_URL = "/" + SERVER_SUBPATH + "/v3/share/checkNewCount?time=%d&vipTime=%d&followTime=%d";
	// 获取受限照片
	public final static String BROWSE_LIMIT_PHOTO_URL = "/" + SERVER_SUBPATH + "/v3/share/browseshare?key=%s";

	// 获取趣聊
	public final static String BROWSE_WONDERFUL_CHAT_URL = "/" + SERVER_SUBPATH + "/quLiao/browseQuLiao/%s";
	// 微博登录
	public final static String WEI_BO_LOGIN_URL = "/" + SERVER_SUBPATH + "/user/loginwb/%s/%s/%s/%s";
	// 添加微博
	public final static String ADD_WEI_BO_URL = "/" + SERVER_SUBPATH + "/user/addsina/%s";
	// 赞一个 /mkxApi/share/praise/key
	public final static String PRAISE_LIMIT_SHOW = "/" + SERVER_SUBPATH + "/share/praise/%s";
	// 赞一个 趣聊
	public final static String PRAISE_WONDERFUL_CHAT = "/" + SERVER_SUBPATH + "/quLiao/praise/%s";
	// 取消赞一个 趣聊
	public final static String UNPRAISE_WONDERFUL_CHAT = "/" + SERVER_SUBPATH + "/quLiao/unpraise/%s";
	// 获取回复列表 趣聊
	public final static String GET_WONDERFUL_CHAT_REPLY_LIST_URL = "/" + SERVER_SUBPATH + "/quLiao/queryReply";
	// 回复 趣聊
	public final static String WONDERFUL_CHAT_REPLY = "/" + SERVER_SUBPATH + "/quLiao/replyPost";
	// 删除评论 趣聊
	public final static String REMOVE_WONDERFUL_CHAT_REPLY = "/" + SERVER_SUBPATH + "/quLiao/delReply/%d/%d";
	// 修改趣聊状态
	public final static String UPDATA_WONDERFUL_CHAT_STATE = "/" + SERVER_SUBPATH + "/quLiao/stateQuLiao/%s/%d";

	/**
	 * The one %s fills a path segment, so the value must not contain "/", or it would add extra
	 * segments.
	 */
	public final static String REMOVE_WONDERFUL_CHAT = "/" + SERVER_SUBPATH + "/quLiao/delQuLiao/%s";

	/**
	 * Fixed path with no placeholders, under the same quLiao prefix as the other paths for this
	 * feature.
	 */
	public final static String BILL_RECORD_WONDERFUL_CHAT = "/" + SERVER_SUBPATH + "/quLiao/addBillRecord";
	// 获取回复列表
	public final static String GET_LIMIT_SHOW_REPLY_URL = "/" + SERVER_SUBPATH + "/share/queryreply/%s/%d";
	// 获取赞一个列表
	public final static String GET_LIMIT_SHOW_PRAISE_USER_URL = "/" + SERVER_SUBPATH + "/share/querypraise/%s/%d";
	// 获取赞一个列表
	public final static String GET_WONDERFUL_CHAT_PRAISE_USER_URL = "/" + SERVER_SUBPATH + "/quLiao/queryPraise/%s/%d";

	// 发表评论 /mkxApi/share/replypost?uid=1&p=key&content=xxx
	public final static String SEND_LIMIT_SHOW_REPLY_URL = "/" + SERVER_SUBPATH + "/share/replypost?uid=%d&p=%s&content=%s";
	// 支付美币查看照片
	public final static String LIMIT_PAY_COIN = "/" + SERVER_SUBPATH + "/share/browsecurrency/%s";
	// 支付小喇叭美币查看照片
	public final static String LIMIT_ONCE_PAY_COIN = "/" + SERVER_SUBPATH + "/v3/share/payForSnapShow?key=%s";
	// 举报秀一秀 /mkxApi/share/report/key/reason
	public final static String REPORT_LIMIT_SHOW = "/" + SERVER_SUBPATH + "/share/report/%s/%s";
	// 删除秀一秀 /mkxApi/share/delshare/key
	public final static String DELETE_LIMIT_SHOW = "/" + SERVER_SUBPATH + "/share/delshare/%s";
	// 获取回复列表数量
	public final static String GET_REPLY_NUMBER = "/" + SERVER_SUBPATH + "/v3/share/dynamicCountV3";

	// 获取回复的秀一秀动态
	public final static String GET_NEW_REPLY_LIST = "/" + SERVER_SUBPATH + "/v2/user/userReply?pageIndex=%d&time=%d";
	// 获取任务列表
	public final static String GET_TASK_LIST = "/" + SERVER_SUBPATH + "/user/usertask/";
	// 获取任务奖励
	public final static String GET_TASK_REWARD = "/" + SERVER_SUBPATH + "/user/fetchtask/%d";

	// 获取新的秀一秀
	public final static String GET_NEW_DYNAMIC_LIST = "/" + SERVER_SUBPATH + "/share/friendinfo/%d";

	/**
	 * Three %d segments, filled in order. For example, the values 5, 0 and 1 give
	 * "/mkxApi/gift/usergifttype/5/0/1".
	 */
	public final static String GET_USER_GIFT_LIST = "/" + SERVER_SUBPATH + "/gift/usergifttype/%d/%d/%d";
	// 获取礼物列表
	public final static String GET_LIMIT_SHOW_USER_GIFT_LIST = "/" + SERVER_SUBPATH + "/gift/v2/shareGift/%d/%s/%d/%d";
	// 发送美币礼物
	public final static String SEND_GIFT = "/" + SERVER_SUBPATH + "/gift/addgift/%d/%d";

	/**
	 * No query string, unlike the two sendGiftByType paths below, which carry the recipient and
	 * gift in the URL.
	 */
	public final static String GANG_SEND_GIFT = "/" + SERVER_SUBPATH + "/gift/v2/sendGiftByList";
	// 发送限量秀礼物
	public final static String LIMIT_SHOW_SEND_GIFT = "/" + SERVER_SUBPATH + "/gift/v2/sendGiftByType?toUserID=%d&key=%s&giftID=%d&type=%d";
	//直播间送礼
	public final static String LIVE_SEND_GIFT = "/" + SERVER_SUBPATH + "/gift/v2/sendGiftByType?studioID=%d&giftID=%d&type=3";

	// 获取赞了我的
	public final static String GET_REQUEST_MORE_LIST = "/" + SERVER_SUBPATH + "/v2/user/userPraise?time=%d&pageIndex=%d";
	// 获取礼包列表
	public final static String GET_GIFT_BAG_LIST_URL = "/" + SERVER_SUBPATH + "/gift/querygift";
	// 领取礼包
	public final static String RECEIVE_GIFT_BAG_URL = "/" + SERVER_SUBPATH + "/gift/receivegift/%d";

	/**
	 * Four arguments in this order: toUserID as %d, img as %s, video as %s, isBurn as %d.
	 */
	public final static String SEND_PRIVATE_VIDEO = "/" + SERVER_SUBPATH + "/video/sendVideo/v2?toUserID=%d&img=%s&video=%s&isBurn=%d";

	// 获取私房视频列表
	public final static String GET_PRIVATE_VIDEO_LIST = "/" + SERVER_SUBPATH + "/share/queryvideo/%d/%d";

	// 支付私房视频
	public final static String PAY_PRIVATE_VIDEO = "/" + SERVER_SUBPATH + "/v3/share/queryvideo?friendId=%d";

	/**
	 * Integer sender id first, then the video as raw %s text.
	 */
	public final static String DELETE_PRIVATE_VIDEO = "/" + SERVER_SUBPATH + "/video/del/v1?fromUserID=%d&video=%s";

	// 获取足迹
	public final static String GET_USER_LAST_VISITOR_URL = "/" + SERVER_SUBPATH + "/user/queryvisitor/%d/%d";

	/**
	 * Uses the albumList endpoint with the page as a path segment. Other templates reach the same
	 * endpoint with pageIndex and userID as query parameters instead.
	 */
	public static final String GET_BEAUTFUL_PIC = "/" + SERVER_SUBPATH + "/v1/album/albumList/%d";
	// get mn photo from other user
	public static final String GET_BEAUTFUL_PIC_BY_UID = "/" + SERVER_SUBPATH + "/v1/album/albumList?pageIndex=%d&userID=%d";
	/**
	 * Two %s query values, album key then image key. Both are inserted unencoded.
	 */
	public static final String BEAUTFUL_PIC_PRAISE = "/" + SERVER_SUBPATH + "/v1/album/praiseImg?albumKey=%s&imgKey=%s";

	// 置顶秀一秀
	public final static String LIMITSHOW_TO_TOP = "/" + SERVER_SUBPATH + "/v3/share/putToTop?key=%s";

	// 获取在线奖励
	public final static String GET_ONLINE_REWARD = "/" + SERVER_SUBPATH + "/v1/activity/getAward";
	
	//创建帮派
	public final static String CREATE_GANG = "/" + SERVER_SUBPATH+ "/gang/regGang/v1?name=%s&desc=%s";
	/**
	 * Same endpoint as CREATE_GANG with two extra integer parameters. Argument order is name,
	 * desc, gangCardID, cardNumber.
	 */
	public final static String CREATE_GANG_CARD = "/" + SERVER_SUBPATH+ "/gang/regGang/v1?name=%s&desc=%s&gangCardID=%d&cardNumber=%d";
	
	//获取帮派列表
	public final static String GET_GANGLIST = "/" + SERVER_SUBPATH+ "/gang/getGangList/v1/%d";
	//获取帮派详情
	public final static String GET_GANGINFO = "/" + SERVER_SUBPATH+ "/gang/getGangById/v1/%d";
	//帮派捐赠
	public final static String GANG_DONATION = "/" + SERVER_SUBPATH+ "/gang/donateMoney/v1/%d/%d";
	//加入某个帮派
	public final static String JOININ_GANG = "/" + SERVER_SUBPATH+ "/gang/joinGang/v1";
	//检查
	public final static String INSPECT_GANG = "/" + SERVER_SUBPATH+ "/gang/inspect/v1/%d/%d/%d";
	//长老交钱续期
	public final static String GANG_RENEW_FOR_CY = "/" + SERVER_SUBPATH+ "/gang/payForGangDays/v1?gangID=%d&days=%d";
	//帮派视频
	public final static String SEND_GANG_VIDEO = "/" + SERVER_SUBPATH+ "/video/sendGroupVideo/v1?gangID=%d&img=%s&video=%s&isBurn=%d";
	//公开群聊直播视频
	public final static String SEND_LIVE_VIDEO = "/" + SERVER_SUBPATH+ "/video/sendGroupVideo/v1?studioID=%d&img=%s&video=%s&isBurn=%d";
	//使用长老卡续期
	public final static String GANG_RENEW_FOR_GANGCARD= "/" + SERVER_SUBPATH+ "/gang/payForGangDays/v1?gangCardID=%d&cardNumber=%d&gangID=%d";
	//帮派资金池动态
	public final static String GET_GANG_DYNAMIC = "/" + SERVER_SUBPATH+ "/gang/getFundDynamicList/v1/%d/%d/%d";
	//退出帮派
	public final static String EXIT_GANG = "/" + SERVER_SUBPATH+ "/gang/quitGang/v1/%d";
	//帮派签到
	public final static String GANG_SIGN = "/" + SERVER_SUBPATH+ "/gang/gainTask/v1/%d/%d";
	//帮派签到任务列表
	public final static String GET_GANG_TASK_LST = "/" + SERVER_SUBPATH+ "/gang/getTaskList/v1/%d";
	//帮派奖励
	public final static String COMMIT_GANG_AWARD = "/" + SERVER_SUBPATH+ "/gang/rewardGangUser/v1/%d/%s";
	//帮派徽章列表
	public final static String GET_GANG_BADGE_LST = "/" + SERVER_SUBPATH+ "/gang/getImgList/v1";
	//修改帮派资料
	public final static String EDIT_GANG_INFO = "/" + SERVER_SUBPATH+ "/gang/updateGangById/v1?";
	//获取续期价格
	public final static String GET_GANG_RENEW_LIST = "/" + SERVER_SUBPATH+ "/gang/getGangRenewCostList/v1";
	//设置某人帮派职务
	public final static String SET_GANG_USER_ROLE = "/" + SERVER_SUBPATH+ "/gang/setGangUserRole/v1/%d/%d/%d";
	//禅让弟子或赶走弟子城主专用接口
	public final static String CHANGE_GANG_USER_ROLE = "/" + SERVER_SUBPATH+ "/gang/setGangUserRole/v2?";
	//设置某人帮派权限
	public final static String SET_GANG_USER_RIGHTS = "/" + SERVER_SUBPATH+ "/gang/setGangUserRights/v1/%d/%d/%d";
	//将某人踢出帮派
	public final static String KICK_GANG_USER_BY_USER_ID = "/" + SERVER_SUBPATH+ "/gang/kickGangByUserID/v1/%d/%d";
	//长老购买威望接口
	public final static String CY_BUY_WEIWANG = "/" + SERVER_SUBPATH+ "/gang/changePrestige/v1/%d/%d";
	//一键问好
	public final static String ONEKEY_POST = "/" + SERVER_SUBPATH+ "/chat/sendChatMsgForAsk/v1/%d";
	//帮派虚拟物品列表
	public final static String GET_GANG_GIFT_LIST = "/" + SERVER_SUBPATH+ "/gift/v2/queryGangGift";
	
	//帮派威望榜
	public final static String GET_GANG_PSERTAGE_LIST = "/" + SERVER_SUBPATH+ "/gang/prestigeTopList/v1";
	
	//帮派的点击破冰列表
	public final static String GET_BREAK_ICE_LIST = "/" + SERVER_SUBPATH + "/chat/getIntroMsg/v1";
	//帮派成员列表
	public final static String GET_GANG_USER_LIST = "/" + SERVER_SUBPATH+ "/gang/getGangUserList/v1?pageIndex=%d&sex=%d&gangID=%d";
	//发现 一键收藏
	public final static String ATTENT_USERS = "/" + SERVER_SUBPATH + "/v2/user/addBatchFriend?";
	//发布约会
	public final static String PUBLISH_DATE = "/" + SERVER_SUBPATH + "/dating/add/v1?type=0&lat=%f&lon=%f&time=%d&joinNum=%d&costType=%d&topic=%s&location=%s&content=%s";
	//约会详情
	public final static String DATE_DETAIL_URL = "/" + SERVER_SUBPATH + "/dating/browse/v1?id=%s&lat=%f&lon=%f";
	//约会评论列表
	public final static String DATE_GET_REPLY_URL = "/" + SERVER_SUBPATH + "/dating/replyList/v1?id=%s&pageIndex=%d&time=%d";
	//约会评论
	public final static String DATE_SEND_REPLY_URL = "/" + SERVER_SUBPATH + "/dating/reply/v1?id=%s&content=%s&toUserID=%d&replyType=%d";
	//约会申请列表
	public final static String DATE_GET_APPLY_LST_URL = "/" + SERVER_SUBPATH + "/dating/applyList/v1?id=%s&pageIndex=%d&time=%d";
	//报名约会
	public final static String DATE_ENROLL_URL = "/" + SERVER_SUBPATH + "/dating/apply/v1?id=%s";
	//取消报名约会
	public final static String DATE_CANCEL_ENROLL_URL = "/" + SERVER_SUBPATH + "/dating/cancelRequest/v1?id=%s";
	//删除约会
	public final static String DATE_DEL_URL = "/" + SERVER_SUBPATH + "/dating/del/v1?id=%s";
	//发布私房
	public final static String SEND_SELF_SHOW_URL = "/" + SERVER_SUBPATH + "/costShow/send/v1?";
	//解锁私房
	public final static String BUY_SELF_SHOW_URL = "/" + SERVER_SUBPATH + "/costShow/buy/v1?id=%s";
	//我发布的/已购买的私房
	public final static String GET_MY_SELF_SHOW_LIST = "/" + SERVER_SUBPATH + "/costShow/costShowList/v1?pageIndex=%d&type=%d";
	//下载应用宝获取奖励金币
	public final static String GET_SHARE_REWARD_YINGYONGBAO = "/" + SERVER_SUBPATH + "/v2/user/getAppShareReward?type=%d";
	//上传美女图片
	public final static String UPLOAD_BEAUTIFUL_PIC = "/" + SERVER_SUBPATH + "/v1/album/uploadAlbum?albumName=%s&imgs=%s";
	//获取美女图片评论列表
	public final static String GET_BEAUTIFUL_PIC_REPLY_LST = "/" + SERVER_SUBPATH +"/v1/album/replyList?albumKey=%s&time=%d&pageIndex=%d";
	//获取美女图片送虚拟物品列表
	public final static String GET_BEAUTIFUL_PIC_GIFT_LST = "/" + SERVER_SUBPATH +"/v1/album/giftList?albumKey=%s&time=%d&pageIndex=%d";
	//获取美女图片点赞列表
	public final static String GET_BEAUTIFUL_PIC_PRAISE_LST = "/" + SERVER_SUBPATH + "/v1/album/praiseList?albumKey=%s&time=%d&pageIndex=%d";
	//美女图片评论
	public final static String BEAUTIFUL_PIC_SEND_REPLY = "/" + SERVER_SUBPATH + "/v1/album/reply?toUserID=%d&albumKey=%s&content=%s";
	//根据key获取一组美女图片
	public final static String GET_BEAUTIFUL_PIC_BY_KEY = "/" + SERVER_SUBPATH + "/v1/album/getAlbum?albumKey=%s";
	//发现搜索用户
	public final static String GET_SEARCH_USER_LIST = "/" + SERVER_SUBPATH +"/discover/search/v1?content=%s&type=%d&pageIndex=%d";
	//搜索话题秀一秀
	public final static String GET_LIMITSHOW_BY_TAG  = "/" + SERVER_SUBPATH + "/v3/share/queryShareByTags?tagID=%d&pageIndex=%d&time=%d";
	//搭讪
	public final static String POST_ACCOST_URL  = "/" + SERVER_SUBPATH + "/discover/accost/v1";
	//收藏某个秀一秀
	public final static String POST_ADDORDELCOLLECTSHARE  = "/" + SERVER_SUBPATH + "/v3/share/addOrDelCollectShare?key=%s";
	//我收藏的秀一秀
	public final static String GET_COLLECT_LIMITSHOW_LIST  = "/" + SERVER_SUBPATH + "/v3/share/getCollectShareList?userID=%d&pageIndex=%d" ;
	//置顶美女图片
	public static final String BEAUTIFUL_PIC_TO_TOP  = "/" + SERVER_SUBPATH + "/v1/album/putToTop?albumKey=%s";
	//获取我的图集
	public static final String GET_BEAUTIFUL_PIC_LIST = "/" + SERVER_SUBPATH + "/v1/album/albumList?pageIndex=%d&sex=%d&userID=%d";
	//邀请加入帮派
	public static final String INVITE_JOIN_IN_GANG_URL = "/" + SERVER_SUBPATH + "/gang/invite/v1?userID=%d";
	//接受帮会邀请
	public static final String ACCEPT_GANG_INVITION_URL = "/" + SERVER_SUBPATH + "/gang/acceptInvitation/v1?masterID=%d&gangID=%d";
	// 游戏排行榜
	public final static String GAME_RANK_LIST = "/" + SERVER_SUBPATH + "/discover/game/rank/v1?type=%d&gameID=%d";
	// 标记是否是苹果用户
	public final static String MARK_APPLE = "/" + SERVER_SUBPATH + "/v2/user/askprivilege?type=%d";

	// 更新聊天背景图片
	public final static String UPDATE_BACKGROUND_IMG = "/" + SERVER_SUBPATH + "/v2/user/upBackgroundPic?img=%s";
	//开始一局游戏
	public final static String START_PUZZLE_GAME = "/" + SERVER_SUBPATH + "/discover/game/start/v1?gameID=%d&userID=%d";
	//游戏完成
	public final static String PUZZLE_GAME_COMPLETE = "/" + SERVER_SUBPATH + "/discover/game/over/v1?gameID=%d&logID=%d&score=%d";
	//兑换游戏豆
	public final static String EXCHANGE_BEANS = "/" + SERVER_SUBPATH + "/discover/game/beans/charge/v1?beans=%d";
	//邀请人排行榜，未领取/已领取邀请奖励
	public final static String INVITOR_URL = "/" + SERVER_SUBPATH + "/discover/invitedUser/v1?pageIndex=%d";
	//查询/领取邀请奖励
	public final static String INVIT_QUERY_OR_GET_REWARD_URL = "/" + SERVER_SUBPATH + "/discover/inviteInfo/v1?type=%d";
	//请求手机验证码
	public final static String SEND_MSM = "/" + SERVER_SUBPATH + "/v2/user/sendSMS?phone=%s&type=%d";
	//手机验证码验证
	public final static String SMS_CHECK = "/"+SERVER_SUBPATH +"/v2/user/SMSCheck?phone=%s&code=%s&type=%d";
	//手机快速登录
	public final static String PHONE_REGISTER = "/"+SERVER_SUBPATH +"/v2/user/phoneReg";
	//获取发现栏目
	public final static String GET_DISCOVER_URL = "/" + SERVER_SUBPATH + "/discover/getDiscover/v1/%f/%f";
	//获取发现页数据2
	public final static String GET_DISCOVER_URL_V2 = "/" + SERVER_SUBPATH + "/discover/getDiscover/v2/%f/%f";
	//获取直播列表
	public final static String GET_LIVE_LIST_URL = "/" + SERVER_SUBPATH + "/discover/studioList/v1";
	//创建直播房间或退出直播房间
	public final static String CREATE_LIVE_URL = "/" + SERVER_SUBPATH + "/discover/studio/v1?type=%d";
	//获取活跃用户列表
	public final static String GET_ACTIVE_USER = "/" +  SERVER_SUBPATH + "/discover/getActiveUser/v1/%d/%d";
	//更新UCS SDK信息
	public final static String GET_ADD_UCS_URL = "/" +  SERVER_SUBPATH + "/v2/user/updateUCSSDK";
	/**
	 * Fixed path under the v2 user prefix, with no placeholders.
	 */
	public final static String DEAL_TO_USER_URL = "/" + SERVER_SUBPATH + "/v2/user/dealToUserKey";
	// 查询提现记录
	public final static String ACCOUNT_RECORD_URL = "/" + SERVER_SUBPATH + "/v2/user/queryWithdrawRecord";
	// 支付宝账户操作
	public final static String ACCOUNT_ADDALIPAY_URL = "/" + SERVER_SUBPATH + "/v2/user/addAlipay";
	
	// 查询支付宝
	public final static String QUERY_ALIPAY = "/" + SERVER_SUBPATH + "/v2/user/queryAlipay";
	// 根据UCS ID查询用户
	public final static String GET_USERDATA_BY_UCSID = "/" + SERVER_SUBPATH + "/v2/user/queryUserByUCSSDK";
	
	/**
	 * Uses PORT as it stands when called, so the result follows the group chosen by the latest
	 * setServerPrix call.
	 */
	public static String getUri(String uriType) {
		// Delegates so that the logging and the string building live in one place.
		return getUri(uriType, PORT);
	}

	public static String getUri(String uriType, int port) {
		// the path is left out of the log since it can carry passwords
		LogUtil.log("getUri:" + HOST + ":" + port);
		// The path is appended as given, so it must start with "/". If it did not, the port digits
		// would run straight into the path text.
		return HOST + ":" + port + uriType;
	}

	/**
	 * Same joining rule as getUri, but based on SHARE_HOST, with no logging and no overload that
	 * uses a default port, so every caller names the port.
	 */
	public static String getShareUri(String uriType, int port) {
		// SHARE_HOST is updated by setServerPrix as well, so share links also follow the active
		// group.
		return SHARE_HOST + ":" + port + uriType;
	}

}
