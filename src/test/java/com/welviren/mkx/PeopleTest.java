/*
 * Robolectric tests that drive the main screen, the nearby list, other users' profiles and the own
 * profile against the test backend, then check both the views and the users kept in backend.store.
 * Each test seeds users first (near builds them under the store's lock), logs in, moves through
 * the screens with tap, follow and the gesture helpers below, and uses waitFor wherever the app
 * has to wait for the server. The gesture helpers build their own touch streams with explicit
 * event times and end with idle. rows and aroundList read the list through its adapter and
 * fragment managers, not through what is drawn on screen.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager_2;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.socket.MessageServer;
import com.welviren.mkx.ui.activity.AroundUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MembersInfoEditUi;
import com.welviren.mkx.ui.activity.ModifyInfoUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.fragment.AccountFragment;
import com.welviren.mkx.ui.fragment.AroundFragment;
import com.welviren.mkx.ui.fragment.AroundUserFragmentPager;
import com.welviren.mkx.ui.fragment.DiscoveryFragment;
import com.welviren.mkx.ui.fragment.LimitShowMainFragment;
import com.welviren.mkx.ui.fragment.MsgUserFragment;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.ui.view.cityselectview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.PeopleApi;
import backend.Store;

/** J9 main screen, J10 nearby users, J11 a user's profile, J12 own profile. */
public class PeopleTest extends AppTestBase {

	@Test
	public void mainScreenTabsAndBadges() {
		account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		List<String> services = new ArrayList<String>();
		// Drains every service start recorded since login, so the check below does not depend on
		// the order in which the app started its services.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(MessageServer.class.getName()));
		assertTrue(view(main, R.id.limitShowTab).isSelected());
		assertTrue(shown(main) instanceof LimitShowMainFragment);

		// tabs and pages are parallel arrays: tapping tabs[i] must show a page of class pages[i],
		// select that tab and unselect the default tab.
		int[] tabs = {R.id.aroundTab, R.id.msgTab, R.id.discoveryTab, R.id.accountTab};
		Class<?>[] pages = {AroundFragment.class, MsgUserFragment.class, DiscoveryFragment.class, AccountFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			tap(main, tabs[i]);
			assertTrue(pages[i].isInstance(shown(main)));
			assertTrue(view(main, tabs[i]).isSelected());
			assertFalse(view(main, R.id.limitShowTab).isSelected());
		}
		// the profile is not filled in yet, so the "me" tab shows its red point
		assertEquals(View.VISIBLE, view(main, R.id.accountRedPointView).getVisibility());

		// three unread messages from two conversations
		MsgUserDao.getInstance().saveMsgUser(20001, 1, 20001, System.currentTimeMillis(), true);
		// The second save for 20001 gives that conversation two unread rows, so the badge must
		// count messages (3), not conversations (2).
		MsgUserDao.getInstance().saveMsgUser(20001, 1, 20001, System.currentTimeMillis(), true);
		MsgUserDao.getInstance().saveMsgUser(20002, 1, 20002, System.currentTimeMillis(), true);
		// The badge is read right after an explicit refresh, so this call must stay before the
		// assertions.
		MessageManager.getInstance().refreshButtomMsg();
		TextView count = view(main, R.id.msg_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3", count.getText().toString());

		// a notice from the server pops up on the main screen
		MessageInfo notice = new MessageInfo();
		notice.setTitle("公告");
		notice.setMsg("今晚十点维护");
		MessageManager.getInstance().sendPopupMessage(notice);
		// The popup is posted rather than shown at once, so idle must run before the dialog can be
		// read.
		idle();
		assertEquals("今晚十点维护", dialogMessage());
	}

	@Test
	public void nearbyUsersByDistanceAndFilter() {
		Store.User lei = account("lei@example.com", "secret12");
		lei.sex = 1;
		long now = System.currentTimeMillis();
		// Each latitude is offset from the phone's position of 39.9042, 116.4074. A step of 0.001
		// degrees of latitude is about 111 m, so 39.9052 gives 111m, 39.9142 gives 1.1km and
		// 39.9242 gives 2.2km in the expected rows.
		near("近", 2, 39.9052, 116.4074, now);
		near("中", 2, 39.9142, 116.4074, now);
		near("前天", 2, 39.9242, 116.4074, now - 2 * 24 * 3600 * 1000L);
		// This user has the same sex as lei, and the user at 0,0 has no position. Neither appears
		// in the expected list.
		near("男", 1, 39.9043, 116.4074, now);
		near("上海", 2, 31.2304, 121.4737, now);
		near("无位置", 2, 0, 0, now);
		MainUi main = logIn("lei@example.com", "secret12");
		// Distances are counted from the position the app reports for lei, so the list is only
		// read once that position has reached the backend.
		waitFor("the position the phone reports", () -> lei.lat == 39.9042 && lei.lon == 116.4074);
		tap(main, R.id.aroundTab);

		ListView list = aroundList(main);
		waitFor("the nearby users", () -> rows(list).size() > 0);
		// Sorted by distance. "前天" logged in two days ago and still shows, because no time filter
		// is set yet.
		assertEquals(List.of("近 111m", "中 1.1km", "前天 2.2km", "上海 1068.5km"), rows(list));

		// someone new nearby shows after pulling the list down
		near("新", 2, 39.9047, 116.4074, now);
		// 39.9047 is 0.0005 degrees from the phone, about 56 m, so the newcomer heads the
		// refreshed list.
		pull(list);
		waitFor("the refreshed list", () -> rows(list).size() == 5);
		assertEquals("新 56m", rows(list).get(0));

		// filter: logged in within 30 minutes, measured from Shanghai
		tap(main, R.id.baseEnter);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.thirtyLayout).performClick();
		// Moving the wheel three items picks the place the distances are measured from. The
		// expected rows put 上海 53 m from it and the Beijing users about 1068 km away.
		swipe((WheelView) filter.getContentView().findViewById(R.id.country), 3);
		filter.getContentView().findViewById(R.id.sureBtn).performClick();
		// The 30-minute filter drops "前天", leaving four of the five rows.
		waitFor("the filtered users", () -> rows(list).size() == 4);
		assertEquals(List.of("上海 53m", "新 1068.6km", "近 1068.7km", "中 1069.6km"), rows(list));
		assertEquals("上海", ((TextView) view(main, R.id.aroundBtn)).getText().toString());
		// a swipe turns to the dating page
		swipeLeft(shown(main).getView().findViewById(R.id.viewPager));
		assertTrue(view(main, R.id.appointmentsBtn).isSelected());
		assertFalse(view(main, R.id.aroundBtn).isSelected());

		// 附近 of the discovery tab opens it on its own screen, with the filter kept: its own answer
		// (not the list the main tab stored) holds someone who came to Shanghai since
		near("沪", 2, 31.2404, 121.4737, now);
		tap(main, R.id.discoveryTab);
		view(main, R.id.nearbyView).findViewById(R.id.moreView).performClick();
		AroundUi around = follow(AroundUi.class);
		ListView again = aroundList(around);
		// Waiting on both the row count and the 沪 row makes sure this list came from the new
		// screen's own request.
		waitFor("the nearby screen", () -> rows(again).size() == 5 && rows(again).contains("沪 1.2km"));
		assertEquals("上海 53m", rows(again).get(0));
	}

