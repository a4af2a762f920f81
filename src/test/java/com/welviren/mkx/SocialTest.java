/*
 * Robolectric tests that drive the app's social screens (collections, visitors, search, active
 * users, recommendations, rankings, newcomers, goddess application) against the in-process
 * backend. Each test seeds users straight into backend.store, logs in, taps through the
 * activities, then waits until the store or the screen shows the expected change. The helpers
 * other and located share the lastLogin field, so users made in one test get strictly rising login
 * times and any order by login is fixed. The helpers texts and shows read only views that are
 * shown, and tapRow and pullUp call idle() so the queued main-thread work runs.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.ui.activity.ActiveUserUi;
import com.welviren.mkx.ui.activity.CharmRankingListUi;
import com.welviren.mkx.ui.activity.ChooseTagUI;
import com.welviren.mkx.ui.activity.CollectUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GoddessUserUi;
import com.welviren.mkx.ui.activity.ImageEditorUi;
import com.welviren.mkx.ui.activity.LastVisitorUi;
import com.welviren.mkx.ui.activity.LimitShowListUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.activity.LimitshowOfTagUI;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.NewLookerRankingUI;
import com.welviren.mkx.ui.activity.RankingUserListUi;
import com.welviren.mkx.ui.activity.RecommendUsersUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.SearchResultUI;
import com.welviren.mkx.ui.fragment.LimitShowListByTagFragment;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ShowApi;
import backend.Store;

/** J13 collections, J14 last visitors, J15 search, J16 meeting people, J17 rankings, J18 applications. */
public class SocialTest extends AppTestBase {

