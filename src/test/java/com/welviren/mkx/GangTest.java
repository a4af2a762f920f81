/*
 * Robolectric UI tests for gangs: listing and founding them, joining by application or invitation,
 * roles and rights, the fund, daily sign-in, renewal, editing, and prestige and gift rankings.
 * State is seeded directly in the in-memory `backend`. `vip`, `gang` and `nearby` build users and
 * gangs, and `gangList`, `found`, `myGang`, `firstGangOfTheList` and `cardFrom` walk the screens
 * to the point a test needs. `confirm` and `dialogMessage` deal with the app's own dialogs, whose
 * OK button is `R.id.ok_button` and whose text is `R.id.message`. Several tests change backend
 * objects between the app's requests to get a server-side refusal.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.CreateGangUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.DonationUi;
import com.welviren.mkx.ui.activity.GangDescriptionUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.GangFundUi;
import com.welviren.mkx.ui.activity.GangGiftLstUi;
import com.welviren.mkx.ui.activity.GangInfoEditUi;
import com.welviren.mkx.ui.activity.GangMorelUi;
import com.welviren.mkx.ui.activity.GangPerstageLstUi;
import com.welviren.mkx.ui.activity.GangRenewUi;
import com.welviren.mkx.ui.activity.GangTaskUi;
import com.welviren.mkx.ui.activity.GangUi;
import com.welviren.mkx.ui.activity.GangUserListInfo;
import com.welviren.mkx.ui.activity.GangUserListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MessageUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.GangApi;
import backend.Store;

/** J32 gang list and founding, J33 one gang, J34 running a gang. */
public class GangTest extends AppTestBase {

	/**
	 * One day in milliseconds, 86,400,000, used for VIP periods and gang renewals.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** A VIP account with coins. */
	private Store.User vip(String email, int currency) {
		Store.User user = account(email, "secret12");
		// Thirty days of VIP from now.
		user.vipEndTime = System.currentTimeMillis() + 30 * DAY;
		user.currency = currency;
		return user;
	}

	/** A gang founded by a user of its own. */
	private GangApi.Gang gang(String name) {
		// Founds the gang while holding the store's monitor, so creating the master and the gang
		// is one step for any other code that locks the store.
		synchronized (backend.store) {
			return backend.gangs.found(vip(name + "@example.com", 0), name, name + " desc");
		}
	}

	private void confirm() {
		// Idling after the click lets the dialog's request and its handlers run before the caller
		// continues.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		idle();
	}

