/*
 * Holds app-wide values in one place: mutable static fields for shared runtime state (screen size,
 * a Handler, UI and messaging flags), and nested classes of compile-time constants. The constants
 * serve as preference and cache keys, message type and id codes, handler codes, error codes and
 * limits. Nothing here runs logic; other classes read and write the fields directly and refer to
 * constants as Constant.Group.NAME. Static final primitives and Strings are copied by the compiler
 * into every class that uses them, so changing one needs those classes rebuilt. Several groups
 * reuse the same numbers or names for different things, so a code only means something together
 * with its group.
 */
package com.welviren.mkx.data;

import android.os.Handler;

/**
 * Never instantiated for its own sake; every member is static or a nested class, and all access
 * goes through the class name.
 */
public class Constant {
	/**
	 * Screen size in pixels, 0 until some code stores the measured value, so any division by these
	 * before that point divides by zero.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Shared Handler reference; as a static object field it stays null until assigned, so callers
	 * that post to it before then will throw.
	 */
	public static Handler handler;
	/**
	 * Boxed Integer rather than int, so it can also be set to null, and unboxing a null STATE in
	 * arithmetic or a switch throws NullPointerException.
	 */
	public static Integer STATE = 0;
	/**
	 * Plain static flags with no synchronization here; each one keeps its value across activities
	 * for the life of the process, so a flag set and never reset stays set.
	 */
	public static boolean btnEnabled = true;
	public static boolean checkboxState = false;
	public static boolean needToUpdateAccount = false;
	public static boolean ME_SEND_MSG_STATE = false;
	public static boolean USER_MSG_STATE = false;
	public static boolean ANIM_PLAYING = false;
	public static boolean UPDATE_VERSION = false;
	
	
	/**
	 * Boxed Boolean starting true; like STATE it may be assigned null, and unboxing it in an if
	 * would then throw.
	 */
	public static Boolean canceled = true;
	/**
	 * Two separate mutable ints, 0 and 1, kept in different fields; nothing here ties them
	 * together or stops either being changed.
	 */
	public static int isTimeMachineType = 0;
	public static int isnotTimeMachine = 1;
	   
	
	/**
	 * Nested classes here are inner, not static, yet need no enclosing instance because they only
	 * declare compile-time constants; on Java versions before 16, adding a static field that is
	 * not a constant would not compile.
	 */
	public class SYS {
		
		public static final String TEST_PUSH_PREFIX				= "mkx_";
		public static final String DEFAULT_GANG_PREFIX			= "gang_";
		public static final String DEFAULT_PUSH_TAG 			= "android";
		public static final String GANG_BADGE_IMG_PREFIX		= "gangBadge";
		public static final String MAINUI_NAME					= "com.zqgame.mbm.ui.activity.MainUi";
		
		public static final String TAB_TYPE					= "tabType";
		/**
		 * Tab indexes 0 to 4 are consecutive, so they can be used directly as positions in a
		 * five-entry list.
		 */
		public static final int TAB_COLLECT							= 0;
		public static final int TAB_MEET							= 1;
		public static final int TAB_MSG							    = 2;
		public static final int TAB_ACCOUNT							= 3;
		public static final int TAB_ATTRACT							= 4;
		
		public static final int DETAIL_TYPE_SELF							= 0;
		public static final int DETAIL_TYPE_USER							= 1;
		
		/**
		 * Keys and suffixes in this block are plain string literals; a file name is built by
		 * appending, e.g. a base name plus PIX_MY_EXPEND plus PIX_POSTFIX gives name_s.jpg.
		 */
		public static final String SOFT_UPDATE_VERSION 					= "version";
	    public static final String  CHARENCODER							= "UTF-8";
	    public static final String  GET_IMG_PATH							= "getImgPath";
	    public static final String  VIDEO_POSTFIX						= ".mp4";
	    public static final String  VOICE_POSTFIX						= ".amr";
	    public static final String  PIX_MY_EXPEND						= "_s";
	    public static final String  PIX_POSTFIX							= ".jpg";
	    public static final String  DYNAMICI_EMOJI_URL					= "dynamicEmojiUrl";
	    public static final String  FACE_ITEM_NAME						= "name";
	    public static final String  FACE_ITEM_FILE_NAME					= "fileName";
	    
