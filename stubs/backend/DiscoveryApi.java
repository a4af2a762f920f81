/*
 * Part of the stand-in for the app's servers (see Backend): J36-J39: discovery, beautiful pictures, live rooms, puzzle game.
 * The discovery page is computed from the users and the open live rooms; albums (美套图) keep their
 * pictures, praises, replies, gifts and top time; a live room keeps its owner and who is in it; a
 * puzzle round is a log of who played (and whom they challenged), and each player's best time makes the
 * ranks.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

public class DiscoveryApi {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/** An album put on top stays there this long (the app tells the user 2 minutes). */
	private static final long TOP_TIME = 2 * 60 * 1000;
	/** At most this many albums on top at once. */
	private static final int MAX_TOP = 3;
	private static final int ALBUM_PAGE = 20;
	private static final int DETAIL_PAGE = 10;
	private static final int DISCOVER_USERS = 10;
	private static final int ALREADY_PRAISED = 59;
	private static final int TOP_FULL = 58;
	private static final int NO_BEANS = 92;
	/** The puzzle, the one game of the game centre that is played in the app. */
	public static final int PUZZLE_GAME_ID = 1;

	/** 美套图: a set of pictures one user published. */
	public static class Album {
		public final String key = Store.randomText(12);
		public final int ownerID;
		public final String title;
		public final long createTime = System.currentTimeMillis();
		public long topUntil;
		/** Each {"key","url","price"}, url being the file name under the owner's folder. */
		public final JSONArray imgs = new JSONArray();
		/** RequestMoreInfo shapes, newest first; one per user. */
		public final List<JSONObject> praises = new ArrayList<JSONObject>();
		/** LimitShowReplyInfo shapes, newest first. */
		public final List<JSONObject> replies = new ArrayList<JSONObject>();
		/** UserGift shapes, newest first. */
		public final List<JSONObject> gifts = new ArrayList<JSONObject>();

		Album(int ownerID, String title) {
			this.ownerID = ownerID;
			this.title = title;
		}

		public boolean praisedBy(int userID) {
			for (JSONObject praise : praises) {
				if (praise.getIntValue("askUserID") == userID) {
					return true;
				}
			}
			return false;
		}
	}

	/** 直播间: its owner and the users in it. */
	public static class Studio {
		public final int studioID;
		public final int ownerID;
		public final Set<Integer> members = new LinkedHashSet<Integer>();

		Studio(int studioID, int ownerID) {
			this.studioID = studioID;
			this.ownerID = ownerID;
			members.add(ownerID);
		}
	}

	/** One round of the puzzle. */
	public static class Round {
		public final int logID;
		public final int userID;
		public final int gameID;
		public final int challengedID;
		public long score = -1;

		Round(int logID, int userID, int gameID, int challengedID) {
			this.logID = logID;
			this.userID = userID;
			this.gameID = gameID;
			this.challengedID = challengedID;
		}
	}

	private final Store store;
	private final FileStore files;
	private final Random random = new Random();
	/** Albums, newest first. */
	public final List<Album> albums = new ArrayList<Album>();
	public final Map<Integer, Studio> studios = new LinkedHashMap<Integer, Studio>();
	public final Map<Integer, Round> rounds = new HashMap<Integer, Round>();
	/** Each player's best (shortest) time in ms, by game and user. */
	public final Map<Integer, Map<Integer, Long>> best = new HashMap<Integer, Map<Integer, Long>>();
	/** 广告: the banners of the discovery page, each {"id","type","adImgUrl","linkUrl"}. */
	private final JSONArray ads = new JSONArray();
	private int nextStudioID = 1;
	private int nextLogID = 1;

	DiscoveryApi(Backend backend) {
		this.store = backend.store;
		this.files = backend.files;
		JSONObject puzzle = new JSONObject();
		puzzle.put("id", PUZZLE_GAME_ID);
		puzzle.put("name", "美女拼图");
		puzzle.put("url", "");
		puzzle.put("img", "");
		store.config.getJSONArray("games").add(puzzle);
		addAd(backend, 2, "help", new Color(255, 152, 0));
		addAd(backend, 3, "vip", new Color(156, 39, 176));

		backend.onUser(Url.GET_DISCOVER_URL_V2, this::discover);
		backend.onUser(Url.GET_BEAUTIFUL_PIC_LIST, this::albumList);
		backend.onUser(Url.GET_BEAUTIFUL_PIC_BY_KEY, request -> {
			Album album = album(request);
			if (album == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			return Backend.answer("album", albumJson(album, request.user));
		});
		backend.onUser(Url.UPLOAD_BEAUTIFUL_PIC, this::upload);
		backend.onUser(Url.BEAUTFUL_PIC_PRAISE, this::praise);
		backend.onUser(Url.BEAUTIFUL_PIC_SEND_REPLY, this::reply);
		backend.onUser(Url.GET_BEAUTIFUL_PIC_REPLY_LST, request -> detailPage(request, "replies", album -> album.replies));
		backend.onUser(Url.GET_BEAUTIFUL_PIC_PRAISE_LST, request -> detailPage(request, "asks", album -> album.praises));
		backend.onUser(Url.GET_BEAUTIFUL_PIC_GIFT_LST, request -> detailPage(request, "gift", album -> album.gifts));
		backend.onUser(Url.BEAUTIFUL_PIC_TO_TOP, this::toTop);
		backend.onUser(Url.GET_LIVE_LIST_URL, request -> {
			return Backend.answer("studio", studioList(Integer.MAX_VALUE));
		});
		backend.onUser(Url.CREATE_LIVE_URL, this::studio);
		backend.onUser(Url.START_PUZZLE_GAME, this::startGame);
		backend.onUser(Url.PUZZLE_GAME_COMPLETE, this::gameOver);
		backend.onUser(Url.GAME_RANK_LIST, this::rankList);
	}

	/** A banner of the given type (2 help, 3 buy VIP), its picture in the file store. */
	private void addAd(Backend backend, int type, String name, Color color) {
		String resource = "/" + files.bucket + "/ad/" + name + ".png";
		files.put(resource, SettingApi.png(750, 246, color), "image/png");
		JSONObject ad = new JSONObject();
		ad.put("id", ads.size() + 1);
		ad.put("type", type);
		ad.put("adImgUrl", backend.address() + resource);
		ad.put("linkUrl", "");
		ads.add(ad);
	}

	/** 发现: the open live rooms, and users near, new and active, computed for the one who asks. */
	private JSONObject discover(Request request) {
		Store.User self = request.user;
		double lat = Double.parseDouble(request.param(0));
		double lon = Double.parseDouble(request.param(1));
		List<Store.User> others = new ArrayList<Store.User>();
		for (Store.User user : store.users.values()) {
			if (user != self && user.loginTime > 0) {
				others.add(user);
			}
		}
		JSONObject answer = Backend.ok();
		answer.put("adList", ads);
		answer.put("studio", studioList(DISCOVER_USERS));

		List<Store.User> near = new ArrayList<Store.User>(others);
		Collections.sort(near, Comparator.comparingDouble(user -> distance(lat, lon, user.lat, user.lon)));
		JSONArray nearUsers = new JSONArray();
		for (Store.User user : near.subList(0, Math.min(DISCOVER_USERS, near.size()))) {
			JSONObject json = user.toJson();
			json.put("dis", distance(lat, lon, user.lat, user.lon));
			nearUsers.add(json);
		}
		answer.put("nearUsers", nearUsers);

		// 新进美女: the women who registered last; 活跃用户: who logged in last.
		List<Store.User> women = new ArrayList<Store.User>();
		for (Store.User user : others) {
			if (user.sex == 2) {
				women.add(user);
			}
		}
		Collections.sort(women, Comparator.comparingLong((Store.User user) -> user.regTime).reversed());
		answer.put("newUsers", usersJson(women));
		List<Store.User> active = new ArrayList<Store.User>(others);
		Collections.sort(active, Comparator.comparingLong((Store.User user) -> user.loginTime).reversed());
		answer.put("activeUser", usersJson(active));
		return answer;
	}

	private static JSONArray usersJson(List<Store.User> users) {
		JSONArray array = new JSONArray();
		for (Store.User user : users.subList(0, Math.min(DISCOVER_USERS, users.size()))) {
			array.add(user.toJson());
		}
		return array;
	}

	/** Distance in metres on the earth's surface. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * 美套图列表: by one user (userID) or of all users of a sex (0 all, 1 men, 2 women); albums on
	 * top first, then the newest.
	 */
	private JSONObject albumList(Request request) {
		int userID = request.getInt("userID", 0);
		int sex = request.getInt("sex", 0);
		int pageIndex = Math.max(1, request.getInt("pageIndex", 1));
		long now = System.currentTimeMillis();
		List<Album> list = new ArrayList<Album>();
		for (Album album : albums) {
			Store.User owner = store.user(album.ownerID);
			if ((userID == 0 || album.ownerID == userID) && (sex == 0 || owner.sex == sex)) {
				list.add(album);
			}
		}
		Collections.sort(list, Comparator.comparing((Album album) -> album.topUntil > now ? album.topUntil : 0).reversed());
		JSONArray saras = new JSONArray();
		for (Album album : Backend.page(list, pageIndex, ALBUM_PAGE)) {
			saras.add(albumJson(album, request.user));
		}
		return Backend.answer("saras", saras);
	}

	private JSONObject albumJson(Album album, Store.User viewer) {
		long now = System.currentTimeMillis();
		JSONObject json = new JSONObject();
		json.put("key", album.key);
		json.put("title", album.title);
		json.put("status", album.topUntil > now ? 2 : 1);
		json.put("flag", now - album.createTime < DAY ? 0 : 1);
		json.put("giftCount", album.gifts.size());
		json.put("praiseCount", album.praises.size());
		json.put("replyCount", album.replies.size());
		json.put("isPraised", album.praisedBy(viewer.userID) ? 1 : 0);
		json.put("user", store.user(album.ownerID).toJson());
		json.put("imgs", album.imgs);
		return json;
	}

	private Album album(Request request) {
		String key = request.get("albumKey");
		for (Album album : albums) {
			if (album.key.equals(key)) {
				return album;
			}
		}
		return null;
	}

	/**
	 * 上传美套图: a name and the pictures, each already in the owner's folder of the file store.
	 */
	private JSONObject upload(Request request) {
		String title = request.get("albumName") == null ? "" : request.get("albumName").trim();
		JSONArray imgs;
		try {
			imgs = JSON.parseArray(request.get("imgs"));
		} catch (RuntimeException e) {
			imgs = null;
		}
		if (title.length() == 0 || imgs == null || imgs.isEmpty()) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		List<String> urls = new ArrayList<String>();
		List<Integer> prices = new ArrayList<Integer>();
		for (int i = 0; i < imgs.size(); i++) {
			String url = imgs.getJSONObject(i).getString("url");
			if (url == null || files.get("/" + files.bucket + "/" + request.user.userID + "/" + url) == null) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			urls.add(url);
			prices.add(Math.max(0, imgs.getJSONObject(i).getIntValue("price")));
		}
		publish(request.user, title, urls, prices);
		return Backend.ok();
	}

	/** A new album of the owner, first of the list: its pictures' file names and prices. */
	public Album publish(Store.User owner, String title, List<String> urls, List<Integer> prices) {
		Album album = new Album(owner.userID, title);
		for (int i = 0; i < urls.size(); i++) {
			JSONObject img = new JSONObject();
			img.put("key", album.key + "_" + i);
			img.put("url", urls.get(i));
			img.put("price", prices.get(i));
			album.imgs.add(img);
		}
		albums.add(0, album);
		return album;
	}

	/** 赞: once per user and album, whichever of its pictures is shown. */
	private JSONObject praise(Request request) {
		Album album = album(request);
		if (album == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		if (album.praisedBy(request.user.userID)) {
			return Backend.fail(ALREADY_PRAISED);
		}
		String imgKey = request.get("imgKey");
		String img = null;
		for (int i = 0; i < album.imgs.size(); i++) {
			if (album.imgs.getJSONObject(i).getString("key").equals(imgKey)) {
				img = album.imgs.getJSONObject(i).getString("url");
			}
		}
		if (img == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		JSONObject praise = new JSONObject();
		praise.put("key", album.key);
		praise.put("type", 2);
		praise.put("img", img);
		praise.put("createTime", System.currentTimeMillis());
		praise.put("askUserID", request.user.userID);
		praise.put("askUserName", request.user.uname);
		praise.put("askUserImg", request.user.img);
		praise.put("askUserSex", request.user.sex);
		album.praises.add(0, praise);
		return Backend.ok();
	}

	/** 评论: on the album, or an answer to a user (toUserID) who replied on it. */
	private JSONObject reply(Request request) {
		Album album = album(request);
		if (album == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		String content = request.get("content") == null ? "" : request.get("content").trim();
		int toUserID = request.getInt("toUserID", 0);
		if (content.length() == 0 || store.user(toUserID > 0 ? toUserID : album.ownerID) == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		addReply(album, request.user, toUserID, content);
		return Backend.ok();
	}

	/** A reply of the user on the album, or to the user toUserID (when not 0) who replied on it. */
	public void addReply(Album album, Store.User user, int toUserID, String content) {
		Store.User to = store.user(toUserID > 0 ? toUserID : album.ownerID);
		JSONObject reply = new JSONObject();
		reply.put("key", album.key);
		reply.put("type", 2);
		reply.put("img", album.imgs.getJSONObject(0).getString("url"));
		reply.put("shareContent", album.title);
		reply.put("content", content);
		reply.put("createTime", System.currentTimeMillis());
		reply.put("replyUserID", user.userID);
		reply.put("replyUserName", user.uname);
		reply.put("replyUserImg", user.img);
		reply.put("replyUserSex", user.sex);
		reply.put("userID", to.userID);
		reply.put("userName", to.uname);
		reply.put("userHeadImg", to.img);
		if (toUserID > 0) {
			reply.put("toUserID", to.userID);
			reply.put("toUserName", to.uname);
		}
		album.replies.add(0, reply);
	}

	/**
	 * A gift sent to an album (LIMIT_SHOW_SEND_GIFT of type 2, answered by the gifts' area): listed
	 * in the album's gifts. False when there is no such album.
	 */
	public boolean giftToAlbum(String key, Store.User from, int giftID) {
		for (Album album : albums) {
			if (album.key.equals(key)) {
				JSONObject gift = new JSONObject();
				gift.put("fromUserID", from.userID);
				gift.put("fromUserName", from.uname);
				gift.put("toUserID", album.ownerID);
				gift.put("giftID", giftID);
				gift.put("count", 1);
				gift.put("createTime", System.currentTimeMillis());
				album.gifts.add(0, gift);
				return true;
			}
		}
		return false;
	}

	/**
	 * A page of an album's replies, praises or gifts, newest first; time, when given, is the
	 * newest item of the first page, so later pages do not shift when new ones come in.
	 */
	private JSONObject detailPage(Request request, String name, Function<Album, List<JSONObject>> items) {
		Album album = album(request);
		if (album == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		long time = Long.parseLong(request.get("time") == null ? "0" : request.get("time"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : items.apply(album)) {
			if (time <= 0 || item.getLongValue("createTime") <= time) {
				list.add(item);
			}
		}
		JSONObject answer = Backend.ok();
		answer.put(name, Backend.pageJson(list, request.getInt("pageIndex", 1), DETAIL_PAGE));
		return answer;
	}

	/** 置顶: for topSnapShowCost coins, while fewer than MAX_TOP albums are on top. */
	private JSONObject toTop(Request request) {
		Album album = album(request);
		if (album == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		long now = System.currentTimeMillis();
		int onTop = 0;
		for (Album other : albums) {
			if (other.topUntil > now) {
				onTop++;
			}
		}
		int cost = store.config.getIntValue("topSnapShowCost");
		if (album.topUntil <= now && onTop >= MAX_TOP) {
			return Backend.fail(TOP_FULL);
		}
		if (request.user.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		request.user.currency -= cost;
		album.topUntil = Math.max(album.topUntil, now) + TOP_TIME;
		JSONObject answer = Backend.ok();
		answer.put("topTime", album.topUntil);
		answer.put("delCurrenCy", cost);
		return answer;
	}

	private JSONArray studioList(int max) {
		List<Studio> list = new ArrayList<Studio>(studios.values());
		Collections.reverse(list);
		JSONArray array = new JSONArray();
		for (Studio studio : list.subList(0, Math.min(max, list.size()))) {
			array.add(studioJson(studio));
		}
		return array;
	}

	/** Opens the owner's live room, or gives the one the owner has open. */
	public Studio open(Store.User owner) {
		for (Studio studio : studios.values()) {
			if (studio.ownerID == owner.userID) {
				return studio;
			}
		}
		Studio studio = new Studio(nextStudioID++, owner.userID);
		studios.put(studio.studioID, studio);
		return studio;
	}

	private JSONObject studioJson(Studio studio) {
		JSONObject json = store.user(studio.ownerID).toJson();
		json.put("studioID", studio.studioID);
		json.put("studioOwner", studio.ownerID);
		json.put("onlineCount", studio.members.size());
		return json;
	}

	/**
	 * 直播间: type 1 opens one (women only; an owner has one room, given again), 2 enters studioID,
	 * 3 leaves it.
	 */
	private JSONObject studio(Request request) {
		Store.User user = request.user;
		int type = request.getInt("type", 0);
		if (type == 1) {
			if (user.sex != 2) {
				return Backend.fail(JsonUtil.ERROR_NO_PERMISS_CREATE);
			}
			return Backend.answer("studio", studioJson(open(user)));
		}
		Studio studio = studios.get(request.getInt("studioID", 0));
		if (studio == null) {
			return Backend.fail(JsonUtil.ERROR_LIVE_NOT_EXIST);
		}
		if (type == 2) {
			studio.members.add(user.userID);
		} else if (type == 3) {
			studio.members.remove(user.userID);
		} else {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		return Backend.answer("studio", studioJson(studio));
	}

	/**
	 * 开始一局: costs gameBeansCost beans; the picture is the head photo of a woman other than the
	 * player.
	 */
	private JSONObject startGame(Request request) {
		Store.User user = request.user;
		int gameID = request.getInt("gameID", 0);
		if (gameID != PUZZLE_GAME_ID) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		int cost = store.config.getIntValue("gameBeansCost");
		if (user.beans < cost) {
			return Backend.fail(NO_BEANS);
		}
		List<Store.User> women = new ArrayList<Store.User>();
		for (Store.User other : store.users.values()) {
			if (other != user && other.sex == 2 && other.img != null
					&& files.get("/" + files.bucket + "/" + other.userID + "/" + other.img) != null) {
				women.add(other);
			}
		}
		if (women.isEmpty()) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		Store.User picture = women.get(random.nextInt(women.size()));
		user.beans -= cost;
		Round round = new Round(nextLogID++, user.userID, gameID, request.getInt("userID", 0));
		rounds.put(round.logID, round);
		JSONObject answer = Backend.ok();
		answer.put("key", round.logID + "_" + picture.img);
		answer.put("userID", picture.userID);
		answer.put("img", picture.userID + "/" + picture.img);
		answer.put("delBeas", cost);
		answer.put("logID", round.logID);
		return answer;
	}

	/** 游戏完成: the time of a round the player started; the answer tells the new rank and its change. */
	private JSONObject gameOver(Request request) {
		Round round = rounds.get(request.getInt("logID", 0));
		long score = Long.parseLong(request.get("score") == null ? "-1" : request.get("score"));
		if (round == null || round.userID != request.user.userID || round.score >= 0) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		if (score <= 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		round.score = score;
		Map<Integer, Long> times = best.get(round.gameID);
		if (times == null) {
			times = new HashMap<Integer, Long>();
			best.put(round.gameID, times);
		}
		List<Integer> before = ranking(round.gameID, null);
		int oldRank = before.contains(round.userID) ? before.indexOf(round.userID) + 1 : before.size() + 1;
		Long old = times.get(round.userID);
		if (old == null || score < old) {
			times.put(round.userID, score);
		}
		int newRank = ranking(round.gameID, null).indexOf(round.userID) + 1;
		JSONObject answer = Backend.ok();
		answer.put("ranking", newRank);
		answer.put("range", oldRank - newRank);
		return answer;
	}

	/** Players by best time, fastest first; with among, only those. */
	private List<Integer> ranking(int gameID, Set<Integer> among) {
		final Map<Integer, Long> times = best.containsKey(gameID) ? best.get(gameID) : new HashMap<Integer, Long>();
		List<Integer> players = new ArrayList<Integer>();
		for (Integer userID : times.keySet()) {
			if (among == null || among.contains(userID)) {
				players.add(userID);
			}
		}
		Collections.sort(players, Comparator.comparingLong(times::get));
		return players;
	}

	/**
	 * 排行榜: type 1 the player and those the player challenged or was challenged by, type 2 all
	 * players.
	 */
	private JSONObject rankList(Request request) {
		int type = request.getInt("type", 0);
		int gameID = request.getInt("gameID", 0);
		Set<Integer> among = null;
		if (type == 1) {
			among = new LinkedHashSet<Integer>();
			among.add(request.user.userID);
			for (Round round : rounds.values()) {
				if (round.userID == request.user.userID && round.challengedID > 0) {
					among.add(round.challengedID);
				} else if (round.challengedID == request.user.userID) {
					among.add(round.userID);
				}
			}
		} else if (type != 2) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		JSONArray users = new JSONArray();
		for (Integer userID : ranking(gameID, among)) {
			Store.User user = store.user(userID);
			JSONObject json = new JSONObject();
			json.put("userID", userID);
			json.put("uname", user.uname);
			json.put("img", user.img);
			json.put("sex", user.sex);
			json.put("score", best.get(gameID).get(userID));
			users.add(json);
		}
		return Backend.answer("users", users);
	}
}