	/** The message of the latest dialog, if it is one of the app's info dialogs. */
	private static String dialogMessage() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		// Returns "" when the latest dialog has no `R.id.message` view, so comparisons fail
		// without throwing.
		return message == null ? "" : message.getText().toString();
	}

	/** The user, at the phone's place and logged in lately. */
	private static Store.User nearby(Store.User user) {
		user.lat = 39.9042;
		user.lon = 116.4074;
		// A recent login time keeps the user in the nearby list along with the shared location.
		user.loginTime = System.currentTimeMillis();
		return user;
	}

	/** The profile of the nearest user, from the discovery tab. */
	private DetailUi nearest(MainUi main, String name) {
		tap(main, R.id.discoveryTab);
		ViewGroup near = view(main, R.id.nearbyView).findViewById(R.id.container);
		waitFor("the nearby users", () -> near.getChildCount() > 0);
		near.getChildAt(0).performClick();
		DetailUi profile = follow(DetailUi.class);
		// Waits for the profile of the named user, since the first nearby entry loads
		// asynchronously.
		waitFor("the profile", () -> text(profile, R.id.nameTextView).equals(name));
		return profile;
	}

	/** The gang list, from the discovery tab, once it shows the server's gangs. */
	private GangUi gangList(MainUi main, String... names) {
		tap(main, R.id.discoveryTab);
		tap(main, R.id.gangListView);
		GangUi list = follow(GangUi.class);
		ListView gangs = view(list, R.id.gang_listview);
		waitFor("the gang list", () -> {
			List<String> shown = new ArrayList<String>();
			// Stops one short of the adapter count, which leaves out the final item, so only gang
			// rows are compared. With "Lotus" and "Tiger" the count is 3 and items 0 and 1 are
			// read. With no names given, the wait is for an empty list of gangs.
			for (int i = 0; i < gangs.getAdapter().getCount() - 1; i++) {
				shown.add(((GangInfo) gangs.getAdapter().getItem(i)).name);
			}
			// The order must match as well as the names.
			return shown.equals(Arrays.asList(names));
		});
		return list;
	}

	/** Founds a gang from the gang list, from its form to the confirmation. */
	private CreateGangUi found(GangUi list, String name) {
		tap(list, R.id.baseEnter);
		CreateGangUi create = follow(CreateGangUi.class);
		type(create, R.id.nameEditText, name);
		type(create, R.id.descEditText, "We fly");
		tap(create, R.id.baseEnter);
		// Founding asks for confirmation after the form is submitted.
		confirm();
		return create;
	}

	@Test
	public void foundAGangFromTheList() {
		gang("Lotus");
		gang("Tiger");
		Store.User mei = vip("mei@example.com", 1500);
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		// The gang badge on the account tab is hidden for a user in no gang.
		assertEquals(View.GONE, view(main, R.id.gangBadgeImageView).getVisibility());// in no gang
		found(gangList(main, "Lotus", "Tiger"), "Phoenix");
		GangDetailUi detail = follow(GangDetailUi.class);
		assertEquals("Phoenix", text(detail, R.id.nameView));
		// 1500 − 500 shows that founding with coins costs 1000.
		assertEquals(500, mei.currency);
		assertEquals("Phoenix", backend.gangs.gangs.get(mei.gangID).name);
	}

	@Test
	public void foundingTakesCoinsOrAGangCardGivenAsAGift() {
		Store.User mei = nearby(vip("mei@example.com", 999));
		Store.User lei = vip("lei@example.com", 1700);
		// Lei gives her two gang cards (帮派卡), the prop among the gifts on sale
		MainUi main = logIn("lei@example.com", "secret12");
		DetailUi profile = nearest(main, "Mei");
		for (int i = 0; i < 2; i++) {
			tap(profile, R.id.giftsView);
			BuyGiftUi shop = follow(BuyGiftUi.class);
			((GridView) view(shop, R.id.gridView)).performItemClick(null, 3, 3);
			confirm();
			waitFor("the gift", shop::isFinishing);
		}
		// 1700 − 100 = 1600 for two cards, so each card costs 800.
		assertEquals(100, lei.currency);
		// Props slot 5 holds the gang cards; `vaildCount` is the field name the data uses.
		assertEquals(2, mei.props.get(5).getIntValue("vaildCount"));
		// he logs out, she logs in
		MainUi hers = logIn(logOut(main), "mei@example.com", "secret12");
		CreateGangUi create = found(gangList(hers), "Phoenix");
		// 999 coins are refused, yet the form now shows a gang card to pay with.
		waitFor("the refusal", () -> "美豆不足，创建帮派失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("帮派卡", text(create, R.id.cardNameView));
		// Selects the card as payment before submitting again.
		tap(create, R.id.gangCardLayout);
		tap(create, R.id.baseEnter);
		confirm();
		GangDetailUi detail = follow(GangDetailUi.class);
		GangApi.Gang phoenix = backend.gangs.gangs.get(mei.gangID);
		assertEquals("Phoenix", phoenix.name);
		// Founding used one of the two cards.
		assertEquals(1, mei.props.get(5).getIntValue("vaildCount"));
		// among her gifts the newest card is the one not used yet
		tap(hers, R.id.accountTab);
		tap(hers, R.id.giftLayout);
		ListView gifts = view(follow(UserGiftUi.class), R.id.listView);
		waitFor("her gifts", () -> gifts.getAdapter().getCount() == 3);// two cards and the footer
		assertEquals("赠送了一个帮派卡(未使用)", text(gifts.getAdapter().getView(0, null, gifts), R.id.contentText));
		assertEquals("赠送了一个帮派卡(已使用)", text(gifts.getAdapter().getView(1, null, gifts), R.id.contentText));

		// the other card renews it
		long expired = phoenix.expiredTime;
		tap(detail, R.id.gangRenew);
		GangRenewUi renew = follow(GangRenewUi.class);
		assertTrue(view(renew, R.id.userCardRenew).isShown());
		tap(renew, R.id.userCardRenew);
		confirm();
		waitFor("the renewal", () -> "您已成功续费帮派".equals(ShadowToast.getTextOfLatestToast()));
		// A card renewal adds 30 days to the current expiry.
		assertEquals(expired + 30 * DAY, phoenix.expiredTime);
		// The second and last card is used up, and no coins are taken.
		assertTrue(mei.props.isEmpty());
		assertEquals(999, mei.currency);
	}

	@Test
	public void oneInAGangMayNotFoundAnother() throws Exception {
		GangApi.Gang lotus = gang("Lotus");
		Store.User mei = vip("mei@example.com", 1500);
		MainUi main = logIn("mei@example.com", "secret12");
		GangUi list = gangList(main, "Lotus");
		// meanwhile the master of Lotus invites her, and she accepts in her chat list
		try (Phone master = new Phone(this, backend.store.userByEmail("Lotus@example.com"))) {
			assertEquals(0, master.get(String.format(Url.INVITE_JOIN_IN_GANG_URL, mei.userID)).getIntValue("code"));
		}
		ListView chat = cardFrom(main, "Mei");
		// Position 1 is the invitation card; its OK button accepts.
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.okButton).performClick();
		waitFor("her joining, shown on the card", () -> mei.gangID == lotus.gangID
				&& "已通过".equals(text(chat.getAdapter().getView(1, null, chat), R.id.stateTextView)));
		found(list, "Phoenix");
		waitFor("the refusal", () -> "你已经加入了一个帮派，不能再创建帮派".equals(ShadowToast.getTextOfLatestToast()));
		// The refused founding takes no coins and creates no gang.
		assertEquals(1500, mei.currency);
		assertEquals(1, backend.gangs.gangs.size());
	}

	/** From the "me" tab, through the gang badge, to the page of one's own gang. */
	private GangDetailUi myGang(String email) {
		MainUi main = logIn(email, "secret12");
		tap(main, R.id.accountTab);
		waitFor("the gang badge", () -> view(main, R.id.gangBadgeImageView).getVisibility() == View.VISIBLE);
		// Waits for all outstanding requests before clearing the cache, so no later answer stores
		// the gang again.
		waitForRequests();
		idle();// a second gang request's answer, sent when the user's answer came first, stores the gang too
		GangApi.Gang gang = backend.gangs.gangs.get(backend.store.userByEmail(email).gangID);
		// Removes the gang info cached locally for the badge.
		GangInfoService.getInstance().delGangInfoByID(gang.gangID);// the badge's stored gang
		tap(main, R.id.gangBadgeImageView);
		GangDetailUi detail = follow(GangDetailUi.class);
		// with nothing stored, the page shows only its own answer from the server
		waitFor("the gang's page", () -> text(detail, R.id.nameView).equals(gang.name)
				&& text(detail, R.id.personCountView).startsWith(gang.members.size() + "/"));
		return detail;
	}

	/** From the gang list to the page of its first gang. */
	private GangDetailUi firstGangOfTheList(MainUi main) {
		ListView gangs = view(gangList(main, "Lotus"), R.id.gang_listview);
		// Clicks adapter position 0 without a view, which is the only listed gang, Lotus.
		gangs.performItemClick(null, 0, 0);
		GangDetailUi detail = follow(GangDetailUi.class);
		waitFor("the gang's page", () -> text(detail, R.id.nameView).length() > 0);
		return detail;
	}

	private void applyTo(GangDetailUi detail, String reason) {
		tap(detail, R.id.inBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.message)).setText(reason);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void aMemberRaisesPrestigeAndLeaves() {
		GangApi.Gang lotus = gang("Lotus");
		Store.User mei = vip("mei@example.com", 500);
		backend.gangs.join(lotus, mei);
		GangDetailUi detail = myGang("mei@example.com");
		assertEquals("Lotus", text(detail, R.id.nameView));
		// The master plus Mei makes 2 of a 10-member cap.
		assertEquals("2/10人", text(detail, R.id.personCountView));

		tap(detail, R.id.levelView);
		GangDescriptionUi description = follow(GangDescriptionUi.class);
		// Buys 100 prestige for 100 coins, so 500 becomes 400 and the level shows 100/1000.
		type(description, R.id.meibiCount, "100");
		tap(description, R.id.buy);
		waitFor("the prestige bought", () -> text(description, R.id.myMeibiCount).equals("400"));
		tap(description, R.id.baseback);
		// Delivers the description screen's result to the gang page, which then reloads the
		// prestige shown.
		returnResult(detail, description);
		assertEquals("威望值 100/1000", text(detail, R.id.levelProgressTextView));
		assertEquals(100, lotus.prestige);
		assertEquals(400, mei.currency);

		tap(detail, R.id.baseEnter);
		GangMorelUi more = follow(GangMorelUi.class);
		tap(more, R.id.exitBtn);
		confirm();
		// Leaving the gang closes its screens and returns to the main screen.
		follow(MainUi.class);
		assertEquals(0, mei.gangID);
		assertFalse(lotus.members.containsKey(mei.userID));
	}

	@Test
	public void applyingToAGang() {
		GangApi.Gang lotus = gang("Lotus");
		Store.User mei = vip("mei@example.com", 0);
		MainUi main = logIn("mei@example.com", "secret12");
		applyTo(firstGangOfTheList(main), "let me in");
		waitFor("the application", () -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("let me in", lotus.applications.get(mei.userID));
		// she logs out; the master logs in and finds it in his chat list
		ListView chat = cardFrom(logIn(logOut(main), "Lotus@example.com", "secret12"), "Mei");
		assertEquals("let me in", text(chat.getAdapter().getView(1, null, chat), R.id.msgTextView));
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.okButton).performClick();
		waitFor("her joining, shown on the card", () -> mei.gangID == lotus.gangID
				&& "已通过".equals(text(chat.getAdapter().getView(1, null, chat), R.id.stateTextView)));
	}

	/** The chat with the user of the one conversation of the chat list, once it shows its card (a system message). */
	private ListView cardFrom(MainUi main, String name) {
		startChat();
		tap(main, R.id.msgTab);
		ListView users = view(main, R.id.msgUserListView);
		// The adapter holds one other item before the conversation, so the conversation is at
		// position 1 and must show the given name.
		waitFor("the conversation", () -> users.getAdapter().getCount() == 2
				&& name.equals(text(users.getAdapter().getView(1, null, users), R.id.name)));
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		ListView chat = view(follow(MessageUi.class), R.id.formclient_listview);
		// Position 1 of the message list is the gang card.
		waitFor("the card", () -> chat.getAdapter().getCount() == 2);
		return chat;
	}

	@Test
	public void applyingIsRefusedWhenTheGangIsFullOrOneIsInAnother() {
		GangApi.Gang lotus = gang("Lotus");
		// Nine joiners plus the master fill the 10-member cap.
		for (int i = 1; i < 10; i++) {
			backend.gangs.join(lotus, account("m" + i + "@example.com", "secret12"));
		}
		Store.User mei = vip("mei@example.com", 0);
		GangDetailUi detail = firstGangOfTheList(logIn("mei@example.com", "secret12"));
		applyTo(detail, "let me in");
		waitFor("the refusal", () -> "帮派人数已满".equals(ShadowToast.getTextOfLatestToast()));

		// Lotus is no longer the point here: Mei is now in Tiger, so the second refusal is for
		// already belonging to a gang.
		backend.gangs.join(gang("Tiger"), mei);
		applyTo(detail, "let me in");
		waitFor("the refusal", () -> "1人只能加入一个帮派哟，请先退出当前帮派".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(lotus.applications.containsKey(mei.userID));
	}

	@Test
	public void theMasterInvitesAUserFromHisProfile() {
		GangApi.Gang lotus = backend.gangs.found(vip("mei@example.com", 0), "Lotus", "desc");
		Store.User lan = nearby(account("lan@example.com", "secret12"));
		lan.uname = "Lan";
		DetailUi profile = nearest(logIn("mei@example.com", "secret12"), "Lan");
		tap(profile, R.id.opreateBtn);
		// Item 2 of the profile's operation menu is the gang invitation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor("the invitation", () -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(lan.userID), lotus.invited);

		// meanwhile Lan joins another gang
		backend.gangs.join(gang("Tiger"), lan);
		tap(profile, R.id.opreateBtn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor("the refusal", () -> "对方已加入其它帮派".equals(ShadowToast.getTextOfLatestToast()));
		// The refused invitation adds no one to the list.
		assertEquals(1, lotus.invited.size());
	}

	@Test
	public void theMasterAppointsSetsRightsAndKicks() {
		Store.User mei = vip("mei@example.com", 0);
		GangApi.Gang lotus = backend.gangs.found(mei, "Lotus", "desc");
		Store.User lily = account("lily@example.com", "secret12");
		Store.User rose = account("rose@example.com", "secret12");
		Store.User jack = account("jack@example.com", "secret12");
		for (Store.User user : new Store.User[] {lily, rose, jack}) {
			backend.gangs.join(lotus, user);
		}
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.grouperView);
		GangUserListUi users = follow(GangUserListUi.class);
		ListView list = (ListView) ((ViewGroup) users.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		// The master plus the three joiners, in join order: Lily at 1, Rose at 2 and Jack at 3.
		assertEquals(4, list.getAdapter().getCount());

		// Expands row 1 to reveal its action buttons.
		row(list, 1).findViewById(R.id.expandable_toggle_button).performClick();
		row(list, 1).findViewById(R.id.setDeputyMasterBtn).performClick();
		confirm();
		waitFor("the deputy", () -> "任命副帮主成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(true, lotus.members.get(lily.userID).deputy);

		row(list, 2).findViewById(R.id.setPermissionBtn).performClick();
		Dialog rights = ShadowDialog.getLatestDialog();
		((CheckBox) rights.findViewById(R.id.videoCheckBox)).setChecked(false);
		rights.findViewById(R.id.ok_button).performClick();
		waitFor("the rights", () -> "成功设置权限".equals(dialogMessage()));
		assertEquals(2 * 7 * 3, rose.gangRights);

		row(list, 3).findViewById(R.id.deleteUserBtn).performClick();
		confirm();
		waitFor("the kick", () -> "成功删除该用户".equals(dialogMessage()));
		assertEquals(0, jack.gangID);
		// Jack's row disappears, which leaves 3.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(lotus.members.containsKey(jack.userID));

		tap(users, R.id.baseEnter);
		GangUserListInfo info = follow(GangUserListInfo.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) info.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		View explanation = layout.getChildAt(0);
		// The info screen's first child is the explanatory text from resources.
		assertEquals(getString(R.string.gang_user_list_info_text), ((TextView) explanation).getText().toString());
	}

	@Test
	public void theMasterChangesADeputyFromTheGangsPage() {
		Store.User mei = vip("mei@example.com", 0);
		GangApi.Gang lotus = backend.gangs.found(mei, "Lotus", "desc");
		Store.User lily = account("lily@example.com", "secret12");
		Store.User rose = account("rose@example.com", "secret12");
		lily.uname = "Lily";
		rose.uname = "Rose";
		backend.gangs.join(lotus, lily);
		backend.gangs.join(lotus, rose);
		// Lily is made deputy before the login, so the gang page loads with her as deputy.
		lotus.members.get(lily.userID).deputy = true;
		GangDetailUi detail = myGang("mei@example.com");
		assertEquals("Lily", text(detail, R.id.deputyMasterTv1));
		tap(detail, R.id.deputyMasterView1);
		PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choices.getContentView().findViewById(R.id.changeDeputyMaster).performClick();
		GangUserListUi users = follow(GangUserListUi.class);
		// the members who are neither master nor deputy: Rose
		ListView list = (ListView) ((ViewGroup) users.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		list.performItemClick(null, 0, 0);
		confirm();
		waitFor("the change", () -> users.isFinishing());
		returnResult(detail, users);
		assertEquals("Rose", text(detail, R.id.deputyMasterTv1));
		assertTrue(lotus.members.get(rose.userID).deputy);
		assertFalse(lotus.members.get(lily.userID).deputy);
	}

	@Test
	public void aDeputyMayNotKickAnotherDeputy() {
		Store.User master = account("lotus@example.com", "secret12");
		GangApi.Gang lotus = backend.gangs.found(master, "Lotus", "desc");
		Store.User mei = vip("mei@example.com", 0);
		Store.User lily = account("lily@example.com", "secret12");
		backend.gangs.join(lotus, mei);
		backend.gangs.join(lotus, lily);
		// Mei is a deputy, which makes the kick button available in her view.
		lotus.members.get(mei.userID).deputy = true;
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.grouperView);
		GangUserListUi users = follow(GangUserListUi.class);
		ListView list = (ListView) ((ViewGroup) users.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		// meanwhile the master makes Lily a deputy too
		lotus.members.get(lily.userID).deputy = true;
		row(list, 2).findViewById(R.id.deleteUserBtn).performClick();
		confirm();
		waitFor("the refusal", () -> "操作失败".equals(dialogMessage()));
		assertEquals(lotus.gangID, lily.gangID);
		// The refused kick leaves Lily in the gang and the list at 3.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void donationsFillTheFund() {
		GangApi.Gang lotus = gang("Lotus");
		Store.User lily = account("lily@example.com", "secret12");
		backend.gangs.join(lotus, lily);
		// Eleven donations of 1 to 11 coins make eleven events and add 66 to the fund.
		for (int i = 1; i <= 11; i++) {
			backend.gangs.donate(lotus, lily, i);
		}
		Store.User mei = vip("mei@example.com", 300);
		backend.gangs.join(lotus, mei);
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.gangfundLayout);
		GangFundUi fund = follow(GangFundUi.class);
		PullToRefreshListView dynamics = view(fund, R.id.dynamics);
		ListView events = dynamics.getRefreshableView();
		// The first page holds 10 of the 11 events.
		waitFor("the fund's events", () -> events.getAdapter() != null && events.getAdapter().getCount() == 10);
		// to the end of the list, then pulled up from there
		dragWhile(dynamics, -800, () -> events.getAdapter().getCount() == 10);
		waitFor("more events", () -> events.getAdapter().getCount() == 11);

		tap(fund, R.id.donation);
		DonationUi donation = follow(DonationUi.class);
		assertEquals("300", text(donation, R.id.myMeibiCount));
		// 500 exceeds the 300 coins held, so a hint toast is shown and no request is made.
		type(donation, R.id.dnationCount, "500");
		tap(donation, R.id.donation);
		assertEquals(getString(R.string.gang_donation_count_hint2), ShadowToast.getTextOfLatestToast());
		type(donation, R.id.dnationCount, "abc");// the field takes any text
		tap(donation, R.id.donation);
		assertEquals(getString(R.string.gang_donation_count_hint), ShadowToast.getTextOfLatestToast());
		assertEquals("300", text(donation, R.id.myMeibiCount));
		type(donation, R.id.dnationCount, "100");
		tap(donation, R.id.donation);
		waitFor("the donation", () -> text(donation, R.id.myMeibiCount).equals("200"));
		assertEquals(200, mei.currency);
		// 1 + 2 + … + 11 = 66 from Lily, plus Mei's 100, gives 166.
		assertEquals(166, lotus.fund);
		tap(donation, R.id.baseback);

		// Pulling down reloads the first page, which now starts with Mei's donation.
		dragWhile(dynamics, 800, () -> events.getAdapter().getCount() == 11);
		waitFor("the new event", () -> events.getAdapter().getCount() == 10
				&& rowText(events, 0, R.id.money).equals("+100美豆"));
		assertEquals("Mei捐赠了帮会基金", rowText(events, 0, R.id.content));

		// the phone turned: the screen is made again, with the fund's events
		GangFundUi turned = Robolectric.buildActivity(GangFundUi.class, fund.getIntent()).setup().recreate().get();
		ListView again = this.<PullToRefreshListView> view(turned, R.id.dynamics).getRefreshableView();
		waitFor("the events again", () -> again.getAdapter().getCount() == 10 && rowText(again, 0, R.id.money).equals("+100美豆"));
	}

	@Test
	public void signingInOnceADayAndRenewing() {
		GangApi.Gang lotus = gang("Lotus");
		Store.User mei = vip("mei@example.com", 500);
		backend.gangs.join(lotus, mei);
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.gangTask);
		GangTaskUi task = follow(GangTaskUi.class);
		waitFor("the task", () -> text(task, R.id.taskDesc).length() > 0);
		tap(task, R.id.signBtn);
		waitFor("the sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A sign-in adds 10 prestige.
		assertEquals(10, lotus.prestige);
		tap(task, R.id.baseback);
		returnResult(detail, task);
		assertEquals("威望值 10/1000", text(detail, R.id.levelProgressTextView));
		tap(detail, R.id.gangTask);
		GangTaskUi again = follow(GangTaskUi.class);
		waitFor("the task", () -> text(again, R.id.taskDesc).length() > 0);
		assertFalse(view(again, R.id.signBtn).hasOnClickListeners());// signed today: greyed out

		long expired = lotus.expiredTime;
		tap(detail, R.id.gangRenew);
		GangRenewUi renew = follow(GangRenewUi.class);
		assertFalse(view(renew, R.id.userCardRenew).isShown());// she holds no gang card
		LinearLayout prices = view(renew, R.id.renewlayout);
		// Four renewal prices are offered.
		waitFor("the prices", () -> prices.getChildCount() == 4);
		prices.getChildAt(0).findViewById(R.id.renew).performClick();
		confirm();
		waitFor("the renewal", () -> "您已成功续费帮派".equals(ShadowToast.getTextOfLatestToast()));
		// 500 − 200 = 300, so the first price costs 300 coins and adds 30 days.
		assertEquals(200, mei.currency);
		assertEquals(expired + 30 * DAY, lotus.expiredTime);
		// The expiry is shown as yyyy/MM/dd.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(lotus.expiredTime)), text(renew, R.id.expireTime));
	}

	@Test
	public void theMasterEditsTheGang() throws Exception {
		Store.User mei = vip("mei@example.com", 0);
		GangApi.Gang lotus = backend.gangs.found(mei, "Lotus", "desc");
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.avatarView);
		GangInfoEditUi edit = follow(GangInfoEditUi.class);
		waitFor("the badges", () -> view(edit, R.id.badgeEdtView).getVisibility() == View.VISIBLE);
		GridView badges = (GridView) ((ViewGroup) view(edit, R.id.myviewpager)).getChildAt(0);
		// Grid position 1 is the badge with id 2.
		badges.performItemClick(null, 1, 1);
		// The badge text is stored on the master's own badge as `content`.
		type(edit, R.id.badgeEdtView, "莲");
		type(edit, R.id.nameView, "Lotus Hall");
		type(edit, R.id.descEditText, "We bloom");
		tap(edit, R.id.imgLayout);
		pickAndCrop(edit);
		tap(edit, R.id.baseEnter);
		waitFor("the edit", () -> "成功修改帮派信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lotus Hall", lotus.name);
		assertEquals("We bloom", lotus.desc);
		assertEquals(2, lotus.badge.getIntValue("id"));
		assertEquals("莲", mei.gangBadge.getString("content"));
		tap(edit, R.id.baseback);
		returnResult(detail, edit);
		assertEquals("Lotus Hall", text(detail, R.id.nameView));
		ImageView picture = view(detail, R.id.avatarView);
		// The avatar has been replaced by the uploaded picture instead of the default gang icon.
		waitFor("the new picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.discovery_gang_icon);
	}

	@Test
	public void prestigeRankingAndGiftRecordsRefreshAndPageOn() {
		GangApi.Gang lotus = gang("Lotus");
		// The gang's prestige is set to 3000 before the members are ranked.
		lotus.prestige = 3000;
		Store.User mei = vip("mei@example.com", 0);
		backend.gangs.join(lotus, mei);
		for (int i = 1; i <= 24; i++) {
			Store.User user = account("m" + i + "@example.com", "secret12");
			user.uname = "m" + i;
			backend.gangs.join(lotus, user);
			// The 24 joiners get prestige 1 to 24, so with the master and Mei the ranking has 26
			// entries.
			lotus.members.get(user.userID).prestige = i;
		}
		GangDetailUi detail = myGang("mei@example.com");
		tap(detail, R.id.gangPerstage);
		GangPerstageLstUi ranking = follow(GangPerstageLstUi.class);
		MyListView list = view(ranking, R.id.listView);
		// The first page shows 20 of the 26.
		waitFor("the first page", () -> dataRows(list) == 20);
		dragWhile(list, -800, () -> dataRows(list) == 20);
		// After paging, all 26 are shown.
		waitFor("the second page", () -> dataRows(list) == 26);
		// 100 beats the 1 to 24 given the joiners, so Mei heads the refreshed ranking.
		lotus.members.get(mei.userID).prestige = 100;
		dragWhile(list, 800, () -> dataRows(list) == 26);
		waitFor("the ranking anew", () -> dataRows(list) == 20 && rowText(list, 1, R.id.nameView).equals("Mei"));

		// Takes the id right after Mei's, which is the first account made in the loop, "m1", as
		// the gift record's name confirms.
		Store.User m1 = backend.store.user(mei.userID + 1);
		for (int i = 0; i < 21; i++) {
			// Twenty-one gifts of kind 1 from m1 to Mei: one more than a page.
			backend.gangs.giftSent(lotus.gangID, m1, mei, 1);
		}
		tap(detail, R.id.gangGift);
		GangGiftLstUi gifts = follow(GangGiftLstUi.class);
		MyListView records = view(gifts, R.id.listView);
		waitFor("the first page", () -> dataRows(records) == 20);
		// Gift kind 1 is shown as 玫瑰.
		assertEquals("[m1] 赠送了 [Mei] 玫瑰", rowText(records, 1, R.id.contentText));
		dragWhile(records, -800, () -> dataRows(records) == 20);
		waitFor("the second page", () -> dataRows(records) == 21);
		backend.gangs.giftSent(lotus.gangID, mei, m1, 2);
		dragWhile(records, 800, () -> dataRows(records) == 21);
		// The refresh reloads the first page, newest first, with gift kind 2 shown as 钻戒.
		waitFor("the new gift", () -> dataRows(records) == 20 && rowText(records, 1, R.id.contentText).equals("[Mei] 赠送了 [m1] 钻戒"));
	}

	private static String getString(int id) {
		// Reads a string resource from the Robolectric application, so the expected text can be
		// compared with toasts and views.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