	    public static final String  CACHE_MSG_FILE						= "msgfile";
	    /**
	     * Has the same value as PREFERENCES_FILE_ACCOUNT below, so both names point to one file
	     * name if used in the same storage.
	     */
	    public static final String  CACHE_ACCOUNT_FILE					= "account";
	    public static final String  CACHE_FILE							= "nearfile";
	    public static final String  CACHE_NEW_FILE						= "newFile";
	    public static final String  CACHE_HOT_FILE						= "hotFile";
	    public static final String  CACHE_CONFIG_FILE					= "cacheConfigFile";
	    public static final String  MEDAL_CONFIG_FILE					= "medalConfigFile";
	    public static final String  CACHE_VERSION_FILE					= "cacheVersionFile";
	    
	    /**
	     * Preference file names and keys; a renamed value makes previously stored entries
	     * unreachable under the new key.
	     */
	    public static final String  PREFERENCES_FILE_ACCOUNT			= "account";
	    public static final String  PREFERENCES_FILE_GUIDE				= "guide";
	    public static final String  PREFERENCES_KEY_PWD					= "pwd";
	    public static final String  PREFERENCES_KEY_USERID				= "userid";
	    public static final String  PREFERENCES_KEY_LON					= "lon";
	    public static final String  PREFERENCES_KEY_LAT					= "lat";
		public static final String  PREFERENCES_KEY_CITY					= "city";
		public static final String  PREFERENCES_KEY_EMAIL				= "email";
		public static final String  PREFERENCES_KEY_FIRSTBOOT			= "firstboot";
		public static final String  PREFERENCES_IS_WEIBO_LOGIN			= "isweibologin";
		public static final String  PREFERENCES_WEIBO_PWD				= "weibopwd";
		public static final String  PREFERENCES_IWEIBO_USERID			= "weiuserid";
		public static final String  PREFERENCES_IS_LOGIN				= "isLogin";
		public static final String  PREFERENCES_LAST_GET_LOGINUSERINFO_TIME				= "last_get_login_userinfo_time";
		public static final String  PREFERENCES_LOGIN_TYPR				= "LOGIN_TYPE";
		public static final String  PREFERENCES_IS_CREATE_SHORTCUT_FIRST_TIME = "isCreateShortcutFirstTime";
	    
