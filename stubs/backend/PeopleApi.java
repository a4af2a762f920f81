/*
 * Part of the stand-in for the app's servers (see Backend): J9-J12: main screen, nearby users,
 * profiles, own profile. Where users are (each one's last reported position), who is near whom
 * (distance on the sphere, filtered by sex and last login as the nearby filter sends them), the
 * profile a user views (with the viewer's own relation to it: collected, blacklisted, distance;
 * each view is kept as a visit), collecting, blacklisting and reporting, the album and the VIP
 * photo (names of files the app put into the file store; no one reviews photos here, so they show
 * at once) and the VIP items with their choices.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleApi {

	private static final double EARTH_RADIUS = 6378137.0;
	private static final int PAGE_SIZE = 20;
	private static final long MINUTE = 60 * 1000L;
	/** The nearby filter's last-login choices (NearbyConditionPopu): 1 15 minutes, 2 30 minutes, 3 a day, 4 three days. */
	private static final long[] LOGIN_WITHIN = {0, 15 * MINUTE, 30 * MINUTE, 24 * 60 * MINUTE, 3 * 24 * 60 * MINUTE};
	/** How many users one may collect, without VIP and with it. */
	public static final int COLLECT_LIMIT = 50;
	public static final int VIP_COLLECT_LIMIT = 200;
	/** Kinds of report, as the app's reportType lists them (1 色情低俗 ... 6 其他原因). */
	private static final int REPORT_TYPES = 6;
	/** The profile shows the latest visitors, at most this many. */
	private static final int VISITORS_SHOWN = 8;
	/** 交友目的 and 运动, the choices of the VIP items (GET_VIP_CONFIG_URI). */
	private static final String[] PURPOSES = {"长期伙伴关系", "罗曼蒂克", "一起做运动", "结伴旅行", "密友"};
	private static final String[] SPORTS = {"健身", "舞蹈", "瑜伽", "游泳", "跑步", "登山", "球类", "钓鱼", "滑雪", "高尔夫", "骑马"};

	private final Store store;
	private final Backend backend;
	/** Reports, each {"userID" (who reported), "reportedID", "type", "time"}. */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** Whether each user shares to Weibo (UPDATE_SHARE_WEIBO), by userID; on until switched off. */
	public final Map<Integer, Boolean> shareToWeibo = new HashMap<Integer, Boolean>();

	PeopleApi(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
		backend.onUser(Url.UPDATE_LOCATION_URI, request -> {
			request.user.lat = Double.parseDouble(request.param(0));
			request.user.lon = Double.parseDouble(request.param(1));
			return Backend.ok();
		});
		backend.onUser(Url.AROUND_USER_URI, this::nearby);
		backend.onUser(Url.USERINFO_URI, this::profile);
		backend.onUser(Url.UBASEUSER, request -> {
			JSONArray users = new JSONArray();
			for (String id : request.param(0).split("[-,]")) {
				Store.User user = id.matches("[0-9]+") ? store.user(Integer.parseInt(id)) : null;
				if (user != null) {
					users.add(SocialApi.brief(request.user, user));
				}
			}
			return Backend.answer("user", users);
		});
		backend.onUser(Url.SAVE_USER_URI, this::collect);
		backend.onUser(Url.DELETE_USER_URI, request -> {
			for (String id : request.param(0).split("[-,]")) {
				request.user.collected.remove(id.matches("[0-9]+") ? Integer.valueOf(id) : null);
			}
			return Backend.ok();
		});
		backend.onUser(Url.GET_FORBID, request -> {
			Store.User other = store.user(request.intParam(0));
			if (other == null || other == request.user) {
				return Backend.fail(other == null ? JsonUtil.ERROR_NO_USER : JsonUtil.ERROR_INPUT);
			}
			request.user.blacklist.put(other.userID, System.currentTimeMillis());
			return Backend.ok();
		});
		backend.onUser(Url.GET_RECOVER, request -> {
			request.user.blacklist.remove(request.intParam(0));
			return Backend.ok();
		});
		backend.onUser(Url.BLACKLIST_URL, this::report);
		backend.onUser(Url.ADD_PHOTO_URI, request -> {
			String name = request.param(0);
			if (!uploaded(request.user, name)) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			if (!request.user.photos.contains(name)) {
				request.user.photos.add(name);
			}
			return Backend.ok();
		});
		backend.onUser(Url.DELETE_IMAGE_URI, request -> {
			// 删除的照片进时光机
			if (!request.user.photos.remove(request.param(0))) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			request.user.oldPhotos.add(request.param(0));
			return Backend.ok();
		});
		backend.onUser(Url.ADD_VIP_PHOTO_URI, request -> {
			if (!uploaded(request.user, request.param(0))) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			request.user.vipImg = request.param(0);
			return Backend.ok();
		});
		backend.onUser(Url.DELETE_VIP_PHOTO_URI, request -> {
			if (!request.param(0).equals(request.user.vipImg)) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			request.user.vipImg = null;
			return Backend.ok();
		});
		backend.onUser(Url.UPDATE_VIP_INFO_URI, request -> {
			for (String item : new String[] {"car", "edu", "purpose", "sports"}) {
				if (request.get(item) != null) {
					request.user.info.put(item, request.get(item));
				}
			}
			return Backend.ok();
		});
		backend.on(Url.GET_VIP_CONFIG_URI, request -> {
			JSONObject config = new JSONObject();
			config.put("purpose", PURPOSES);
			config.put("sports", SPORTS);
			return Backend.answer("vipcfg", config);
		});
		backend.onUser(Url.UPDATE_SHARE_WEIBO, request -> {
			if (!request.param(0).matches("[01]")) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			shareToWeibo.put(request.user.userID, request.param(0).equals("1"));
			return Backend.ok();
		});
		backend.onUser(Url.SHARE_CONTENT, request -> {
			// The pages a shared photo links to: the owner's own and the one for everyone else.
			JSONObject info = new JSONObject();
			info.put("shareself", backend.address() + "/share/photo/self.html");
			info.put("shareother", backend.address() + "/share/photo/other.html");
			info.put("sharewxself", backend.address() + "/share/photo/wxself.html");
			info.put("sharewxother", backend.address() + "/share/photo/wxother.html");
			return Backend.answer("info", info);
		});
	}

	/**
	 * 附近的人: lat/lon where the viewer is now (kept as the viewer's position), the sex sought,
	 * the last-login choice, the point to measure from (the viewer's or a chosen city's) and the
	 * page. Users of that sex with a known position who logged in within the time, nearest first.
	 */
	private JSONObject nearby(Request request) {
		Store.User viewer = request.user;
		viewer.lat = Double.parseDouble(request.param(0));
		viewer.lon = Double.parseDouble(request.param(1));
		int sex = request.intParam(2);
		int loginTime = request.intParam(3);
		final double lat = Double.parseDouble(request.param(4));
		final double lon = Double.parseDouble(request.param(5));
		int page = request.intParam(6);
		if (loginTime < 1 || loginTime >= LOGIN_WITHIN.length || page < 1) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		long since = System.currentTimeMillis() - LOGIN_WITHIN[loginTime];
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User user : store.users.values()) {
			if (user != viewer && user.sex == sex && user.loginTime >= since && (user.lat != 0 || user.lon != 0)) {
				found.add(user);
			}
		}
		Collections.sort(found, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
			}
		});
		JSONArray users = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
			Store.User user = found.get(i);
			JSONObject json = user.toJson();
			json.put("dis", Math.round(distance(lat, lon, user.lat, user.lon)));
			users.add(json);
		}
		return Backend.answer("user", users);
	}

	/**
	 * A user's profile. The owner gets the whole account; anyone else the profile with how it
	 * stands to the viewer, and the view is kept as the viewer's visit.
	 */
	private JSONObject profile(Request request) {
		Store.User viewer = request.user;
		Store.User user = store.user(request.intParam(0));
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		JSONObject json;
		if (user == viewer) {
			json = user.ownJson();
			// the "me" tab's counts: his shows, and the private videos sent to him
			JSONObject share = new JSONObject();
			share.put("shareCount", backend.shows.shows.values().stream().filter(show -> show.userID == user.userID).count());
			json.put("share", share);
			json.put("videoCount", backend.chat.privateVideos.stream().filter(video -> video.getIntValue("toUserID") == user.userID).count());
		} else {
			json = user.toJson();
			json.put("isFriend", viewer.collected.containsKey(user.userID) ? 1 : 0);
			json.put("isForbid", viewer.blacklist.containsKey(user.userID) ? 1 : 0);
			json.put("dis", viewer.distanceTo(user));
			user.visitors.remove(viewer.userID);
			user.visitors.put(viewer.userID, System.currentTimeMillis());
		}
		int fans = 0;
		for (Store.User other : store.users.values()) {
			fans += other.collected.containsKey(user.userID) ? 1 : 0;
		}
		json.put("fansCount", fans);
		json.put("followCount", user.collected.size());
		List<Integer> visitorIDs = new ArrayList<Integer>(user.visitors.keySet());
		JSONArray visitors = new JSONArray();
		for (int i = visitorIDs.size() - 1; i >= 0 && visitors.size() < VISITORS_SHOWN; i--) {
			JSONObject visitor = new JSONObject();
			visitor.put("visitorUserID", visitorIDs.get(i));
			visitor.put("time", user.visitors.get(visitorIDs.get(i)));
			visitors.add(visitor);
		}
		json.put("visitorList", visitors);
		return Backend.answer("user", json);
	}

	/** 关注: up to COLLECT_LIMIT users, VIP_COLLECT_LIMIT with VIP; collecting again changes nothing. */
	private JSONObject collect(Request request) {
		Store.User user = request.user;
		Store.User other = store.user(request.intParam(0));
		if (other == null || other == user) {
			return Backend.fail(other == null ? JsonUtil.ERROR_NO_USER : JsonUtil.ERROR_INPUT);
		}
		boolean vip = user.vipEndTime > System.currentTimeMillis();
		if (!user.collected.containsKey(other.userID) && user.collected.size() >= (vip ? VIP_COLLECT_LIMIT : COLLECT_LIMIT)) {
			return Backend.fail(vip ? JsonUtil.ERROR_MEMBERS_CEILING : JsonUtil.ERROR_NO_MEMBERS_CEILING);
		}
		if (!user.collected.containsKey(other.userID)) {
			user.collected.put(other.userID, System.currentTimeMillis());
		}
		return Backend.ok();
	}

	/** 举报: kept for the operators, and the reported user is blacklisted for the reporter. */
	private JSONObject report(Request request) {
		Store.User other = store.user(request.intParam(0));
		int type = request.intParam(1);
		if (other == null || other == request.user || type < 1 || type > REPORT_TYPES) {
			return Backend.fail(other == null ? JsonUtil.ERROR_NO_USER : JsonUtil.ERROR_INPUT);
		}
		JSONObject report = new JSONObject();
		report.put("userID", request.user.userID);
		report.put("reportedID", other.userID);
		report.put("type", type);
		report.put("time", System.currentTimeMillis());
		reports.add(report);
		request.user.blacklist.put(other.userID, System.currentTimeMillis());
		return Backend.ok();
	}

	/** Whether the app has put this file into the user's folder of the file store. */
	private boolean uploaded(Store.User user, String name) {
		return backend.files.get("/" + backend.files.bucket + "/" + user.userID + "/" + name) != null;
	}

	/** Metres between two points on the earth, as the app's LocationUtil measures them. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
	}
}
