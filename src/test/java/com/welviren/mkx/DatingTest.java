/*
 * Drives the app's dating screens end to end under Robolectric, against a backend whose datings
 * store each test fills before logging in through the UI. Each test seeds users and dates with
 * backend.datings.add, reaches the nearby appointments list through the tabs, and acts on list
 * rows, dialogs and the detail page. It then waits for the UI and checks the backend's maps for
 * the effect. The helpers need a set order: user() before logIn(), nearbyDates() before opening a
 * row; open() returns only once the detail page shows its name.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welviren.mkx.model.AppointmentsInfo;
import com.welviren.mkx.ui.activity.AppointmentsAplyLstUi;
import com.welviren.mkx.ui.activity.AppointmentsDetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MyAppointmentsUi;
import com.welviren.mkx.ui.activity.PublishAppointmentsUi;
import com.welviren.mkx.ui.fragment.AppointmentsFragment;
import com.welviren.mkx.ui.fragment.AroundFragment;
import com.welviren.mkx.ui.view.MyListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.DatingApi;
import backend.Store;

/** J35 dating appointments. */
public class DatingTest extends AppTestBase {

	/**
	 * One hour in milliseconds, used to put each seeded date 24 or 48 hours after now.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/** Where the location stand-in puts the phone. */
	private static final double LAT = 39.9042, LON = 116.4074;

	private Store.User user(String name, int sex) {
		Store.User user = account(name + "@example.com", "secret12");
		user.uname = name;
		user.sex = sex;
		user.loginTime = System.currentTimeMillis();
		return user;
	}