	    /**
	     * Most S3_ entries are key names under which values are looked up, while S3URL holds an
	     * actual endpoint string.
	     */
	    public static final String  S3_URL								= "s3Url";
	    public static final String  S3_CHAT_URL_SMALL					= "chatUrlCdn";
	    public static final String  S3_OTHER_URL_SMALL					= "s3SmallUrl";
	    public static final String  S3URL								= "http://oss.aliyuncs.com";
	    public static final String  S3_ACCOUNT							= "s3Account";
	    public static final String  S3_PWD								= "s3Pwd";
	    public static final String  S3_CHAT_BUCKET						= "s3ChatBucket";
	    public static final String  S3_BUCKET_NAME						= "s3BucketName";
	    public static final String  S3_CHAT_KEY							= "s3ChatKey";
	    public static final String  S3_CHAT_KEYID						= "s3ChatKeyId";
	    public static final String  PREFERENCES_CURRENT_VERSION_CODE	= "currentVersionCode";
	    public static final String  PREFERENCES_CURRENT_VERSION_NAME	= "currentVersionName";
	    public static final String  PREFERENCES_ONLINE_ACTIVITY_TIME		= "onlineActivityTime";
	    public static final String  PREFERENCES_ONLINE_AWARD					= "onlineAward";
	    public static final String  PREFERENCES_STARUSER_LAST_APPL_TIME		= "staruser_last_appl_time";
	    public static final String  PREFERENCES_GODDESSUSER_LAST_APPL_TIME		= "gooddessuser_last_appl_time";
	    public static final String  PREFERENCES_MALE_PUBLIC_LIMIT_SHOW_COST		= "malePublicLimitShowCost";
	    /**
	     * These keys use dotted names unlike the camel-case keys around them; the stored key is
	     * exactly the literal, dots included.
	     */
	    public static final String  PREFERENCES_REQUEST_MORE_NUM				= "preferences.request.num";
	    public static final String  PREFERENCES_REPLY_NUM					= "preferences.reply.num";
	    public static final String  PREFERENCES_TASK_NUM					= "preferences.task.num";
	    public static final String  PREFERENCES_DYNAMIC_NUM					= "preferences.dynamic.num";
	    public static final String  PREFERENCES_IS_USE_ACTIVITY			= "useActivity";
	    public static final String  PREFERENCES_LIMITSHOW_TOP_COST			= "limitShowTopCost";
	    public static final String  PREFERENCES_CURRENCY_TO_PRESTPERCENT= "currencyToPrestPercent";
	    public static final String  PREFERENCES_COST_SHOW				= "useCostShow";
	    public static final String  PREFERENCES_CITY_LIMITSHOW			= "useCityShare";
	    public static final String  PREFERENCES_VIP_LIMITSHOW			= "useVipShare";
	    public static final String  PREFERENCES_USE_APP_SHARE_REWARD		= "useAppShareReward";
	    public static final String  PREFERENCES_FIRST_REWARD			= "firstShareReward";
	    public static final String  PREFERENCES_FRIST_OPEN_TIME			= "fristOpenTime";
	    public static final String  LAST_CHECK_VERSION_TIME				= "checkedVersionTime";
	    public static final String  PREFERENCES_INTERVAL_TIME			= "intervalTime";
	    public static final String  PREFERENCES_GANG_IS_NEW				= "gang_new";
	    public static final String  PREFERENCES_CREATE_GANG_COST			= "createGangCost";
	    public static final String  PREFERENCES_COST_GROUP_VIDEO		= "costGroupVideo";
	    public static final String  PREFERENCES_SHARE_AUTH				= "share.auth";
	    public static final String  PREFERENCES_DATING_ADD_COST			= "datingAddCost";
	    public static final String  PREFERENCES_BURN_VIDEO_TIMES		= "burnVideoTimes";
	    public static final String  PREFERENCES_BURN_IMG_SECOND			= "burnImgSecond";
	    public static final String  PREFERENCES_SHARE_VIDEO_LENGTH		= "shareVideoLength";
	    public static final String  PREFERENCES_VIDEO_LENGTH			= "videoLength";
	    public static final String  PREFERENCES_VIEW_FANS_COST			= "viewFansCost";
	    public static final String  PREFERENCES_SEND_PRIVATE_VIDEO_COST			= "sendPrivateVideoCost";
	    public static final String  PREFERENCES_VIEW_LIMIT_SHOW_COST			= "viewLimitShowCost";
	    public static final String  PREFERENCES_VIEW_ONCE_LIMIT_SHOW_COST			= "viewOnceLimitShowCost";
	    public static final String  PREFERENCES_PRIVATE_VIDEO_COST			= "privateVideoCost";
	    
	    public static final String  PREFERENCES_LIMITSHOW_NEW_GUIDE_VIEW			= "limitshow_new_guide";
	    
	    /**
	     * Share and push use opposite encodings: sharing is open at 1, push is open at 0, so a
	     * value from one pair cannot be tested with the other pair's names.
	     */
	    public static final int  CLOSE_SHARE							= 0;
	    public static final int  OPEN_SHARE							= 1;
	    public static final int  CLOSE_PUSH							= 1;
	    public static final int  OPEN_PUSH							= 0;
	    public static final  String LOCAL_PREFIX_STR					= "file://";
	    
	    /**
	     * Gender codes are 0 to 2, with 0 meaning no specific gender.
	     */
	    public static final int GENDER_NOCASE 							= 0;
		public static final int GENDER_MAN 								= 1;
		public static final int GENDER_WOMAN 							= 2;
		
		public static final int PAGE_SIZE								= 20;
		
