/*
 * Robolectric tests that drive the app's screens against an in-process backend and check how
 * coins, VIP time, beans, experience and medals change. Each test first sets fields on a
 * `Store.User`, logs in through the `AppTestBase` helpers, and moves between screens with `tap`,
 * `follow` and `returnResult`. Because requests finish asynchronously, it polls with `waitFor`. It
 * then asserts both what the screens show and what the backend user fields now hold. `PaidAlipay`
 * stands in for `PayTask` only in the test that lists it in `@Config`. `nearby` and `aroundList`
 * locate another user through the nearby tab.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager_2;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.AccountDitailUi;
import com.welviren.mkx.ui.activity.AccountInfoUi;
import com.welviren.mkx.ui.activity.AddAccountUi;
import com.welviren.mkx.ui.activity.AddTransportationUi;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceIntroduceUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.ExperienceUi;
import com.welviren.mkx.ui.activity.GameCoreUI;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MessageUi;
import com.welviren.mkx.ui.activity.ModifyInfoUi;
import com.welviren.mkx.ui.activity.MyMeiDouUI;
import com.welviren.mkx.ui.activity.SelectPersonGiftUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.TaskUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.ui.activity.UserMedalUi;
import com.welviren.mkx.ui.activity.VipFunctionDetailsUI;
import com.welviren.mkx.ui.activity.moneyUi;
import com.welviren.mkx.ui.fragment.AroundUserFragmentPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.GangApi;
import backend.Store;

/** J28 gifts, J29 buying VIP and coins, J30 money, J31 tasks and rewards. */
public class MoneyTest extends AppTestBase {