	@Test
	public void viewCollectReportAndBrowsePhotos() {
		Store.User lei = account("lei@example.com", "secret12");
		lei.sex = 1;
		Store.User jing = near("静", 2, 39.9052, 116.4074, System.currentTimeMillis());
		jing.age = 24;
		jing.height = 165;
		jing.photos.addAll(List.of("a.jpg", "b.jpg"));
		MainUi main = logIn("lei@example.com", "secret12");
		tap(main, R.id.aroundTab);
		ListView list = aroundList(main);
		waitFor("the nearby users", () -> rows(list).size() == 1);
		// Position 1 is the first user row. The test relies on the list having exactly one header
		// before it.
		list.performItemClick(null, 1, 1);

		DetailUi detail = follow(DetailUi.class);
		TextView fans = view(detail, R.id.fansNumTextView);
		LinearLayout visitors = view(detail, R.id.lastVisitLayout);
		// the visitor heads come only with the server's profile, not with the nearby list's stored row
		waitFor("the profile", () -> visitors.getChildCount() > 0);
		assertEquals("24岁 | 165cm | 111m", text(detail, R.id.infoTextView));
		assertEquals("静", text(detail, R.id.nameTextView));
		// Opening the profile records lei as her visitor on the backend.
		assertTrue(jing.visitors.containsKey(lei.userID));

		// 关注, then 取消关注 after the question
		tap(detail, R.id.fansView);
		waitFor("the collecting", () -> "关注成功".equals(text(detail, R.id.tips)));
		assertTrue(lei.collected.containsKey(jing.userID));
		assertEquals("已关注", text(detail, R.id.fansView));
		assertEquals("1", fans.getText().toString());
		tap(detail, R.id.fansView);
		// Uncollecting asks first, and nothing changes until the OK button of that question is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the uncollecting", () -> lei.collected.isEmpty());
		assertEquals("关注", text(detail, R.id.fansView));
		assertEquals("0", fans.getText().toString());

		// 举报 as 广告骚扰 blacklists her; 移出黑名单 takes her off
		tap(detail, R.id.opreateBtn);
		// Item 1 of the operation menu, then item 1 of the reason list. The backend stores the
		// report with type 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the report", () -> "举报成功，我们会尽快处理".equals(text(detail, R.id.tips)));
		assertTrue(lei.blacklist.containsKey(jing.userID));
		assertEquals(2, backend.people.reports.get(0).getIntValue("type"));
		tap(detail, R.id.opreateBtn);
		// Item 0 of the same menu, confirmed in the following dialog, takes her off the blacklist.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the recovery", () -> lei.blacklist.isEmpty());

		// her album: the first photo, then a swipe to the second
		tap(detail, R.id.photo3ImageView);
		ShowImgUi photos = follow(ShowImgUi.class);
		assertEquals("1/2", text(photos, R.id.photoCount));
		// The delete button stays hidden while browsing someone else's album.
		assertEquals(View.GONE, view(photos, R.id.delPicView).getVisibility());
		ViewPager_2 pager = view(photos, R.id.viewPager);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", text(photos, R.id.photoCount));
	}

