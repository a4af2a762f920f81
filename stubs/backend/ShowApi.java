/*
 * Part of the stand-in for the app's servers (see Backend): J22-J25: shows. The feed (latest,
 * hot, by sex, VIP, followed, near), the new-count check, one show (browse, praise, reply,
 * collect, report, delete, put on top, gifts), publishing, a user's shows, and what others did on
 * my shows (replies, praises) and what the users I follow published. Collect and report take a
 * fun chat's key too. Each show's state is kept here; users, balances and follows in Store.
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
import java.util.function.Predicate;

public class ShowApi {

	/** Shows in one page of a feed; replies, praises or news in one page of the other lists. */
	static final int PAGE = 10;
	static final int LIST_PAGE = 20;
	/** How long a show stays on top, and how many may be on top at once. */
	static final long TOP_TIME = 30 * 60 * 1000L;
	static final int TOP_PLACES = 3;
	/** Put on top by another user: the chat text the app keeps as sent to the show's owner. */
	private static final String TOP_MSG = "我给你的身材秀置顶了，怎么感谢我呀？";
	/** The app's codes: the show is gone (browse / put on top), already praised, too few coins, no top place free. */
	static final int ERROR_NO_SHOW = 29;
	static final int ERROR_SHOW_DELETED = 47;
	static final int ERROR_PRAISED = 44;
	static final int ERROR_NO_CURRENCY = 25;
	static final int ERROR_NO_TOP_PLACE = 58;

	/** One show. */
	public static class Show {
		public final String key;
		public final int userID;
		public final long createTime;
		public int publishType;// 0 图片, 1 视频
		public String img;
		public String video;
		public String content;
		public String city;
		public double lat;
		public double lon;
		public int readTimes;
		public long topEnd;
		/** 1 for the operators' activity entries, which open the activity page when activities are on. */
		public int isActivity;
		/** Praising users and when they praised, in order. */
		public final Map<Integer, Long> praises = new LinkedHashMap<Integer, Long>();
		public final List<Reply> replies = new ArrayList<Reply>();
		public final List<Integer> collectors = new ArrayList<Integer>();
		/** Reporting user to the reason (the index of the app's list). */
		public final Map<Integer, Integer> reports = new LinkedHashMap<Integer, Integer>();
		/** Gifts given on the show, each {"fromUserID","toUserID","giftID","createTime"}. */
		public final List<JSONObject> gifts = new ArrayList<JSONObject>();

		Show(String key, int userID, long createTime) {
			this.key = key;
			this.userID = userID;
			this.createTime = createTime;
		}

		long topTime(long now) {
			return Math.max(0, topEnd - now);
		}
	}

	/** A reply on a show; toUserID 0 when it answers the show itself. */
	public static class Reply {
		public final int replyUserID;
		public final int toUserID;
		public final String content;
		public final long createTime;

		public Reply(int replyUserID, int toUserID, String content, long createTime) {
			this.replyUserID = replyUserID;
			this.toUserID = toUserID;
			this.content = content;
			this.createTime = createTime;
		}
	}

	/** Every show by key, newest last. */
	public final Map<String, Show> shows = new LinkedHashMap<String, Show>();
	private final Store store;
	private final Backend backend;
	private long lastCreateTime;

	ShowApi(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
		backend.onUser(Url.GET_LIMIT_SHOW_BY_TYPE_URL, this::feed);
		backend.onUser(Url.GET_VIP_LIMIT_SHOW_BY_TYPE_URL, request -> {
			int userID = request.getInt("userID", 0);
			return page(request, shows(show -> isVip(store.user(show.userID)) && (userID == 0 || show.userID == userID),
					byTime()), false);
		});
		backend.onUser(Url.GET_ATTENTION_LIMIT_SHOW_URL, request -> page(request,
				shows(show -> request.user.collected.containsKey(show.userID), byTime()), false));
		backend.onUser(Url.GET_LOCAL_LIMIT_SHOW_URL, request -> {
			double lat = Double.parseDouble(request.get("lat"));
			double lon = Double.parseDouble(request.get("lon"));
			int sex = sexOfSort(request.getInt("type", 0));
			List<Show> near = shows(show -> sex == 0 || store.user(show.userID).sex == sex, byTime());
			near.sort(Comparator.comparingDouble(show -> Math.hypot(show.lat - lat, show.lon - lon)));
			return page(request, near, false);
		});
		backend.onUser(Url.CHECK_NEW_LIMIT_SHOW_URL, request -> {
			JSONObject answer = Backend.ok();
			answer.put("count", newer(request.get("time"), show -> true));
			answer.put("vipCount", newer(request.get("vipTime"), show -> isVip(store.user(show.userID))));
			answer.put("followCount", newer(request.get("followTime"), show -> request.user.collected.containsKey(show.userID)));
			return answer;
		});
		backend.onUser(Url.UPLOAD_LIMIT_SHOW_URL, this::publish);
		backend.onUser(Url.BROWSE_LIMIT_PHOTO_URL, this::browse);
		backend.onUser(Url.PRAISE_LIMIT_SHOW, request -> {
			Show show = shows.get(request.param(0));
			if (show == null) {
				return Backend.fail(ERROR_SHOW_DELETED);
			}
			if (show.praises.containsKey(request.user.userID)) {
				return Backend.fail(ERROR_PRAISED);
			}
			show.praises.put(request.user.userID, now());
			return Backend.ok();
		});
		backend.onUser(Url.GET_LIMIT_SHOW_PRAISE_USER_URL, request -> {
			Show show = shows.get(request.param(0));
			JSONArray list = new JSONArray();
			if (show != null) {
				List<Map.Entry<Integer, Long>> praises = new ArrayList<Map.Entry<Integer, Long>>(show.praises.entrySet());
				for (int i = praises.size() - 1; i >= 0; i--) {
					list.add(praise(show, praises.get(i).getKey(), praises.get(i).getValue()));
				}
			}
			return Backend.answer("praiseUserList", Backend.pageJson(list, request.intParam(1), LIST_PAGE));
		});
		backend.onUser(Url.GET_LIMIT_SHOW_REPLY_URL, request -> {
			Show show = shows.get(request.param(0));
			if (show == null) {
				return Backend.fail(ERROR_NO_SHOW);
			}
			return Backend.answer("replys", Backend.pageJson(replies(show), request.intParam(1), LIST_PAGE));
		});
		backend.onUser(Url.SEND_LIMIT_SHOW_REPLY_URL, request -> {
			Show show = shows.get(request.get("p"));
			String content = request.get("content");
			if (show == null) {
				return Backend.fail(ERROR_SHOW_DELETED);
			}
			if (content == null || content.trim().length() == 0) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			show.replies.add(new Reply(request.user.userID, request.getInt("uid", 0), content, now()));
			return Backend.ok();
		});
		// 收藏 and 举报 take a show's key or a fun chat's
		backend.onUser(Url.POST_ADDORDELCOLLECTSHARE, request -> {
			Show show = shows.get(request.get("key"));
			FunChatApi.QuLiao quLiao = backend.funChats.quLiaos.get(request.get("key"));
			if (show == null && quLiao == null) {
				return Backend.fail(ERROR_SHOW_DELETED);
			}
			List<Integer> collectors = show != null ? show.collectors : quLiao.collectors;
			Integer userID = request.user.userID;
			if (!collectors.remove(userID)) {
				collectors.add(userID);
			}
			return Backend.answer("isCollect", collectors.contains(userID) ? 1 : 0);
		});
		backend.onUser(Url.REPORT_LIMIT_SHOW, request -> {
			Show show = shows.get(request.param(0));
			FunChatApi.QuLiao quLiao = backend.funChats.quLiaos.get(request.param(0));
			if (show == null && quLiao == null) {
				return Backend.fail(ERROR_SHOW_DELETED);
			}
			(show != null ? show.reports : quLiao.reports).put(request.user.userID, request.intParam(1));
			return Backend.ok();
		});
		backend.onUser(Url.DELETE_LIMIT_SHOW, request -> {
			Show show = shows.get(request.param(0));
			if (show == null) {
				return Backend.fail(ERROR_SHOW_DELETED);
			}
			if (show.userID != request.user.userID) {
				return Backend.fail(JsonUtil.ERROR_OPERATION);
			}
			shows.remove(show.key);
			return Backend.ok();
		});
		backend.onUser(Url.LIMITSHOW_TO_TOP, this::putOnTop);
		backend.onUser(Url.GET_NEW_REPLY_LIST, request -> {
			JSONArray list = new JSONArray();
			for (Show show : shows(show -> true, byTime())) {
				for (JSONObject reply : replies(show)) {
					int from = reply.getIntValue("replyUserID");
					int to = reply.getIntValue("userID");
					if (from != request.user.userID && (to == request.user.userID || to == 0 && show.userID == request.user.userID)) {
						list.add(reply);
					}
				}
			}
			list.sort(Comparator.comparingLong(reply -> -((JSONObject) reply).getLongValue("createTime")));
			return Backend.answer("replies", Backend.pageJson(list, request.getInt("pageIndex", 1), LIST_PAGE));
		});
		backend.onUser(Url.GET_REQUEST_MORE_LIST, request -> {
			JSONArray list = new JSONArray();
			for (Show show : shows(show -> show.userID == request.user.userID, byTime())) {
				for (Map.Entry<Integer, Long> praise : show.praises.entrySet()) {
					if (praise.getKey() != request.user.userID) {
						list.add(praise(show, praise.getKey(), praise.getValue()));
					}
				}
			}
			list.sort(Comparator.comparingLong(ask -> -((JSONObject) ask).getLongValue("createTime")));
			return Backend.answer("asks", Backend.pageJson(list, request.getInt("pageIndex", 1), LIST_PAGE));
		});
		backend.onUser(Url.GET_NEW_DYNAMIC_LIST, request -> {
			JSONArray list = new JSONArray();
			for (Show show : shows(show -> request.user.collected.containsKey(show.userID), byTime())) {
				Store.User owner = store.user(show.userID);
				JSONObject dynamic = new JSONObject();
				dynamic.put("type", 3);// 发布了身材秀
				dynamic.put("userID", owner.userID);
				dynamic.put("uname", owner.uname);
				dynamic.put("userImg", owner.img);
				dynamic.put("sex", owner.sex);
				dynamic.put("key", show.key);
				dynamic.put("img", imgUrl(show));
				dynamic.put("content", show.content);
				dynamic.put("createTime", show.createTime);
				list.add(dynamic);
			}
			return Backend.answer("maps", Backend.pageJson(list, request.intParam(0), LIST_PAGE));
		});
	}

	/**
	 * The main feed and one user's shows: with a userID that user's shows, else type 1 the hot ones
	 * and otherwise the latest, of one sex for type 3 (men) or 4 (women). Shows on top come first
	 * in the latest.
	 */
	private JSONObject feed(Request request) {
		int type = request.getInt("type", 0);
		int userID = request.getInt("userID", 0);
		if (userID != 0) {
			return page(request, shows(show -> show.userID == userID, byTime()), true);
		}
		if (type == 1) {
			return page(request, shows(show -> true, Comparator.comparingInt((Show show) -> -hot(show)).thenComparing(byTime())), false);
		}
		int sex = sexOfSort(type);
		long now = now();
		return page(request, shows(show -> sex == 0 || store.user(show.userID).sex == sex,
				Comparator.comparingLong((Show show) -> -show.topTime(now)).thenComparing(byTime())), true);
	}

	/** 发布: the image (and video) are in the file store under the user's folder of the shows' bucket. */
	private JSONObject publish(Request request) {
		int publishType = request.getInt("publishType", 0);
		String img = request.get("img");
		String video = request.get("video");
		String content = request.get("content");
		if (empty(img) || empty(content) || publishType == 1 && empty(video)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		Show show = add(request.user, publishType, img, video, content);
		show.city = request.get("city");
		show.lat = number(request.get("lat"));
		show.lon = number(request.get("lon"));
		JSONObject answer = Backend.ok();
		answer.put("url", shareUrl(show));
		answer.put("delCurrency", 0);
		answer.put("glamour", 0);
		answer.put("currency", 0);
		answer.put("status", 0);
		return answer;
	}

	/** A new show of the user, its files named as in the user's folder of the shows' bucket; each newer than the last. */
	public Show add(Store.User user, int publishType, String img, String video, String content) {
		long time = Math.max(now(), lastCreateTime + 1);
		lastCreateTime = time;
		Show show = new Show(Store.randomText(12), user.userID, time);
		show.publishType = publishType;
		show.img = img;
		show.video = publishType == 1 ? video : null;
		show.content = content;
		shows.put(show.key, show);
		return show;
	}

	/** 浏览: counts the view and gives the show, its first replies, its gifts and whether the viewer collected it. */
	private JSONObject browse(Request request) {
		Show show = shows.get(request.get("key"));
		if (show == null) {
			return Backend.fail(ERROR_NO_SHOW);
		}
		if (show.userID != request.user.userID) {
			show.readTimes++;
		}
		JSONObject answer = Backend.ok();
		answer.put("share", json(request.user, show));
		answer.put("replys", Backend.pageJson(replies(show), 1, LIST_PAGE));
		JSONArray gifts = new JSONArray();
		for (int i = show.gifts.size() - 1; i >= 0; i--) {
			JSONObject gift = (JSONObject) show.gifts.get(i).clone();
			Store.User from = store.user(gift.getIntValue("fromUserID"));
			gift.put("fromUser", from == null ? null : from.toJson());
			gift.put("fromUserName", from == null ? null : from.uname);
			gifts.add(gift);
		}
		answer.put("gift", gifts);
		answer.put("isCollect", show.collectors.contains(request.user.userID) ? 1 : 0);
		return answer;
	}

	/** 置顶: costs the server's topSnapShowCost coins; a few shows may be on top at once. */
	private JSONObject putOnTop(Request request) {
		Show show = shows.get(request.get("key"));
		if (show == null) {
			return Backend.fail(ERROR_SHOW_DELETED);
		}
		long now = now();
		int onTop = 0;
		for (Show other : shows.values()) {
			onTop += other != show && other.topTime(now) > 0 ? 1 : 0;
		}
		if (onTop >= TOP_PLACES) {
			return Backend.fail(ERROR_NO_TOP_PLACE);
		}
		int cost = store.config.getIntValue("topSnapShowCost");
		if (request.user.currency < cost) {
			return Backend.fail(ERROR_NO_CURRENCY);
		}
		request.user.currency -= cost;
		show.topEnd = Math.max(show.topEnd, now) + TOP_TIME;
		if (request.user.userID != show.userID) {
			backend.chat.server.deliver(show.userID, ChatServer.message(ChatServer.PRIVATE_MSG, request.user, 1, TOP_MSG));
		}
		return Backend.answer("topTime", show.topTime(now));
	}

	/** A page of the list by pageIndex, or, when byTime and a time is given, the shows after it. */
	private JSONObject page(Request request, List<Show> list, boolean byTime) {
		long time = (long) number(request.get("time"));
		if (byTime && time > 0 && request.getInt("pageIndex", 1) > 1) {
			List<Show> older = new ArrayList<Show>();
			for (Show show : list) {
				if (show.createTime < time && show.topTime(now()) == 0) {
					older.add(show);
				}
			}
			return list(request.user, older, 1);
		}
		return list(request.user, list, request.getInt("pageIndex", 1));
	}

	private JSONObject list(Store.User viewer, List<Show> list, int pageIndex) {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, (pageIndex - 1) * PAGE); i < Math.min(list.size(), pageIndex * PAGE); i++) {
			page.add(json(viewer, list.get(i)));
		}
		return Backend.answer("share", page);
	}

	/** A show in the shape of model.LimitShowInfo, as the viewer sees it. */
	private JSONObject json(Store.User viewer, Show show) {
		Store.User owner = store.user(show.userID);
		JSONObject json = new JSONObject();
		json.put("key", show.key);
		json.put("userID", owner.userID);
		json.put("uname", owner.uname);
		json.put("headImg", owner.img);
		json.put("sex", owner.sex);
		json.put("img", imgUrl(show));
		json.put("video", show.video == null ? null : fileUrl(show, show.video));
		json.put("content", show.content);
		json.put("url", shareUrl(show));
		json.put("createTime", show.createTime);
		json.put("publishType", show.publishType);
		json.put("readTimes", show.readTimes);
		json.put("praiseCount", show.praises.size());
		json.put("replyCount", show.replies.size());
		json.put("isPraise", show.praises.containsKey(viewer.userID) ? 1 : 0);
		json.put("hasAttention", viewer.collected.containsKey(owner.userID) ? 1 : 0);
		json.put("isFriend", viewer.collected.containsKey(owner.userID) ? 1 : 0);
		json.put("topTime", show.topTime(now()));
		json.put("isActivity", show.isActivity);
		JSONObject user = owner.toJson();
		json.put("user", user);
		json.put("vip", user.get("vip"));
		json.put("labels", new JSONArray());
		return json;
	}

	/** The replies of a show, newest first, in the shape of model.LimitShowReplyInfo. */
	private List<JSONObject> replies(Show show) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Reply reply : show.replies) {
			Store.User from = store.user(reply.replyUserID);
			Store.User to = store.user(reply.toUserID);
			JSONObject json = new JSONObject();
			json.put("key", show.key);
			json.put("type", 1);
			json.put("img", imgUrl(show));
			json.put("shareContent", show.content);
			json.put("content", reply.content);
			json.put("createTime", reply.createTime);
			json.put("replyUserID", from.userID);
			json.put("replyUserName", from.uname);
			json.put("replyUserImg", from.img);
			json.put("replyUserSex", from.sex);
			json.put("userID", reply.toUserID);
			json.put("userName", to == null ? null : to.uname);
			json.put("userHeadImg", to == null ? null : to.img);
			list.add(0, json);
		}
		return list;
	}

	/** A praise in the shape of model.PraiseUser and model.RequestMoreInfo. */
	private JSONObject praise(Show show, int userID, long time) {
		Store.User from = store.user(userID);
		JSONObject json = new JSONObject();
		json.put("key", show.key);
		json.put("type", 1);
		json.put("img", imgUrl(show));
		json.put("publishType", show.publishType);
		json.put("userID", show.userID);
		json.put("createTime", time);
		json.put("askUserID", from.userID);
		json.put("askUserName", from.uname);
		json.put("askUserImg", from.img);
		json.put("askUserSex", from.sex);
		return json;
	}

	/** The shows that pass, in the order given. */
	private List<Show> shows(Predicate<Show> filter, Comparator<Show> order) {
		List<Show> list = new ArrayList<Show>();
		for (Show show : shows.values()) {
			if (filter.test(show)) {
				list.add(show);
			}
		}
		list.sort(order);
		return list;
	}

	/** How many shows that pass are newer than the time the app sent; 0 when it had none to compare. */
	private int newer(String time, Predicate<Show> filter) {
		long since = (long) number(time);
		int count = 0;
		for (Show show : shows.values()) {
			count += since > 0 && show.createTime > since && filter.test(show) ? 1 : 0;
		}
		return count;
	}

	private static Comparator<Show> byTime() {
		return Comparator.comparingLong((Show show) -> -show.createTime);
	}

	private static int hot(Show show) {
		return show.praises.size() + show.replies.size() + show.readTimes;
	}

	/** Sort 3 gives men's shows, 4 women's, anything else all. */
	private static int sexOfSort(int sort) {
		return sort == 3 ? 1 : sort == 4 ? 2 : 0;
	}

	private static boolean isVip(Store.User user) {
		return user != null && user.vipType > 0 && user.vipEndTime > System.currentTimeMillis();
	}

	private String imgUrl(Show show) {
		return fileUrl(show, show.img);
	}

	/** The file store address of a file of the show, in its owner's folder of the shows' bucket. */
	private String fileUrl(Show show, String name) {
		return backend.address() + "/mkxshare/" + show.userID + "/" + name;
	}

	private String shareUrl(Show show) {
		return backend.address() + String.format(Url.LIMIT_SHOW_REPEAT_URL, show.key);
	}

	private static boolean empty(String text) {
		return text == null || text.trim().length() == 0;
	}

	private static double number(String text) {
		try {
			return text == null ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