	/**
	 * Lei starts with 120 coins and the gift at position 1 costs 100. That leaves 120 - 100 = 20
	 * coins and 100 consumed, and gives Lily 12 glamour and gift id 2. The last assertion checks
	 * that the app's own cached user shows 20 as well, not just the server.
	 */
	@Test
	public void giftCostsCoinsAndReachesTheReceiver() {
		Store.User lily = nearbyWoman("lily@example.com");
		Store.User lei = man("lei@example.com", 120);
		// Set so that the row in her gift list can show the sender's name.
		lei.uname = "雷";
		MainUi main = logIn("lei@example.com", "secret12");
		DetailUi profile = nearby(main, lily);

		tap(profile, R.id.giftsView);
		BuyGiftUi shop = follow(BuyGiftUi.class);
		// The shop shows the balance the app read at login, the 120 set above.
		assertEquals("120", text(shop, R.id.myTicketCount));
		AdapterView<?> gifts = view(shop, R.id.gridView);
		assertEquals(4, gifts.getAdapter().getCount());// the gifts on sale
		gifts.performItemClick(null, 1, 1);// 钻戒, 100
		// The confirm dialog's ok button sends the purchase; the shop finishes only once the
		// server accepts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the gift", shop::isFinishing);
		assertEquals("礼品赠送成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(20, lei.currency);
		assertEquals(100, lei.consumeCurrency);
		assertEquals(12, lily.glamour);
		assertEquals(List.of(2), lily.gifts);
		assertEquals(20, MbmApplication.getInstance().getUser_2().getVip().getCurrency());

		// her gifts: each one, then how many of each kind
		returnResult(profile, shop);
		tap(profile, R.id.giftLayout);
		UserGiftUi received = follow(UserGiftUi.class);
		ListView list = view(received, R.id.listView);
		// The adapter also counts one footer row, so a count of 2 means exactly one gift.
		waitFor("her gifts", () -> list.getAdapter().getCount() == 2);// the gift and the footer
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赠送了一个钻戒", text(row, R.id.contentText));
		assertEquals("雷", text(row, R.id.nameText));
		ViewPager_2 pages = view(received, R.id.viewPager);
		// `rightBtn` moves the pager to its second page, the per-kind counts.
		tap(received, R.id.rightBtn);
		assertEquals(1, pages.getCurrentItem());
	}

	/**
	 * Covers two refusals: one made by the app from its cached balance, one made by the server
	 * from the real balance.
	 */
	@Test
	public void giftRefusedWhenTheCoinsAreShort() {
		Store.User lily = nearbyWoman("lily@example.com");
		Store.User lei = man("lei@example.com", 60);
		MainUi main = logIn("lei@example.com", "secret12");
		DetailUi profile = nearby(main, lily);
		tap(profile, R.id.giftsView);
		BuyGiftUi shop = follow(BuyGiftUi.class);

		// the balance the app holds is short: refused before asking
		AdapterView<?> gifts = view(shop, R.id.gridView);
		gifts.performItemClick(null, 1, 1);
		// With 60 coins against a 100-coin gift, the app shows this dialog and sends no request.
		assertEquals("没有足够的美豆，请先购买美豆", text(ShadowDialog.getLatestDialog(), R.id.message));

		// spent on another phone meanwhile: the server refuses
		lei.currency = 5;
		gifts.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "美豆不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shop.isFinishing());
		assertEquals(5, lei.currency);
		assertEquals(0, lily.glamour);
		assertTrue(lily.gifts.isEmpty());
	}

	@Test
	public void giftsToTheWomenOfMyGang() {
		Store.User lei = man("lei@example.com", 100);
		Store.User mei = account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		// Holds the store's monitor while founding the gang and adding members, so other code
		// locking the same object cannot see a half-built gang.
		synchronized (backend.store) {
			GangApi.Gang lotus = backend.gangs.found(lei, "Lotus", "desc");
			backend.gangs.join(lotus, mei);
			backend.gangs.join(lotus, lily);
		}
		MainUi main = logIn("lei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.gangBadgeImageView);
		GangDetailUi gang = follow(GangDetailUi.class);
		// The button only switches to the `goto_chat` label once the gang page knows Lei is a
		// member.
		waitFor("the gang's page", () -> text(gang, R.id.inBtn).equals(gang.getString(R.string.goto_chat)));
		tap(gang, R.id.inBtn);
		MessageUi chat = follow(MessageUi.class);
		tap(chat, R.id.chat_plus_btn);
		GridView more = view(chat, R.id.chatMenuGrid);
		// The gang-gift entry is found by its label rather than its position, and every item with
		// that label is clicked.
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			View item = more.getAdapter().getView(i, null, more);
			if (text(item, R.id.name).equals(gang.getString(R.string.msg_btn_gift_gang))) {
				item.performClick();
			}
		}
		SelectPersonGiftUi select = follow(SelectPersonGiftUi.class);
		ListView women = view(select, R.id.listView);
		// The expected count of 3 is the two women plus one header row.
		waitFor("the women of the gang", () -> women.getAdapter().getCount() == 3);// two and the header
		// `allBtn` selects every listed woman, and `nextBtn` carries that selection into the shop.
		tap(select, R.id.allBtn);
		tap(select, R.id.nextBtn);

		BuyGiftUi shop = follow(BuyGiftUi.class);
		AdapterView<?> gifts = view(shop, R.id.gridView);
		gifts.performItemClick(null, 0, 0);// 玫瑰, 10 each
		View content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		// Two recipients at 10 coins each give 2 × 10 = 20 coins.
		assertEquals("购买2个玫瑰(10美豆/个),即将消耗20美豆", text(content, R.id.message));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the gifts", shop::isFinishing);
		// 100 - 20 = 80. Each woman receives one gift id 1, and the gang records one gift per
		// recipient.
		assertEquals(80, lei.currency);
		assertEquals(List.of(1), mei.gifts);
		assertEquals(List.of(1), lily.gifts);
		assertEquals(2, backend.gangs.gangs.get(lei.gangID).gifts.size());
	}

	/**
	 * No shadow applies here, so `PayTask` answers with an unpaid status.
	 */
	@Test
	public void vipPurchaseStaysUnpaid() {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.vipLayout);
		BuyServiceUi buy = follow(BuyServiceUi.class);
		ListView offers = view(buy, R.id.serviceList);
		waitFor("the offers", () -> offers.getAdapter().getCount() == 3);// two VIP offers and the introduction
		View offer = offers.getAdapter().getView(0, null, offers);
		assertEquals("VIP一个月", text(offer, R.id.serviceName));

		// Alipay answers unpaid: refused with its status, nothing granted
		offers.performItemClick(null, 0, 0);
		// The alert message is the `pay_field` string followed by the status "6001". The wait ends
		// once that alert exists and its message matches.
		waitFor("Alipay's answer: cancelled", () -> ShadowAlertDialog.getLatestAlertDialog() != null && (buy.getString(
				R.string.pay_field) + "6001").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A refused payment leaves both VIP fields at zero.
		assertEquals(0, mei.vipEndTime);
		assertEquals(0, mei.vipType);

		tap(buy, R.id.introduceBtn);
		BuyServiceIntroduceUi introduction = follow(BuyServiceIntroduceUi.class);
		ListView functions = view(introduction, R.id.vipFunctions);
		// The row at position 1 is expected to open the page titled `vip_function_3_title`.
		functions.performItemClick(null, 1, 1);
		VipFunctionDetailsUI details = follow(VipFunctionDetailsUI.class);
		assertEquals(details.getString(R.string.vip_function_3_title), text(details, R.id.vipFunctionDetailsTitle));
	}

	/** Alipay as it answers a paid order, for the tests alone: its result carries the order signed. */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo) {
			// Keeps the order up to "&sign=" and appends a success flag. For example "a=1&sign=x"
			// becomes a=1&success="true". The order must contain "&sign=", or `indexOf` returns -1
			// and `substring` throws.
			String content = orderInfo.substring(0, orderInfo.indexOf("&sign=")) + "&success=\"true\"";
			// Wraps the order in the resultStatus/memo/result form with status 9000 and a fixed
			// signature.
			return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"c2lnbmVk\"}";
		}
	}

	/**
	 * The `Config` scopes the paid-Alipay shadow to this test alone.
	 */
	@Test
	@Config(shadows = PaidAlipay.class)
	public void paidOrdersAreGranted() {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.ticketBtn);
		TicketUi recharge = follow(TicketUi.class);
		AdapterView<?> packs = view(recharge, R.id.recharge_gridview);
		waitFor("the coin packs", () -> packs.getAdapter().getCount() == 2);
		// The first pack, 600 coins for 6 yuan.
		packs.performItemClick(null, 0, 0);// 600美豆 for 6 yuan
		// the ways to pay, whatever other dialog the start brought up meanwhile
		waitFor("the ways to pay", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.ali_pay) != null));
		ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ali_pay) != null).findFirst().get()
				.findViewById(R.id.ali_pay).performClick();
		// Waits for the recharge screen to show the new balance before reading the backend.
		waitFor("the coins", () -> "600".equals(text(recharge, R.id.myCurrency)));
		assertEquals(600, mei.currency);

		tap(main, R.id.vipLayout);
		BuyServiceUi buy = follow(BuyServiceUi.class);
		ListView offers = view(buy, R.id.serviceList);
		waitFor("the offers", () -> offers.getAdapter().getCount() == 3);
		// The second offer is the 90-day VIP.
		offers.performItemClick(null, 1, 1);// 90 days
		waitFor("the VIP", () -> text(buy, R.id.vipStateView).startsWith("VIP有效期至"));
		// Converts the span to days at 86,400,000 ms a day and rounds. 7,776,000,000 ms gives 90.
		assertEquals(90, Math.round((mei.vipEndTime - mei.vipStartTime) / (24 * 3600 * 1000.0)));
		assertEquals(1, mei.vipType);
	}

	@Test
	public void balanceAndWithdrawalAccount() {
		Store.User mei = account("mei@example.com", "secret12");
		// Set before login so that the app reads 300 when the user signs in.
		mei.currency = 300;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		tap(follow(SettingUi.class), R.id.moneyLayout);
		moneyUi money = follow(moneyUi.class);
		assertEquals("300美豆", text(money, R.id.money_value));
		assertEquals("提现账户", text(money, R.id.money_charge_in));
		assertEquals("兑换", text(money, R.id.money_charge_now));

		tap(money, R.id.money_charge_in);
		AccountInfoUi accounts = follow(AccountInfoUi.class);
		// With no account stored, opening the list shows this failure toast.
		waitFor("no account yet", () -> "获取支付宝账号失败！".equals(ShadowToast.getTextOfLatestToast()));
		tap(accounts, R.id.account_add);
		AddAccountUi add = follow(AddAccountUi.class);
		type(add, R.id.bank_name, "王美");
		tap(add, R.id.click_ok);// the account number is missing: nothing is sent
		type(add, R.id.bank_num, "mei@alipay.example");
		// The second tap comes after the account number is typed, so the account is now submitted.
		tap(add, R.id.click_ok);
		waitFor("the account", add::isFinishing);
		assertEquals("提交账户成功！", ShadowToast.getTextOfLatestToast());

		tap(money, R.id.money_charge_in);
		ListView list = view(follow(AccountInfoUi.class), R.id.account_info_list);
		waitFor("the account", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王美", text(row, R.id.bank_user_name));
		assertEquals("mei@alipay.example", text(row, R.id.bank_user_num));
		tap(money, R.id.money_detail_in);
		// Only checks that the detail screen opens; nothing on it is asserted.
		follow(AccountDitailUi.class);// it asks for the withdrawals, of which the app makes none
	}

	@Test
	public void vipPicksAVehicle() {
		Store.User mei = account("mei@example.com", "secret12");
		mei.vipType = 1;
		// A VIP lasting seven days from now, 604,800,000 ms, so the vehicle list opens as for a
		// VIP.
		mei.vipEndTime = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		tap(follow(SettingUi.class), R.id.mydataLayout);
		ModifyInfoUi profile = follow(ModifyInfoUi.class);
		tap(profile, R.id.transportLayout);
		AddTransportationUi vehicles = follow(AddTransportationUi.class);
		ListView list = view(vehicles, R.id.list);
		View first = list.getAdapter().getView(0, null, list);
		String name = text(first, R.id.title);
		// Picking a row finishes the picker at once. `returnResult` then carries the chosen name
		// back to the profile screen.
		list.performItemClick(first, 0, 0);
		assertTrue(vehicles.isFinishing());
		returnResult(profile, vehicles);
		assertEquals(name, text(profile, R.id.transportTv));
	}

	@Test
	public void gameBeansCostCoins() {
		Store.User mei = account("mei@example.com", "secret12");
		mei.currency = 300;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		tap(main, R.id.gameView);
		tap(follow(GameCoreUI.class), R.id.meidouLayout);
		MyMeiDouUI beans = follow(MyMeiDouUI.class);
		// With 300 coins at one bean a coin, the field starts at the full 300.
		assertEquals("300", text(beans, R.id.meidouCount));// all the coins buy, one bean a coin
		// A letter key sent to the field leaves its text unchanged.
		view(beans, R.id.meidouCount).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("300", text(beans, R.id.meidouCount));// letters are not taken

		type(beans, R.id.meidouCount, "400");
		tap(beans, R.id.exchange);
		assertEquals("您的美豆余额不足,前往充值？", text(ShadowDialog.getLatestDialog(), R.id.message));
		// Eleven digits exceed the int maximum of 2147483647. The app treats this as no amount,
		// shows the toast and sends nothing, so the coin count stays 300.
		type(beans, R.id.meidouCount, "99999999999");// digits beyond an int
		tap(beans, R.id.exchange);
		assertEquals("请输入你要兑换的美豆数~", ShadowToast.getTextOfLatestToast());
		assertEquals("300", text(beans, R.id.meibiCount));

		type(beans, R.id.meidouCount, "120");
		tap(beans, R.id.exchange);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// 300 - 120 = 180 coins remain, and 120 beans are added.
		waitFor("the beans", () -> "180".equals(text(beans, R.id.meibiCount)));
		assertEquals(180, mei.currency);
		assertEquals(120, mei.beans);

		// spent on another phone meanwhile: the server refuses
		mei.currency = 50;
		tap(beans, R.id.exchange);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "您的美豆不足哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(120, mei.beans);
	}

	@Test
	public void loginRewardTasksAndLevel() {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		// The first login shows the daily sign-in dialog.
		Dialog sign = ShadowDialog.getLatestDialog();
		assertEquals("10经验", text(sign, R.id.firstDayReward));
		int[] at = new int[2];
		// `getLocationInWindow` writes the x and y of the cell into `at`. The next line requires
		// its right edge, x plus width, to lie within the dialog's decor view.
		sign.findViewById(R.id.fourDayLayout).getLocationInWindow(at);// the last cell of the first row, within the dialog
		assertTrue(at[0] + sign.findViewById(R.id.fourDayLayout).getWidth() <= sign.getWindow().getDecorView().getWidth());
		// The reward is already credited at login, before the dialog's button is pressed.
		assertEquals(10, mei.experience);// the first day's reward
		sign.findViewById(R.id.sureSignUser).performClick();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		tap(main, R.id.discoveryTab);
		tap(main, R.id.gangView);
		TaskUi tasks = follow(TaskUi.class);
		ListView list = view(tasks, R.id.listView);
		waitFor("the tasks", () -> list.getAdapter().getCount() == 3);
		// Completed tasks sort first, so the daily login task is at position 0.
		View login = list.getAdapter().getView(0, null, list);// done tasks first
		assertEquals("1.每日登录", text(login, R.id.title));
		assertEquals("任务奖励：美豆10 经验值20 ", text(login, R.id.rewardView));
		assertEquals("领取奖励", text(login, R.id.taskBtn));
		assertEquals("任务进度:0/1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.taskProgress))
				.getText().toString());
		login.findViewById(R.id.taskBtn).performClick();
		// The login task pays 10 coins and 20 experience.
		waitFor("the reward", () -> mei.currency == 10);
		waitFor("the task taken", () -> list.getAdapter().getView(0, null, list).findViewById(R.id.taskBtn)
				.getVisibility() == View.GONE);
		// 10 from signing in plus 20 from the task gives 30.
		assertEquals(30, mei.experience);// given after the coins: read once the answer is in

		// my level: from the level mark of my profile
		tap(main, R.id.accountTab);
		tap(main, R.id.photo);
		DetailUi profile = follow(DetailUi.class);
		// The level mark is found by its tag, `level_count`, since it is looked up by tag rather
		// than by id.
		waitFor("the level mark", () -> profile.getWindow().getDecorView().findViewWithTag("level_count") != null);
		profile.getWindow().getDecorView().findViewWithTag("level_count").performClick();
		ExperienceUi level = follow(ExperienceUi.class);
		// 30 of the 100 experience needed, shown as level 1.
		waitFor("the level", () -> "30/100".equals(text(level, R.id.levelProgressTextView)));
		assertEquals("LV:1", text(level, R.id.levelTextView));
	}

	@Test
	public void medalTakenOnceEarned() {
		Store.User lily = account("lily@example.com", "secret12");
		// Three received gifts make the second medal earnable, while the first stays unearned.
		lily.gifts.addAll(List.of(1, 1, 2));// 万人迷: three gifts received
		MainUi main = logIn("lily@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.photo);
		tap(follow(DetailUi.class), R.id.medalLayout);
		UserMedalUi medals = follow(UserMedalUi.class);
		AdapterView<?> grid = view(medals, R.id.GridView);
		// The grid's adapter stays null until the medals load, hence the null check before
		// counting.
		waitFor("her medals", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		grid.performItemClick(null, 0, 0);// 初次送礼: not earned
		TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.ok_button);
		assertEquals("尚未达到点亮条件", button.getText().toString());
		// For an unearned medal, the button carries a notice and no click listener.
		assertFalse(button.hasOnClickListeners());

		grid.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the medal", () -> "勋章领取成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(2), lily.medals);
		// The server and the app's cached user must both show 110 experience after the medal.
		assertEquals(110, lily.experience);
		assertEquals(110, MbmApplication.getInstance().getUser_2().getCurrentExperience());
	}

	/** A man with this balance of coins. */
	private Store.User man(String email, int currency) {
		Store.User user = account(email, "secret12");
		user.sex = 1;
		user.currency = currency;
		return user;
	}

	/** A woman seen a moment ago, a hundred metres from the place the app reports. */
	private Store.User nearbyWoman(String email) {
		Store.User user = account(email, "secret12");
		user.lat = 39.9052;
		user.lon = 116.4074;
		user.loginTime = System.currentTimeMillis();
		return user;
	}

	/** Opens the profile of the user in the nearby list, as a tap on the row does. */
	private DetailUi nearby(MainUi main, Store.User user) {
		tap(main, R.id.aroundTab);
		ListView[] list = new ListView[1];
		// The one-element array lets the lambda store the list it found, since a local variable
		// captured by a lambda must stay effectively final.
		waitFor("the nearby users", () -> (list[0] = aroundList(main)) != null
				&& list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount());
		list[0].performItemClick(null, 1, 1);
		DetailUi profile = follow(DetailUi.class);
		assertEquals(user.userID, profile.getIntent().getIntExtra("userID", 0));
		return profile;
	}

	/**
	 * Looks through the child fragments of each visible top-level fragment for an
	 * `AroundUserFragmentPager` whose view exists. It returns `null` until one is found, which
	 * keeps the caller's `waitFor` polling.
	 */
	private ListView aroundList(MainUi main) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			for (Fragment page : tab.isVisible() ? tab.getChildFragmentManager().getFragments() : List.<Fragment>of()) {
				if (page instanceof AroundUserFragmentPager && page.getView() != null) {
					return page.getView().findViewById(R.id.listView);
				}
			}
		}
		return null;
	}
}