		/**
		 * Matches a word character, then word characters, dots or hyphens, then @, then word
		 * characters or dots, and finally a dot and word characters, so a host part needs at least
		 * one dot.
		 */
		public static final String EMAIL_PATTERN 		= "\\w[\\w.-]*@[\\w.]+\\.\\w+";// 邮箱校验的正则表达式；
		/**
		 * Matches exactly 11 digits: 13 followed by any digit, 15 followed by any digit but 4 (the
		 * class also rejects non-digits and commas), or 18 followed by 0 or 5 to 9, then 8 more
		 * digits; 13812345678 matches, while 15412345678 and 18112345678 do not.
		 */
		public static final String PHONE_PATTERN 		= "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		
		/**
		 * 0.0625 is exactly one sixteenth and is held exactly in a double, so products with whole
		 * pixel counts carry no rounding error before conversion.
		 */
		public static final double ENCOUNTER_IMG_GAP_PERSENT			= 0.0625;
		public static final double ENCOUNTER_LEFT_IMG_PERSENT		= 0.0625;
		
		/**
		 * Multiplied in int arithmetic and then widened; 3,600,000, 120,000 and 180,000 all fit
		 * within int range, so no overflow occurs.
		 */
		public static final long LOCAL_LIMITSHOW_REDPOINT_TIMEINTERVAL		= 60 * 60 * 1000;// 晒晒红点刷新频率为一个小时；
		public static final long CHECK_LIMITSHOW_REDPOINT_TIMEINTERVAL		= 60 * 1000 * 2;// 检查晒晒红点刷新频率为2分钟；
		public static final long REFRESH_USER_FREQUENCY		                = 60 * 1000 * 3;// 3分钟更新一次用户资料
	}
	
	/**
	 * Message type codes are not contiguous: 9, 10, 20 and 27 are unused, so code iterating a
	 * range must not assume every number is a valid type.
	 */
	public class MSG_TYPE {
		public static final int TEXT_MSG									= 1;
		public static final int PIC_MSG										= 2;
		public static final int VOICE_MSG									= 3;
		public static final int LOCATION_MSG								= 4;
		public static final int REQUEST_PIX_MSG								= 5;
		public static final int REQUEST_LOCATION_MSG						= 6;
		public static final int TEXT_TASK									= 7;
		public static final int TEXT_MEDAL                                  = 8;
		public static final int RECEIVER_GIFT                               = 11;
		public static final int VIDEO_MSG                                   = 12;
		public static final int GANG_VIDEO_MSG                              = 13;
		public static final int PIC_MSG_SELF_SHOW                           = 14;
		public static final int VIDEO_MSG_SELF_SHOW                         = 15;
		public static final int DYNAMIC_EMOJI                               = 16;
		
		public static final int SYSTEM_RECOMMEND_MSG                        = 17;
		public static final int SYSTEM_TASK_MSG                             = 18;
		public static final int SYSTEM_MEDAL_MSG                            = 19;
		
		public static final int SYSTEM_GROUP_USER_APPLY_MSG                = 21;
		public static final int SYSTEM_GROUP_BASE_MSG                       = 22;
		public static final int SYSTEM_GROUP_DISSOLVE_MSG                   = 23;
		public static final int SYSTEM_GROUP_APPLY_PASS_MSG                 = 24;
		public static final int SYSTEM_GROUP_BE_KICK_MSG                    = 25;
		public static final int SYSTEM_GROUP_REWARD_MSG                     = 26;
		
		public static final int CHANGE_CHAT_BG_MSG                    = 28;//用户换背景
		public static final int GANG_TOPIC_MSG                    = 29;//管理员发的信息
		public static final int PIC_MSG_SELF_SHOW_BURN                     = 30;//阅后即焚的图片
		public static final int VIDEO_MSG_SELF_SHOW_BURN                   = 31;//阅后即焚的视频
		public static final int SYSTEM_FANS_MSG                    = 32;//粉丝的消息
		public static final int GANG_LAMP_OPERATE_MSG                      = 33;//高帮高亮灯的信息
		public static final int INVITE_GANG_MSG                    = 34;
		
