/*
 * Part of the stand-in for the app's servers (see Backend): J19-J21: chat socket, messages, calls.
 * The chat socket is ChatServer; the paths here are the chat's paid and server-made messages (one-key
 * greeting, private and gang videos) and the server's side of calls: who is behind a VoIP (UCS)
 * account (each account has one, Store.User.ucsAccount) and the fun-chat keys a call is dealing with.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatApi {

	/** 一键问候: the greetings the server sends in the caller's name, in turn. */
	private static final String[] GREETINGS = {"你好呀，很高兴认识你~", "看了你的资料，想和你聊聊天", "在忙吗？有空一起聊聊吧"};
	private static final String GREETING_INTRO = "一键问候已替你发出，对方回复后就可以畅聊啦";
	/** 专属秀 messages: "专属秀@@cover@@video", as the app builds them. */
	private static final String PRIVATE_VIDEO_TAG = "专属秀";
	/** Message types of the chat (msgType): text, private video. */
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_VIDEO = 12;

	public final ChatServer server;
	private final Store store;
	private final Backend backend;
	/** Greetings each user has had sent, by userID. */
	private final Map<Integer, Integer> greetingsSent = new HashMap<Integer, Integer>();
	/** 专属秀 sent in chats, in the shape of model.PrivateVideoInfo, oldest first. */
	public final List<JSONObject> privateVideos = new ArrayList<JSONObject>();
	/** Fun-chat keys a caller is dealing with (DEAL_TO_USER_URL type 0 until type 1): key to the caller's userID. */
	public final Map<String, Integer> deals = new HashMap<String, Integer>();

	ChatApi(Backend backend) throws IOException {
		this.store = backend.store;
		this.backend = backend;
		this.server = new ChatServer(backend);
		backend.onUser(Url.ONEKEY_POST, this::greet);
		backend.onUser(Url.SEND_PRIVATE_VIDEO, this::sendPrivateVideo);
		backend.onUser(Url.SEND_GANG_VIDEO, this::sendGangVideo);
		backend.onUser(Url.PAY_PRIVATE_VIDEO, this::payPrivateVideo);
		backend.onUser(Url.GET_USERDATA_BY_UCSID, this::userByUcsAccount);
		backend.onUser(Url.DEAL_TO_USER_URL, this::dealToUser);
	}

	/** 一键问候: sends the next greeting to the user in the caller's name, and tells the caller what was sent. */
	private JSONObject greet(Request request) {
		Store.User to = store.user(request.intParam(0));
		if (to == null || to == request.user) {
			return Backend.fail(to == null ? JsonUtil.ERROR_NO_USER : JsonUtil.ERROR_OPERATION);
		}
		Integer sent = greetingsSent.get(request.user.userID);
		int count = sent == null ? 0 : sent;
		String greeting = GREETINGS[count % GREETINGS.length];
		greetingsSent.put(request.user.userID, count + 1);
		server.deliver(to.userID, ChatServer.message(ChatServer.PRIVATE_MSG, request.user, TYPE_TEXT, greeting));
		JSONObject answer = Backend.ok();
		answer.put("msg", greeting);
		answer.put("introMsg", GREETING_INTRO);
		return answer;
	}

	/**
	 * 发专属秀 (toUserID, img, video, isBurn): a man pays sendVideoCost for it; the video goes to the
	 * receiver as a chat message and is kept among the private videos.
	 */
	private JSONObject sendPrivateVideo(Request request) {
		Store.User from = request.user;
		Store.User to = store.user(request.getInt("toUserID", 0));
		if (to == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		if (to == from) {
			return Backend.fail(51);// 不能给自己发专属秀
		}
		int cost = from.sex == 1 ? store.config.getIntValue("sendVideoCost") : 0;
		if (from.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		from.currency -= cost;
		String img = request.get("img");
		String video = request.get("video");
		JSONObject message = ChatServer.message(ChatServer.PRIVATE_MSG, from, TYPE_VIDEO,
				PRIVATE_VIDEO_TAG + "@@" + img + "@@" + video);
		message.put("isBurn", request.getInt("isBurn", 0));
		server.deliver(to.userID, message);
		JSONObject info = new JSONObject();
		info.put("video", video);
		info.put("img", img);
		info.put("fromUserID", from.userID);
		info.put("fromUserName", from.uname);
		info.put("fromUserSex", from.sex);
		info.put("fromUserHeadImg", from.img);
		info.put("toUserID", to.userID);
		info.put("toUserName", to.uname);
		info.put("toUserHeadImg", to.img);
		info.put("createTime", System.currentTimeMillis());
		privateVideos.add(info);
		return Backend.answer("delCurrency", cost);
	}

	/** 帮派视频 (gangID, img, video, isBurn): a man pays costGroupVideo; the members get it as {"img","video"}. */
	private JSONObject sendGangVideo(Request request) {
		Store.User from = request.user;
		GangApi.Gang gang = backend.gangs.gangs.get(request.getInt("gangID", 0));
		if (gang == null || !gang.members.containsKey(from.userID)) {
			return Backend.fail(gang == null ? JsonUtil.ERROR_GANG_NOT_EXIST : JsonUtil.ERROR_NOT_IN_GANG);
		}
		if (from.gangRights % 5 != 0) {
			return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);// 权限不足
		}
		int cost = from.sex == 1 ? store.config.getIntValue("costGroupVideo") : 0;
		if (from.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		from.currency -= cost;
		JSONObject video = new JSONObject();
		video.put("img", request.get("img"));
		video.put("video", request.get("video"));
		server.deliverToGang(gang, from, TYPE_VIDEO, video.toJSONString(), request.getInt("isBurn", 0));
		return Backend.answer("delCurrency", cost);
	}

	/** 观看专属秀 (friendId): a man pays videoCost to watch a private video from that user. */
	private JSONObject payPrivateVideo(Request request) {
		Store.User viewer = request.user;
		if (store.user(request.getInt("friendId", 0)) == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		int cost = viewer.sex == 1 ? store.config.getIntValue("videoCost") : 0;
		if (viewer.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		viewer.currency -= cost;
		return Backend.answer("delCurrency", cost);
	}

	/** Who is calling: the user behind a UCS account (ucs_account), with the per-minute price of a call (quLiaoCost). */
	private JSONObject userByUcsAccount(Request request) {
		String account = request.get("ucs_account");
		for (Store.User user : store.users.values()) {
			if (user.ucsAccount.equals(account)) {
				JSONObject answer = Backend.ok();
				answer.put("userInfo", user.toJson());
				answer.put("quLiaoCost", store.config.getIntValue("quLiaoCost"));
				return answer;
			}
		}
		return Backend.fail(JsonUtil.ERROR_NO_USER);
	}

	/** A call starts (type 0) or ends (type 1) dealing with the owner of a fun chat (key). */
	private JSONObject dealToUser(Request request) {
		String key = request.get("key");
		if (key == null || key.length() == 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (request.getInt("type", 0) == 0) {
			deals.put(key, request.user.userID);
		} else {
			deals.remove(key);
		}
		return Backend.ok();
	}
}