	/** The list of the appointments page of the nearby tab. */
	private MyListView nearbyDates(MainUi main) {
		// Opens the nearby tab, then its appointments page; the list sits in a child fragment of
		// the nearby tab's fragment, so it is found by walking both fragment managers.
		tap(main, R.id.aroundTab);
		tap(main, R.id.appointmentsBtn);
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof AroundFragment) {
				for (Fragment child : page.getChildFragmentManager().getFragments()) {
					if (child instanceof AppointmentsFragment) {
						return child.getView().findViewById(R.id.listView);
					}
				}
			}
		}
		// Reached when no appointments fragment is attached, so the test fails here and not on a
		// null list.
		throw new AssertionError("no appointments page");
	}

	private AppointmentsDetailUi open(ListView list, int position) {
		// Passes a null view and the position as the row id; position 0 is the pull-down head, so
		// 1 is the first date.
		list.performItemClick(null, position, position);
		AppointmentsDetailUi detail = follow(AppointmentsDetailUi.class);
		// The detail page fills in asynchronously; a non-empty name shows its data has arrived.
		waitFor("the date's page", () -> ((TextView) view(detail, R.id.appointmentsName)).getText().length() > 0);
		return detail;
	}

	@Test
	public void publishADateFindItAmongMineAndDeleteIt() {
		// Ten dates 48 hours ahead, so the user's own list first shows a full page of 10 and needs
		// a further page for the 11th.
		Store.User mei = user("Mei", 2);
		for (int i = 1; i <= 10; i++) {
			backend.datings.add(mei, "walk " + i, "park", System.currentTimeMillis() + 48 * HOUR, LAT, LON);
		}
		MainUi main = logIn("Mei@example.com", "secret12");
		nearbyDates(main);
		// On the appointments page the title bar's baseback view opens the publish screen.
		tap(main, R.id.baseback);
		PublishAppointmentsUi publish = follow(PublishAppointmentsUi.class);
		type(publish, R.id.topicEtx, "看电影");
		tap(publish, R.id.typeMore);
		// typeMore shows a count dialog; one press of increment, then OK, gives the label and the
		// joinNum of 4 checked below.
		AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
		count.findViewById(R.id.increment).performClick();
		count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("多人约会（4人）", text(publish, R.id.typeMore));
		tap(publish, R.id.aaTreat);
		tap(publish, R.id.timeEtx);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based like Calendar's, so tomorrow's fields pass straight
		// across.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		type(publish, R.id.addressEtx, "王府井");
		type(publish, R.id.descEtx, "一起去吧");
		tap(publish, R.id.publishBtn);
		// Publishing finishes the screen once the backend has answered; the test expects the new
		// date under key d11, after the ten seeded ones.
		waitFor("the date", () -> publish.isFinishing());
		DatingApi.Dating dating = backend.datings.datings.get("d11");
		assertEquals("看电影", dating.topic);
		assertEquals("王府井", dating.location);
		assertEquals(mei.userID, dating.userID);
		assertEquals(4, dating.joinNum);
		assertEquals(AppointmentsInfo.COST_TYPE_AA, dating.costType);

		tap(main, R.id.accountTab);
		tap(main, R.id.dateLayout);
		MyAppointmentsUi mine = follow(MyAppointmentsUi.class);
		MyListView published = view(mine, R.id.listView);
		// dataRows counts dates without the head; the upward drag (negative offset) goes on while
		// 10 show, then the next page brings the 11th.
		waitFor("my dates", () -> dataRows(published) == 10);
		dragWhile(published, -800, () -> dataRows(published) == 10);
		waitFor("my older dates", () -> dataRows(published) == 11);
		assertEquals("一起去吧", rowText(published, 1, R.id.descView));
		assertEquals("AA制", rowText(published, 1, R.id.expenseView));
		AppointmentsDetailUi detail = open(published, 1);
		assertEquals("AA制", text(detail, R.id.expenseView));
		// On one's own date, baseEnter reads as delete instead of enrol.
		assertEquals(getString(R.string.date_del), text(detail, R.id.baseEnter));
		tap(detail, R.id.baseEnter);
		waitFor("the deletion", () -> detail.isFinishing());
		assertEquals(null, backend.datings.datings.get("d11"));
		// Pulling down reloads from the start: d11 is gone, so 10 rows again with walk 10 first.
		dragWhile(published, 800, () -> dataRows(published) == 11);
		waitFor("my dates anew", () -> dataRows(published) == 10 && rowText(published, 1, R.id.appointmentsName).equals("walk 10"));
	}

	@Test
	public void nearbyDatesRefreshAndPageOn() {
		// Each date lies 0.001 degree further north; at about 111.2 km per degree, date 1 is 111 m
		// away, which is the distance label checked below.
		Store.User lily = user("Lily", 2);
		for (int i = 1; i <= 12; i++) {
			backend.datings.add(lily, "date " + i, "park", System.currentTimeMillis() + 24 * HOUR, LAT + i * 0.001, LON);
		}
		// The man's date is left out for the male viewer, so only the twelve women's dates page
		// in.
		backend.datings.add(user("Tom", 1), "a man's date", "park", System.currentTimeMillis() + 24 * HOUR, LAT, LON);
		user("Jack", 1);
		MyListView list = nearbyDates(logIn("Jack@example.com", "secret12"));
		// the pull-down head and ten dates of women, the nearest first
		waitFor("the dates", () -> list.getAdapter().getCount() == 11);
		assertEquals("date 1", rowText(list, 1, R.id.appointmentsName));
		assertEquals("111m", rowText(list, 1, R.id.distanceView));
		// Drags up until the end toast shows; the list then holds the head and all twelve dates,
		// 13 in all.
		dragWhile(list, -800, () -> !"已经到底了~".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the end of the list", () -> "已经到底了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list.getAdapter().getCount());

		// A new date at the phone's own point is 0 m away, so after a refresh it heads the list.
		backend.datings.add(lily, "right here", "home", System.currentTimeMillis() + 24 * HOUR, LAT, LON);
		// up to the top of the list, then pulled down from there
		dragWhile(list, 800, () -> !list.isTopRefreshing() && list.getAdapter().getCount() == 13);
		// The refresh drops the second page: head plus ten, 11 again.
		waitFor("the new date", () -> list.getAdapter().getCount() == 11 && rowText(list, 1, R.id.appointmentsName).equals("right here"));
	}

	@Test
	public void theFilterChoosesSexAndLastLogin() {
		// Two men's dates, one owner logged in now and one 48 hours ago, plus a woman's; the
		// female viewer first sees the two men's, 3 rows with the head.
		long now = System.currentTimeMillis();
		backend.datings.add(user("Tom", 1), "tennis", "park", now + 24 * HOUR, LAT, LON);
		Store.User bob = user("Bob", 1);
		bob.loginTime = now - 48 * HOUR;
		backend.datings.add(bob, "chess", "park", now + 24 * HOUR, LAT + 0.001, LON);
		backend.datings.add(user("Lily", 2), "tea", "park", now + 24 * HOUR, LAT, LON);
		user("Mei", 2);
		MainUi main = logIn("Mei@example.com", "secret12");
		MyListView list = nearbyDates(main);
		// men who logged in within three days
		waitFor("the dates", () -> list.getAdapter().getCount() == 3);
		tap(main, R.id.baseEnter);
		// The filter opened by baseEnter is a popup window, fetched as the application's latest
		// one.
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The 15-minute window drops the man last seen 48 hours ago: head plus tennis.
		filter.getContentView().findViewById(R.id.fifteenLayout).performClick();
		filter.getContentView().findViewById(R.id.sureBtn).performClick();
		waitFor("men who logged in within 15 minutes", () -> list.getAdapter().getCount() == 2
				&& rowText(list, 1, R.id.appointmentsName).equals("tennis"));
		tap(main, R.id.baseEnter);
		filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Switching the sex to women leaves only the tea date, whose owner logged in just now and
		// so passes either login window.
		filter.getContentView().findViewById(R.id.femaleView).performClick();
		filter.getContentView().findViewById(R.id.sureBtn).performClick();
		waitFor("women", () -> list.getAdapter().getCount() == 2 && rowText(list, 1, R.id.appointmentsName).equals("tea"));
	}

	@Test
	public void enrolReplyAndCancel() {
		Store.User lily = user("Lily", 2);
		DatingApi.Dating dating = backend.datings.add(lily, "看电影", "王府井", System.currentTimeMillis() + 24 * HOUR, LAT, LON);
		// One reply from another user, so the reply list starts with a row to answer.
		backend.datings.reply(dating, user("Tom", 1), "几点？", null);
		for (int i = 1; i <= 21; i++) {
			// Applicant i joined (22 - i) s ago: Fan1 at 21 s is the oldest, Fan21 at 1 s the
			// newest.
			dating.applicants.put(user("Fan" + i, 1).userID, System.currentTimeMillis() - (22 - i) * 1000);
		}
		Store.User jack = user("Jack", 1);
		MyListView list = nearbyDates(logIn("Jack@example.com", "secret12"));
		waitFor("the dates", () -> list.getAdapter().getCount() == 2);
		AppointmentsDetailUi detail = open(list, 1);
		assertEquals(getString(R.string.date_request), text(detail, R.id.baseEnter));

		tap(detail, R.id.baseEnter);
		waitFor("the enrolment", () -> text(detail, R.id.baseEnter).equals(getString(R.string.date_cancel_request)));
		assertTrue(dating.applicants.containsKey(jack.userID));
		LinearLayout replies = view(detail, R.id.replyContentLayout);
		// Tapping the existing reply addresses the next reply to its author.
		replies.getChildAt(0).performClick();
		type(detail, R.id.replyEditText, "我也想去");
		tap(detail, R.id.replySendBtn);
		// The new reply is drawn first in the layout, while the backend appends it at index 1;
		// both name the user answered.
		waitFor("the reply", () -> replies.getChildCount() == 2);
		assertEquals("我也想去", text(replies.getChildAt(0), R.id.contentTextView));
		assertEquals("Tom", text(replies.getChildAt(0), R.id.userNameTextView));
		assertEquals("Tom", dating.replies.get(1).getString("toUserName"));

		tap(detail, R.id.applyLayout);
		AppointmentsAplyLstUi applicants = follow(AppointmentsAplyLstUi.class);
		// the 20 newest from the date's page and Jack, then the page after them
		MyListView applied = view(applicants, R.id.listView);
		assertEquals(21, dataRows(applied));
		assertEquals("Jack", rowText(applied, 21, R.id.name));
		dragWhile(applied, -800, () -> dataRows(applied) == 21);
		waitFor("the next page", () -> dataRows(applied) == 22);
		// Fan1, the oldest applicant, is the one the first page left out.
		assertEquals("Fan1", rowText(applied, 22, R.id.name));

		// baseEnter now cancels: the 21 seeded applicants stay and only the viewer is removed.
		tap(detail, R.id.baseEnter);
		waitFor("the cancellation", () -> text(detail, R.id.baseEnter).equals(getString(R.string.date_request)));
		assertEquals(21, dating.applicants.size());
		assertFalse(dating.applicants.containsKey(jack.userID));
	}

	@Test
	public void aBlockedUserMayNotReplyNorEnrolInADeletedDate() {
		Store.User lily = user("Lily", 2);
		DatingApi.Dating dating = backend.datings.add(lily, "看电影", "王府井", System.currentTimeMillis() + 24 * HOUR, LAT, LON);
		Store.User jack = user("Jack", 1);
		// The owner's blacklist holds the viewer's id, with the time of blocking as value.
		lily.blacklist.put(jack.userID, System.currentTimeMillis());
		MyListView list = nearbyDates(logIn("Jack@example.com", "secret12"));
		waitFor("the dates", () -> list.getAdapter().getCount() == 2);
		AppointmentsDetailUi detail = open(list, 1);
		type(detail, R.id.replyEditText, "我也想去");
		tap(detail, R.id.replySendBtn);
		waitFor("the refusal", () -> "在对方黑名单中".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dating.replies.isEmpty());

		// meanwhile Lily deletes her date
		backend.datings.datings.clear();
		tap(detail, R.id.baseEnter);
		waitFor("the refusal", () -> "约会信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dating.applicants.isEmpty());
	}

	/**
	 * Resolves a string resource through the Robolectric application, so expected button labels
	 * follow the app's resources.
	 */
	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