		/**
		 * CHAT_BG_TYPE and TOPIC_TYPE codes restart at 1 and overlap numerically with message
		 * types, so they are only read within a background-change or topic message.
		 */
		public static final int CHAT_BG_TYPE_APPLY                    = 1;// 申请
		public static final int CHAT_BG_TYPE_AGREE                     = 2;// 申请通过
		public static final int CHAT_BG_TYPE_REFUSE                    = 3;// 申请拒绝
		public static final int CHAT_BG_TYPE_LOADING                   = 4;// 等待用户的推送过来收到的图片；
		public static final int CHAT_BG_TYPE_MY_AGREEE                 = 5;// 用户通过自己的申请
		public static final int CHAT_BG_TYPE_MY_REFUSE                 = 6;// 用户拒绝自己的申请
		
		public static final int TOPIC_TYPE_APPLY					= 1;
		// 1.申请 2.我同意他的申请 3.我拒绝他的申请 4.他的申请被同意了 5.他的申请被拒绝了
		public static final int TOPIC_TYPE_AGREE_ME						= 2;
		public static final int TOPIC_TYPE_REFUSE_ME					= 3;
		public static final int TOPIC_TYPE_AGREE                       = 4;
		public static final int TOPIC_TYPE_REFUSE                      = 5;
		
		/**
		 * The file-send states run 0 to 4, while SEND_MSG_SUCCESS below is 0 and FILEMSG_SEND_OK
		 * is 1; the two sets cannot be swapped.
		 */
		public static final int FILEMSG_SEND_PER							= 0;
		public static final int FILEMSG_SEND_OK							= 1;
		public static final int FILEMSG_SEND_ERROR							= 2;
		public static final int FILEMSG_SENG_VIDEO_SUCCESS                  = 3;
		public static final int FILEMSG_SENG_VIDEO_ERROR                     = 4;
		
		public static final int SEND_MSG_SUCCESS							= 0;
		public static final int SEND_MSG_ERROR								= 1;
		
		public static final int REQUEST_MSG_NORMAL							= 0;
		public static final int REQUEST_MSG_OK								= 1;
		public static final int REQUEST_MSG_CANCEL							= 2;
		/**
		 * Live room and calling codes start at 40 and 50, above every other type in this class.
		 */
		public static final int JOIN_IN_LIVE_ROOM							= 40;
		public static final int QUIT_LIVE_ROOM                       = 41;
		public static final int DISSOLVE_LIVE_ROOM                  = 42;
		public static final int P2P_CALLING_TYPE                  = 50;
		
		/**
		 * Two pairs share the values 0 and 1; one pair is named for whether a file is the burning
		 * kind, the other for whether it has already burned, so the same number means different
		 * things in each.
		 */
		public static final int CHAT_FILE_NO_BURN								= 0;
		public static final int CHAT_FILE_BURN								= 1;
		
		public static final int CHAT_FILE_HAS_NOT_BURN								= 0;
		public static final int CHAT_FILE_HAS_BURNED								= 1;
	}
	
	public class LimitShow {
		
		public static final String PREFERENCES_KEY_PRAISE_USRE = "limitshow.praise.user";
		public static final String BEAUTIFUL_KEY_PRAISE_USRE = "beautifulpic.praise.user";
		public static final String PREFERENCES_KEY_FIRST_ONE_KEY_CHAT_USRE = "first.one.key.chat.user";
		public static final String  PREFERENCES_LIMITSHOW_SORTTYPE 				= "limitshow.sorttype";
		public static final String  PREFERENCES_LIMITSHOW_LOCAL_SORTTYPE 		= "limitshow.local.sorttype";
		/**
		 * Handler codes 1 to 3; unrelated to the other handler code groups, which also start low
		 * and reuse the same numbers.
		 */
		public static final int  GET_DYNAMIC_MESSAGES = 0x01;
		public static final int  GET_LIMITSHOW_CACHE = 0x02;
		public static final int CLEAR_NEW_LIMITSHOW_COUNT = 0x03;
		
	    /**
	     * Three states, not a boolean: 0, 1 and 2 with 2 named close.
	     */
	    public static final int SHOW_VIP_LIMIT_NO = 0;
	    public static final int SHOW_VIP_LIMIT_YES = 1;
	    public static final int SHOW_VIP_LIMIT_CLOSE = 2;
	}
	
