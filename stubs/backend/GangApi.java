/*
 * Part of the stand-in for the app's servers (see Backend): J32-J34: gangs. Founding (one gang a
 * founder, by coins or a gang card), the list, a gang's page, applying and being let in, leaving
 * and dismissing, the master's and deputies' rights over members, prestige (bought with coins or
 * earned by the daily sign-in), donations into the gang's fund, renewal, and the gang's gift
 * records. A user's gang, rights, badge and member entry (帮主/副帮主) are kept on Store.User as
 * the profile shows them. An application reaches the master, and an invitation the invitee, as a
 * system message from the applicant or the inviter (kept while the receiver is offline).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GangApi {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/** A new gang lasts 30 days; so does each gang card used to found or renew one. */
	private static final int CARD_DAYS = 30;
	/** 2 text, 7 voice, 3 photo, 5 video: a member starts with all of them (GangUserListFragment). */
	private static final int ALL_RIGHTS = 2 * 7 * 3 * 5;
	private static final int NO_RIGHTS = 997;
	private static final int MAX_DEPUTIES = 2;
	/** The daily sign-in, the task GangTaskFragment looks for, and its prestige. */
	private static final int SIGN_TASK = 101;
	private static final int SIGN_PRESTIGE = 10;
	private static final int ROLE_DEPUTY = 1, ROLE_NONE = 3;
	private static final int INSPECT_APPROVE = 2;
	/** Types of the system messages (ChatServer.SYSTEM_MSG) of an application and an invitation. */
	private static final int TYPE_APPLICATION = 21, TYPE_INVITATION = 34;
	/** The server's catalogues: renewal prices and the badges a master may choose. */
	private static final int[][] RENEW_COSTS = {{30, 300}, {90, 800}, {180, 1500}, {365, 2800}};
	/** Named as the app names stored files ("<bucket>_..."), kept under gangBadge/ in the file store. */
	private static final String[] BADGES = {"mkximg_badge_red.png", "mkximg_badge_gold.png", "mkximg_badge_blue.png"};
	private static final Color[] BADGE_COLORS = {new Color(229, 57, 53), new Color(255, 179, 0), new Color(30, 136, 229)};

	public static class Member {
		public final int userID;
		final long joinTime = System.currentTimeMillis();
		public boolean master;
		public boolean deputy;
		public long prestige;// 贡献的威望
		long signDay = -1;

		Member(int userID) {
			this.userID = userID;
		}
	}

	public static class Gang {
		public final int gangID;
		final long createTime = System.currentTimeMillis();
		public String name;
		public String desc;
		public String img;
		public long expiredTime;
		public long prestige;
		public int fund;
		public final JSONObject badge = new JSONObject();
		public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
		/** 经费流水, newest last, in the shape of model.GangFundsEvent. */
		public final List<JSONObject> fundEvents = new ArrayList<JSONObject>();
		/** Gifts sent in the gang, newest last, in the shape of model.GangGitfsenderInfo. */
		public final List<JSONObject> gifts = new ArrayList<JSONObject>();
		/** 入帮申请: applicant to the message sent with it. */
		public final Map<Integer, String> applications = new LinkedHashMap<Integer, String>();
		/** Users the master has invited. */
		public final List<Integer> invited = new ArrayList<Integer>();

		Gang(int gangID) {
			this.gangID = gangID;
		}

		int level() {
			return (int) (prestige / 1000) + 1;
		}

		int maxCount() {
			return level() * 10;
		}

		int deputies() {
			int count = 0;
			for (Member member : members.values()) {
				count += member.deputy ? 1 : 0;
			}
			return count;
		}
	}

	private final Store store;
	private final ChatServer chat;
	public final Map<Integer, Gang> gangs = new LinkedHashMap<Integer, Gang>();
	/** Gang IDs start above 8000, where the app begins to treat one as a gang. */
	private int nextGangID = 8001;
	private int nextEventID = 1;

	GangApi(Backend backend) {
		this.store = backend.store;
		this.chat = backend.chat.server;
		for (int i = 0; i < BADGES.length; i++) {
			backend.files.put("/" + backend.files.bucket + "/gangBadge/" + BADGES[i], SettingApi.png(96, 96, BADGE_COLORS[i]),
					"image/png");
		}
		// CREATE_GANG_CARD differs only in its query, so this answers both
		backend.onUser(Url.CREATE_GANG, this::create);
		backend.onUser(Url.GET_GANGLIST, request -> {
			List<Gang> list = new ArrayList<Gang>(gangs.values());
			list.sort(Comparator.comparingLong((Gang gang) -> -gang.prestige));
			JSONArray page = new JSONArray();
			for (Gang gang : Backend.page(list, request.intParam(0), 10)) {
				page.add(toJson(gang, request.user, false));
			}
			return Backend.answer("gangs", page);
		});
		backend.onUser(Url.GET_GANGINFO, request -> {
			Gang gang = gangs.get(request.intParam(0));
			return gang == null ? Backend.fail(JsonUtil.ERROR_NOT_FOUND) : Backend.answer("gang", toJson(gang, request.user, true));
		});
		backend.onUser(Url.JOININ_GANG, this::apply);
		backend.onUser(Url.INSPECT_GANG, this::inspect);
		backend.onUser(Url.INVITE_JOIN_IN_GANG_URL, this::invite);
		backend.onUser(Url.ACCEPT_GANG_INVITION_URL, request -> {
			Gang gang = gangs.get(request.getInt("gangID", 0));
			if (gang == null) {
				return Backend.fail(JsonUtil.ERROR_GANG_NOT_EXIST);
			}
			return gang.invited.remove((Integer) request.user.userID) ? join(gang, request.user) : Backend.fail(JsonUtil.ERROR_OPERATION);
		});
		backend.onUser(Url.EXIT_GANG, this::exit);
		backend.onUser(Url.CY_BUY_WEIWANG, request -> memberPays(request, (gang, member, count) -> {
			long prestige = (long) (count * Float.parseFloat(store.config.getString("currencyToPrestPercent")));
			gang.prestige += prestige;
			member.prestige += prestige;
		}));
		backend.onUser(Url.GANG_DONATION, request -> memberPays(request, (gang, member, count) -> donate(gang, request.user, count)));
		backend.onUser(Url.GET_GANG_DYNAMIC, request -> {
			Gang gang = gangs.get(request.intParam(0));
			if (gang == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			List<JSONObject> events = new ArrayList<JSONObject>();
			for (JSONObject event : gang.fundEvents) {
				if (request.intParam(2) == 0 || event.getIntValue("type") == request.intParam(2)) {
					events.add(0, event);
				}
			}
			return Backend.answer("GangFundsEvents", Backend.pageJson(events, request.intParam(1), 10));
		});
		backend.onUser(Url.GET_GANG_TASK_LST, request -> inGang(request, request.intParam(0), (gang, member) -> {
			JSONObject task = new JSONObject();
			task.put("taskID", SIGN_TASK);
			task.put("name", "每日签到");
			task.put("reward", "{\"prestige\":" + SIGN_PRESTIGE + "}");
			task.put("status", member.signDay == Backend.day(System.currentTimeMillis()) ? 2 : 1);
			JSONArray tasks = new JSONArray();
			tasks.add(task);
			return Backend.answer("tasks", tasks);
		}));
		backend.onUser(Url.GANG_SIGN, request -> inGang(request, request.intParam(0), (gang, member) -> {
			long today = Backend.day(System.currentTimeMillis());
			if (request.intParam(1) != SIGN_TASK || member.signDay == today) {
				return Backend.fail(JsonUtil.ERROR_OPERATION);
			}
			member.signDay = today;
			member.prestige += SIGN_PRESTIGE;
			gang.prestige += SIGN_PRESTIGE;
			JSONObject result = new JSONObject();
			result.put("prestige", SIGN_PRESTIGE);
			return Backend.answer("result", result);
		}));
		backend.onUser(Url.GET_GANG_RENEW_LIST, request -> {
			JSONArray costs = new JSONArray();
			for (int[] cost : RENEW_COSTS) {
				JSONObject item = new JSONObject();
				item.put("days", cost[0]);
				item.put("money", cost[1]);
				costs.add(item);
			}
			return Backend.answer("renewCosts", costs);
		});
		// GANG_RENEW_FOR_GANGCARD differs only in its query, so this answers both
		backend.onUser(Url.GANG_RENEW_FOR_CY, this::renew);
		backend.onUser(Url.GET_GANG_BADGE_LST, request -> {
			JSONArray badges = new JSONArray();
			for (int i = 0; i < BADGES.length; i++) {
				badges.add(badge(i + 1, ""));
			}
			return Backend.answer("gangBadges", badges);
		});
		backend.onUser(Url.EDIT_GANG_INFO, this::edit);
		backend.onUser(Url.SET_GANG_USER_ROLE, request -> setDeputy(request, request.intParam(0), request.intParam(1),
				request.intParam(2)));
		backend.onUser(Url.CHANGE_GANG_USER_ROLE, request -> {
			int gangID = request.getInt("gangID", 0);
			JSONObject answer = setDeputy(request, gangID, request.getInt("userIDForCancel", 0), ROLE_NONE);
			return answer.getIntValue("code") != 0 ? answer : setDeputy(request, gangID, request.getInt("userID", 0), ROLE_DEPUTY);
		});
		backend.onUser(Url.SET_GANG_USER_RIGHTS, request -> overMember(request, (gang, target) -> {
			int rights = request.intParam(2);
			int left = rights == NO_RIGHTS ? 1 : rights;
			for (int factor : new int[] {2, 7, 3, 5}) {
				left = left % factor == 0 ? left / factor : left;
			}
			if (left != 1) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			store.user(target.userID).gangRights = rights;
			return Backend.ok();
		}));
		backend.onUser(Url.KICK_GANG_USER_BY_USER_ID, request -> overMember(request, (gang, target) -> {
			leave(gang, target.userID);
			return Backend.ok();
		}));
		backend.onUser(Url.GET_GANG_PSERTAGE_LIST, request -> {
			Gang gang = gangs.get(request.getInt("gangID", 0));
			if (gang == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			List<Member> members = new ArrayList<Member>(gang.members.values());
			members.sort(Comparator.comparingLong((Member member) -> -member.prestige));
			JSONArray users = new JSONArray();
			for (Member member : Backend.page(members, request.getInt("pageIndex", 1), 20)) {
				Store.User user = store.user(member.userID);
				JSONObject item = new JSONObject();
				for (String key : new String[] {"userID", "img", "uname", "age", "sex"}) {
					item.put(key, user.toJson().get(key));
				}
				item.put("prestige", member.prestige);
				item.put("gangID", gang.gangID);
				users.add(item);
			}
			return Backend.answer("users", users);
		});
		backend.onUser(Url.GET_GANG_GIFT_LIST, request -> {
			Gang gang = gangs.get(request.getInt("gangID", 0));
			if (gang == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			// later pages keep to the gifts up to the newest one of the first page
			long time = request.getInt("pageIndex", 1) > 1 ? Long.parseLong(request.get("time")) : Long.MAX_VALUE;
			int type = request.getInt("type", 0);
			List<JSONObject> gifts = new ArrayList<JSONObject>();
			for (JSONObject gift : gang.gifts) {
				if (gift.getLongValue("createTime") <= time && (type < 1 || type > 3 || gift.getIntValue("type") == type)) {
					gifts.add(0, gift);
				}
			}
			return Backend.answer("gift", Backend.pageJson(gifts, request.getInt("pageIndex", 1), 20));
		});
		backend.onUser(Url.GET_GANG_USER_LIST, request -> {
			Gang gang = gangs.get(request.getInt("gangID", 0));
			if (gang == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			List<Member> members = new ArrayList<Member>();
			for (Member member : gang.members.values()) {
				if (request.getInt("sex", 0) == 0 || store.user(member.userID).sex == request.getInt("sex", 0)) {
					members.add(member);
				}
			}
			JSONArray users = new JSONArray();
			for (Member member : Backend.page(members, request.getInt("pageIndex", 1), 20)) {
				users.add(store.user(member.userID).toJson());
			}
			return Backend.answer("users", users);
		});
	}

	/**
	 * Records a gift sent to a member in the gang (GANG_SEND_GIFT's part in the gang): type 1
	 * names both users, as GangGiftLstAdapter shows it.
	 */
	public void giftSent(int gangID, Store.User from, Store.User to, int giftID) {
		Gang gang = gangs.get(gangID);
		if (gang != null) {
			JSONObject gift = new JSONObject();
			gift.put("fromUserID", from.userID);
			gift.put("fromUserName", from.uname);
			gift.put("toUserID", to.userID);
			gift.put("toUserName", to.uname);
			gift.put("giftID", giftID);
			gift.put("type", 1);
			gift.put("createTime", System.currentTimeMillis());
			gang.gifts.add(gift);
		}
	}

	/** 创建帮派: a VIP in no gang pays the cost in coins, or one gang card. */
	private JSONObject create(Request request) {
		Store.User user = request.user;
		String name = request.get("name") == null ? "" : request.get("name").trim();
		String desc = request.get("desc") == null ? "" : request.get("desc");
		int cardID = request.getInt("gangCardID", 0);
		int cards = request.getInt("cardNumber", 0);
		int cost = store.config.getIntValue("gangCreateCost");
		if (user.gangID > 0) {
			return Backend.fail(JsonUtil.ERROR_HAVE_CREATE_GANG);
		} else if (user.vipEndTime <= System.currentTimeMillis()) {
			return Backend.fail(JsonUtil.ERROR_IS_NOT_VIP);
		} else if (name.length() == 0 || desc.trim().length() == 0 || cardID > 0 && cards != 1) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		} else if (cardID > 0 && cardCount(user, cardID) < 1) {
			return Backend.fail(JsonUtil.ERROR_HAVE_NOT_GANG_CARD);
		} else if (cardID == 0 && user.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		JSONObject answer = Backend.answer("gang", toJson(found(user, name, desc), user, true));
		answer.put("delCurrency", cardID > 0 ? 0 : cost);
		answer.put("delGangCard", cardID > 0 ? 1 : 0);
		if (cardID > 0) {
			useCards(user, cardID, 1);
		} else {
			user.currency -= cost;
		}
		return answer;
	}

	/** A new gang of the user, its master, for 30 days. */
	public Gang found(Store.User master, String name, String desc) {
		Gang gang = new Gang(nextGangID++);
		gang.name = name;
		gang.desc = desc;
		gang.expiredTime = gang.createTime + CARD_DAYS * DAY;
		gangs.put(gang.gangID, gang);
		join(gang, master);
		gang.members.get(master.userID).master = true;
		return gang;
	}

	/** 入帮申请: kept for the master, who lets the applicant in with INSPECT_GANG. */
	private JSONObject apply(Request request) {
		Gang gang = gangs.get(request.getInt("gangID", 0));
		if (request.user.gangID > 0) {
			return Backend.fail(JsonUtil.ERROR_HAVE_JOININ_OTHER_GANG);
		} else if (gang == null) {
			return Backend.fail(JsonUtil.ERROR_GANG_NOT_EXIST);
		} else if (gang.members.size() >= gang.maxCount()) {
			return Backend.fail(JsonUtil.ERROR_HAVE_ENOUGH_GROUPER);
		}
		gang.applications.put(request.user.userID, request.get("msg") == null ? "" : request.get("msg"));
		for (Member member : gang.members.values()) {
			if (member.master) {
				tell(member.userID, request.user, TYPE_APPLICATION, gang, "请求加入" + gang.name,
						gang.applications.get(request.user.userID));
			}
		}
		return Backend.ok();
	}

	/** The master approves (2) or ignores (3) an application: userID/gangID/status. */
	private JSONObject inspect(Request request) {
		Gang gang = gangs.get(request.intParam(1));
		Store.User applicant = store.user(request.intParam(0));
		if (gang == null || !gang.members.containsKey(request.user.userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		} else if (!gang.members.get(request.user.userID).master) {
			return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
		} else if (applicant == null || gang.applications.remove(applicant.userID) == null) {
			return Backend.fail(JsonUtil.ERROR_OPERATION);
		} else if (request.intParam(2) != INSPECT_APPROVE) {
			return Backend.ok();
		}
		return join(gang, applicant);
	}

	/**
	 * The master or a deputy of a gang invites a user in no gang while the gang has room; the user
	 * accepts with ACCEPT_GANG_INVITION_URL.
	 */
	private JSONObject invite(Request request) {
		Gang gang = gangs.get(request.user.gangID);
		Store.User user = store.user(request.getInt("userID", 0));
		if (gang == null) {
			return Backend.fail(JsonUtil.ERROR_GANG_NOT_EXIST);
		} else if (!request.user.gangMember.master && !request.user.gangMember.deputy) {
			return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
		} else if (user == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		} else if (user.gangID > 0) {
			return Backend.fail(JsonUtil.ERROR_HAVE_JOININ_OTHER_GANG);
		} else if (gang.members.size() >= gang.maxCount()) {
			return Backend.fail(JsonUtil.ERROR_HAVE_ENOUGH_GROUPER);
		}
		gang.invited.add(user.userID);
		tell(user.userID, request.user, TYPE_INVITATION, gang, "邀请你加入帮派" + gang.name, "邀请你加入帮派" + gang.name);
		return Backend.ok();
	}

	/**
	 * A system message from the applicant or inviter to the user: the text the chat list shows, and
	 * in relData the card (ChatMessageListAdapter): the sender's profile fields, the gang and msg.
	 */
	private void tell(int userID, Store.User from, int type, Gang gang, String text, String msg) {
		JSONObject card = ChatServer.message(ChatServer.SYSTEM_MSG, from, type, msg);
		card.put("gangID", gang.gangID);
		JSONObject message = ChatServer.message(ChatServer.SYSTEM_MSG, from, type, text);
		message.put("relData", card.toJSONString());
		chat.deliver(userID, message);
	}

	/** The user becomes a member, with all rights, if he is in no gang and the gang has room. */
	public JSONObject join(Gang gang, Store.User user) {
		if (user.gangID > 0) {
			return Backend.fail(JsonUtil.ERROR_HAVE_JOININ_OTHER_GANG);
		} else if (gang.members.size() >= gang.maxCount()) {
			return Backend.fail(JsonUtil.ERROR_HAVE_ENOUGH_GROUPER);
		}
		user.gangMember = new Member(user.userID);
		gang.members.put(user.userID, user.gangMember);
		user.gangID = gang.gangID;
		user.gangRights = ALL_RIGHTS;
		user.gangBadge = gang.badge;
		return Backend.ok();
	}

	/** A member leaves; the master's leaving dismisses the gang. */
	private JSONObject exit(Request request) {
		Gang gang = gangs.get(request.intParam(0));
		if (gang == null || !gang.members.containsKey(request.user.userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		}
		if (gang.members.get(request.user.userID).master) {
			for (Integer userID : new ArrayList<Integer>(gang.members.keySet())) {
				leave(gang, userID);
			}
			gangs.remove(gang.gangID);
		} else {
			leave(gang, request.user.userID);
		}
		return Backend.ok();
	}

	private void leave(Gang gang, int userID) {
		gang.members.remove(userID);
		Store.User user = store.user(userID);
		user.gangID = 0;
		user.gangRights = 0;
		user.gangBadge = null;
		user.gangMember = null;
	}

	private JSONObject renew(Request request) {
		Store.User user = request.user;
		int cardID = request.getInt("gangCardID", 0);
		int cards = request.getInt("cardNumber", 0);
		int days = request.getInt("days", 0);
		Gang gang = gangs.get(request.getInt("gangID", 0));
		int cost = -1;
		for (int[] item : RENEW_COSTS) {
			cost = item[0] == days ? item[1] : cost;
		}
		if (gang == null) {
			return Backend.fail(JsonUtil.ERROR_GANG_NOT_EXIST);
		} else if (!gang.members.containsKey(user.userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		} else if (cardID > 0 ? cards < 1 : cost < 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		} else if (cardID > 0 && cardCount(user, cardID) < cards) {
			return Backend.fail(JsonUtil.ERROR_HAVE_NOT_GANG_CARD);
		} else if (cardID == 0 && user.currency < cost) {
			return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
		}
		if (cardID > 0) {
			useCards(user, cardID, cards);
			days = cards * CARD_DAYS;
		} else {
			user.currency -= cost;
		}
		gang.expiredTime = Math.max(gang.expiredTime, System.currentTimeMillis()) + days * DAY;
		JSONObject answer = Backend.ok();
		answer.put("delCurrency", cardID > 0 ? 0 : cost);
		answer.put("delGangCard", cardID > 0 ? cards : 0);
		answer.put("newExpiredTime", gang.expiredTime);
		return answer;
	}

	/** 修改帮派资料: only the master; the fields sent change (a badge: id, bimg, content). */
	private JSONObject edit(Request request) {
		Gang gang = gangs.get(request.getInt("gangID", 0));
		if (gang == null || !gang.members.containsKey(request.user.userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		} else if (!gang.members.get(request.user.userID).master) {
			return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
		}
		int badgeID = request.getInt("id", 0);
		String name = request.get("name");
		String desc = request.get("desc");
		if (name != null && name.trim().length() == 0 || desc != null && desc.trim().length() == 0
				|| request.get("id") != null && (badgeID < 1 || badgeID > BADGES.length)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		gang.name = name == null ? gang.name : name.trim();
		gang.desc = desc == null ? gang.desc : desc;
		gang.img = request.get("img") == null ? gang.img : request.get("img");
		if (request.get("id") != null) {
			gang.badge.putAll(badge(badgeID, request.get("content")));
		}
		return Backend.ok();
	}

	/** The master appoints (1) or removes (3) a deputy; a gang has at most two. */
	private JSONObject setDeputy(Request request, int gangID, int userID, int role) {
		Gang gang = gangs.get(gangID);
		if (gang == null || !gang.members.containsKey(request.user.userID) || !gang.members.containsKey(userID)) {
			return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
		}
		Member member = gang.members.get(userID);
		if (!gang.members.get(request.user.userID).master || member.master) {
			return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
		} else if (role != ROLE_DEPUTY && role != ROLE_NONE) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		} else if (role == ROLE_DEPUTY && !member.deputy && gang.deputies() >= MAX_DEPUTIES) {
			return Backend.fail(JsonUtil.ERROR_MEMBERS_CEILING);
		}
		member.deputy = role == ROLE_DEPUTY;
		return Backend.ok();
	}

	interface MemberAction {
		JSONObject act(Gang gang, Member member) throws Exception;
	}

	interface Payment {
		void pay(Gang gang, Member member, int count);
	}

	/** The request's user must be a member of the gang. */
	private JSONObject inGang(Request request, int gangID, MemberAction action) throws Exception {
		Gang gang = gangs.get(gangID);
		if (gang == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		Member member = gang.members.get(request.user.userID);
		return member == null ? Backend.fail(JsonUtil.ERROR_NOT_IN_GANG) : action.act(gang, member);
	}

	/** A member spends coins for the gang: path gangID/count; the answer tells what was taken. */
	private JSONObject memberPays(Request request, Payment payment) throws Exception {
		return inGang(request, request.intParam(0), (gang, member) -> {
			int count = request.intParam(1);
			if (count <= 0) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			} else if (count > request.user.currency) {
				return Backend.fail(JsonUtil.ERROR_NOT_TICEKT);
			}
			request.user.currency -= count;
			payment.pay(gang, member, count);
			return Backend.answer("delCurrency", count);
		});
	}

	/**
	 * The request's user acts on another member (path gangID/userID): the master on anyone but
	 * himself, a deputy on ordinary members only.
	 */
	private JSONObject overMember(Request request, MemberAction action) throws Exception {
		return inGang(request, request.intParam(0), (gang, member) -> {
			Member target = gang.members.get(request.intParam(1));
			if (target == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_IN_GANG);
			} else if (target.master || !member.master && (!member.deputy || target.deputy)) {
				return Backend.fail(JsonUtil.ERROR_CREDITPOINT_SHORTAGE);
			}
			return action.act(gang, target);
		});
	}

	/** 捐赠帮基: the coins go into the gang's fund, and its fund events tell of it. */
	public void donate(Gang gang, Store.User user, int count) {
		gang.fund += count;
		Member member = gang.members.get(user.userID);
		JSONObject event = new JSONObject();
		event.put("id", nextEventID++);
		event.put("type", 1);
		event.put("userID", user.userID);
		event.put("uname", user.uname);
		event.put("gangID", gang.gangID);
		event.put("money", count);
		event.put("isMaster", member.master ? 1 : 0);
		event.put("isDeputyMaster", member.deputy ? 1 : 0);
		event.put("time", System.currentTimeMillis());
		gang.fundEvents.add(event);
	}

	/** The gang as model.GangInfo reads it; with the members (its users, as a JSON text) when asked. */
	private JSONObject toJson(Gang gang, Store.User viewer, boolean withMembers) {
		JSONObject json = new JSONObject();
		json.put("gangID", gang.gangID);
		json.put("status", gang.expiredTime > System.currentTimeMillis() ? 1 : 2);
		json.put("level", gang.level());
		json.put("maxCount", gang.maxCount());
		json.put("currentCount", gang.members.size());
		json.put("createTime", gang.createTime);
		json.put("expiredTime", gang.expiredTime);
		json.put("prestige", gang.prestige);
		json.put("upgradePrestige", gang.level() * 1000L);
		json.put("name", gang.name);
		json.put("desc", gang.desc);
		json.put("img", gang.img);
		json.put("isMyGang", viewer.gangID == gang.gangID ? 1 : 0);
		json.put("gangBadge", gang.badge);
		int glamour = 0;
		JSONArray users = new JSONArray();
		for (Member member : gang.members.values()) {
			Store.User user = store.user(member.userID);
			glamour += user.glamour;
			JSONObject item = user.toJson();
			item.put("rights", user.gangRights);
			item.put("joinTime", member.joinTime);
			users.add(item);
		}
		json.put("glamour", glamour);
		if (withMembers) {
			json.put("users", users.toJSONString());
		}
		return json;
	}

	private JSONObject badge(int id, String content) {
		JSONObject badge = new JSONObject();
		badge.put("id", id);
		badge.put("img", BADGES[id - 1]);
		badge.put("content", content);
		return badge;
	}

	private static int cardCount(Store.User user, int cardID) {
		JSONObject card = user.props.get(cardID);
		return card == null ? 0 : card.getIntValue("vaildCount");
	}

	private static void useCards(Store.User user, int cardID, int count) {
		JSONObject card = user.props.get(cardID);
		card.put("vaildCount", card.getIntValue("vaildCount") - count);
		if (card.getIntValue("vaildCount") <= 0) {
			user.props.remove(cardID);
		}
	}
}