	@Test
	public void collectingStopsAtTheLimit() {
		Store.User lei = account("lei@example.com", "secret12");
		lei.sex = 1;
		Store.User jing = near("静", 2, 39.9052, 116.4074, System.currentTimeMillis());
		// Fills lei's collected map up to the limit with made-up ids from 90000 upward, so
		// collecting one more must be refused.
		for (int i = 0; i < PeopleApi.COLLECT_LIMIT; i++) {
			lei.collected.put(90000 + i, 0L);
		}
		MainUi main = logIn("lei@example.com", "secret12");
		tap(main, R.id.aroundTab);
		ListView list = aroundList(main);
		waitFor("the nearby users", () -> rows(list).size() == 1);
		list.performItemClick(null, 1, 1);
		DetailUi detail = follow(DetailUi.class);
		LinearLayout visitors = view(detail, R.id.lastVisitLayout);
		waitFor("the profile", () -> visitors.getChildCount() > 0);
		// Checked only by its distance suffix, since jing has no age or height here.
		assertTrue(text(detail, R.id.infoTextView).endsWith("111m"));

		tap(detail, R.id.fansView);
		waitFor("the refusal", () -> "关注人数已达上限，开通VIP可关注更多的人".equals(dialogMessage()));
		assertEquals("关注", text(detail, R.id.fansView));
		// Both the button text and the fans count must stay unchanged after a refusal.
		assertEquals("0", text(detail, R.id.fansNumTextView));
		assertFalse(lei.collected.containsKey(jing.userID));

		// VIP raises the limit, up to its own end
		synchronized (backend.store) {
			lei.vipEndTime = System.currentTimeMillis() + 24 * 3600 * 1000L;
			// Continues the ids where the first loop stopped: the ids run from 90000 up to 90000 +
			// VIP_COLLECT_LIMIT - 1, so lei is full again even as a VIP.
			for (int i = PeopleApi.COLLECT_LIMIT; i < PeopleApi.VIP_COLLECT_LIMIT; i++) {
				lei.collected.put(90000 + i, 0L);
			}
		}
		tap(detail, R.id.fansView);
		waitFor("the refusal with VIP", () -> "关注人数已达上限".equals(dialogMessage()));
		// The size staying at exactly VIP_COLLECT_LIMIT shows that jing was not added.
		assertEquals(PeopleApi.VIP_COLLECT_LIMIT, lei.collected.size());
	}

	@Test
	public void profileEditRefusesAnEmptyNameAndAsksBeforeDiscarding() {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		tap(follow(SettingUi.class), R.id.mydataLayout);
		ModifyInfoUi modify = follow(ModifyInfoUi.class);
		// A single space must count as an empty name, so the name is checked after blanks are
		// ignored.
		type(modify, R.id.userName, " ");
		tap(modify, R.id.baseEnter);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.sign, "晚安");
		// Back, with unsaved edits, asks before leaving. isFinishing is checked on both sides of
		// the OK click.
		modify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("放弃对资料修改?", dialogMessage());
		assertFalse(modify.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertTrue(modify.isFinishing());
		// Neither the rejected name nor the discarded signature reached the backend.
		assertEquals("Mei", mei.uname);
		assertEquals(null, mei.signature);
	}

