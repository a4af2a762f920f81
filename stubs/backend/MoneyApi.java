/*
 * Part of the stand-in for the app's servers (see Backend): J28-J31: gifts, coins, VIP, money, tasks.
 * The catalogues the server owns are small fixed lists here: the gifts and the login rewards (sent
 * in the login's configuration), the goods on sale, the tasks and the medals. What users do with
 * them is kept in this class (gifts given, orders, claimed rewards, Alipay accounts); balances,
 * charm and experience stay on Store.User. Coins (美豆) are Store.User.currency: whatever costs more
 * than the balance is refused with code 25, which the app reads as 美豆不足.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.alipay.AlipayUtil;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyApi {

	/** The code the app reads as 美豆不足 (BuyGiftFragment, TicketFragment, MyMeiDouFragment ...). */
	static final int COINS_SHORT = JsonUtil.ERROR_NOT_TICEKT;
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int PAGE_SIZE = 20;
	/**
	 * 礼物: price (exchange) in coins, the charm (glamour) the receiver gains; status 1 在售. Type 2
	 * is a prop (道具): the 帮派卡, which the receiver owns (vaildGift) until it founds or renews a gang.
	 */
	private static final String GIFTS = "[{giftID:1,name:'玫瑰',img:'rose.png',exchange:10,glamour:1,type:1,status:1},"
			+ "{giftID:2,name:'钻戒',img:'ring.png',exchange:100,glamour:12,type:1,status:1},"
			+ "{giftID:3,name:'跑车',img:'car.png',exchange:500,glamour:60,type:1,status:1},"
			+ "{giftID:4,name:'烟花',img:'fireworks.png',exchange:50,glamour:5,type:1,status:0},"
			+ "{giftID:5,name:'帮派卡',img:'gangcard.png',exchange:800,glamour:10,type:2,status:1}]";
	/** 连续登录奖励 of day 1 to 7, as LoginRewardView shows them; given at the day's first login. */
	private static final String LOGIN_REWARDS = "[{content:'10经验',exp:10},{content:'20经验',exp:20},{content:'30经验',exp:30},"
			+ "{content:'40经验',exp:40},{content:'50经验',exp:50},{content:'60经验',exp:60},{content:'100经验',exp:100}]";
	/** 商品 (price in yuan): type 1 VIP for days, type 3 a pack of coins. */
	private static final String GOODS = "[{pid:'vip30',pname:'VIP一个月',price:30,des:'30天VIP特权',type:1,days:30},"
			+ "{pid:'vip90',pname:'VIP三个月',price:80,des:'90天VIP特权',discountDes:'省10元',ishot:1,type:1,days:90},"
			+ "{pid:'mb600',pname:'600美豆',price:6,des:'600美豆',type:3,currency:600},"
			+ "{pid:'mb3000',pname:'3000美豆',price:30,des:'3000美豆',type:3,currency:3000}]";
	/** 任务: tkonce 0 each day anew; the reward (tkreward) is what TaskInfo.getRewardStr reads. */
	private static final String TASKS = "[{tkid:1,tktype:1,tkname:'每日登录',tkdesc:'今天登录一次',tktotal:1,tkonce:0,"
			+ "tkreward:'{\"currency\":10,\"exp\":20}'},"
			+ "{tkid:2,tktype:3,tkname:'送出礼物',tkdesc:'今天送出一份礼物',tktotal:1,tkonce:0,tkreward:'{\"exp\":30,\"charm\":2}'},"
			+ "{tkid:3,tktype:4,tkname:'上传头像',tkdesc:'设置一张头像',tktotal:1,tkonce:1,tklevel:1,tkreward:'{\"currency\":50}'}]";
	private static final int TASK_LOGIN = 1;
	private static final int TASK_GIFT = 2;
	/** 勋章, for one sex or both (0); reward is what the award text says. */
	private static final String MEDALS = "[{id:1,name:'初次送礼',imgUrl:'medal/gift.png',award:'20美豆',condition:'送出1份礼物',sex:0,"
			+ "reward:{currency:20}},"
			+ "{id:2,name:'万人迷',imgUrl:'medal/charm.png',award:'100经验',condition:'收到3份礼物',sex:2,reward:{exp:100}},"
			+ "{id:3,name:'一掷千金',imgUrl:'medal/rich.png',award:'50美豆',condition:'送礼消费满500美豆',sex:1,"
			+ "reward:{currency:50}}]";
	private static final int MEDAL_FIRST_GIFT = 1;
	private static final int MEDAL_CHARM = 2;
	/** How many users of a sex the charm ranking shows at its top. */
	private static final int RANK_TOP = 3;
	/** A gift's chat message (type 11), as the sender's phone keeps its own copy: the text, "@@" and the giftID. */
	private static final int TYPE_GIFT = 11;
	private static final String GIFT_MSG = "亲，我刚送了一份礼物给您，希望你喜欢哟！@@";

	/** A gift given to a user, on a show, fun chat or album when it has their key. */
	private static class Gift {
		final int from;
		final int to;
		final int giftID;
		final String key;
		final long time = System.currentTimeMillis();

		Gift(int from, int to, int giftID, String key) {
			this.from = from;
			this.to = to;
			this.giftID = giftID;
			this.key = key;
		}
	}

	/** An order of goods, open until Alipay's answer for it is checked. */
	private static class Order {
		final int userID;
		final JSONObject goods;
		boolean paid;

		Order(int userID, JSONObject goods) {
			this.userID = userID;
			this.goods = goods;
		}
	}

	private final Backend backend;
	private final Store store;
	private final JSONArray gifts = JSON.parseArray(GIFTS);
	private final JSONArray goods = JSON.parseArray(GOODS);
	/** Every gift given, oldest first. */
	private final List<Gift> given = new ArrayList<Gift>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	/** Task rewards taken: userID to task ID to when. */
	private final Map<Integer, Map<Integer, Long>> taken = new HashMap<Integer, Map<Integer, Long>>();
	/** 提现账户: userID to {"alipay","alipayUname"}. */
	private final Map<Integer, JSONObject> alipay = new HashMap<Integer, JSONObject>();

	MoneyApi(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
		store.config.put("gifts", gifts);
		store.config.put("loginReward", JSON.parseArray(LOGIN_REWARDS));
		backend.onUser(Url.SEND_GIFT, request -> giveInChat(request.user, users(request.param(0)), request.intParam(1), null));
		// LIMIT_SHOW_SEND_GIFT (type 1 a show or fun chat, 2 an album) and LIVE_SEND_GIFT (type 3)
		backend.onUser(Url.LIMIT_SHOW_SEND_GIFT, this::giveByType);
		backend.onUser(Url.GANG_SEND_GIFT, request -> {
			List<Store.User> to = users(request.getAll("toUserIDs").toArray(new String[0]));
			JSONObject answer = give(request.user, to, request.getInt("giftID", 0), null);
			for (int i = 0; answer.getIntValue("code") == JsonUtil.SUCCESS && i < to.size(); i++) {
				backend.gangs.giftSent(request.user.gangID, request.user, to.get(i), request.getInt("giftID", 0));
			}
			return answer;
		});
		backend.onUser(Url.GET_USER_GIFT_LIST, request -> giftList("maps", request.intParam(0), null, request.intParam(1),
				request.intParam(2)));
		backend.onUser(Url.GET_LIMIT_SHOW_USER_GIFT_LIST, request -> giftList("gift", request.intParam(0), request.param(1),
				request.intParam(2), request.intParam(3)));
		backend.onUser(Url.GOODS_INFO_URI, request -> Backend.answer("goods", goods));
		backend.onUser(Url.BUY_SERVICE_URI, this::order);
		backend.onUser(checkPath(), this::checkPayment);
		backend.onUser(Url.ACCOUNT_INFO_URI, request -> {
			Store.User user = request.user;
			JSONObject account = new JSONObject();
			account.put("currency", user.currency);
			account.put("vipType", user.vipType);
			account.put("vipStartTime", user.vipStartTime);
			account.put("vipEndTime", user.vipEndTime);
			account.put("mark", user.marks());
			return Backend.answer("vip", account);
		});
		backend.onUser(Url.QUERY_ALIPAY, request -> {
			JSONObject account = alipay.get(request.user.userID);
			if (account == null) {
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			JSONObject answer = Backend.ok();
			answer.putAll(account);
			return answer;
		});
		backend.onUser(Url.ACCOUNT_ADDALIPAY_URL, request -> {
			String number = request.get("alipay");
			String name = request.get("alipayUname");
			if (number == null || name == null || number.trim().length() == 0 || name.trim().length() == 0) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			JSONObject account = new JSONObject();
			account.put("alipay", number.trim());
			account.put("alipayUname", name.trim());
			alipay.put(request.user.userID, account);
			return Backend.ok();
		});
		// 提现记录: the app has no withdrawal request (AccountExchangeFragment's button sends none), so none is kept
		backend.onUser(Url.ACCOUNT_RECORD_URL, request -> Backend.answer("visitors", new JSONArray()));
		backend.onUser(Url.EXCHANGE_BEANS, this::exchangeBeans);
		backend.onUser(Url.GET_TASK_LIST, request -> Backend.answer("taskLst", tasks(request.user)));
		backend.onUser(Url.GET_TASK_REWARD, this::taskReward);
		backend.onUser(Url.GET_MEDAL_INFO, request -> {
			Store.User user = store.user(request.intParam(0));
			return user == null ? Backend.fail(JsonUtil.ERROR_NO_USER)
					: Backend.answer("medals", request.intParam(1) > 1 ? new JSONArray() : medals(user));
		});
		backend.onUser(Url.GET_MEDAL, this::takeMedal);
		backend.onUser(Url.GET_ATTRACT_LINE, request -> {
			JSONObject answer = Backend.ok();
			answer.put("power", request.user.glamour);
			answer.put("line", attractLine(request.user));
			return answer;
		});
	}

	/**
	 * 登录奖励: the reward of the day of the streak (the seventh day's for longer ones), given at
	 * the day's first login before its answer is made.
	 */
	static void loginReward(Store store, Store.User user) {
		JSONArray rewards = store.config.getJSONArray("loginReward");
		if (user.loginNum > 0 && !rewards.isEmpty()) {
			user.experience += rewards.getJSONObject(Math.min(user.loginNum, rewards.size()) - 1).getIntValue("exp");
		}
	}

	private static JSONObject find(JSONArray list, String key, Object value) {
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(value).equals(list.getJSONObject(i).getString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The users of the IDs; null stands for an ID nobody has. */
	private List<Store.User> users(String... ids) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (String id : ids) {
			users.add(id.matches("\\d+") ? store.user(Integer.parseInt(id)) : null);
		}
		return users;
	}

	/**
	 * 送礼: one gift of the kind on sale to each receiver, paid at once by the sender; each receiver
	 * gains its charm. Answers what it cost (consumeCurrency), which the app takes off its balance.
	 */
	private JSONObject give(Store.User from, List<Store.User> to, int giftID, String key) {
		JSONObject gift = find(gifts, "giftID", giftID);
		if (gift == null || gift.getIntValue("status") != 1 || to.isEmpty() || to.contains(null)) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		int cost = gift.getIntValue("exchange") * to.size();
		if (from.currency < cost) {
			return Backend.fail(COINS_SHORT);
		}
		from.currency -= cost;
		from.consumeCurrency += cost;
		for (Store.User user : to) {
			user.glamour += gift.getIntValue("glamour");
			user.gifts.add(giftID);
			given.add(new Gift(from.userID, user.userID, giftID, key));
			if (gift.getIntValue("type") == 2) {// a prop: the receiver owns one more
				JSONObject prop = user.props.computeIfAbsent(giftID, id -> new JSONObject());
				prop.put("giftID", giftID);
				prop.put("type", 2);
				prop.put("vaildCount", prop.getIntValue("vaildCount") + 1);
			}
		}
		return Backend.answer("consumeCurrency", cost);
	}

	/** 送礼 that the sender's phone keeps as a chat message: each receiver gets it too. */
	private JSONObject giveInChat(Store.User from, List<Store.User> to, int giftID, String key) {
		JSONObject answer = give(from, to, giftID, key);
		for (int i = 0; answer.getIntValue("code") == JsonUtil.SUCCESS && i < to.size(); i++) {
			backend.chat.server.deliver(to.get(i).userID, ChatServer.message(ChatServer.PRIVATE_MSG, from, TYPE_GIFT, GIFT_MSG + giftID));
		}
		return answer;
	}

	/** 送礼 on a show or fun chat (type 1, also a call's), an album (2) or to a live room's owner (3). */
	private JSONObject giveByType(Request request) {
		int type = request.getInt("type", 0);
		int giftID = request.getInt("giftID", 0);
		String key = request.get("key");
		if (type == 3) {
			DiscoveryApi.Studio studio = backend.discovery.studios.get(request.getInt("studioID", 0));
			JSONObject answer = studio == null ? Backend.fail(JsonUtil.ERROR_LIVE_NOT_EXIST)
					: give(request.user, users(String.valueOf(studio.ownerID)), giftID, null);
			if (answer.getIntValue("code") == JsonUtil.SUCCESS) {// the room gets {"giftID"}, as the sender keeps it
				backend.chat.server.deliverToStudio(studio, ChatServer.message(ChatServer.LIVE_MSG, request.user, TYPE_GIFT,
						JSON.toJSONString(Map.of("giftID", giftID))));
			}
			return answer;
		}
		boolean isAlbum = false;
		for (DiscoveryApi.Album album : backend.discovery.albums) {
			isAlbum |= album.key.equals(key);
		}
		if (key == null || type != 1 && !(type == 2 && isAlbum)) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		JSONObject answer = giveInChat(request.user, users(String.valueOf(request.get("toUserID"))), giftID, key);
		ShowApi.Show show = backend.shows.shows.get(key);
		if (answer.getIntValue("code") != JsonUtil.SUCCESS) {
			return answer;
		} else if (type == 2) {
			backend.discovery.giftToAlbum(key, request.user, giftID);
		} else if (show != null) {
			JSONObject record = new JSONObject();
			record.put("fromUserID", request.user.userID);
			record.put("toUserID", request.getInt("toUserID", 0));
			record.put("giftID", giftID);
			record.put("createTime", System.currentTimeMillis());
			show.gifts.add(record);
		}
		return answer;
	}

	/**
	 * A user's gifts, newest first: each one (type 1) or, per kind, how many (type 2, with the last
	 * sender); only those on the show, fun chat or album of the key when one is given.
	 */
	private JSONObject giftList(String field, int userID, String key, int type, int pageIndex) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<Integer, JSONObject> kinds = new HashMap<Integer, JSONObject>();
		// a prop's newest gifts, as many as the receiver still holds, are unused (2), the others used (3)
		Map<Integer, Integer> held = new HashMap<Integer, Integer>();
		for (int i = given.size() - 1; i >= 0; i--) {
			Gift gift = given.get(i);
			JSONObject kind = kinds.get(gift.giftID);
			if (gift.to != userID || key != null && !key.equals(gift.key)) {
				continue;
			} else if (type == 2 && kind != null) {
				kind.put("count", kind.getIntValue("count") + 1);
				continue;
			}
			Store.User from = store.user(gift.from);
			JSONObject item = new JSONObject();
			item.put("fromUserID", gift.from);
			item.put("toUserID", gift.to);
			item.put("giftID", gift.giftID);
			item.put("type", find(gifts, "giftID", gift.giftID).getIntValue("type"));
			if (item.getIntValue("type") == 2) {
				JSONObject prop = store.user(gift.to).props.get(gift.giftID);
				int left = held.getOrDefault(gift.giftID, prop == null ? 0 : prop.getIntValue("vaildCount"));
				item.put("useStatus", left > 0 ? 2 : 3);
				held.put(gift.giftID, left - 1);
			}
			item.put("createTime", gift.time);
			item.put("count", 1);
			item.put("uname", from.uname);
			item.put("img", from.img);
			kinds.put(gift.giftID, item);
			list.add(item);
		}
		return Backend.answer(field, Backend.page(list, pageIndex, PAGE_SIZE));
	}

	/** The path Alipay's answer for an order is checked at (validateurl), on this server. */
	private static String checkPath() {
		return "/" + Url.SERVER_SUBPATH + "/vip/alipaycheck";
	}

	/**
	 * 下单: an open order of the goods, in Alipay's order format (signParam) with the server's
	 * signature of it, and where Alipay's answer is to be checked.
	 */
	private JSONObject order(Request request) {
		JSONObject item = find(goods, "pid", request.param(0));
		if (item == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		}
		String orderID = "MKX" + (10001 + orders.size());
		orders.put(orderID, new Order(request.user.userID, item));
		String callback = backend.address() + "/" + Url.SERVER_SUBPATH + "/vip/";
		JSONObject answer = Backend.ok();
		answer.put("orderID", orderID);
		answer.put("callback", callback);
		answer.put("signParam", AlipayUtil.getOrderInfo(orderID, item.getString("pname"), item.getString("price"), callback));
		answer.put("signdata", Store.randomText(32));
		answer.put("validateurl", backend.address() + checkPath());
		answer.put("rechargeCardUrl", backend.address() + checkPath());
		return answer;
	}

	/**
	 * Checks Alipay's answer to an order (content: its fields k="v" joined by &): an open order of
	 * this user, paid in full and signed. The goods are then granted: VIP days from now or from the
	 * end of a running VIP, or the coins.
	 */
	private JSONObject checkPayment(Request request) {
		Map<String, String> content = new HashMap<String, String>();
		for (String field : String.valueOf(request.get("content")).split("&")) {
			String[] pair = field.split("=", 2);
			content.put(pair[0], pair.length < 2 ? "" : pair[1].replace("\"", ""));
		}
		Order order = orders.get(content.get("out_trade_no"));
		if (order == null || order.paid || order.userID != request.user.userID || !"true".equals(content.get("success"))
				|| request.get("sign") == null || request.get("sign").length() == 0
				|| !content.containsKey("total_fee") || !content.get("total_fee").matches("[0-9.]+")
				|| Double.parseDouble(content.get("total_fee")) != order.goods.getDoubleValue("price")) {
			return Backend.fail(JsonUtil.ERROR_OPERATION);
		}
		order.paid = true;
		Store.User user = request.user;
		long now = System.currentTimeMillis();
		if (order.goods.getIntValue("type") == 1) {
			if (user.vipEndTime < now) {
				user.vipStartTime = now;
				user.vipEndTime = now;
			}
			user.vipType = 1;
			user.vipEndTime += order.goods.getIntValue("days") * DAY;
		} else {
			user.currency += order.goods.getIntValue("currency");
		}
		return Backend.ok();
	}

	/** 兑换游戏美豆: the beans asked for cost coins at beansChargePercent beans a coin. */
	private JSONObject exchangeBeans(Request request) {
		int beans = request.getInt("beans", 0);
		int cost = (int) Math.ceil(beans / store.config.getDoubleValue("beansChargePercent"));
		if (beans <= 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		} else if (request.user.currency < cost) {
			return Backend.fail(COINS_SHORT);
		}
		request.user.currency -= cost;
		request.user.beans += beans;
		JSONObject answer = Backend.answer("delCurrency", cost);
		answer.put("beans", request.user.beans);
		return answer;
	}

	/** Gives a reward of a task or medal: coins, charm, experience, 土豪值 (tyrant) and VIP days. */
	private static void reward(Store.User user, JSONObject reward) {
		long now = System.currentTimeMillis();
		user.currency += reward.getIntValue("currency");
		user.glamour += reward.getIntValue("charm");
		user.experience += reward.getIntValue("exp");
		user.consumeCurrency += reward.getIntValue("tyrant");
		if (reward.getIntValue("vip") > 0) {
			user.vipStartTime = user.vipEndTime < now ? now : user.vipStartTime;
			user.vipEndTime = Math.max(user.vipEndTime, now) + reward.getIntValue("vip") * DAY;
			user.vipType = Math.max(user.vipType, 1);
		}
	}

	/** How far the user is in a task: logged in today, gifts given today, a head photo. */
	private int progress(Store.User user, int taskID) {
		long now = System.currentTimeMillis();
		if (taskID == TASK_LOGIN) {
			return Backend.day(user.loginTime) == Backend.day(now) ? 1 : 0;
		} else if (taskID == TASK_GIFT) {
			int count = 0;
			for (Gift gift : given) {
				count += gift.from == user.userID && Backend.day(gift.time) == Backend.day(now) ? 1 : 0;
			}
			return count;
		}
		return user.img == null ? 0 : 1;
	}

	/** The tasks with the user's progress; status 0 进行中, 1 完成, 2 已领取 (daily ones today). */
	private JSONArray tasks(Store.User user) {
		JSONArray list = JSON.parseArray(TASKS);
		Map<Integer, Long> done = taken.containsKey(user.userID) ? taken.get(user.userID) : new HashMap<Integer, Long>();
		for (int i = 0; i < list.size(); i++) {
			JSONObject task = list.getJSONObject(i);
			int total = task.getIntValue("tktotal");
			int progress = Math.min(total, progress(user, task.getIntValue("tkid")));
			Long when = done.get(task.getIntValue("tkid"));
			boolean isTaken = when != null && (task.getIntValue("tkonce") == 1 || Backend.day(when) == Backend.day(System.currentTimeMillis()));
			task.put("tkprogress", progress);
			task.put("tkstatus", isTaken ? 2 : progress >= total ? 1 : 0);
		}
		return list;
	}

	/** 领取任务奖励: only of a task that is done and not yet taken. */
	private JSONObject taskReward(Request request) {
		JSONObject task = find(tasks(request.user), "tkid", request.intParam(0));
		if (task == null) {
			return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
		} else if (task.getIntValue("tkstatus") != 1) {
			return Backend.fail(JsonUtil.ERROR_OPERATION);
		}
		if (!taken.containsKey(request.user.userID)) {
			taken.put(request.user.userID, new HashMap<Integer, Long>());
		}
		taken.get(request.user.userID).put(task.getIntValue("tkid"), System.currentTimeMillis());
		JSONObject reward = JSON.parseObject(task.getString("tkreward"));
		reward(request.user, reward);
		return Backend.answer("reward", reward);
	}

	/** Whether the user has met a medal's condition: gifts given, gifts received, coins spent. */
	private boolean earned(Store.User user, int medalID) {
		int sent = 0;
		for (Gift gift : given) {
			sent += gift.from == user.userID ? 1 : 0;
		}
		return medalID == MEDAL_FIRST_GIFT ? sent >= 1 : medalID == MEDAL_CHARM ? user.gifts.size() >= 3 : user.consumeCurrency >= 500;
	}

	/** The medals for the user's sex; status 0 未获得, 1 可领取, 2 已获得. */
	private JSONArray medals(Store.User user) {
		JSONArray list = new JSONArray();
		for (Object item : JSON.parseArray(MEDALS)) {
			JSONObject medal = (JSONObject) item;
			if (medal.getIntValue("sex") == 0 || medal.getIntValue("sex") == user.sex) {
				int id = medal.getIntValue("id");
				medal.put("status", user.medals.contains(id) ? 2 : earned(user, id) ? 1 : 0);
				list.add(medal);
			}
		}
		return list;
	}

	/** 领取勋章: one the user has earned and not taken; answers the user's new totals (UserInfo2). */
	private JSONObject takeMedal(Request request) {
		Store.User user = request.user;
		JSONObject medal = find(medals(user), "id", request.getInt("medalId", 0));
		if (medal == null || medal.getIntValue("status") != 1) {
			return Backend.fail(JsonUtil.ERROR_OPERATION);
		}
		user.medals.add(medal.getIntValue("id"));
		reward(user, medal.getJSONObject("reward"));
		JSONObject info = new JSONObject();
		info.put("level", user.experience / 100 + 1);
		info.put("glamour", user.glamour);
		info.put("experience", user.experience);
		info.put("lord", user.consumeCurrency);
		info.put("meibi", user.currency);
		info.put("vip", user.vipEndTime);
		JSONObject answer = Backend.answer("award", medal.getString("award"));
		answer.put("userInfo", info);
		return answer;
	}

	/**
	 * The charm (glamour) a user needs to stand in the top of the charm ranking of the same sex: one
	 * more than the last of the top other users; 0 while the top is not full.
	 */
	private int attractLine(Store.User user) {
		List<Integer> charms = new ArrayList<Integer>();
		for (Store.User other : store.users.values()) {
			if (other != user && other.sex == user.sex) {
				charms.add(other.glamour);
			}
		}
		charms.sort(null);
		return charms.size() < RANK_TOP ? 0 : charms.get(charms.size() - RANK_TOP) + 1;
	}
}
