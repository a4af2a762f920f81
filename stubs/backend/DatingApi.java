/*
 * Part of the stand-in for the app's servers (see Backend): J35: dating appointments. Publishing
 * (at least two hours ahead, for the configured cost), the nearby list (by the publisher's sex and
 * last login, nearest first), one's own dates and enrolments, a date's page with its applicants and
 * replies, enrolling and cancelling, replying and deleting.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatingApi {

	private static final long MINUTE = 60 * 1000L;
	/** The last-login windows of the filter (timeType 1 to 4): 15 and 30 minutes, one and three days. */
	private static final long[] LOGIN_WINDOWS = {15 * MINUTE, 30 * MINUTE, 24 * 60 * MINUTE, 3 * 24 * 60 * MINUTE};
	private static final long MIN_AHEAD = 2 * 60 * MINUTE;
	private static final int TYPE_PUBLISHED = 1;
	private static final int REPLY_TO_OTHER = 2;

	public static class Dating {
		public final String id;
		public final int userID;
		final long createTime = System.currentTimeMillis();
		public String topic;
		public String location;
		String content;
		public long time;
		public int joinNum;
		public int costType;
		double lat;
		double lon;
		int browseNum;
		/** Applicants: userID to the time of applying, oldest first. */
		public final Map<Integer, Long> applicants = new LinkedHashMap<Integer, Long>();
		/** Replies in the shape of model.DatingReply, oldest first. */
		public final List<JSONObject> replies = new ArrayList<JSONObject>();

		Dating(String id, int userID) {
			this.id = id;
			this.userID = userID;
		}
	}

	private final Store store;
	public final Map<String, Dating> datings = new LinkedHashMap<String, Dating>();
	private int nextID = 1;

	DatingApi(Backend backend) {
		this.store = backend.store;
		backend.onUser(Url.PUBLISH_DATE, this::publish);
		backend.onUser(Url.DATE_LIST_URI, request -> {
			int sex = request.getInt("sex", 0);
			int timeType = request.getInt("timeType", 4);
			long window = LOGIN_WINDOWS[Math.max(1, Math.min(4, timeType)) - 1];
			long now = System.currentTimeMillis();
			double lat = number(request.get("lat"));
			double lon = number(request.get("lon"));
			List<Dating> list = new ArrayList<Dating>();
			for (Dating dating : datings.values()) {
				Store.User user = store.user(dating.userID);
				if (user.sex == sex && now - user.loginTime <= window && dating.time > now) {
					list.add(dating);
				}
			}
			list.sort(Comparator.comparingDouble((Dating dating) -> distance(lat, lon, dating.lat, dating.lon)));
			return list(request, list);
		});
		backend.onUser(Url.MY_DATE_LIST_URI, request -> {
			List<Dating> list = new ArrayList<Dating>();
			for (Dating dating : datings.values()) {
				boolean mine = request.getInt("type", TYPE_PUBLISHED) == TYPE_PUBLISHED ? dating.userID == request.user.userID
						: dating.applicants.containsKey(request.user.userID);
				if (mine) {
					list.add(0, dating);
				}
			}
			return list(request, list);
		});
		backend.onUser(Url.DATE_DETAIL_URL, request -> withDating(request, dating -> {
			if (dating.userID != request.user.userID) {
				dating.browseNum++;
			}
			JSONObject json = toJson(dating, request);
			json.put("datingApply", applies(dating, 1, 0));
			json.put("datingReply", replies(dating, 1, 0));
			JSONObject answer = Backend.answer("dating", json);
			answer.put("isApply", json.get("isApply"));
			answer.put("sysTime", System.currentTimeMillis());
			return answer;
		}));
		backend.onUser(Url.DATE_GET_REPLY_URL, request -> withDating(request,
				dating -> Backend.answer("datingReply", replies(dating, request.getInt("pageIndex", 1), time(request)))));
		backend.onUser(Url.DATE_GET_APPLY_LST_URL, request -> withDating(request,
				dating -> Backend.answer("datingApply", applies(dating, request.getInt("pageIndex", 1), time(request)))));
		backend.onUser(Url.DATE_SEND_REPLY_URL, request -> withDating(request, dating -> {
			String content = request.get("content") == null ? "" : request.get("content").trim();
			Store.User to = store.user(request.getInt("toUserID", 0));
			int replyType = request.getInt("replyType", 1);
			if (content.length() == 0) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			} else if (replyType == REPLY_TO_OTHER && to == null) {
				return Backend.fail(JsonUtil.ERROR_NO_USER);
			} else if (store.user(dating.userID).blacklist.containsKey(request.user.userID)) {
				return Backend.fail(JsonUtil.ERROR_IN_BLACK);
			}
			return Backend.answer("datingReply", reply(dating, request.user, content, replyType == REPLY_TO_OTHER ? to : null));
		}));
		backend.onUser(Url.DATE_ENROLL_URL, request -> withDating(request, dating -> {
			if (dating.userID == request.user.userID) {
				return Backend.fail(JsonUtil.ERROR_ENROLL_SELF_DATE);
			} else if (dating.time <= System.currentTimeMillis()) {
				return Backend.fail(JsonUtil.ERROR_ENROLL_HAVE_END);
			} else if (dating.applicants.containsKey(request.user.userID)) {
				return Backend.fail(JsonUtil.ERROR_OPERATION);
			}
			dating.applicants.put(request.user.userID, System.currentTimeMillis());
			JSONObject answer = Backend.answer("datingApply", apply(dating, request.user.userID));
			answer.put("delCurrency", 0);
			return answer;
		}));
		backend.onUser(Url.DATE_CANCEL_ENROLL_URL, request -> withDating(request,
				dating -> dating.applicants.remove(request.user.userID) == null ? Backend.fail(JsonUtil.ERROR_OPERATION) : Backend.ok()));
		backend.onUser(Url.DATE_DEL_URL, request -> withDating(request, dating -> {
			if (dating.userID != request.user.userID) {
				return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
			}
			datings.remove(dating.id);
			return Backend.ok();
		}));
	}

	/** 发布约会: a topic and a place, at least two hours ahead, for datingAddCost coins. */
	private JSONObject publish(Request request) {
		Store.User user = request.user;
		String topic = request.get("topic") == null ? "" : request.get("topic").trim();
		String location = request.get("location") == null ? "" : request.get("location").trim();
		long time = Long.parseLong(request.get("time"));
		int joinNum = request.getInt("joinNum", 0);
		int costType = request.getInt("costType", 0);
		int cost = store.config.getIntValue("datingAddCost");
		if (topic.length() == 0 || location.length() == 0 || joinNum < 2 || costType < 1 || costType > 3
				|| time - System.currentTimeMillis() < MIN_AHEAD) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		} else if (user.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		user.currency -= cost;
		Dating dating = add(user, topic, location, time, number(request.get("lat")), number(request.get("lon")));
		dating.content = request.get("content");
		dating.joinNum = joinNum;
		dating.costType = costType;
		return Backend.answer("delCurrency", cost);
	}

	/** A new date of the user, for two, the user treating, at the given time and place. */
	public Dating add(Store.User user, String topic, String location, long time, double lat, double lon) {
		Dating dating = new Dating("d" + nextID++, user.userID);
		dating.topic = topic;
		dating.location = location;
		dating.time = time;
		dating.joinNum = 2;
		dating.costType = 1;
		dating.lat = lat;
		dating.lon = lon;
		datings.put(dating.id, dating);
		return dating;
	}

	/** A reply of the user on the date, to the publisher or (with to) to another user. */
	public JSONObject reply(Dating dating, Store.User user, String content, Store.User to) {
		JSONObject reply = new JSONObject();
		reply.put("id", dating.id + "-" + (dating.replies.size() + 1));
		for (String key : new String[] {"userID", "uname", "img", "sex"}) {
			reply.put(key, user.toJson().get(key));
		}
		reply.put("replyType", to == null ? 1 : REPLY_TO_OTHER);
		reply.put("toUserName", to == null ? null : to.uname);
		reply.put("content", content);
		reply.put("time", System.currentTimeMillis());
		dating.replies.add(reply);
		return reply;
	}

	interface DatingAction {
		JSONObject act(Dating dating);
	}

	private JSONObject withDating(Request request, DatingAction action) {
		Dating dating = datings.get(request.get("id"));
		return dating == null ? Backend.fail(JsonUtil.ERROR_NOT_FOUND) : action.act(dating);
	}

	/** One page (10) of dates, each with its distance from the asker. */
	private JSONObject list(Request request, List<Dating> list) {
		JSONArray page = new JSONArray();
		for (Dating dating : Backend.page(list, request.getInt("pageIndex", 1), 10)) {
			page.add(toJson(dating, request));
		}
		return Backend.answer("dating", page);
	}

	/** The date as model.AppointmentsInfo reads it, as the request's user sees it. */
	private JSONObject toJson(Dating dating, Request request) {
		JSONObject json = new JSONObject();
		json.put("id", dating.id);
		json.put("topic", dating.topic);
		json.put("costType", dating.costType);
		json.put("content", dating.content);
		json.put("time", dating.time);
		json.put("location", dating.location);
		double lat = number(request.get(request.get("selfLat") != null ? "selfLat" : "lat"));
		double lon = number(request.get(request.get("selfLon") != null ? "selfLon" : "lon"));
		json.put("local", (int) distance(lat, lon, dating.lat, dating.lon));
		json.put("applyNum", dating.applicants.size());
		json.put("replyNum", dating.replies.size());
		json.put("createTime", dating.createTime);
		json.put("user", store.user(dating.userID).toJson());
		json.put("isApply", dating.applicants.containsKey(request.user.userID) ? 1 : 0);
		json.put("joinNum", dating.joinNum);
		json.put("browseNum", dating.browseNum);
		return json;
	}

	/** A page (20) of the applicants, newest first, from those who applied up to the given time (0: all). */
	private JSONArray applies(Dating dating, int pageIndex, long time) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, Long> applicant : dating.applicants.entrySet()) {
			if (time == 0 || applicant.getValue() <= time) {
				list.add(0, apply(dating, applicant.getKey()));
			}
		}
		return Backend.pageJson(list, pageIndex, 20);
	}

	private JSONObject apply(Dating dating, int userID) {
		JSONObject user = store.user(userID).toJson();
		JSONObject apply = new JSONObject();
		apply.put("id", dating.id + "-" + userID);
		for (String key : new String[] {"userID", "uname", "img", "sex", "age", "height", "mark"}) {
			apply.put(key, user.get(key));
		}
		apply.put("time", dating.applicants.get(userID));
		return apply;
	}

	/** A page (10) of the replies, newest first, from those made up to the given time (0: all). */
	private static JSONArray replies(Dating dating, int pageIndex, long time) {
		List<Object> list = new ArrayList<Object>();
		for (JSONObject reply : dating.replies) {
			if (time == 0 || reply.getLongValue("time") <= time) {
				list.add(0, reply);
			}
		}
		return Backend.pageJson(list, pageIndex, 10);
	}

	private static long time(Request request) {
		return request.get("time") == null ? 0 : Long.parseLong(request.get("time"));
	}

	private static double number(String text) {
		return text == null ? 0 : Double.parseDouble(text.trim());
	}

	/** Metres between two places on the earth. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