	public class Video {
		/**
		 * The private-video limit, 40000, is larger than the limit-show one, 30000; both are plain
		 * ints in the same unit.
		 */
		public static final int PRIVATE_VIDEO_MAX_RECORD_TIME = 40000;
		public static final int LIMIT_SHOW_MAX_RECORD_TIME = 30000;
		
		public static final String PREFERENCES_KEY_SHOW_NOWIFI_NOTICE = "video.show.nowifi.notice";
	}
	
	public class BeautifulPic {
		public static final String PREFERENCES_KEY_PIC_PRAISE = "beautiful.pic.praise";
	}
	
	/**
	 * Handler codes 0 to 3; MainWhat and ChatWhat reuse small numbers, so a message code only
	 * makes sense with the handler it is sent to.
	 */
	public class MainWhat {
		public static final int REFRESH_BUTTOM_MSG				= 0;
		public static final int REFRESH_ACCOUNT_RED_POINT               = 1;
		public static final int SAVE_POPUP_MESSAGE               = 2;
		public static final int REFRESH_LIMITSHOW_RED_POINT               = 3;
	}
	
	/**
	 * Codes jump from 12 to 100 and from 296-range gaps onward; 3, 8 to 10 and 113 to 116 are
	 * unused, and 500 stands apart.
	 */
	public class MSG_ID {
		public static final int LIVE = 0;
		
		public static final int LOGIN						= 1;
		public static final int ONLINE_MSG								= 2;
		public static final int MSG_BACK_STATE								= 4;
		public static final int KEY_INPUT_STATE								= 5;
		
		public static final int SEND_DRIVER_ID						= 6;
		public static final int READ_MESSAGE						= 7;
		
		public static final int WEI_BO_LOGIN					= 11;
		
		public static final int LIMITSHOW_DYNAMIC_MESSAGE       = 12;
		public static final int LOVE_MSG                       = 100;
		public static final int PAIR_MSG                       = 101;
		public static final int GUEST_MSG                       = 102;
		public static final int OFFLINE_MSG                       = 103;
		public static final int OFFLINE_READ_BACK                       = 104;
		/**
		 * Differs from BaseWhat.RELOGIN, which is 100, and MSG_ID.LOVE_MSG also is 100; the nested
		 * class name must be kept when referring to either.
		 */
		public static final int RELOGIN                       = 105;
		public static final int READ_MESSAGE_CLOSE                       = 106;
		public static final int USER_MSG_CLOSE                       = 107;
		public static final int NOTICE_MSG                       = 108;
		public static final int PAY_RESULT                       = 109;
		public static final int OPEN_SEND_PIC                       = 110;
		/**
		 * Same name as MSG_TYPE.SEND_MSG_ERROR (1) but valued 111, so an unqualified import of
		 * both would clash.
		 */
		public static final int SEND_MSG_ERROR                       = 111;
		public static final int RECOMMEND_USER                       = 117;
		
		public static final int NOTICE_MSG_MEW                       = 119;
		public static final int GANG_ONLINE_MSG                       = 120;
		public static final int GANG_OFFLINE_MSG                       = 121;
		public static final int GANG_SEND_MSG_ERROR                       = 122;
		public static final int GANG_SEND_GIFT_DYNAMIC                       = 123;
		
		public static final int LIVE_ROOM_MSG                       = 132;
		public static final int LIVE_ROOM_MSG_ERROR_CODE                       = 133;
		
		public static final int SINGLE_CHAT_SYS_MSG                       = 500;
	}
	
	
	/**
	 * Mixes an int code with two string keys; RELOGIN here equals MSG_ID.LOVE_MSG, not
	 * MSG_ID.RELOGIN.
	 */
	public class BaseWhat {
		public  static  final int  RELOGIN = 100;
		public  static  final  String PRIVATE_PHOTO_BLUR_KEYWORD = "privatePhoto.blur.keyword";
		public  static  final  String LIMIT_SHOW_BLUR_KEYWORD = "limitshow.blur.keyword";
	}
	