	@Test
	public void collectionsShowWhoICollectedAndWhoCollectedMe() {
		Store.User me = account("mei@example.com", "secret12");
		Store.User lin = located("Lin", 1);
		Store.User bo = other("Bo", 1);
		// Both collections are seeded before login, so the first load of each tab already has one
		// row.
		me.collected.put(lin.userID, System.currentTimeMillis());
		bo.collected.put(me.userID, System.currentTimeMillis());
		MainUi main = logIn("mei@example.com", "secret12");
		// The 557m distance asserted below needs my position, which the login stores from what the
		// device reports; before that my latitude is still 0.
		waitFor("the position the phone reports", () -> me.lat != 0);
		tap(main, R.id.accountTab);
		tap(main, R.id.fansLayout);
		CollectUi collect = follow(CollectUi.class);
		waitFor("my collections", () -> shows(collect, "Lin"));
		assertEquals("(1)", this.<TextView> view(collect, R.id.mySavedCount).getText().toString());
		assertTrue(shows(collect, "557m"));
		tap(collect, R.id.savedLayout);
		waitFor("who collected me", () -> shows(collect, "Bo"));
		// Bo was made by other without coordinates, so no distance in kilometres may appear on the
		// screen.
		assertFalse(texts(collect.getWindow().getDecorView()).stream().anyMatch(text -> text.endsWith("km")));// Bo has no place

		// 取消关注: a long press on the row, then the dialog's second item
		ListView mine = view(collect, R.id.collectListView);
		// The listener is called directly on the first row instead of simulating a long press; the
		// dialog it opens is then read back through ShadowAlertDialog.
		mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitFor("the removal", () -> me.collected.isEmpty());
		waitFor("the count", () -> !view(collect, R.id.mySavedCount).isShown());

		// no one collects me any more, I collect Lin again, and the answer comes before the pages are built:
		// the short list and the empty text, neither with the loading
		bo.collected.clear();
		me.collected.put(lin.userID, System.currentTimeMillis());
		tap(main, R.id.fansLayout);
		// The activity is built from the intent that the tap started, and only created, started
		// and resumed here; it is made visible after the answer has arrived.
		ActivityController<CollectUi> again = Robolectric.buildActivity(CollectUi.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume();
		waitFor("the answer", () -> again.get().findViewById(R.id.saveMeCount).getVisibility() == View.GONE);
		waitFor("Lin", () -> shows(again.visible().get(), "Lin"));
		ListView collected = view(again.get(), R.id.collectListView);
		// With one collected user, position 1 of the adapter is the footer row after Lin.
		assertEquals(View.GONE, collected.getAdapter().getView(1, null, collected).getVisibility());// its loading footer
		tap(again.get(), R.id.savedLayout);
		View noFans = view(again.get(), R.id.noFansView);
		assertTrue(noFans.isShown());
		// The loading layout is looked up in the same parent as the empty text, so both belong to
		// the same page.
		assertFalse(((View) noFans.getParent()).findViewById(R.id.loadingLayout).isShown());
	}

	@Test
	public void searchFindsUsersAndTheirProfileRecordsTheVisit() {
		Store.User me = account("mei@example.com", "secret12");
		Store.User lin = other("Lin", 1);
		// Lin's only seeded visitor is Bo; the search below must not list Bo, who does not match
		// "li".
		lin.visitors.put(located("Bo", 1).userID, System.currentTimeMillis());
		MainUi main = logIn("mei@example.com", "secret12");
		waitFor("the position the phone reports", () -> me.lat != 0);
		tap(main, R.id.discoveryTab);
		tap(main, R.id.rightLayout);
		SearchResultUI search = follow(SearchResultUI.class);
		type(search, R.id.searchContent, "li");
		tap(search, R.id.search);
		waitFor("the users found", () -> shows(search, "Lin"));
		assertFalse(shows(search, "Bo"));

		tapRow(this.<PullToRefreshListView> view(search, R.id.data_listview).getRefreshableView(), "Lin");
		DetailUi profile = follow(DetailUi.class);
		// Opening Lin's profile is what adds me to Lin's visitors, so this waits on the store
		// rather than on the screen.
		waitFor("the visit", () -> lin.visitors.containsKey(me.userID));
		tap(profile, R.id.lastVisitLayout);
		LastVisitorUi visitors = follow(LastVisitorUi.class);
		waitFor("the visitors", () -> shows(visitors, "Mei"));
		assertTrue(shows(visitors, "0岁 | 557m"));
	}

	@Test
	public void showPublishedWithATagIsFoundUnderTheTag() throws Exception {
		Store.User me = account("mei@example.com", "secret12");
		// A user named 健美 makes the search for "健" find a user as well as the tag 健身.
		other("健美", 1);
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.limitShowLayout);
		tap(follow(LimitShowListUi.class), R.id.baseEnter);
		RecordVideoUi camera = follow(RecordVideoUi.class);
		tap(camera, R.id.get_local_pic);
		// The gallery intent that the tap started is handed to pickPhoto, which answers it as a
		// picked photo.
		pickPhoto(camera, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(camera, R.id.to_next_step_text);
		tap(follow(ImageEditorUi.class), R.id.baseEnter);
		LimitShowUploadUi upload = follow(LimitShowUploadUi.class);
		waitFor("the upload", () -> view(upload, R.id.loadingView).getVisibility() == View.GONE);
		type(upload, R.id.contentEditText, "晨跑");
		tap(upload, R.id.chooseTag);
		ChooseTagUI tags = follow(ChooseTagUI.class);
		tapRow(view(tags, R.id.tags), "#健身#");
		// Delivers the tag screen's result to the upload screen, as the system would on finishing
		// it.
		returnResult(upload, tags);
		tap(upload, R.id.publish_ok);
		MainUi back = follow(MainUi.class);
		waitFor("the show", () -> backend.shows.shows.size() == 1);
		ShowApi.Show show = backend.shows.shows.values().iterator().next();
		// The published content is the typed text with the chosen tag appended.
		assertEquals("晨跑#健身#", show.content);

		tap(back, R.id.discoveryTab);
		tap(back, R.id.rightLayout);
		SearchResultUI search = follow(SearchResultUI.class);
		type(search, R.id.searchContent, "健");
		synchronized (backend.store) {// the session ended on the server: both pages' searches are answered 4, then sent again after one new login
			// The sessions map is private to Store, so reflection clears it; the tap stays inside
			// the lock so that both searches leave with the old session before the backend can
			// answer.
			Field sessions = Store.class.getDeclaredField("sessions");
			sessions.setAccessible(true);
			((Map<?, ?>) sessions.get(backend.store)).clear();
			tap(search, R.id.search);
		}
		waitFor("the user and the tag found", () -> shows(search, "健美") && search.findViewById(R.id.tagLayout) != null);
		// The tag line sits two levels below its list, so its grandparent is the ListView; tapping
		// the row opens the tag's shows once.
		tapRow((ListView) search.findViewById(R.id.tagLayout).getParent().getParent(), "#健身#");// the row, besides its tag line
		follow(LimitshowOfTagUI.class);
		// Tapping the tag line itself opens the tag screen a second time; this instance is the one
		// checked.
		tap(search, R.id.tagLayout);
		LimitshowOfTagUI tagged = follow(LimitshowOfTagUI.class);
		LimitShowListByTagFragment list = (LimitShowListByTagFragment) tagged.getSupportFragmentManager().getFragments().get(0);
		waitFor("the tag's shows", () -> list.limitShowList.size() == 1);
		// The one show under the tag must be the one uploaded above, by me.
		assertEquals(show.key, list.limitShowList.get(0).getKey());
		assertEquals(me.userID, list.limitShowList.get(0).getUserID());
	}

	@Test
	public void searchLoadsMoreWhenPulledUpAtTheEnd() {
		account("mei@example.com", "secret12");
		// Twelve users match "li", more than the ten of one page, so a second page is needed.
		for (int i = 1; i <= 12; i++) {
			other("Li" + i, 1);
		}
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		tap(main, R.id.rightLayout);
		SearchResultUI search = follow(SearchResultUI.class);
		type(search, R.id.searchContent, "li");
		tap(search, R.id.search);
		PullToRefreshListView found = view(search, R.id.data_listview);
		ListView list = found.getRefreshableView();
		waitFor("the first page", () -> list.getAdapter().getCount() == 10);
		pullUp(found);
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		pullUp(found);
		// A third pull finds nothing more and is answered with the end-of-list toast; the count
		// stays at 12.
		waitFor("the end", () -> search.getString(R.string.is_to_buttom).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void activeUsersOfTheOtherSexCanBeCollected() {
		Store.User me = account("mei@example.com", "secret12");
		// Ann has sex 2 and must not be listed; all others have sex 1.
		other("Ann", 2);
		Store.User tom = other("Tom", 1);
		// Moving Tom's login back one minute puts him last by login: the order is Lin, Kai, Bo,
		// Tom, so Tom is fourth, below the top three.
		tom.loginTime -= 60000;
		for (String name : new String[] {"Bo", "Kai", "Lin"}) {
			other(name, 1);
		}
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		main.findViewById(R.id.activeView).findViewById(R.id.tagView).performClick();
		ActiveUserUi active = follow(ActiveUserUi.class);
		// the first three on top, then the others, the last logged in first
		waitFor("the active users", () -> shows(active, "Bo"));
		assertEquals("Lin", this.<TextView> view(active, R.id.rankNum1NameTextView).getText().toString());
		assertEquals("Bo", this.<TextView> view(active, R.id.rankNum3NameTextView).getText().toString());
		ListView list = view(active, R.id.rankingListView);
		// Scrolling brings the row after the top three into view, so its views exist to be found.
		list.setSelection(1);
		waitFor("the fourth", () -> shows(active, "Tom"));
		assertFalse(shows(active, "Ann"));
		// findViewById returns the first matching view, which the test expects to be on Tom's row.
		tap(active, R.id.x_attention);
		waitFor("the collect", () -> me.collected.containsKey(tom.userID));
		tap(active, R.id.x_head_image);
		assertEquals(tom.userID, follow(DetailUi.class).getIntent().getIntExtra("userID", 0));
	}

	@Test
	public void newUserCollectsTheRecommendedUsers() throws Exception {
		Store.User lin = other("Lin", 1);
		Store.User kai = other("Kai", 1);
		registerByEmail();

		RecommendUsersUi recommended = follow(RecommendUsersUi.class);
		GridView grid = view(recommended, R.id.gridview);
		assertEquals(2, grid.getCount());
		// The cell order is not fixed, so the click goes to whichever cell shows Kai; after it
		// only Lin is expected collected, so the click unselects Kai.
		grid.performItemClick(null, texts(grid.getChildAt(0)).contains("Kai") ? 0 : 1, 0);
		tap(recommended, R.id.baseEnter);
		follow(MainUi.class);
		waitFor("the collects", () -> newest().collected.size() == 1);
		assertTrue(newest().collected.containsKey(lin.userID));
		assertFalse(newest().collected.containsKey(kai.userID));
	}

	@Test
	public void rankingsOrderUsersByTheirValues() {
		account("mei@example.com", "secret12");
		// Charm values 90, 60, 30 give the order Lin, Kai, Ann; Bo's spending ranks him alone in
		// the tuhao ranking.
		other("Ann", 2).glamour = 30;
		other("Lin", 2).glamour = 90;
		other("Kai", 2).glamour = 60;
		other("Bo", 1).consumeCurrency = 500;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		main.findViewById(R.id.charmView).findViewById(R.id.tagView).performClick();
		RankingUserListUi ranking = follow(RankingUserListUi.class);
		waitFor("the charm ranking", () -> shows(ranking, "Lin"));
		List<String> shown = texts(ranking.getWindow().getDecorView());
		// texts walks the views depth-first in layout order, so a smaller index means higher on
		// the screen.
		assertTrue(shown.indexOf("Lin") < shown.indexOf("Kai"));

		// 查看总榜 at the end of the list
		ListView list = view(ranking, R.id.rankingListView);
		// Scrolling to the last row brings the 查看总榜 view into the layout before it is tapped.
		list.setSelection(list.getCount() - 1);
		tap(ranking, R.id.mainView);
		CharmRankingListUi all = follow(CharmRankingListUi.class);
		waitFor("the whole charm ranking", () -> shows(all, "魅力值:90"));
		assertEquals("Kai", this.<TextView> view(all, R.id.rankNum2NameTextView).getText().toString());
		assertEquals("魅力值:30", this.<TextView> view(all, R.id.rankNum3ValueTextView).getText().toString());

		// the whole tuhao ranking (查看总榜 from the weekly tuhao tab) has Bo alone, fewer than its top three:
		// it is asked for once, not again and again (the backend held, an answer that asks again leaves that request waiting)
		tap(ranking, R.id.maleTab);
		tap(ranking, R.id.mainView);
		CharmRankingListUi rich = follow(CharmRankingListUi.class);
		// The tuhao tab opens the whole ranking with type 1.
		assertEquals(1, rich.getIntent().getIntExtra("type", 0));
		waitFor("the whole tuhao ranking", () -> !view(rich, R.id.loadingLayout).isShown());
		waitForRequests();
		// With the backend held, idle() runs whatever the answer queued; a request sent again then
		// could not be answered, and the second waitForRequests would meet it still pending.
		synchronized (backend.store) {
			idle();
			waitForRequests();
		}
	}

	/** The account made last. */
	private Store.User newest() {
		// The users are copied in the store map's own order, whose last entry the test takes as
		// the newest.
		List<Store.User> users = new ArrayList<Store.User>(backend.store.users.values());
		return users.get(users.size() - 1);
	}

	/** A user of the given sex, logged in after the ones made before (each a millisecond later at least). */
	private Store.User other(String name, int sex) {
		Store.User user = account(name.toLowerCase() + "@example.com", "secret12");
		user.uname = name;
		user.sex = sex;
		// Login times rise by at least 1ms per call: two users made within the same millisecond
		// 1000 get 1000 and 1001, which keeps orders by login fixed.
		user.loginTime = lastLogin = Math.max(System.currentTimeMillis(), lastLogin + 1);
		return user;
	}

	/**
	 * Starts at 0 for each test instance and holds the last login time handed out by other.
	 */
	private long lastLogin;

	/** A user of the given sex 557m north of where the phone is, as the nearby list measures it. */
	private Store.User located(String name, int sex) {
		Store.User user = other(name, sex);
		// Fixed coordinates, always the same for every located user.
		user.lat = 39.9092;
		user.lon = 116.4074;
		return user;
	}

	@Test
	public void newcomersAreShownToVipsOnly() {
		Store.User me = account("mei@example.com", "secret12");
		for (String name : new String[] {"Ann", "Lin", "Kai", "Bo"}) {
			other(name, 2);
		}
		other("Tom", 1);
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		main.findViewById(R.id.newBeautyView).findViewById(R.id.tagView).performClick();
		NewLookerRankingUI newcomers = follow(NewLookerRankingUI.class);
		// Without VIP the newcomer list is refused and the error layout with its retry button is
		// shown.
		waitFor("the refusal", () -> view(newcomers, R.id.loadErrorLayout).isShown());

		// VIP for one day from now; the retry sends the request again.
		me.vipEndTime = System.currentTimeMillis() + 24 * 3600 * 1000L;
		tap(newcomers, R.id.retryBtn);
		waitFor("the newest accounts", () -> shows(newcomers, "Bo"));
		// Newest first: Ann, Lin, Kai, Bo were made in that order, so Bo is first and Kai second.
		assertEquals("Kai", this.<TextView> view(newcomers, R.id.rankNum2NameTextView).getText().toString());
		// Tom has sex 1 and Mei is the viewer, so neither is a listed newcomer.
		assertFalse(shows(newcomers, "Tom") || shows(newcomers, "Mei"));
	}

	@Test
	public void goddessApplicationWaitsForReview() {
		Store.User me = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.photo);
		DetailUi profile = follow(DetailUi.class);
		// The goddess mark is found by its tag and not by an id; it is tapped once it exists.
		waitFor("the grey goddess mark", () -> profile.getWindow().getDecorView().findViewWithTag("goddess") != null);
		profile.getWindow().getDecorView().findViewWithTag("goddess").performClick();
		GoddessUserUi goddess = follow(GoddessUserUi.class);
		tap(goddess, R.id.replay_xinguser);
		// Applying sets the account's userType to 1 in the store; the screen then shows the
		// waiting text.
		waitFor("the application", () -> me.userType == 1);
		waitFor("the review", () -> shows(goddess, "审核中~"));
	}

	/** Scrolls the list to its end and pulls it further up, as a finger does to load more. */
	private void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// The list must be at its last row for the pull to count as pulling up at the end.
		list.setSelection(list.getCount() - 1);
		// Running the queue lets the list lay out at its new position before the touches arrive.
		idle();
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.getHeight() - 10, 0));
		// Moves in 20px steps from 30px above the bottom to the top; for a height of 500 that is
		// 470, 450, … 10.
		for (int y = view.getHeight() - 30; y > 0; y -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 0, 0));
		// Lets the load-more request be sent and its queued work run.
		idle();
	}

	/** Taps the row of the list that shows the text. */
	private void tapRow(ListView list, String text) {
		// Only rows that are laid out are children, so a row scrolled away is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				idle();
				return;
			}
		}
		// Reaching this point means no laid-out row showed the text.
		fail("no row shows " + text);
	}

	/** Whether a shown view of the screen has the text. */
	private boolean shows(Activity activity, String text) {
		return texts(activity.getWindow().getDecorView()).contains(text);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view inside a hidden group is not shown itself, so hidden branches add nothing even
		// though they are walked.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