	@Test
	public void ownAlbumAddAndDelete() throws Exception {
		Store.User lei = account("lei@example.com", "secret12");
		lei.sex = 1;
		MainUi main = logIn("lei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.photo);
		DetailUi self = follow(DetailUi.class);
		tap(self, R.id.photo3ImageView);
		// pickAndCrop feeds the picked and cropped image back to the profile, which then uploads
		// it.
		pickAndCrop(self);
		waitFor("the album photo", () -> lei.photos.size() == 1);
		String photo = lei.photos.get(0);
		// Uploads are stored under /bucket/userID/name.
		assertTrue(backend.files.get("/" + backend.files.bucket + "/" + lei.userID + "/" + photo) != null);

		// large, to share or delete: deleting puts it into the time machine
		waitFor("the photo in its place", () -> view(self, R.id.photo3ImgProgressBar).getVisibility() == View.GONE);
		tap(self, R.id.photo3ImageView);
		ShowImgUi large = follow(ShowImgUi.class);
		tap(large, R.id.shareView);
		waitFor("the platforms to share to", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		choose(0);
		waitFor("the sharing", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(large, R.id.delPicView);
		waitFor("the deletion", large::isFinishing);
		// Deleting moves the name from photos to oldPhotos rather than dropping it.
		assertEquals(List.of(photo), lei.oldPhotos);
		assertTrue(lei.photos.isEmpty());
		// The name is also handed back to the calling screen in the delFileName extra.
		assertEquals(photo, shadowOf(large).getResultIntent().getStringExtra("delFileName"));
	}

	@Test
	public void editOwnProfileAndVipInfo() throws Exception {
		Store.User lei = account("lei@example.com", "secret12");
		lei.sex = 1;
		lei.img = "head.jpg";
		lei.birthday = "1990-7-16";
		lei.vipEndTime = System.currentTimeMillis() + 10 * 24 * 3600 * 1000L;
		// Login time 0 keeps this visitor off any recent list. Only her head on the own profile is
		// checked below.
		lei.visitors.put(near("静", 2, 39.9052, 116.4074, 0).userID, System.currentTimeMillis());
		backend.shows.add(lei, 0, "mkxshare_1.jpg", null, "晨跑");
		MainUi main = logIn("lei@example.com", "secret12");
		tap(main, R.id.accountTab);
		// The show count needs a server answer, so it is waited for before anything on the tab is
		// checked.
		waitFor("the count of my shows", () -> "1个".equals(text(main, R.id.limitShowTextView)));
		assertEquals("Mei", text(main, R.id.nameView));
		assertEquals(View.VISIBLE, view(main, R.id.accountRedPointView).getVisibility());

		// 我的资料, from the settings
		tap(main, R.id.setLayout);
		tap(follow(SettingUi.class), R.id.mydataLayout);
		ModifyInfoUi modify = follow(ModifyInfoUi.class);
		type(modify, R.id.userName, "雷");
		type(modify, R.id.sign, "爱跑步");
		View height = view(modify, R.id.height);
		// The height and income fields open their pickers on a touch-down, so a bare ACTION_DOWN
		// is dispatched instead of a click.
		height.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Item 25 of the height list must come out as 175 cm, as asserted after saving.
		choose(25);
		view(modify, R.id.income).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		choose(2);
		tap(modify, R.id.purposeLayout);
		choose(1);
		tap(modify, R.id.eduLayout);
		choose(2);
		tap(modify, R.id.sportsLayout);
		choose(4);
		tap(modify, R.id.closeShareSlipButton);
		// The share switch is saved on its own, right away, before the profile is submitted.
		waitFor("the share switch", () -> Boolean.FALSE.equals(backend.people.shareToWeibo.get(lei.userID)));
		tap(modify, R.id.baseEnter);
		waitFor("the saved profile", modify::isFinishing);
		assertEquals("雷", lei.uname);
		assertEquals(175, lei.height);
		assertEquals("5000~10000", lei.income);
		assertEquals("爱跑步", lei.signature);
		assertEquals("罗曼蒂克 本科 跑步", lei.info.get("purpose") + " " + lei.info.get("edu") + " " + lei.info.get("sports"));

		// the own profile shows it, and back on the "me" tab the red point is gone
		tap(main, R.id.photo);
		DetailUi self = follow(DetailUi.class);
		assertEquals("雷", text(self, R.id.nameTextView));
		ViewGroup visitors = view(self, R.id.lastVisitLayout);
		assertTrue(visitors.getChildCount() == 1 && visitors.getChildAt(0) instanceof RoundedImageView);
		assertTrue(text(self, R.id.infoTextView).endsWith("175cm"));
		self.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Passes the profile screen's result back to the main screen, which then refreshes the
		// name and the red point.
		returnResult(main, self);
		assertEquals("雷", text(main, R.id.nameView));
		assertEquals(View.GONE, view(main, R.id.accountRedPointView).getVisibility());

		// VIP info: another purpose from the server's choices, and the VIP photo
		tap(main, R.id.vipLayout);
		MembersInfoEditUi vip = follow(MembersInfoEditUi.class);
		// The VIP screen fills in its choices from the server, and the scroll view only shows once
		// they are there.
		waitFor("the VIP choices", () -> view(vip, R.id.mbmbers_scrollview).getVisibility() == View.VISIBLE);
		tap(vip, R.id.purposeLayout);
		choose(2);
		// Unlike the profile screen, each VIP choice is saved at once, without a submit.
		waitFor("the VIP info", () -> "一起做运动".equals(lei.info.get("purpose")));
		tap(vip, R.id.cameraIcon);
		pickAndCrop(vip);
		waitFor("the VIP photo", () -> view(vip, R.id.checkingTag).getVisibility() == View.VISIBLE);
		assertTrue(backend.files.get("/" + backend.files.bucket + "/" + lei.userID + "/" + lei.vipImg) != null);
	}

	/** The message of the dialog shown last, "" when it has none. */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or it has no message view, so waitFor conditions
		// simply stay false instead of throwing.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** Picks the item of the list dialog on view. */
	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A user who was last seen at this place and time. */
	private Store.User near(String name, int sex, double lat, double lon, long loginTime) {
		synchronized (backend.store) {
			// Returns the stored user, so callers can change age, photos and so on before logging
			// in.
			Store.User user = backend.store.newUser();
			user.uname = name;
			user.sex = sex;
			user.lat = lat;
			user.lon = lon;
			user.loginTime = loginTime;
			return user;
		}
	}

	/** The page of the main screen's tab on view. */
	private Fragment shown(MainUi main) {
		// idle first lets pending fragment transactions finish. The assertion below fails if more
		// than one fragment is visible, and null is returned when none is.
		idle();
		Fragment page = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				assertEquals(null, page);
				page = fragment;
			}
		}
		return page;
	}

	/** The list of the nearby page, on the main screen's tab or on its own screen. */
	private ListView aroundList(FragmentActivity screen) {
		idle();
		// A copy, because the loop appends child fragments to it. The list grows while it is
		// walked, giving a breadth-first search through nested fragments.
		List<Fragment> fragments = new ArrayList<Fragment>(screen.getSupportFragmentManager().getFragments());
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof AroundUserFragmentPager) {
				return (ListView) fragments.get(i).getView().findViewById(R.id.listView);
			} else if (fragments.get(i) != null && fragments.get(i).getChildFragmentManager().getFragments() != null) {
				fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
			}
		}
		throw new AssertionError("no nearby page");
	}

	/** Each user row of the list: name and distance. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// getAdapter includes header and footer views, so the range skips them. getView with a
		// null convertView builds each row fresh, so rows that are off screen count too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.disTextView)).getText());
		}
		return rows;
	}

	/** Drags a laid out pager to the left, to its next page. */
	private void swipeLeft(View pager) {
		// The pager is given a 480 x 800 size first, so the drag has a page width to be measured
		// against.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		long time = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 400, 0));
		// Seven moves, from x = 350 down to 50, at times 50 to 350 ms after the down. The drag
		// covers 350 of the 480 pixels and ends with the up at 360 ms.
		for (int x = 350; x >= 50; x -= 50) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 400 - x, MotionEvent.ACTION_MOVE, x, 400, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 360, MotionEvent.ACTION_UP, 50, 400, 0));
		idle();
	}

	/** Pulls the list down from its top, beyond its refresh head, and lets go. */
	private void pull(ListView list) {
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twelve moves from y = 60 down to 610, each timed y milliseconds after the down at y =
		// 10. That is a 600-pixel pull, released at 700 ms.
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		idle();
	}

	/** Drags the wheel up by this many items, slowly, and lets go. */
	private void swipe(WheelView wheel, int items) {
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Treats the measured height as five rows. For example, a height of 250 gives rows of 50
		// pixels, a start at y = 200 and, for three items, a move to y = 50.
		int itemHeight = wheel.getMeasuredHeight() / 5;
		long time = SystemClock.uptimeMillis();
		float y = itemHeight * 4;
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 10, y - items * itemHeight, 0));
		// The release comes a second after the move, at the same spot, so the drag ends at rest.
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 10, y - items * itemHeight, 0));
		idle();
	}
}
