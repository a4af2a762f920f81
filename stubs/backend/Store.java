/*
 * Part of the stand-in for the app's servers (see Backend): the state they keep, in memory. Users,
 * their sessions, the devices that checked in and the server's configuration live here; each area
 * of handlers reads and changes it under the Store's lock (Backend takes it around every handler).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.data.Constant;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/**
	 * One account. toJson gives it in the shape of the app's model.User (the keys are its bean
	 * properties); base fields first, then the nested blocks.
	 */
	public static class User {
		/** 称号 by grade (等级 1, 2, ...); the last one from there on. */
		private static final String[] LEVEL_NAMES = {"新人", "见习", "达人", "红人", "明星", "巨星"};
		public final int userID;
		public final long regTime;
		/** The account of the VoIP service (UCS) the server opened with this one, and its password. */
		public final String ucsAccount;
		public final String ucsPwd;
		public String email;
		public String phone;
		public String pwd;
		public String uname;
		public String img;
		public int sex;// 1 男, 2 女 (as the registration screens send it)
		public int sexual;
		public String birthday;
		public int age;
		public int height;
		public String signature;
		public String income;
		public double lat;
		public double lon;
		public String imei;
		public String version;
		public String phoneModel;
		public String os;
		public long loginTime;
		public int loginNum;// 连续登录天数
		public int isChangePwd;
		public int isEmailChecked;
		public int currency;
		public long beans;// 美豆 of the game centre
		public int vipType;
		public long vipStartTime;
		public long vipEndTime;
		public int glamour;
		public int experience;// 经验值: 每100升一级 (grade)
		/** Gifts received (their giftIDs, oldest first) and medals taken (their IDs); MoneyApi keeps the rest. */
		public final List<Integer> gifts = new ArrayList<Integer>();
		public final List<Integer> medals = new ArrayList<Integer>();
		public int gangID;// 所属帮派, 0 为无 (GangApi keeps the gangs)
		public int gangRights;// 帮派中的权限: 2 文字, 7 语音, 3 图片, 5 视频 之积
		public JSONObject gangBadge;// 所属帮派的徽章
		public GangApi.Member gangMember;// 在所属帮派中的身份 (帮主/副帮主), null 为无
		public int consumeCurrency;// 送礼等消费的美豆 (土豪榜)
		public int userType;// 女神认证: 0 未申请, 1 审核中, 2 女神
		public String checkEmail;// 女神认证所留的邮箱
		public String godImg;// 女神认证照片
		public int starLevel;// 星用户等级 1-3, 0 不是星用户
		public int costShowCount;// 买过的私房数 (FunChatApi keeps the private shows)
		/** Users this user collected (关注): their userID to the time of collecting, in that order. */
		public final Map<Integer, Long> collected = new LinkedHashMap<Integer, Long>();
		/** Views of this profile by other users (USERINFO_URI): the visitor's userID to the last visit's time. */
		public final Map<Integer, Long> visitors = new LinkedHashMap<Integer, Long>();
		/** Users this user blacklisted (拉黑, GET_FORBID): their userID to the time. */
		public final Map<Integer, Long> blacklist = new LinkedHashMap<Integer, Long>();
		/** 相册照片 (photoList), file names under the user's folder of the file store, oldest first. */
		public final List<String> photos = new ArrayList<String>();
		/** Album photos the user deleted (时光机 keeps them), oldest first. */
		public final List<String> oldPhotos = new ArrayList<String>();
		public String vipImg;// VIP证件照
		/** Profile items of model.UserInfo: car, edu, purpose, sports, bodypart, place, gift. */
		public final Map<String, String> info = new LinkedHashMap<String, String>();
		/** Third-party accounts: login type (1 weibo, 4 weixin, 5 QQ) to that platform's user id. */
		public final Map<Integer, String> thirdParty = new HashMap<Integer, String>();
		/** Owned props by giftID, each {"giftID","type","vaildCount"} ("vaildGift" of the user). */
		public final Map<Integer, JSONObject> props = new LinkedHashMap<Integer, JSONObject>();

		User(int userID) {
			this.userID = userID;
			this.regTime = System.currentTimeMillis();
			this.ucsAccount = "ucs" + userID;
			this.ucsPwd = randomText(12);
		}

		/** The profile as other users see it. */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			json.put("userID", userID);
			json.put("ucsAccount", ucsAccount);
			json.put("uname", uname);
			json.put("img", img);
			json.put("age", age);
			json.put("sex", sex);
			json.put("sexual", sexual);
			json.put("height", height);
			json.put("signature", signature);
			json.put("loginTime", loginTime);
			json.put("birthday", birthday);
			json.put("income", income);
			JSONObject vip = new JSONObject();
			vip.put("vipType", vipType);
			vip.put("vipStartTime", vipStartTime);
			vip.put("vipEndTime", vipEndTime);
			json.put("vip", vip);
			JSONObject gift = new JSONObject();
			gift.put("glamour", glamour);
			gift.put("consumeCurrency", consumeCurrency);
			gift.put("giftNum", gifts.size());
			json.put("gift", gift);
			List<Integer> kinds = new ArrayList<Integer>();// the kinds received, the last received first
			for (int i = gifts.size() - 1; i >= 0; i--) {
				if (!kinds.contains(gifts.get(i))) {
					kinds.add(gifts.get(i));
				}
			}
			json.put("gifts", kinds);
			json.put("medalList", new ArrayList<Integer>(medals));
			json.put("grade", experience / 100 + 1);
			json.put("levelName", LEVEL_NAMES[Math.min(experience / 100, LEVEL_NAMES.length - 1)]);
			json.put("currentExperience", experience);
			json.put("nextExperience", (experience / 100 + 1) * 100);
			json.put("mark", marks());
			json.put("userInfo", new JSONObject(new LinkedHashMap<String, Object>(info)));
			json.put("gangID", gangID);
			json.put("gangBadge", gangBadge);
			json.put("isMaster", gangMember != null && gangMember.master ? 1 : 0);
			json.put("isDeputyMaster", gangMember != null && gangMember.deputy ? 1 : 0);
			JSONObject userPhoto = new JSONObject();
			userPhoto.put("photoList", new ArrayList<String>(photos));
			userPhoto.put("delPhotoCount", oldPhotos.size());
			userPhoto.put("historyImg", oldPhotos.isEmpty() ? null : oldPhotos.get(oldPhotos.size() - 1));
			userPhoto.put("vipImg", vipImg);
			json.put("userPhoto", userPhoto);
			return json;
		}

		/** The whole account, for its owner: the profile plus login, balance, settings and props. */
		public JSONObject ownJson() {
			JSONObject json = toJson();
			json.put("email", email);
			json.put("pwd", pwd);
			json.put("ucsPwd", ucsPwd);
			json.put("currency", currency);
			json.put("beans", beans);
			json.getJSONObject("vip").put("currency", currency);
			json.put("timeNow", System.currentTimeMillis());
			JSONObject sign = new JSONObject();
			sign.put("loginNum", loginNum);
			json.put("sign", sign);
			JSONObject config = new JSONObject();
			config.put("isChangePwd", isChangePwd);
			config.put("isEmailChecked", isEmailChecked);
			json.put("config", config);
			json.put("vaildGift", new JSONArray(new ArrayList<Object>(props.values())));
			json.put("gangRights", gangRights);
			json.put("userType", userType);
			json.put("costShowCount", costShowCount);
			json.put("checkEmail", checkEmail == null ? "" : checkEmail);
			JSONObject photo = json.getJSONObject("userPhoto");
			photo.put("godImg", godImg);
			photo.put("godImgState", userType == 1 ? 1 : 0);
			json.put("userPhoto", photo);
			return json;
		}

		/** 距离 in whole metres to the other user's last known place, as the nearby list measures it; -1 while a place is unknown. */
		public long distanceTo(User other) {
			boolean located = (lat != 0 || lon != 0) && (other.lat != 0 || other.lon != 0);
			return located ? Math.round(PeopleApi.distance(lat, lon, other.lat, other.lon)) : -1;
		}

		/** The marks (用户标签) the app shows as icons: VIP while it lasts, goddess, star level. */
		public List<String> marks() {
			List<String> marks = new ArrayList<String>();
			if (vipEndTime > System.currentTimeMillis()) {
				marks.add("vip_1");
			}
			if (userType == 2) {
				marks.add("goddess");
			}
			if (starLevel > 0) {
				marks.add("star_lv" + starLevel);
			}
			return marks;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Session cookie value to the user ID. */
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Device (IMEI) to what it sent when it checked in. */
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	/**
	 * The last message the servers sent to each phone number or email address (短信验证码, 找回密码
	 * mail): {"text", "code", "type", "time"}; the code and its type only for an SMS code.
	 */
	public final Map<String, JSONObject> outbox = new HashMap<String, JSONObject>();
	/** The newest client version that has shown itself. */
	public String newestVersion = "";
	/** The build published for download, none at first: {"version", "url", "upType" (1 建议, 2 强制), "des"}. */
	public JSONObject published;
	/**
	 * The server's configuration, sent as "sysConfig" with every login: prices in coins, lengths
	 * in ms, switches, and the catalogues (gifts, share tags, games, chat backgrounds, login
	 * rewards) that the other areas keep.
	 */
	public final JSONObject config = new JSONObject();

	/** IDs up to MAX_SYS_ID are the system's own senders (secretary, gang notices); users come after. */
	private int nextUserID = Constant.MSG_SYS_UID.MAX_SYS_ID + 1;

	public Store() {
		config.put("videoCost", 200);
		config.put("sendVideoCost", 200);
		config.put("viewSnapShowCost", 200);
		config.put("viewOnceSnapShowCost", 25);
		config.put("maleSendSnapShowCost", 200);
		config.put("viewFansCost", 100);
		config.put("topSnapShowCost", 200);
		config.put("gangCreateCost", 1000);
		config.put("currencyToPrestPercent", "1");
		config.put("useActivity", 0);
		config.put("onlineActivityTime", 1800000);
		config.put("onlineAward", 10);
		config.put("useVipShare", 0);
		config.put("useCityShare", 0);
		config.put("firstShareReward", "");
		config.put("videoLength", 40000);
		config.put("shareVideoLength", 30000);
		config.put("costGroupVideo", 50);
		config.put("quLiaoCost", 10);// 趣聊(语音/视频通话)每分钟的美豆
		config.put("burnImgSecond", 5);
		config.put("burnVideoTimes", 1);
		config.put("datingAddCost", 0);
		config.put("useAppShareReward", 0);
		config.put("beansChargePercent", 1);
		config.put("gameBeansCost", 10);
		config.put("inviteCurrency", 0);
		config.put("inviteGlamour", 0);
		config.put("useAlbum", 1);
		config.put("gifts", new JSONArray());
		config.put("sharetags", new JSONArray());
		config.put("games", new JSONArray());
		config.put("background", new JSONArray());
		config.put("loginReward", new JSONArray());
	}

	public User newUser() {
		User user = new User(nextUserID++);
		users.put(user.userID, user);
		return user;
	}

	public User user(int userID) {
		return users.get(userID);
	}

	public User userByEmail(String email) {
		for (User user : users.values()) {
			if (user.email != null && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	public User userByPhone(String phone) {
		for (User user : users.values()) {
			if (phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	public User userByThirdParty(int type, String platformUserID) {
		for (User user : users.values()) {
			if (platformUserID.equals(user.thirdParty.get(type))) {
				return user;
			}
		}
		return null;
	}

	/** Users other than the given one, newest first, at most max of them. */
	public List<User> others(User self, int sex, int max) {
		List<User> list = new ArrayList<User>();
		for (User user : users.values()) {
			if (user != self && user.sex == sex) {
				list.add(0, user);
			}
		}
		return list.size() > max ? list.subList(0, max) : list;
	}

	/** Opens a session for the user and gives its cookie value. */
	public String openSession(User user) {
		String id = randomText(24);
		sessions.put(id, user.userID);
		return id;
	}

	public User sessionUser(String sessionID) {
		Integer userID = sessionID == null ? null : sessions.get(sessionID);
		return userID == null ? null : users.get(userID);
	}

	public static String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return text.toString();
	}
}
