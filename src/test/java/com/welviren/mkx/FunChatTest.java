/*
 * Robolectric UI tests for the app's fun chats, paid private shows and videos, and the
 * time-machine photo album, run against the in-memory `backend`. Each test seeds users and content
 * straight into the backend, logs in, moves between screens by tapping view ids and following the
 * activities they start, and then waits until the screen or the backend state matches. Some tests
 * change a balance or remove a record between two taps, so that the server refuses or reports a
 * missing item. The private helpers at the end locate fun-chat rows and feed synthesized touch
 * sequences to the window: `tapAt` and `drag` work out window coordinates, and `touch` dispatches
 * the events and then idles the looper.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.ui.activity.ImageEditorUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MessageUi;
import com.welviren.mkx.ui.activity.MySelfShowUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.PrivateVideoListUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.TimeMachineUi;
import com.welviren.mkx.ui.activity.WonderfulChatBrowserUi;
import com.welviren.mkx.ui.flowview.XListView;
import com.welviren.mkx.ui.fragment.LimitShowMainFragment;
import com.welviren.mkx.ui.fragment.WonderfulChatFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.FunChatApi;
import backend.Store;

/** J26 fun chats, J27 paid private shows and photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunChatTest extends AppTestBase {


	/**
	 * Twelve chats exceed one page, so the test can check a first page of ten, a second page with
	 * the remaining two, and a refresh that starts again from the top.
	 */
	@Test
	public void funChatsPullToRefreshAndLoadMore() {
		account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		for (int i = 0; i < 12; i++) {
			// Chats are added from "chat 0" to "chat 11", and the list shows the newest first, so
			// "chat 11" heads it.
			backend.funChats.add(lily, 0, "mkxshare_" + i + ".jpg", null, "chat " + i);
		}
		MainUi main = logIn("mei@example.com", "secret12");
		WonderfulChatFragment latest = funChats(main);
		// The first response holds 10 of the 12 chats.
		waitFor("the first page", () -> latest.wonderfulChatList.size() == 10);
		assertEquals("chat 11", latest.wonderfulChatList.getFirst().getContent());
		XListView list = latest.getView().findViewById(R.id.wonderfullistView);

		// 上拉加载更多
		for (int i = 0; i < 8; i++) {
			// A negative dy moves the finger upward, which pulls the bottom of the list and asks
			// for the next page. The drag is repeated because one drag may not reach the end of
			// the list.
			drag(main, list, -200);
		}
		// 10 from the first page plus the remaining 2 gives 12, and the oldest chat, "chat 0",
		// comes last.
		waitFor("the second page", () -> latest.wonderfulChatList.size() == 12);
		assertEquals("chat 0", latest.wonderfulChatList.getLast().getContent());

		// 下拉刷新
		backend.funChats.add(lily, 0, "mkxshare_new.jpg", null, "just now");
		// Pulling down with a positive dy refreshes from the top after a thirteenth chat has been
		// added.
		for (int i = 0; i < 8; i++) {
			drag(main, list, 200);
		}
		waitFor("the refresh", () -> "just now".equals(latest.wonderfulChatList.getFirst().getContent()));
		// A refresh replaces the list with a new first page instead of adding to it, so the size
		// drops from 12 back to 10 even though 13 chats now exist.
		assertEquals(10, latest.wonderfulChatList.size());
	}

	@Test
	public void publishedFunChatAppearsInTheList() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		funChats(main);
		tap(main, R.id.baseEnter);
		RecordVideoUi camera = follow(RecordVideoUi.class);
		tap(camera, R.id.get_local_pic);
		// The camera screen has just started the gallery picker, and `pickPhoto` answers that
		// intent with a photo.
		pickPhoto(camera, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(camera, R.id.to_next_step_text);
		ImageEditorUi editor = follow(ImageEditorUi.class);
		tap(editor, R.id.baseEnter);
		LimitShowUploadUi upload = follow(LimitShowUploadUi.class);
		assertEquals("发布美聊", text(upload, R.id.showHead));
		// Typing and publishing wait until the loading view is gone, that is, until the photo
		// upload has finished.
		waitFor("the upload", () -> view(upload, R.id.loadingView).getVisibility() == View.GONE);
		type(upload, R.id.contentEditText, "video calls welcome");
		tap(upload, R.id.button_sel_voice);// 不接语音
		tap(upload, R.id.publish_ok);
		main = follow(MainUi.class);
		WonderfulChatFragment latest = funChats(main);
		waitFor("the fun chat in the list", () -> latest.wonderfulChatList.size() == 1);
		// This is the only fun chat in the backend, so the first value of the map is the one just
		// published.
		FunChatApi.QuLiao chat = backend.funChats.quLiaos.values().iterator().next();
		assertEquals(chat.key, latest.wonderfulChatList.getFirst().getKey());
		assertEquals("video calls welcome", chat.content);
		// Only the voice button was tapped, so video stays allowed and audio is turned off.
		assertTrue(chat.allowVideo && !chat.allowAudio);
		// The uploaded picture is stored under `/mkxshare/<userID>/<img>`.
		assertTrue(backend.files.get("/mkxshare/" + mei.userID + "/" + chat.img) != null);

		// 暂停: on her own fun chat the video button pauses it
		WonderfulChatBrowserUi own = open(main, latest, chat);
		assertEquals("暂停", text(own, R.id.wonderful_video_chat_text));
		tap(own, R.id.wonderful_video_chat);
		// Waits for the state value the backend records for this chat once it is paused.
		waitFor("the pause", () -> chat.stateQuLiao == 7);
		tap(own, R.id.wonderful_more);
		// The delete entry of the share sheet that `wonderful_more` opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_del).performClick();
		// Deleting closes the browser screen and removes the chat from the backend map.
		waitFor("the deletion", () -> own.isFinishing() && !backend.funChats.quLiaos.containsKey(chat.key));
	}

	@Test
	public void oneFunChatTakesPraiseReplyAndGift() {
		Store.User mei = account("mei@example.com", "secret12");
		// Enough coins for the gift sent at the end of the test.
		mei.currency = 1000;
		Store.User lily = account("lily@example.com", "secret12");
		lily.uname = "Lily";
		FunChatApi.QuLiao chat = backend.funChats.add(lily, 0, "mkxshare_1.jpg", null, "call me tonight");
		chat.allowVideo = true;
		chat.videoCost = 12;
		// Lily's own praise means the count starts at 1 before Mei taps.
		chat.praises.put(lily.userID, System.currentTimeMillis());
		MainUi main = logIn("mei@example.com", "secret12");
		WonderfulChatBrowserUi browser = open(main, funChats(main), chat);
		assertEquals("call me tonight", text(browser, R.id.contentText));
		assertEquals("Lily", text(browser, R.id.nameText));
		// The price line is built from `videoCost`: a cost of 12 is shown as "12美豆1分钟". Voice was
		// not enabled, so its price view stays hidden.
		assertEquals("12美豆1分钟", text(browser, R.id.video_value_num));
		assertEquals(View.GONE, view(browser, R.id.voice_value_num).getVisibility());

		waitFor("the praise list", () -> "1人赞过".equals(text(browser, R.id.praiseTitle)));// Lily's own, which the tap toggles on
		tap(browser, R.id.praise_click);
		waitFor("the praise", () -> "2人赞过".equals(text(browser, R.id.praiseTitle)));
		assertTrue(chat.praises.containsKey(mei.userID));
		tap(browser, R.id.praise_click);// 再点: 取消赞
		waitFor("the praise taken back", () -> "1人赞过".equals(text(browser, R.id.praiseTitle)));
		assertTrue(!chat.praises.containsKey(mei.userID));

		// 收藏 and 举报 from its share sheet
		tap(browser, R.id.wonderful_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_collection).performClick();
		waitFor("the collection", () -> chat.collectors.contains(mei.userID) && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(browser, R.id.wonderful_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_report).performClick();
		// Picks the second report reason (index 1), which the backend records as 1 under Mei's id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the report", () -> Integer.valueOf(1).equals(chat.reports.get(mei.userID)));

		tap(browser, R.id.add_reply);
		type(browser, R.id.replyEditText, "what time?");
		tap(browser, R.id.replySendBtn);
		waitFor("the reply", () -> chat.replies.size() == 1);
		assertEquals("what time?", chat.replies.get(0).content);
		LinearLayout replies = view(browser, R.id.replyContentLayout);
		waitFor("the reply shown", () -> replies.getChildCount() == 1);
		assertEquals("what time?", text(replies.getChildAt(0), R.id.contentTextView));

		giveFirstGift(browser, R.id.mgiftBtn);// 送礼
		waitFor("the gift", () -> view(browser, R.id.giftView).isShown());
		assertEquals("Mei", text(view(browser, R.id.giftLayout), R.id.nameText));// the giver, at once
	}

	@Test
	public void replyIsRefusedWhenBlockedAndAGoneFunChatIsToldOf() {
		Store.User mei = account("mei@example.com", "secret12");
		Store.User lily = account("lily@example.com", "secret12");
		// Lily blocks Mei, so the server refuses Mei's reply.
		lily.blacklist.put(mei.userID, System.currentTimeMillis());
		FunChatApi.QuLiao gone = backend.funChats.add(lily, 0, "mkxshare_1.jpg", null, "soon gone");
		// This chat is added after `gone`, so it is newer and takes the first row, while `gone`
		// takes the second.
		FunChatApi.QuLiao chat = backend.funChats.add(lily, 0, "mkxshare_2.jpg", null, "only friends");
		MainUi main = logIn("mei@example.com", "secret12");
		WonderfulChatFragment latest = funChats(main);
		WonderfulChatBrowserUi browser = open(main, latest, chat);
		tap(browser, R.id.add_reply);
		tap(browser, R.id.replySendBtn);
		// An empty reply is rejected in the app before any request is sent, so the toast can be
		// checked without waiting.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		type(browser, R.id.replyEditText, "hello");
		tap(browser, R.id.replySendBtn);
		waitFor("the refusal", () -> "您被对方拉黑，暂时无法评论，请尝试送礼物给ta吧".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(chat.replies.isEmpty());

		tap(browser, R.id.baseback);
		backend.funChats.quLiaos.remove(gone.key);// 删除 meanwhile
		// As in `open`, child 1 is the first row, so child 2 is `gone`. It is still listed but has
		// just been removed from the backend.
		tapAt(main, ((XListView) latest.getView().findViewById(R.id.wonderfullistView)).getChildAt(2));
		follow(WonderfulChatBrowserUi.class);
		waitFor("the notice", () -> "身材秀不存在".equals(AccountTest.dialogMessage()));
	}

	@Test
	public void privateVideosArePaidToWatchThenDeleted() {
		Store.User wei = account("wei@example.com", "secret12");
		wei.sex = 1;
		wei.vipEndTime = System.currentTimeMillis() + 86400000L;// men without VIP are offered VIP first
		wei.currency = 300;
		Store.User lily = account("lily@example.com", "secret12");
		lily.uname = "Lily";
		// A raw video record, shaped like the ones the chat backend keeps for private videos.
		JSONObject video = new JSONObject();// 专属秀 Lily sent Wei in a chat
		video.put("fromUserID", lily.userID);
		video.put("toUserID", wei.userID);
		video.put("img", "mkxchat_v1.jpg");
		video.put("video", "mkxchat_v1.mp4");
		video.put("createTime", System.currentTimeMillis());
		backend.chat.privateVideos.add(video);
		MainUi main = logIn("wei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.videoLayout);
		PrivateVideoListUi videos = follow(PrivateVideoListUi.class);
		ListView list = view(videos, R.id.listView);
		// The list holds one other child besides the video row; after the deletion the count drops
		// to 1.
		waitFor("the video", () -> list.getChildCount() == 2 && "Lily".equals(text(list.getChildAt(1), R.id.name)));

		// The app still shows its own price dialog, but the server finds 100 coins too few for the
		// 200 asked.
		wei.currency = 100;// spent meanwhile: the server refuses
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("观看专属秀需要消费200美豆，您是否要观看?", AccountTest.dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "美豆不足".equals(AccountTest.dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// A refused purchase leaves the balance unchanged.
		assertEquals(100, wei.currency);

		wei.currency = 300;
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		PlayVideoUi play = follow(PlayVideoUi.class);
		assertEquals(lily.userID + "/mkxchat_v1.mp4", play.getIntent().getStringExtra("videoUrl"));
		// 300 − 200 = 100 after a successful purchase.
		assertEquals(100, wei.currency);

		// A long press on the row opens a delete confirmation, and the OK click below confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the deletion", () -> list.getChildCount() == 1);
		assertTrue(backend.chat.privateVideos.isEmpty());
	}

	@Test
	public void privateShowIsBoughtInTheChatThenListed() {
		Store.User lily = account("lily@example.com", "secret12");
		lily.uname = "Lily";
		Store.User fei = account("fei@example.com", "secret12");// a woman: a man pays again to watch a video
		fei.currency = 300;
		// 120 is the price, shown later as "120美豆" and in the purchase prompt.
		FunChatApi.CostShow show = backend.funChats.send(lily, fei, null, 15, "mkxchat_s1.jpg", "mkxchat_s1.mp4", 120);
		MainUi main = logIn("fei@example.com", "secret12");
		startChat();
		tap(main, R.id.msgTab);
		ListView users = view(main, R.id.msgUserListView);
		// The adapter holds one other item before the conversation, so the conversation is at
		// position 1.
		waitFor("the conversation", () -> users.getAdapter().getCount() == 2);
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		MessageUi chat = follow(MessageUi.class);
		ListView messages = view(chat, R.id.formclient_listview);
		// Position 1 of the message list is the private show card.
		waitFor("the private show", () -> messages.getAdapter().getCount() == 2);
		View row = messages.getAdapter().getView(1, null, messages);
		assertEquals("120美豆", text(row, R.id.burnTxt));

		fei.currency = 100;// spent meanwhile: the server refuses
		row.findViewById(R.id.picImage).performClick();
		assertEquals("查看需要支付120美豆，确定购买吗？", AccountTest.dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "美豆不足".equals(ShadowToast.getTextOfLatestToast()));
		// With too few coins no purchase is recorded.
		assertTrue(show.buyers.isEmpty());

		fei.currency = 300;
		row.findViewById(R.id.picImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		PlayVideoUi play = follow(PlayVideoUi.class);
		assertEquals(lily.userID + "/mkxchat_s1.mp4", play.getIntent().getStringExtra("videoUrl"));
		// 300 − 120 = 180 for the buyer.
		assertEquals(180, fei.currency);
		// The seller's balance equals the full 120 paid.
		assertEquals(120, lily.currency);
		assertTrue(show.buyers.containsKey(fei.userID));

		tap(chat, R.id.backView);
		tap(main, R.id.accountTab);
		tap(main, R.id.selfShowLayout);
		ListView bought = view(follow(MySelfShowUi.class), R.id.listView);
		waitFor("the bought show", () -> bought.getChildCount() == 1);
		// The bought show is listed under "my self shows", with a line naming the sender.
		assertEquals("Lily发一段视频给你.", text(bought.getChildAt(0), R.id.content));
	}

	@Test
	public void timeMachineKeepsOldAndPrivatePhotos() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		mei.oldPhotos.add("mkximg_1.jpg");// deleted from the album
		mei.oldPhotos.add("mkximg_2.jpg");
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.timeMachineLayout);
		TimeMachineUi machine = follow(TimeMachineUi.class);
		waitFor("the old photos", () -> "2张".equals(text(machine, R.id.totalOldPhotoView)));

		// The header button uploads a private photo, which `pickAndCrop` supplies.
		tap(machine, R.id.baseEnter);// 上传私密照片
		pickAndCrop(machine);
		waitFor("the private photo", () -> "3张".equals(text(machine, R.id.totalOldPhotoView)));
		// The name the backend gave the upload is the first entry of Mei's private-photo list.
		String secret = backend.funChats.secretPhotos.get(mei.userID).get(0);
		// Private photos are stored under the file store's own bucket, in a folder named by the
		// user id.
		assertTrue(backend.files.get("/" + backend.files.bucket + "/" + mei.userID + "/" + secret) != null);

		GridView grid = view(machine, R.id.gridview);
		// Grid item 0 shows `mkximg_1.jpg`; only `mkximg_2.jpg` remains after the deletion.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShowImgUi photo = follow(ShowImgUi.class);
		tap(photo, R.id.delPicView);
		waitFor("the deletion", () -> photo.isFinishing());
		// Hands the photo screen's result back to the time machine, which then shows 1 old plus 1
		// private photo, "2张".
		returnResult(machine, photo);
		assertEquals("2张", text(machine, R.id.totalOldPhotoView));
		assertEquals(Arrays.asList("mkximg_2.jpg"), mei.oldPhotos);
	}

	/** Opens the fun chat from the first row of the latest fun chats, once it is shown there. */
	private WonderfulChatBrowserUi open(MainUi main, WonderfulChatFragment latest, FunChatApi.QuLiao chat) {
		// Waits until the list is non-empty and has the given chat first, so the tap below lands
		// on it.
		waitFor("the fun chat in the list", () -> !latest.wonderfulChatList.isEmpty()
				&& chat.key.equals(latest.wonderfulChatList.getFirst().getKey()));
		// Child 0 of the XListView is not a data row here, so child 1 is the first fun chat. The
		// check on `contentText` below confirms the right chat opened.
		tapAt(main, ((XListView) latest.getView().findViewById(R.id.wonderfullistView)).getChildAt(1));
		WonderfulChatBrowserUi browser = follow(WonderfulChatBrowserUi.class);
		waitFor("the fun chat", () -> chat.content.equals(text(browser, R.id.contentText)));
		return browser;
	}

	/** The fun-chat page of the shows tab, opened by its switch: the latest fun chats. */
	private WonderfulChatFragment funChats(MainUi main) {
		tap(main, R.id.primary_title_wonderfulchat);
		// The shows tab is expected to be the first fragment of the main screen's support fragment
		// manager. The cast fails if another fragment is first.
		LimitShowMainFragment shows = (LimitShowMainFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
		assertTrue(shows.wonderfulNewFragment.isAdded());
		return shows.wonderfulNewFragment;
	}

	private void tapAt(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Taps the horizontal middle, at most 50 px below the view's top, because the height is
		// capped at 100 before halving. This keeps the tap inside the first row of a tall list. A
		// dy of 0 with one move makes it a tap.
		touch(screen, at[0] + view.getWidth() / 2f, at[1] + Math.min(view.getHeight(), 100) / 2f, 0, 1);
	}

	/** A finger put on the view's middle and moved by dy (down when positive), held still, then lifted. */
	private void drag(Activity screen, View view, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Starts dy/2 from the middle so the stroke is centred on it. For dy = −200 the finger
		// goes down 100 px below the centre and ends 100 px above it.
		touch(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f - dy / 2f, dy, 10);
	}

	private void touch(Activity screen, float x, float y, int dy, int moves) {
		View window = screen.getWindow().getDecorView();
		// Every event shares this down time, so the view treats them as one gesture.
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			// Moves advance in equal steps 20 ms apart. With integer division, dy = 200 and 10
			// moves give steps of 20 px.
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / moves, 0));
		}
		// A drag lasts 620 ms and a tap 50 ms. For a tap, 50 ms stays well under Android's
		// long-press timeout.
		long up = down + (moves > 1 ? 620 : 50);
		// A last move at the end position 20 ms before lifting keeps the finger still there before
		// `ACTION_UP`.
		window.dispatchTouchEvent(MotionEvent.obtain(down, up - 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs the tasks the touch queued on the main looper before the caller checks anything.
		idle();
	}
}
