/*
 * Part of the stand-in for the app's servers (see Backend): J26-J27: fun chats, paid private shows and photos.
 * Fun chats (趣聊: a photo or video with the prices of a call to its owner) are listed (latest,
 * hot, recommended), browsed, praised, replied to, published, edited, paused and deleted. Private
 * shows (私房, costShow) are sent in a chat with a price and bought by their receivers; the
 * private videos (专属秀) sent in chats (ChatApi keeps them) are listed to their receivers and
 * deleted by them; the time machine (时光机) lists the album photos a user deleted
 * (Store.User.oldPhotos) and the private photos the user added, deletes them for good, and puts
 * an old photo back into the album (Store.User.photos).
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FunChatApi {

	/** Fun chats in one page of the list; replies, praises, private videos and private shows in one page of theirs. */
	static final int PAGE = 10;
	static final int LIST_PAGE = 20;
	/** The app's codes: no such fun chat, already praised, blacklisted by the owner, no such private show, too few coins, not to oneself. */
	static final int ERROR_NO_QULIAO = 29;
	static final int ERROR_PRAISED = 44;
	static final int ERROR_BLACKLISTED = 65;
	static final int ERROR_NO_COST_SHOW = JsonUtil.ERROR_NOT_FOUND;
	static final int ERROR_NO_CURRENCY = 25;
	static final int ERROR_SELF = 51;

	/** One fun chat. */
	public static class QuLiao {
		public final String key;
		public final int userID;
		public final long createTime;
		public int publishType;// 0 图片, 1 视频
		public String img;
		public String video;
		public String content;
		public String city;
		public boolean allowVideo;
		public boolean allowAudio;
		public int videoCost;// 美豆每分钟
		public int audioCost;
		public int readCount;
		public int stateQuLiao;// 7 暂停: its owner takes no calls
		/** 1 for the ones the operators recommend (the recommended page). */
		public int recommend;
		/** Praising users and when they praised, in order. */
		public final Map<Integer, Long> praises = new LinkedHashMap<Integer, Long>();
		public final List<ShowApi.Reply> replies = new ArrayList<ShowApi.Reply>();
		/** Collecting users, and reporting users to the reason: ShowApi's 收藏 and 举报 keep them. */
		public final List<Integer> collectors = new ArrayList<Integer>();
		public final Map<Integer, Integer> reports = new LinkedHashMap<Integer, Integer>();

		QuLiao(String key, int userID, long createTime) {
			this.key = key;
			this.userID = userID;
			this.createTime = createTime;
		}
	}

	/** A private show sent in a chat (to a user or to a gang), with the price its receivers pay to see it. */
	public static class CostShow {
		public final String id;
		public final int userID;
		public final long time;
		public int toUserID;
		public int gangID;
		public String img;
		public String video;
		public int type;// the chat message type: 14 图片, 15 视频, 30/31 阅后即焚
		public int currency;
		/** Buyers and when they bought. */
		public final Map<Integer, Long> buyers = new LinkedHashMap<Integer, Long>();

		CostShow(String id, int userID, long time) {
			this.id = id;
			this.userID = userID;
			this.time = time;
		}
	}

	/** Every fun chat by key, oldest first. */
	public final Map<String, QuLiao> quLiaos = new LinkedHashMap<String, QuLiao>();
	/** Every private show by id, oldest first. */
	public final Map<String, CostShow> costShows = new LinkedHashMap<String, CostShow>();
	/** Private photos (私密照片) added to the time machine, by userID, oldest first. */
	public final Map<Integer, List<String>> secretPhotos = new HashMap<Integer, List<String>>();
	private final Store store;
	private final Backend backend;
	private long lastCreateTime;

	FunChatApi(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
		backend.onUser(Url.GET_WONDERFUL_CHAT_BY_TYPE_URL, this::list);
		backend.onUser(Url.BROWSE_WONDERFUL_CHAT_URL, this::browse);
		backend.onUser(Url.PRAISE_WONDERFUL_CHAT, request -> {
			QuLiao quLiao = quLiaos.get(request.param(0));
			if (quLiao == null) {
				return Backend.fail(ERROR_NO_QULIAO);
			}
			if (quLiao.praises.containsKey(request.user.userID)) {
				return Backend.fail(ERROR_PRAISED);
			}
			quLiao.praises.put(request.user.userID, System.currentTimeMillis());
			return Backend.ok();
		});
		backend.onUser(Url.UNPRAISE_WONDERFUL_CHAT, request -> {
			QuLiao quLiao = quLiaos.get(request.param(0));
			if (quLiao == null || quLiao.praises.remove(request.user.userID) == null) {
				return Backend.fail(quLiao == null ? ERROR_NO_QULIAO : JsonUtil.ERROR_OPERATION);
			}
			return Backend.ok();
		});
		backend.onUser(Url.GET_WONDERFUL_CHAT_PRAISE_USER_URL, request -> {
			QuLiao quLiao = quLiaos.get(request.param(0));
			if (quLiao == null) {
				return Backend.fail(ERROR_NO_QULIAO);
			}
			List<JSONObject> praises = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, Long> praise : quLiao.praises.entrySet()) {
				Store.User from = store.user(praise.getKey());
				JSONObject json = new JSONObject();
				json.put("key", quLiao.key);
				json.put("askUserID", from.userID);
				json.put("askUserName", from.uname);
				json.put("askUserImg", from.img);
				json.put("askUserSex", from.sex);
				json.put("createTime", praise.getValue());
				praises.add(0, json);
			}
			return Backend.answer("praiseUserList", Backend.pageJson(praises, request.intParam(1), LIST_PAGE));
		});
		backend.onUser(Url.GET_WONDERFUL_CHAT_REPLY_LIST_URL, request -> {
			QuLiao quLiao = quLiaos.get(request.get("key"));
			if (quLiao == null) {
				return Backend.fail(ERROR_NO_QULIAO);
			}
			return Backend.answer("replys", Backend.pageJson(replies(quLiao), request.getInt("page", 1), LIST_PAGE));
		});
		backend.onUser(Url.WONDERFUL_CHAT_REPLY, this::reply);
		backend.onUser(Url.UPLOAD_WONDERFUL_CHAT_URL, request -> publish(request, null));
		backend.onUser(Url.UPDATA_WONDERFUL_CHAT_URL, request -> {
			QuLiao quLiao = quLiaos.get(request.get("key"));
			if (quLiao == null || quLiao.userID != request.user.userID) {
				return Backend.fail(quLiao == null ? ERROR_NO_QULIAO : JsonUtil.ERROR_OPERATION);
			}
			return publish(request, quLiao);
		});
		backend.onUser(Url.UPDATA_WONDERFUL_CHAT_STATE, request -> {
			QuLiao quLiao = own(request);
			if (quLiao == null) {
				return Backend.fail(quLiaos.containsKey(request.param(0)) ? JsonUtil.ERROR_OPERATION : ERROR_NO_QULIAO);
			}
			quLiao.stateQuLiao = request.intParam(1);
			return Backend.ok();
		});
		backend.onUser(Url.REMOVE_WONDERFUL_CHAT, request -> {
			QuLiao quLiao = own(request);
			if (quLiao == null) {
				return Backend.fail(quLiaos.containsKey(request.param(0)) ? JsonUtil.ERROR_OPERATION : ERROR_NO_QULIAO);
			}
			quLiaos.remove(quLiao.key);
			return Backend.ok();
		});
		backend.onUser(Url.SEND_SELF_SHOW_URL, this::sendCostShow);
		backend.onUser(Url.BUY_SELF_SHOW_URL, this::buyCostShow);
		backend.onUser(Url.GET_MY_SELF_SHOW_LIST, request -> {
			// type 1 大图, 2 视频 (model.CostShow): the private shows the user bought, the last bought first
			boolean images = request.getInt("type", 2) == 1;
			List<JSONObject> bought = new ArrayList<JSONObject>();
			for (CostShow show : costShows.values()) {
				Long time = show.buyers.get(request.user.userID);
				if (time != null && images == (show.type == 14 || show.type == 30)) {
					JSONObject json = costShow(show, store.user(show.userID));
					json.put("buyUserID", request.user.userID);
					json.put("buyTime", time);
					bought.add(json);
				}
			}
			bought.sort(Comparator.comparingLong(json -> -json.getLongValue("buyTime")));
			return Backend.answer("costShow", Backend.pageJson(bought, request.getInt("pageIndex", 1), LIST_PAGE));
		});
		backend.onUser(Url.GET_PRIVATE_VIDEO_LIST, request -> {
			// 专属秀 sent to the user in chats, the newest first
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject video : backend.chat.privateVideos) {
				if (video.getIntValue("toUserID") == request.intParam(0)) {
					videos.add(0, video);
				}
			}
			return Backend.answer("videos", Backend.pageJson(videos, request.intParam(1), LIST_PAGE));
		});
		backend.onUser(Url.DELETE_PRIVATE_VIDEO, request -> {
			int from = request.getInt("fromUserID", 0);
			String name = request.get("video");
			boolean removed = backend.chat.privateVideos.removeIf(video -> video.getIntValue("toUserID") == request.user.userID
					&& video.getIntValue("fromUserID") == from && video.getString("video").equals(name));
			return removed ? Backend.ok() : Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		});
		backend.onUser(Url.GET_OLD_PHOTO_URL, request -> {
			Store.User owner = store.user(request.intParam(0));
			if (owner == null) {
				return Backend.fail(JsonUtil.ERROR_NO_USER);
			}
			// 看别人的时光机是VIP的权利
			if (owner != request.user && request.user.vipEndTime < System.currentTimeMillis()) {
				return Backend.fail(JsonUtil.ERROR_IS_NOT_VIP);
			}
			JSONObject answer = Backend.ok();
			answer.put("photoList", new ArrayList<String>(owner.oldPhotos));
			answer.put("secretCheckList", new ArrayList<String>(secret(owner)));
			return answer;
		});
		backend.onUser(Url.DEL_OLD_PHOTO_URL, request -> {
			List<String> names = Arrays.asList(request.param(0).split("-"));
			boolean removed = request.user.oldPhotos.removeAll(names) | secret(request.user).removeAll(names);
			return removed ? Backend.ok() : Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		});
		backend.onUser(Url.GET_REGAINPHOTO_URL, request -> {
			// 旧照片回到相册
			String name = request.param(0);
			if (!request.user.oldPhotos.remove(name)) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			request.user.photos.add(name);
			return Backend.ok();
		});
		backend.onUser(Url.ADD_SECRET_PHOTO_URI, request -> {
			String name = request.get("img");
			if (name == null || backend.files.get("/" + backend.files.bucket + "/" + request.user.userID + "/" + name) == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			secret(request.user).add(name);
			return Backend.answer("img", name);
		});
	}

	/** A page of a list by type (0 latest, 1 hot, 2 recommended). */
	private JSONObject list(Request request) {
		int type = request.intParam(0);
		List<QuLiao> list = new ArrayList<QuLiao>();
		for (QuLiao quLiao : quLiaos.values()) {
			if (type != 2 || quLiao.recommend == 1) {
				list.add(0, quLiao);
			}
		}
		if (type == 1) {
			list.sort(Comparator.comparingInt(quLiao -> -(quLiao.praises.size() + quLiao.replies.size() + quLiao.readCount)));
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (QuLiao quLiao : list) {
			page.add(json(request.user, quLiao));
		}
		return Backend.answer("quliao", Backend.pageJson(page, request.intParam(1), PAGE));
	}

	/** 浏览: counts the view and gives the fun chat with its praising users and first replies. */
	private JSONObject browse(Request request) {
		QuLiao quLiao = quLiaos.get(request.param(0));
		if (quLiao == null) {
			return Backend.fail(ERROR_NO_QULIAO);
		}
		if (quLiao.userID != request.user.userID) {
			quLiao.readCount++;
		}
		JSONObject json = json(request.user, quLiao);
		json.put("praiseUsers", new ArrayList<Integer>(quLiao.praises.keySet()));
		json.put("replys", quLiao.replies.size());
		JSONObject answer = Backend.ok();
		answer.put("quliao", json);
		answer.put("replys", Backend.pageJson(replies(quLiao), 1, LIST_PAGE));
		return answer;
	}

	/** 评论 (uid: the user answered, 0 for the fun chat itself); refused to those its owner blacklisted. */
	private JSONObject reply(Request request) {
		QuLiao quLiao = quLiaos.get(request.get("key"));
		String content = request.get("content");
		if (quLiao == null) {
			return Backend.fail(ERROR_NO_QULIAO);
		}
		if (content == null || content.trim().length() == 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (store.user(quLiao.userID).blacklist.containsKey(request.user.userID)) {
			return Backend.fail(ERROR_BLACKLISTED);
		}
		quLiao.replies.add(new ShowApi.Reply(request.user.userID, request.getInt("uid", 0), content, System.currentTimeMillis()));
		return Backend.ok();
	}

	/** 发布 (or 修改 the given one): the photo (and video) are in the user's folder of the shows' bucket. */
	private JSONObject publish(Request request, QuLiao quLiao) {
		int publishType = request.getInt("publishType", 0);
		String img = request.get("img");
		String video = request.get("video");
		String content = request.get("content");
		if (quLiao == null && (!uploaded(request.user, img) || publishType == 1 && !uploaded(request.user, video))
				|| content == null || content.trim().length() == 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (quLiao == null) {
			quLiao = add(request.user, publishType, img, publishType == 1 ? video : null, content);
		}
		quLiao.content = content;
		quLiao.city = request.get("city");
		quLiao.allowVideo = Boolean.parseBoolean(request.get("allowVideo"));
		quLiao.allowAudio = Boolean.parseBoolean(request.get("allowAudio"));
		quLiao.videoCost = Math.max(0, request.getInt("videoCostPerMinute", 0));
		quLiao.audioCost = Math.max(0, request.getInt("audioCostPerMinute", 0));
		JSONObject answer = Backend.ok();
		answer.put("url", shareUrl(quLiao));
		answer.put("status", 0);
		return answer;
	}

	/** A new fun chat of the user, its files named as in the user's folder of the shows' bucket; each newer than the last. */
	public QuLiao add(Store.User user, int publishType, String img, String video, String content) {
		long time = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
		lastCreateTime = time;
		QuLiao quLiao = new QuLiao(Store.randomText(12), user.userID, time);
		quLiao.publishType = publishType;
		quLiao.img = img;
		quLiao.video = video;
		quLiao.content = content;
		quLiaos.put(quLiao.key, quLiao);
		return quLiao;
	}

	/** 发私房 (currency, toUserID or gangID, img, video, type): to a user or to a gang one is in, not to oneself. */
	private JSONObject sendCostShow(Request request) {
		Store.User from = request.user;
		int currency = request.getInt("currency", 0);
		int type = request.getInt("type", 0);
		String img = request.get("img");
		String video = request.get("video");
		if (currency <= 0 || img == null || img.length() == 0 || (type == 15 || type == 31) && (video == null || video.length() == 0)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		Store.User to = store.user(request.getInt("toUserID", 0));
		GangApi.Gang gang = backend.gangs.gangs.get(request.getInt("gangID", 0));
		if (to == null && gang == null) {
			return Backend.fail(request.get("gangID") == null ? JsonUtil.ERROR_NO_USER : JsonUtil.ERROR_GANG_NOT_EXIST);
		}
		if (to == from) {
			return Backend.fail(ERROR_SELF);
		}
		if (to == null && !gang.members.containsKey(from.userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		}
		return Backend.answer("costShow", costShow(send(from, to, gang, type, img, video, currency), from));
	}

	/**
	 * A private show from the user to another user (or else to a gang), kept with its price and
	 * delivered as a chat message {"img","video","currency","isBuy","id"} of its type.
	 */
	public CostShow send(Store.User from, Store.User to, GangApi.Gang gang, int type, String img, String video, int currency) {
		CostShow show = new CostShow(Store.randomText(12), from.userID, System.currentTimeMillis());
		show.toUserID = to == null ? 0 : to.userID;
		show.gangID = to == null ? gang.gangID : 0;
		show.img = img;
		show.video = video;
		show.type = type;
		show.currency = currency;
		costShows.put(show.id, show);
		JSONObject message = new JSONObject();
		message.put("img", img);
		message.put("video", video);
		message.put("currency", currency);
		message.put("isBuy", false);
		message.put("id", show.id);
		if (to != null) {
			backend.chat.server.deliver(to.userID, ChatServer.message(ChatServer.PRIVATE_MSG, from, type, message.toJSONString()));
		} else {
			backend.chat.server.deliverToGang(gang, from, type, message.toJSONString(), type == 31 ? 1 : 0);
		}
		return show;
	}

	/** 解锁私房: the receiver pays its price once; the sender gets the coins. */
	private JSONObject buyCostShow(Request request) {
		CostShow show = costShows.get(request.get("id"));
		Store.User buyer = request.user;
		GangApi.Gang gang = show == null ? null : backend.gangs.gangs.get(show.gangID);
		if (show == null || show.toUserID != buyer.userID && (gang == null || !gang.members.containsKey(buyer.userID))) {
			return Backend.fail(ERROR_NO_COST_SHOW);
		}
		int cost = show.buyers.containsKey(buyer.userID) ? 0 : show.currency;
		if (buyer.currency < cost) {
			return Backend.fail(ERROR_NO_CURRENCY);
		}
		buyer.currency -= cost;
		store.user(show.userID).currency += cost;
		if (cost > 0) {
			show.buyers.put(buyer.userID, System.currentTimeMillis());
			buyer.costShowCount++;
		}
		return Backend.answer("delCurrency", cost);
	}

	/** A private show in the shape of model.CostShow, with its sender as user. */
	private static JSONObject costShow(CostShow show, Store.User sender) {
		JSONObject json = new JSONObject();
		json.put("id", show.id);
		json.put("img", show.img);
		json.put("video", show.video);
		json.put("time", show.time);
		json.put("type", show.type);
		json.put("currency", show.currency);
		json.put("user", sender.toJson());
		return json;
	}

	/** A fun chat in the shape of model.QuLiaoDetail, as the viewer sees it. */
	private JSONObject json(Store.User viewer, QuLiao quLiao) {
		Store.User owner = store.user(quLiao.userID);
		JSONObject json = new JSONObject();
		json.put("key", quLiao.key);
		json.put("userId", owner.userID);
		json.put("sex", owner.sex);
		json.put("headPictrue", owner.img);
		json.put("nickname", owner.uname);
		json.put("loginTime", owner.loginTime);
		json.put("createTime", quLiao.createTime);
		json.put("publishTime", quLiao.createTime);
		json.put("publishType", quLiao.publishType);
		json.put("image", fileUrl(quLiao, quLiao.img));
		json.put("video", quLiao.video == null ? "" : fileUrl(quLiao, quLiao.video));
		json.put("content", quLiao.content);
		json.put("city", quLiao.city);
		json.put("url", shareUrl(quLiao));
		json.put("readCount", quLiao.readCount);
		json.put("praiseCount", quLiao.praises.size());
		json.put("replyCount", quLiao.replies.size());
		json.put("hasAttention", viewer.collected.containsKey(owner.userID) ? 1 : 0);
		json.put("allowVideo", quLiao.allowVideo);
		json.put("allowAudio", quLiao.allowAudio);
		json.put("videoCostPerMinute", quLiao.videoCost);
		json.put("audioCostPerMinute", quLiao.audioCost);
		json.put("state", 1);// 审核通过: no one reviews here
		json.put("stateQuLiao", quLiao.stateQuLiao);
		json.put("recommend", quLiao.recommend);
		return json;
	}

	/** The replies, newest first, in the shape of model.LimitShowReplyInfo. */
	private List<JSONObject> replies(QuLiao quLiao) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (ShowApi.Reply reply : quLiao.replies) {
			Store.User from = store.user(reply.replyUserID);
			Store.User to = store.user(reply.toUserID);
			JSONObject json = new JSONObject();
			json.put("key", quLiao.key);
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

	/** The request's fun chat (its first parameter) when the user owns it, else null. */
	private QuLiao own(Request request) {
		QuLiao quLiao = quLiaos.get(request.param(0));
		return quLiao != null && quLiao.userID == request.user.userID ? quLiao : null;
	}

	private List<String> secret(Store.User user) {
		List<String> photos = secretPhotos.get(user.userID);
		if (photos == null) {
			secretPhotos.put(user.userID, photos = new ArrayList<String>());
		}
		return photos;
	}

	private boolean uploaded(Store.User user, String name) {
		return name != null && name.length() > 0 && backend.files.get("/mkxshare/" + user.userID + "/" + name) != null;
	}

	/** The file store address of a file of the fun chat, in its owner's folder of the shows' bucket. */
	private String fileUrl(QuLiao quLiao, String name) {
		return backend.address() + "/mkxshare/" + quLiao.userID + "/" + name;
	}

	private String shareUrl(QuLiao quLiao) {
		return backend.address() + String.format(Url.LIMIT_SHOW_REPEAT_URL, quLiao.key);
	}
}
