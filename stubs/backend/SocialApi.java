/*
 * Part of the stand-in for the app's servers (see Backend): J13-J18: collections, visitors, search,
 * meeting people, rankings, applications. The collect relation and the visits live in Store.User
 * (collected, visitors), the profile's paths write them; this area answers the lists from them,
 * ranks the users by their stored values and keeps the share tags (话题标签, in the server's
 * configuration), the accosts and the status applications.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialApi {

	/** 已是女神/星用户, as GoddessUserFragment and StarUserFragment read it. */
	private static final int ERROR_ALREADY_MARKED = 67;
	/** Rows of a page: the collect lists take fewer than 8 as the last page, the visitors fewer than 10. */
	private static final int COLLECT_PAGE = 8;
	private static final int PAGE = 10;
	/** Users on a ranking. */
	private static final int RANK_SIZE = 50;
	/** Shows under each tag that the tag search gives. */
	private static final int TAG_SHOWS = 6;
	/** The rank types of GET_RANK_URL (RankingUserListFragment's TYPE_...); 5 is GET_NVSHEN_RANK_URL. */
	private static final int TUHAO_ALL = 1, CHARM_ALL = 2, FANS = 3, ROOKIE = 4, GODDESS = 5, TUHAO_WEEK = 11,
			CHARM_WEEK = 21;
	private static final List<Integer> RANK_TYPES = Arrays.asList(TUHAO_ALL, CHARM_ALL, FANS, ROOKIE, GODDESS,
			TUHAO_WEEK, CHARM_WEEK);
	private static final int APPLY_GODDESS = 0, APPLY_STAR = 1;
	/** MbmApplication.LIMIT_SHOW_BUCKET_NAME, where the app uploads a star application's video. */
	private static final String SHOW_BUCKET = "mkxshare";

	private final Backend backend;
	private final Store store;
	private final FileStore files;
	/** When each user last looked at the users who collected him: later collectors are new (flag 0). */
	private final Map<Integer, Long> fansSeen = new HashMap<Integer, Long>();
	/** The users each user has accosted. */
	private final Map<Integer, Set<Integer>> accosted = new HashMap<Integer, Set<Integer>>();
	/** Applications for star status, by user: the recorded video and its cover. */
	private final Map<Integer, JSONObject> starApplications = new HashMap<Integer, JSONObject>();

	SocialApi(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
		this.files = backend.files;
		JSONArray tags = store.config.getJSONArray("sharetags");
		String[] names = {"晒自拍", "健身", "旅行", "美食", "萌宠"};
		for (int i = 0; i < names.length; i++) {
			JSONObject tag = new JSONObject();
			tag.put("tagID", i + 1);
			tag.put("name", names[i]);
			tags.add(tag);
		}
		backend.onUser(Url.COLLECTORS__URI, this::relationShip);
		backend.onUser(Url.COLLECTOR_URI, request -> {
			return Backend.answer("friend", Backend.pageJson(myCollects(request.user), request.intParam(0), COLLECT_PAGE));
		});
		backend.onUser(Url.COLLECT_ME_URI, request -> {
			return Backend.answer("friend", Backend.pageJson(collectors(request.user), request.intParam(0), COLLECT_PAGE));
		});
		backend.onUser(Url.GET_USER_LAST_VISITOR_URL, this::visitors);
		backend.onUser(Url.GET_SEARCH_USER_LIST, this::search);
		backend.onUser(Url.GET_LIMITSHOW_BY_TAG, this::showsByTag);
		backend.onUser(Url.GET_ACTIVE_USER, this::activeUsers);
		backend.onUser(Url.ATTENT_USERS, this::collectAll);
		backend.onUser(Url.POST_ACCOST_URL, this::accost);
		backend.onUser(Url.GET_RANK_URL, request -> ranking(request.user, request.intParam(0)));
		// the app's path ends in a blank, which its HTTP client does not send
		backend.onUser(Url.GET_NVSHEN_RANK_URL.trim(), request -> ranking(request.user, GODDESS));
		backend.onUser(Url.ADD_GODDESS_PHOTO_URI, this::applyGoddessPhoto);
		backend.onUser(Url.MARK_APPLE, this::askPrivilege);
	}

	/** 关注与粉丝: both counts and the first page of each list; the fans are seen from now on. */
	private JSONObject relationShip(Request request) {
		Store.User user = request.user;
		List<JSONObject> mine = myCollects(user);
		List<JSONObject> fans = collectors(user);
		JSONObject answer = Backend.ok();
		answer.put("friendCnt", mine.size());
		answer.put("friendMeCnt", fans.size());
		answer.put("mylove", Backend.pageJson(mine, 1, COLLECT_PAGE));
		answer.put("loveMe", Backend.pageJson(fans, 1, COLLECT_PAGE));
		fansSeen.put(user.userID, System.currentTimeMillis());
		return answer;
	}

	/** The users this user collected, the last collected first. */
	private List<JSONObject> myCollects(Store.User user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, Long> entry : user.collected.entrySet()) {
			Store.User other = store.user(entry.getKey());
			if (other != null) {
				list.add(0, relation(user, other, entry.getValue(), 1));
			}
		}
		return list;
	}

	/** The users who collected this user, the last first; those since he last looked are new. */
	private List<JSONObject> collectors(Store.User user) {
		Long seen = fansSeen.get(user.userID);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.User other : store.users.values()) {
			Long time = other.collected.get(user.userID);
			if (time != null) {
				list.add(relation(user, other, time, seen == null || time > seen ? 0 : 1));
			}
		}
		sortDown(list, "addTime");
		return list;
	}

	private static JSONObject relation(Store.User viewer, Store.User other, long addTime, int flag) {
		JSONObject json = brief(viewer, other);
		json.put("addTime", addTime);
		json.put("flag", flag);
		return json;
	}

	/** A user as BaseUserInfo reads him, with his distance from the viewer. */
	static JSONObject brief(Store.User viewer, Store.User other) {
		JSONObject json = other.toJson();
		json.put("dis", viewer.distanceTo(other));
		return json;
	}

	/** 最近访客 of a user (0: the asking user), the last visit first. */
	private JSONObject visitors(Request request) {
		Store.User user = request.intParam(0) == 0 ? request.user : store.user(request.intParam(0));
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, Long> entry : user.visitors.entrySet()) {
			JSONObject visit = new JSONObject();
			visit.put("visitorUserID", entry.getKey());
			visit.put("time", entry.getValue());
			list.add(visit);
		}
		sortDown(list, "time");
		return Backend.answer("visitors", Backend.pageJson(list, request.intParam(1), PAGE));
	}

	/** 搜索: type 1 users whose name holds the text or whose ID it is, type 2 the share tags. */
	private JSONObject search(Request request) {
		String content = request.get("content") == null ? "" : request.get("content").trim().toLowerCase();
		int type = request.getInt("type", 1);
		if (content.length() == 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		JSONObject answer = Backend.ok();
		if (type == 2) {
			List<JSONObject> tags = new ArrayList<JSONObject>();
			for (Object tag : store.config.getJSONArray("sharetags")) {
				JSONObject found = (JSONObject) ((JSONObject) tag).clone();
				if (found.getString("name").toLowerCase().contains(content)) {
					JSONArray shares = new JSONArray();
					for (ShowApi.Show show : showsOfTag(found.getIntValue("tagID"))) {
						if (shares.size() < TAG_SHOWS) {
							JSONObject share = new JSONObject();
							share.put("key", show.key);
							share.put("img", showFile(show));
							share.put("publishType", show.publishType);
							shares.add(share);
						}
					}
					found.put("share", shares);
					tags.add(found);
				}
			}
			answer.put("sharetags", Backend.pageJson(tags, request.getInt("pageIndex", 1), PAGE));
			return answer;
		}
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (Store.User other : store.users.values()) {
			if (other != request.user && (String.valueOf(other.userID).equals(content)
					|| other.uname != null && other.uname.toLowerCase().contains(content))) {
				users.add(brief(request.user, other));
			}
		}
		sortDown(users, "loginTime");
		answer.put("users", Backend.pageJson(users, request.getInt("pageIndex", 1), PAGE));
		return answer;
	}

	/** 话题的身材秀 ("share"), the newest first, in the shape of model.LimitShowInfo. */
	private JSONObject showsByTag(Request request) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (ShowApi.Show show : showsOfTag(request.getInt("tagID", 0))) {
			JSONObject json = new JSONObject();
			json.put("key", show.key);
			json.put("userID", show.userID);
			json.put("img", showFile(show));
			json.put("content", show.content);
			json.put("createTime", show.createTime);
			json.put("publishType", show.publishType);
			json.put("readTimes", show.readTimes);
			json.put("praiseCount", show.praises.size());
			json.put("replyCount", show.replies.size());
			list.add(json);
		}
		return Backend.answer("share", Backend.pageJson(list, request.getInt("pageIndex", 1), PAGE));
	}

	/** The shows whose text names the tag as the app writes it ("#健身#"), the newest first. */
	private List<ShowApi.Show> showsOfTag(int tagID) {
		List<ShowApi.Show> list = new ArrayList<ShowApi.Show>();
		for (Object tag : store.config.getJSONArray("sharetags")) {
			if (((JSONObject) tag).getIntValue("tagID") == tagID) {
				for (ShowApi.Show show : backend.shows.shows.values()) {
					if (show.content != null && show.content.contains("#" + ((JSONObject) tag).getString("name") + "#")) {
						list.add(0, show);
					}
				}
			}
		}
		return list;
	}

	/** The show's picture in the file store, in its owner's folder of the shows' bucket. */
	private String showFile(ShowApi.Show show) {
		return backend.address() + "/" + SHOW_BUCKET + "/" + show.userID + "/" + show.img;
	}

	/** 活跃用户: users of the other sex, the last logged in first; the rank is their days in a row. */
	private JSONObject activeUsers(Request request) {
		int sex = 3 - request.intParam(1);
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User other : store.users.values()) {
			if (other != request.user && other.sex == sex && other.loginTime > 0) {
				users.add(other);
			}
		}
		users.sort((a, b) -> Long.compare(b.loginTime, a.loginTime));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.User other : users) {
			list.add(rankUser(other, other.loginNum));
		}
		return Backend.answer("date", Backend.pageJson(list, request.intParam(0), RANK_SIZE));
	}

	/** 批量关注 (userIDs=5&userIDs=9): collects each existing other user not yet collected. */
	private JSONObject collectAll(Request request) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (String id : request.getAll("userIDs")) {
			Store.User other = id.matches("\\d+") ? store.user(Integer.parseInt(id)) : null;
			if (other == null || other == request.user) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			users.add(other);
		}
		if (users.isEmpty()) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		for (Store.User other : users) {
			if (!request.user.collected.containsKey(other.userID)) {
				request.user.collected.put(other.userID, System.currentTimeMillis());
			}
		}
		return Backend.ok();
	}

	/** 搭讪, a VIP's right: meets the last logged-in user of the other sex not accosted before. */
	private JSONObject accost(Request request) {
		Store.User user = request.user;
		if (!user.marks().contains("vip_1")) {
			return Backend.fail(JsonUtil.ERROR_IS_NOT_VIP);
		}
		Set<Integer> met = accosted.get(user.userID);
		if (met == null) {
			accosted.put(user.userID, met = new HashSet<Integer>());
		}
		Store.User found = null;
		for (Store.User other : store.users.values()) {
			if (other != user && other.sex == 3 - user.sex && !met.contains(other.userID)
					&& (found == null || other.loginTime > found.loginTime)) {
				found = other;
			}
		}
		if (found == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		met.add(found.userID);
		return Backend.answer("user", brief(user, found));
	}

	/**
	 * 排行榜 ("lbs"): the users with the most of the type's value, at most RANK_SIZE. The server keeps
	 * no history of the values, so a week's list ranks them as the whole one does. The rookie list
	 * (新进美女: the newest women's accounts, the viewer's aside) is for VIPs.
	 */
	private JSONObject ranking(Store.User user, int type) {
		if (type == ROOKIE && !user.marks().contains("vip_1")) {
			return Backend.fail(JsonUtil.ERROR_IS_NOT_VIP);
		}
		if (!RANK_TYPES.contains(type)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		List<Store.User> users = new ArrayList<Store.User>(store.users.values());
		Collections.reverse(users);// of equal values the newer account first
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.User other : users) {
			if ((type != GODDESS || other.userType == 2) && (type != ROOKIE || other.sex == 2 && other != user)) {
				long value = rankValue(other, type);
				if (value > 0 || type == GODDESS) {
					list.add(rankUser(other, value));
				}
			}
		}
		sortDown(list, "rank");
		return Backend.answer("lbs", Backend.pageJson(list, 1, RANK_SIZE));
	}

	private long rankValue(Store.User user, int type) {
		switch (type) {
		case TUHAO_ALL:
		case TUHAO_WEEK:
			return user.consumeCurrency;
		case FANS:
			return collectors(user).size();
		case ROOKIE:
			return user.regTime;
		default:
			return user.glamour;
		}
	}

	private static JSONObject rankUser(Store.User user, long rank) {
		JSONObject json = new JSONObject();
		json.put("userID", user.userID);
		json.put("uname", user.uname);
		json.put("img", user.img);
		json.put("sex", user.sex);
		json.put("rank", rank);
		return json;
	}

	/** 申请女神认证 with an uploaded photo and an email: the application waits for review. */
	private JSONObject applyGoddessPhoto(Request request) {
		Store.User user = request.user;
		String photo = request.param(0);
		String email = request.param(1).trim();
		if (user.userType == 2) {
			return Backend.fail(ERROR_ALREADY_MARKED);
		}
		if (files.get("/" + files.bucket + "/" + user.userID + "/" + photo) == null
				|| !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		user.userType = 1;
		user.godImg = photo;
		user.checkEmail = email;
		return Backend.ok();
	}

	/** 申请认证: type 0 goddess, type 1 star with a recorded video and its cover. */
	private JSONObject askPrivilege(Request request) {
		Store.User user = request.user;
		int type = request.getInt("type", -1);
		if (type == APPLY_GODDESS) {
			if (user.userType == 2) {
				return Backend.fail(ERROR_ALREADY_MARKED);
			}
			user.userType = 1;
			return Backend.ok();
		}
		if (type != APPLY_STAR) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (user.starLevel > 0) {
			return Backend.fail(ERROR_ALREADY_MARKED);
		}
		String video = request.get("video");
		String img = request.get("img");
		String folder = "/" + SHOW_BUCKET + "/" + user.userID + "/";
		if (video == null || img == null || files.get(folder + video) == null || files.get(folder + img) == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		JSONObject application = new JSONObject();
		application.put("video", video);
		application.put("img", img);
		application.put("time", System.currentTimeMillis());
		starApplications.put(user.userID, application);
		return Backend.ok();
	}

	private static void sortDown(List<JSONObject> list, String key) {
		list.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
	}
}
