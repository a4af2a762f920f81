/*
 * Robolectric tests of the shows feature: the feed's paging, refresh and praise, red marks for
 * followed users' new shows, one show's actions, publishing a photo and a video, and the messages
 * about one's own shows. Each test seeds accounts and shows in the test backend, logs in and
 * drives the real screens. tapAt and drag dispatch MotionEvents to the window's decor view so that
 * lists get real gestures, and then idle the looper. The class-wide native graphics mode lets
 * views lay out and draw, which the pixel check in dotted and the size-based touches rely on.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.ActiveUi;
import com.welviren.mkx.ui.activity.CropImgUi;
import com.welviren.mkx.ui.activity.ImageEditorUi;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.LimitShowListUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.NewDynamicUi;
import com.welviren.mkx.ui.activity.NewReplyUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.ReplyLimitShowUi;
import com.welviren.mkx.ui.activity.RequestMoreUi;
import com.welviren.mkx.ui.activity.UserGiftUi;
import com.welviren.mkx.ui.flowview.XListView;
import com.welviren.mkx.ui.fragment.LimitShowListFragment;
import com.welviren.mkx.ui.fragment.LimitShowMainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.ShowApi;
import backend.Store;

/** J22 shows feed, J23 one show, J24 publishing, J25 my shows and their echoes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowTest extends AppTestBase {

	@Test
	public void feedPullsToRefreshAndLoadsMore() {
		account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		// Twelve shows are more than the feed's first page of ten, so two are left for the second
		// page.
		for (int i = 0; i < 12; i++) {
			backend.shows.add(lily, 0, "mkxshare_" + i + ".jpg", null, "show " + i);
		}
		MainUi main = logIn("mei@example.com", "secret12");
		LimitShowListFragment latest = feed(main).LatestFragment;
		// The feed lists newest first, so the last one added, show 11, heads it.
		waitFor("the first page", () -> latest.limitShowList.size() == 10);
		assertEquals("show 11", latest.limitShowList.getFirst().getContent());
		XListView list = latest.getView().findViewById(R.id.listView);

		// 上拉加载更多: scrolled to the end, the list is pulled up past the footer
		for (int i = 0; i < 8; i++) {
			// Eight 200 px drags give the list room to reach its end and then pull past the
			// footer.
			drag(main, list, -200);
		}
		waitFor("the second page", () -> latest.limitShowList.size() == 12);
		assertEquals("show 0", latest.limitShowList.getLast().getContent());

		// 下拉刷新: a new show comes first
		backend.shows.add(lily, 0, "mkxshare_new.jpg", null, "just now");
		for (int i = 0; i < 8; i++) {
			drag(main, list, 200);
		}
		waitFor("the refresh", () -> "just now".equals(latest.limitShowList.getFirst().getContent()));
		// A refresh fetches the first page again: of the thirteen shows only ten are kept, the new
		// one first.
		assertEquals(10, latest.limitShowList.size());

		// 赞 on the card
		list.getChildAt(1).findViewById(R.id.praise_layout).performClick();
		ShowApi.Show newest = backend.shows.shows.get(latest.limitShowList.getFirst().getKey());
		waitFor("the praise", () -> newest.praises.size() == 1);
		// The card's count must read 1 without a reload.
		assertEquals("1", text(list.getChildAt(1), R.id.limit_show_praise_num));
	}

	@Test
	public void newShowsOfFollowedUsersMarkTheShowsTab() {
		Store.User mei = account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		backend.shows.add(lily, 0, "mkxshare_1.jpg", null, "first");
		// Putting the other user's id in this account's collected map makes it follow them, which
		// fills the followed page.
		mei.collected.put(lily.userID, System.currentTimeMillis());
		LimitShowListFragment followed = null;
		// The followed page is the child fragment of type 2; when several match, the last one
		// wins.
		for (Fragment page : feed(logIn("mei@example.com", "secret12")).getChildFragmentManager().getFragments()) {
			followed = page instanceof LimitShowListFragment && ((LimitShowListFragment) page).type == 2 ? (LimitShowListFragment) page : followed;
		}
		List<LimitShowInfo> shows = followed.limitShowList;
		waitFor("the followed shows", () -> shows.size() == 1);

		backend.shows.add(lily, 0, "mkxshare_2.jpg", null, "second");
		// Launching again brings MainUi back, where the second show must light the red point.
		launch();
		MainUi main = follow(MainUi.class);
		waitFor("the red point", () -> main.findViewById(R.id.limitShowRedPointView).getVisibility() == View.VISIBLE);
		// Tabs 0 and 2 must carry a drawn dot and tab 1 must not; the check reads pixels, not view
		// visibility.
		waitFor("the dots on 最新 and 关注", () -> dotted(main, 0) && dotted(main, 2));
		assertTrue(!dotted(main, 1));
	}

	@Test
	public void activityEntryOpensTheActivityPage() {
		account("mei@example.com", "secret12");
		// useActivity in the server config and isActivity on the show are both set so the card
		// leads to the activity page.
		backend.store.config.put("useActivity", 1);
		backend.shows.add(account("lily@example.com", "secret12"), 0, "mkxshare_1.jpg", null, "join us").isActivity = 1;
		MainUi main = logIn("mei@example.com", "secret12");
		LimitShowListFragment latest = feed(main).LatestFragment;
		waitFor("the feed", () -> latest.limitShowList.size() == 1);
		tapAt(main, ((XListView) latest.getView().findViewById(R.id.listView)).getChildAt(1));
		ActiveUi active = follow(ActiveUi.class);
		WebView page = view(active, R.id.webView);
		// The page must load the backend's activity address with the logged-in account's email and
		// password as query parameters.
		assertEquals(backend.address() + "/activity?email=mei@example.com&password=secret12", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void oneShowTakesPraiseReplyGiftTopCollectAndReport() {
		Store.User mei = account("mei@example.com", "secret12");
		// A balance of 1000 covers both the gift and the 200 the top costs.
		mei.currency = 1000;
		Store.User lily = account("lily@example.com", "secret12");
		lily.uname = "Lily";
		ShowApi.Show show = backend.shows.add(lily, 0, "mkxshare_1.jpg", null, "my new dress");
		// The poster's own praise gives the praise row one head before this account adds a second.
		show.praises.put(lily.userID, System.currentTimeMillis());
		MainUi main = logIn("mei@example.com", "secret12");
		LimitShowListFragment latest = feed(main).LatestFragment;
		waitFor("the feed", () -> latest.limitShowList.size() == 1);
		tapAt(main, ((XListView) latest.getView().findViewById(R.id.listView)).getChildAt(1));
		LimitShowBrowserUi browser = follow(LimitShowBrowserUi.class);
		// the feed's copy draws 浏览 0; only the browser's answer, counted before it, draws 浏览 1
		waitFor("the show", () -> show.readTimes == 1 && "浏览 1".equals(text(browser, R.id.readNumber)));
		assertEquals("my new dress", text(browser, R.id.contentText));
		assertEquals("Lily", text(browser, R.id.nameText));

		LinearLayout heads = view(browser, R.id.praisedContainer);
		waitFor("Lily's praise head", () -> heads.getChildCount() == 1);
		tap(browser, R.id.praiseBtn);
		waitFor("the praise", () -> show.praises.containsKey(mei.userID) && heads.getChildCount() == 2);
		heads.getChildAt(0).performClick();// her own head comes first
		// Clicking a head must start an activity carrying that head's user id as the userID extra.
		assertEquals(mei.userID, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("userID", 0));
		type(browser, R.id.replyEditText, "so pretty");
		tap(browser, R.id.replySendBtn);
		// The reply must be stored on the show and then drawn as the first row of the reply
		// layout.
		waitFor("the reply", () -> show.replies.size() == 1 && "so pretty".equals(show.replies.get(0).content));
		LinearLayout replies = view(browser, R.id.replyContentLayout);
		waitFor("the reply shown", () -> replies.getChildCount() > 0);
		assertEquals("so pretty", text(replies.getChildAt(0), R.id.contentTextView));

		// 送礼: the first gift on sale, paid from the balance
		giveFirstGift(browser, R.id.detailgiftBtn);
		waitFor("the gift shown", () -> show.gifts.size() == 1 && view(browser, R.id.giftView).getVisibility() == View.VISIBLE);
		// The balance after the gift is the base for the top's price check below.
		int afterGift = mei.currency;
		assertTrue(afterGift < 1000);
		assertEquals(View.VISIBLE, view(browser, R.id.giftView).getVisibility());
		assertEquals("Mei", text(view(browser, R.id.giftLayout), R.id.nameText));// the giver, at once
		tap(browser, R.id.moreGiftTextView);
		follow(UserGiftUi.class);

		// 置顶 for the server's price
		tap(browser, R.id.toTop);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// A top shows 30 minutes left and must take exactly 200 from the balance.
		waitFor("the top", () -> "置顶还剩：30分钟".equals(text(browser, R.id.toTopTime)));
		assertEquals(afterGift - 200, mei.currency);

		tap(browser, R.id.shareBtn);
		// Collecting goes through the share sheet; the backend must record the collector and the
		// app must toast success.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_collection).performClick();
		waitFor("the collection", () -> show.collectors.contains(mei.userID) && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(browser, R.id.shareBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_report).performClick();
		// Report reasons come as an item list; choosing item 1 must be stored under the reporter's
		// userID as 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the report", () -> Integer.valueOf(1).equals(show.reports.get(mei.userID)));
	}

	@Test
	public void topNeedsAFreePlaceAndAGoneShowIsToldOf() {
		Store.User mei = account("mei@example.com", "secret12");
		mei.currency = 1000;
		Store.User lily = account("lily@example.com", "secret12");
		for (int i = 0; i < 3; i++) {
			// Three shows topped for ten more minutes (600,000 ms) fill the top places, so a
			// fourth is refused.
			backend.shows.add(lily, 0, "mkxshare_" + i + ".jpg", null, "on top " + i).topEnd = System.currentTimeMillis() + 600000;
		}
		ShowApi.Show show = backend.shows.add(lily, 0, "mkxshare_3.jpg", null, "not on top");
		for (int i = 0; i < 25; i++) {// more than the server's page of 20: Lily answering Mei
			// Timestamps rise with i, so reply 24 is newest and reply 0 oldest.
			show.replies.add(new ShowApi.Reply(lily.userID, mei.userID, "reply " + i, System.currentTimeMillis() - 25 + i));
		}
		MainUi main = logIn("mei@example.com", "secret12");
		LimitShowListFragment latest = feed(main).LatestFragment;
		waitFor("the feed", () -> latest.limitShowList.size() == 4);
		// Topped shows come first, so the untopped one is last.
		assertEquals("not on top", latest.limitShowList.getLast().getContent());
		XListView list = latest.getView().findViewById(R.id.listView);
		// Four upward drags bring the last card into view so it can be tapped.
		for (int i = 0; i < 4; i++) {
			drag(main, list, -200);
		}
		tapAt(main, list.getChildAt(4));
		LimitShowBrowserUi browser = follow(LimitShowBrowserUi.class);
		waitFor("the show", () -> "not on top".equals(text(browser, R.id.contentText)));
		// 加载更多评论: the show came with its first 20 replies, the button brings the other 5
		LinearLayout replies = view(browser, R.id.replyContentLayout);
		waitFor("the first replies", () -> replies.getChildCount() == 20);
		tap(browser, R.id.replyLoadMoreBtn);
		waitFor("all replies", () -> replies.getChildCount() == 25);
		// Replies are drawn newest first, so after the extra five are appended, the oldest sits at
		// index 24.
		assertEquals("reply 0", text(replies.getChildAt(24), R.id.contentTextView));
		tap(browser, R.id.toTop);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "置顶位置已经用完~".equals(ShadowToast.getTextOfLatestToast()));
		// The refused top must cost nothing and leave topEnd at 0.
		assertEquals(1000, mei.currency);
		assertEquals(0, show.topEnd);

		// 删除 meanwhile: the show is gone when opened again
		tap(browser, R.id.baseback);
		// The feed gets the browser's result as on a real return; only then is the show removed
		// from the backend.
		returnResult(main, browser);
		backend.shows.shows.remove(show.key);
		tapAt(main, list.getChildAt(4));
		follow(LimitShowBrowserUi.class);
		// While loading, the latest dialog may be missing or of another kind, so each check guards
		// the next one.
		waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
				&& "身材秀不存在".equals(text(ShadowDialog.getLatestDialog(), R.id.message)));
	}

	@Test
	public void publishedShowAppearsInTheFeed() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		// The glamour value must survive the upload unchanged in the app's user, as checked at the
		// end.
		mei.glamour = 30;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.limitShowLayout);
		LimitShowListUi mine = follow(LimitShowListUi.class);
		tap(mine, R.id.baseEnter);
		RecordVideoUi camera = follow(RecordVideoUi.class);
		tap(camera, R.id.get_local_pic);
		// The intent the camera screen started for the gallery is passed to pickPhoto to answer
		// it.
		pickPhoto(camera, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(camera, R.id.to_next_step_text);
		ImageEditorUi editor = follow(ImageEditorUi.class);
		GridView filters = view(editor, R.id.filter_gridView);
		// performItemClick needs the child view, its position and id; filter 1 is chosen.
		filters.performItemClick(filters.getChildAt(1), 1, 1);
		tap(editor, R.id.photo_edit_cut);
		CropImgUi crop = follow(CropImgUi.class);
		tap(crop, R.id.cropSave);
		// returnResult hands the crop screen's result back to the editor.
		returnResult(editor, crop);
		tap(editor, R.id.baseEnter);
		LimitShowUploadUi upload = follow(LimitShowUploadUi.class);
		// Publishing waits for the upload screen's loading view to be gone.
		waitFor("the upload", () -> view(upload, R.id.loadingView).getVisibility() == View.GONE);
		type(upload, R.id.contentEditText, "summer look");
		tap(upload, R.id.publish_ok);
		// Publishing brings MainUi back through a new intent; backTo delivers it and returns the
		// fresh latest feed.
		LimitShowListFragment latest = backTo(main);
		waitFor("the show in the feed", () -> latest.limitShowList.size() == 1);
		ShowApi.Show show = backend.shows.shows.values().iterator().next();
		assertEquals("summer look", show.content);
		assertEquals(show.key, latest.limitShowList.get(0).getKey());
		// The uploaded image must be stored under /mkxshare/, then the userID, then the show's img
		// name.
		assertTrue(backend.files.get("/mkxshare/" + mei.userID + "/" + show.img) != null);
		assertEquals(30, MbmApplication.getInstance().getUser_2().getGift().getGlamour());

		// 录视频 from the shows tab: frames come as the camera's preview callback gets them
		tap(main, R.id.baseEnter);
		RecordVideoUi recorder = follow(RecordVideoUi.class);
		tap(recorder, R.id.switchTakeVideo);
		SurfaceView preview = view(recorder, R.id.cameraview);
		// The fake surface holder never creates a surface itself, so every registered callback is
		// told by hand that it exists.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		tap(recorder, R.id.recordBtn);
		// 320 × 240 × 3 / 2 = 115,200 bytes: a full-size luma plane of 76,800 plus interleaved
		// chroma at a quarter size each, 38,400.
		byte[] frame = new byte[320 * 240 * 3 / 2];// NV21 at the camera's preview size the recorder takes
		Arrays.fill(frame, (byte) 120);
		// Each poll feeds one more frame, so frames keep coming until the next-step button shows.
		waitFor("three seconds of video", () -> {
			((Camera.PreviewCallback) preview).onPreviewFrame(frame, null);
			return view(recorder, R.id.videoto_next_step_text).getVisibility() == View.VISIBLE;
		});
		tap(recorder, R.id.videoto_next_step_text);
		PlayVideoUi play = follow(PlayVideoUi.class);
		tap(play, R.id.publicVideoBtn);
		// Choosing publish on the playback screen returns its result to the recorder, after which
		// the upload screen opens.
		returnResult(recorder, play);
		LimitShowUploadUi videoUpload = follow(LimitShowUploadUi.class);
		waitFor("the video upload", () -> view(videoUpload, R.id.loadingView).getVisibility() == View.GONE);
		type(videoUpload, R.id.contentEditText, "dance");
		tap(videoUpload, R.id.publish_ok);
		LimitShowListFragment feed = backTo(main);
		waitFor("the video in the feed", () -> feed.limitShowList.size() == 2);
		// As the newest show, the video comes first in the feed; it must carry publishType 1 and
		// be stored like the photo.
		ShowApi.Show video = backend.shows.shows.get(feed.limitShowList.get(0).getKey());
		assertEquals(1, video.publishType);
		assertTrue(backend.files.get("/mkxshare/" + mei.userID + "/" + video.video) != null);
	}

	/** The feed of the open MainUi, once the app has brought it back with its intent (it is singleTask). */
	private LimitShowListFragment backTo(MainUi main) {
		// A one-element array lets the lambda keep the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// Each poll takes the next started activity off the queue, so intents for other screens
		// are consumed and dropped until one for MainUi appears.
		waitFor("MainUi started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(MainUi.class.getName()));
		// Being singleTask, the open MainUi gets the intent through onNewIntent; idle then runs
		// what that posts.
		new Instrumentation().callActivityOnNewIntent(main, next[0]);
		idle();
		return feed(main).LatestFragment;
	}

	/** Whether the tab of the shows page at that index carries a red dot, as drawn. */
	private static boolean dotted(MainUi main, int tab) {
		// The strip's first child holds the tab titles; the one at index tab bounds the columns
		// searched.
		ViewGroup tabs = main.findViewById(R.id.tabs);
		View title = ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab);
		// The whole strip is drawn into a bitmap at its laid-out size, which needs the class's
		// native graphics mode.
		Bitmap shot = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
		tabs.draw(new Canvas(shot));
		// Each pixel column between the title's left and right edges is scanned top to bottom for
		// exact opaque red, 0xFFFF0000. A dot in another shade, or one outside those columns, is
		// missed.
		for (int x = title.getLeft(); x < title.getRight(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				if (shot.getPixel(x, y) == Color.RED) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void myShowsAndWhatOthersDidOnThem() {
		Store.User mei = account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		lily.uname = "Lily";
		// Two own shows and one of the other account's: the own list must show only the two,
		// newest first.
		ShowApi.Show first = backend.shows.add(mei, 0, "mkxshare_1.jpg", null, "beach");
		ShowApi.Show second = backend.shows.add(mei, 0, "mkxshare_2.jpg", null, "gym");
		backend.shows.add(lily, 0, "mkxshare_3.jpg", null, "lily's own");
		// The second show gets a praise and a reply, which the messages tab's praise and reply
		// lists must show.
		second.praises.put(lily.userID, System.currentTimeMillis());
		// This reply has toUserID 0; the answer written later must be addressed to the replier
		// instead.
		second.replies.add(new ShowApi.Reply(lily.userID, 0, "love it", System.currentTimeMillis()));
		// Following the other account lets their show appear in the news list checked at the end.
		mei.collected.put(lily.userID, System.currentTimeMillis());
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.limitShowLayout);
		LimitShowListUi mine = follow(LimitShowListUi.class);
		LimitShowListFragment list = feed(mine).LatestFragment;
		waitFor("my shows", () -> list.limitShowList.size() == 2);
		assertEquals("gym", list.limitShowList.get(0).getContent());

		// 删除 the bottom card from the show's share sheet
		tapAt(mine, ((XListView) list.getView().findViewById(R.id.listView)).getChildAt(2));
		LimitShowBrowserUi browser = follow(LimitShowBrowserUi.class);
		waitFor("the show", () -> "beach".equals(text(browser, R.id.contentText)));
		tap(browser, R.id.shareBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_del).performClick();
		// Deleting must finish the browser and remove the show from the backend.
		waitFor("the deletion", () -> browser.isFinishing());
		assertTrue(!backend.shows.shows.containsKey(first.key));
		// Handing back the browser's result must drop the card at once, with no waiting.
		returnResult(mine, browser);
		assertEquals(1, list.limitShowList.size());

		// 赞, 评论 and 新动态 from the messages tab
		tap(main, R.id.msgTab);
		tap(main, R.id.myPraiseView);
		Activity praises = follow(RequestMoreUi.class);
		waitFor("the praise", () -> "Lily".equals(firstRow(praises, R.id.name)));
		tap(main, R.id.newReplyView);
		Activity replies = follow(NewReplyUi.class);
		waitFor("the reply", () -> "love it".equals(firstRow(replies, R.id.content)));
		ListView replyRows = replies.findViewById(R.id.listView);
		// Clicking a reply row opens an item list; item 1 must open the show the reply belongs to,
		// with its key as an extra.
		replyRows.performItemClick(replyRows.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);// 查看身材秀
		assertEquals(second.key, follow(LimitShowBrowserUi.class).getIntent().getStringExtra("key"));
		// The row's reply button leads to the answer screen instead.
		replyRows.getChildAt(0).findViewById(R.id.replyBtn).performClick();
		ReplyLimitShowUi answer = follow(ReplyLimitShowUi.class);
		type(answer, R.id.editText, "thanks");
		tap(answer, R.id.baseEnter);
		waitFor("the answer", () -> answer.isFinishing());
		// The answer is appended after the original reply and must go to the one who replied.
		ShowApi.Reply thanks = second.replies.get(1);
		assertEquals(lily.userID, thanks.toUserID);
		assertEquals("thanks", thanks.content);
		tap(main, R.id.newDynamicView);
		Activity news = follow(NewDynamicUi.class);
		waitFor("the news", () -> "lily's own".equals(firstRow(news, R.id.content)));
	}

	/** The text of a view of the first row of the screen's list, null while it has none. */
	private static String firstRow(Activity screen, int id) {
		// Rows appear only once data loads; returning null until then lets waitFor keep polling.
		ListView list = screen.findViewById(R.id.listView);
		View row = list.getChildAt(0);
		return row == null || row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down and, 50 ms later, an up at the view's horizontal middle. The height used is
	 * capped at 100 px, so a 400 px card is hit 50 px below its top.
	 */
	private void tapAt(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + Math.min(view.getHeight(), 100) / 2f;
		long down = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static LimitShowMainFragment feed(Activity screen) {
		// The first fragment of the support manager is cast to the shows page; an activity without
		// one fails here with an exception.
		return (LimitShowMainFragment) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
	}

	/** A finger put on the view's middle and moved by dy (down when positive), then lifted. */
	private void drag(Activity screen, View view, int dy) {
		// The finger starts dy/2 before the middle and ends dy/2 past it. With dy = -200 on a 1000
		// px view at the window's top, it moves from y 600 up to 400.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f - dy / 2f;
		long down = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of dy/10 each, 20 ms apart, make a steady drag the list can track.
		for (int i = 1; i <= 10; i++) {
			screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// held still before lifting, so the list does not fling on
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		// The up comes 20 ms after the last move, at the same point.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 620, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}
}