	/**
	 * Codes 1 to 23 with 6 unused; MSG_SEND_ERROR here is 22, a third value for a send error
	 * beside MSG_TYPE and MSG_ID.
	 */
	public class ChatWhat {
		public static final int UPLOAD_FILE                     = 1;
		public static final int REFRESH_KEY_STATE                     = 2;
		public static final int REFRESH_UI                      = 3;
		public static final int REFRESH_PIC                      = 4;
		public static final int REFRESH_VOICE                      = 5;
		public static final int REFRESH_RECEIVE_MSG                      = 7;
		public static final int REFRESH_NETWORK                      = 8;
		public static final int REFRESH_LOCATION                      = 9;
		public static final int REFRESH_OTHER_MSG                       = 10;
		public static final int REFRESH_SEND_MSG_STATE                       = 11;
		public static final int REFRESH_OFFLINE_MSG                       = 12;
		public static final int RECORD_OUT_OF_TIME                       = 13;
		public static final int SHOW_BOTTOM_VIEW                       = 14;
		public static final int UPDATE_CHAT_STATE                       = 15;
		public static final int READ_PRIVATE_VIDEO                       = 16;
		public static final int OUT_OF_CHAT                       = 17;
		public static final int SEND_GIFT_DYNAMIC                       = 18;
		public static final int GANG_MSG_CALL_SOMEBODY                       = 19;
		public static final int BUY_SELF_SHOW                       = 20;
		public static final int CHANGE_GANG_LAMP_STATE                       = 21;
		public static final int MSG_SEND_ERROR                       = 22;
		public static final int MSG_LOOK_LIVE_IMG_OR_VIDEO                       = 23;
	}
	
	/**
	 * Error codes are sparse, 12 to 22 with 18, 20 and 21 unused, and overlap numerically with
	 * MSG_ID and MSG_TYPE codes.
	 */
	public class MSG_ERROR_CODE {
		public static final int HAS_NO_POWER                       = 12;
		public static final int HAS_NOT_ATTENTION                       = 13;
		public static final int NO_VIP                       = 14;
		public static final int HAS_TURN_OFF                       = 15;
		public static final int HAS_OPENED                       = 16;
		public static final int HAS_NO_REPLY                       = 17;
		public static final int HAS_NOT_AGREE                       = 19;
		public static final int LIVE_HAS_CLOSED                       = 22;
	}
	
	public class MsgUserWhat {
		public static final int REFRESH_MSGUESRLIST_UI_NEW                      = 1;
		public static final int REFRESH_MSGUESRLIST_TASK_UI                      = 2;
		public static final int REFRESH_MSGUESRLIST                      = 3;
		public static final int REFRESH_MSGUESR_TITLE                      = 4;
	}
	
	/**
	 * ONE and TWO hold the same suffix string, so choosing either yields an identical result.
	 */
	public class Thumbnail {
		public static final String NO = "";
		public static final String ONE = "@30p";
		public static final String TWO = "@30p";
	}
	
	/**
	 * Ordered GANG_SYS_MIN_ID 8000 below GANG_SYS_ID 9000 below MAX_SYS_ID 100000; a range check
	 * built from them relies on that order.
	 */
	public class MSG_SYS_UID {
		public static final int MAX_SYS_ID = 100000;
		public static final int GANG_SYS_ID = 9000;
		public static final int GANG_SYS_MIN_ID = 8000;
	}
	
	public class Gang {
		public static final String PREFERENCES_KEY_GANG_MSG_NOTICE = "gang.msg.notice";
		/**
		 * 997 is prime but larger than every right below, so it shares no factor with any of them.
		 */
		public static final int USER_NO_PERMISSION_PRIME = 997;
		/**
		 * Each right is a distinct prime, so a product of rights divides exactly by each right it
		 * includes and by no other; e.g. 2*5 = 10 divides by 2 and 5 but not by 3, and adding a
		 * right needs a new prime to keep this.
		 */
		public static final int RIGHT_SEND_TEXT = 2;
		public static final int RIGHT_SEND_PHOTO = 3;
		public static final int RIGHT_SEND_VIDEO = 5;
		public static final int RIGHT_SEND_VOICE = 7;
		public static final int RIGHT_KICK = 11;
		public static final int RIGHT_INSPECT = 13;
		public static final int RIGHT_USE_FUND = 17;
	}
}
