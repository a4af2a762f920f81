/*
 * Exercises the discovery tab and the screens it leads to: hub entries, picture gallery and album
 * detail, album upload, live rooms and the puzzle game. It runs under Robolectric with native
 * graphics, against a backend whose discovery store the tests fill and inspect. Helpers build
 * nearby users, read which activity a tap starts, and open the gallery and an album. For the
 * puzzle, slots() reads where the pieces sit after the shuffle, solve() finds a shortest series of
 * taps by breadth-first search, and the test taps each slot's centre on the stage. Screens that
 * give results are wired back with returnResult.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.plter.lib.android.game2d.java.display.StageView;
import com.welviren.mkx.model.BeautifulPicInfo;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.PuzzleGameInfo;
import com.welviren.mkx.puzzle.GameContainer;
import com.welviren.mkx.ui.activity.AroundUi;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.BeautifulPictureUi;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GameCoreUI;
import com.welviren.mkx.ui.activity.HelpUi;
import com.welviren.mkx.ui.activity.LiveChatUi;
import com.welviren.mkx.ui.activity.LiveListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.NewLookerRankingUI;
import com.welviren.mkx.ui.activity.PuzzleGameRankUI;
import com.welviren.mkx.ui.activity.PuzzleImgActivity;
import com.welviren.mkx.ui.activity.RankingUserListUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.TaskUi;
import com.welviren.mkx.ui.activity.UploadBeautifulPicUi;
import com.welviren.mkx.ui.fragment.PuzzleGameRankListFragment;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import backend.DiscoveryApi;
import backend.Store;

/** J36 discovery hub, J37 beautiful pictures, J38 live rooms, J39 puzzle game. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryTest extends AppTestBase {


	/** Another user, logged in lately at the given distance north of the phone's place. */
	private Store.User other(String name, int sex, double km) {
		Store.User user = account(name + "@example.com", "secret12");
		user.uname = name;
		user.sex = sex;
		user.img = "head.jpg";
		// One degree of latitude is taken as 111.2 km, so 5 km puts the user about 0.045 degrees
		// north of the phone.
		user.lat = 39.9042 + km / 111.2;
		user.lon = 116.4074;
		// Login time is km seconds before now (5 km gives 5000 ms), so nearer users also logged in
		// more recently.
		user.loginTime = System.currentTimeMillis() - (long) (km * 1000);
		return user;
	}

	/** What the app starts when the entry is tapped. */
	private Intent started(View entry) {
		// The click runs, idle() lets queued work finish, then the shadow application yields the
		// next intent it recorded as started, or null if none.
		entry.performClick();
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the app opens when the entry is tapped. */
	private Class<?> next(View entry) throws Exception {
		// Resolves the started component to a class, so tests compare screens by class.
		return Class.forName(started(entry).getComponent().getClassName());
	}

	@Test
	public void discoveryHubShowsPeopleRoomsAndPicturesAndOpensThem() throws Exception {
		account("mei@example.com", "secret12");
		Store.User lan = other("Lan", 2, 1);
		Store.User bo = other("Bo", 1, 5);
		DiscoveryApi.Studio room = backend.discovery.open(lan);
		// newest first: Lan's, Bo's, Lan's ...
		for (int i = 0; i < 7; i++) {
			// Even i go to the 1 km user and odd i to the 5 km user, so the newest album, set6, is
			// the first user's and set5 the second's.
			backend.discovery.publish(i % 2 == 0 ? lan : bo, "set" + i, Arrays.asList("p.jpg"), Arrays.asList(0));
		}
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		ViewGroup near = view(main, R.id.nearbyView).findViewById(R.id.container);
		// Two nearby entries, the 1 km user and the 5 km user; the account that logs in has no
		// location set.
		waitFor("the discovery page", () -> near.getChildCount() == 2);

		// nearest first; the new women; the rooms; the gallery from the list's second album on
		Intent nearest = started(near.getChildAt(0));
		assertEquals(DetailUi.class.getName(), nearest.getComponent().getClassName());
		assertEquals(lan.userID, nearest.getIntExtra("userID", 0));
		ViewGroup women = view(main, R.id.newBeautyView).findViewById(R.id.container);
		// One entry, as only one of the two users has sex 2.
		assertEquals(1, women.getChildCount());
		ViewGroup rooms = view(main, R.id.liveRoomView).findViewById(R.id.container);
		// Two children: the open room and a last entry that opens the room list.
		assertEquals(2, rooms.getChildCount());
		assertEquals(LiveListUi.class, next(rooms.getChildAt(1)));
		Intent enter = started(rooms.getChildAt(0));
		assertEquals(LiveChatUi.class.getName(), enter.getComponent().getClassName());
		assertEquals(room.studioID, ((LiveRoomInfo) enter.getSerializableExtra("roomInfo")).studioID);
		waitFor("the pictures", () -> ((TextView) view(main, R.id.beauty_txt1)).length() > 0);// asked for apart from the rest
		assertEquals("Bo", ((TextView) view(main, R.id.beauty_txt1)).getText().toString());
		Intent picture = started(view(main, R.id.beauty_img1));
		assertEquals(BeautfulPicDetailUi.class.getName(), picture.getComponent().getClassName());
		// The first picture tile shows albums.get(1), the 5 km user's set5, not the newest album.
		assertEquals(backend.discovery.albums.get(1).key,
				((BeautifulPicInfo) picture.getSerializableExtra("beautfulPicInfo")).getKey());

		assertEquals(LiveListUi.class, next(view(main, R.id.liveRoomView).findViewById(R.id.moreView)));
		assertEquals(AroundUi.class, next(view(main, R.id.nearbyView).findViewById(R.id.moreView)));
		assertEquals(NewLookerRankingUI.class, next(view(main, R.id.newBeautyView).findViewById(R.id.moreView)));
		assertEquals(BeautifulPictureUi.class, next(view(main, R.id.BeautyView).findViewById(R.id.moreView)));
		assertEquals(TaskUi.class, next(view(main, R.id.gangView)));
		assertEquals(RankingUserListUi.class, next(view(main, R.id.rankView)));
		assertEquals(GameCoreUI.class, next(view(main, R.id.gameView)));
		ViewGroup ads = view(main, R.id.topImgLayout).findViewById(R.id.viewPager);
		// The ad pager holds two pages, each starting its own screen.
		assertEquals(2, ads.getChildCount());
		assertEquals(HelpUi.class, next(ads.getChildAt(0)));
		assertEquals(BuyServiceUi.class, next(ads.getChildAt(1)));
	}

	/** Opens the gallery from the discovery tab. */
	private BeautifulPictureUi gallery(String email) {
		MainUi main = logIn(email, "secret12");
		tap(main, R.id.discoveryTab);
		view(main, R.id.BeautyView).findViewById(R.id.moreView).performClick();
		return follow(BeautifulPictureUi.class);
	}

	/** Opens the album the gallery lists at the position. */
	private BeautfulPicDetailUi album(BeautifulPictureUi gallery, int position) {
		GridView grid = view(gallery, R.id.gridview);
		// Albums load asynchronously, so the click waits until the adapter reaches the position;
		// the id passed is 0.
		waitFor("the albums", () -> grid.getAdapter().getCount() > position);
		grid.performItemClick(null, position, 0);
		return follow(BeautfulPicDetailUi.class);
	}

	@Test
	public void albumIsPraisedRepliedToAndPutOnTop() {
		Store.User mei = account("mei@example.com", "secret12");
		// 300 coins covers the 200 that putting the album on top costs below.
		mei.currency = 300;
		Store.User lan = other("Lan", 2, 1);
		DiscoveryApi.Album set = backend.discovery.publish(lan, "spring", Arrays.asList("a.jpg", "b.jpg"), Arrays.asList(0, 5));
		Store.User bo = other("Bo", 1, 2);
		// The later album lists first, so the spring album is at grid position 1.
		backend.discovery.publish(bo, "autumn", Arrays.asList("c.jpg"), Arrays.asList(0));
		backend.discovery.addReply(set, bo, 0, "好看");
		BeautifulPictureUi gallery = gallery("mei@example.com");
		waitFor("both albums", () -> ((GridView) view(gallery, R.id.gridview)).getAdapter().getCount() == 2);
		BeautfulPicDetailUi detail = album(gallery, 1);
		// The title reads photo position over photo count: 1/2 for the first of two.
		assertEquals("1/2", detail.titleView.getText().toString());

		tap(detail, R.id.praiseBtn);
		waitFor("the praise", () -> "赞(1)".equals(((TextView) view(detail, R.id.praiseTitle)).getText().toString()));
		// The backend records the praising user's id under askUserID.
		assertEquals(mei.userID, set.praises.get(0).getIntValue("askUserID"));

		// an answer to Bo's reply
		ViewGroup replies = view(detail, R.id.replyContentLayout);
		waitFor("the replies", () -> replies.getChildCount() == 1);
		replies.getChildAt(0).performClick();
		// Tapping a reply sets the edit hint to answer its author.
		assertEquals("回复Bo:", ((TextView) view(detail, R.id.replyEditText)).getHint().toString());
		type(detail, R.id.replyEditText, "真美");
		tap(detail, R.id.replySendBtn);
		waitFor("the reply", () -> "评论(2)".equals(((TextView) view(detail, R.id.replyTitle)).getText().toString()));
		// The backend keeps album replies newest first, so index 0 is the new one, addressed to
		// the author of the tapped reply.
		assertEquals("真美", set.replies.get(0).getString("content"));
		assertEquals(bo.userID, set.replies.get(0).getIntValue("toUserID"));
		assertEquals("Bo", text(replies.getChildAt(0), R.id.userNameTextView));
		assertEquals(View.VISIBLE, replies.getChildAt(0).findViewById(R.id.replyLayout).getVisibility());
		replies.getChildAt(1).performClick();// Bo's reply again, now below mine
		type(detail, R.id.replyEditText, "真的");
		tap(detail, R.id.replySendBtn);
		waitFor("the second reply", () -> "评论(3)".equals(((TextView) view(detail, R.id.replyTitle)).getText().toString()));
		assertEquals(bo.userID, set.replies.get(0).getIntValue("toUserID"));

		tap(detail, R.id.giftBtn);
		BuyGiftUi shop = follow(BuyGiftUi.class);
		((GridView) view(shop, R.id.gridView)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the gift", shop::isFinishing);
		// The shop finishes with a result; returnResult hands it to the detail screen, which then
		// counts one gift.
		returnResult(detail, shop);
		assertEquals("礼物(1)", ((TextView) view(detail, R.id.giftTitle)).getText().toString());
		tap(detail, R.id.giftTitle);
		waitFor("the gifts", () -> ((ViewGroup) view(detail, R.id.giftContentLayout)).getChildCount() == 1);
		assertEquals(mei.userID, set.gifts.get(0).getIntValue("fromUserID"));

		// Balance read just before topping, to check that exactly 200 is taken.
		int coins = mei.currency;
		tap(detail, R.id.baseEnter);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the top", () -> "置顶美套图成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(set.topUntil > System.currentTimeMillis());
		assertEquals(coins - 200, mei.currency);

		// the gallery shows the album's new counts when the detail closes, and lists it first when reloaded
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		returnResult(gallery, detail);
		BeautifulPicInfo shown = (BeautifulPicInfo) ((GridView) view(gallery, R.id.gridview)).getAdapter().getItem(1);
		assertEquals(1, shown.getPraiseCount());
		// retryBtn reloads the gallery; the topped album now sorts first.
		view(gallery, R.id.retryBtn).performClick();
		waitFor("the album on top", () -> set.key.equals(((BeautifulPicInfo) ((GridView) view(gallery, R.id.gridview))
				.getAdapter().getItem(0)).getKey()));
	}

	@Test
	public void albumOfEightPhotosIsUploaded() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		// Reports external storage as mounted for the upload screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BeautifulPictureUi gallery = gallery("mei@example.com");
		tap(gallery, R.id.baseEnter);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.uploadImgTitle).performClick();
		UploadBeautifulPicUi upload = follow(UploadBeautifulPicUi.class);
		tap(upload, R.id.gotoUploadBtn);
		GridView grid = view(upload, R.id.gridView);
		// One real JPEG in the cache directory is handed back as every picked photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 90));
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		for (int i = 0; i < 8; i++) {
			final int added = i + 1;
			// After i photos the grid has i + 1 cells, so cell i is the trailing add cell.
			grid.performItemClick(null, i, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.picView).performClick();
			// The pick dialog starts a get-content intent; its result is fed back with the file's
			// Uri.
			Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			waitFor("photo " + added, () -> grid.getAdapter().getCount() == added + 1);
		}
		type(upload, R.id.nameEtx, "春日 午后");
		// a look at the first photo in the viewer, and back: all 8 are still posted
		grid.performItemClick(null, 0, 0);
		// the viewer gets its own copy of the photo list, as Android hands an intent over (parceled)
		Intent look = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		look.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ShowImgUi viewer = Robolectric.buildActivity(ShowImgUi.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		assertEquals("1/8", text(viewer, R.id.photoCount));
		tap(viewer, R.id.baseback);
		// The viewer's back result goes to the upload screen, which must still post all eight
		// photos.
		shadowOf(upload).receiveResult(look, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		idle();
		tap(upload, R.id.uploadBtn);
		waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		DiscoveryApi.Album album = backend.discovery.albums.get(0);
		assertEquals("春日 午后", album.title);
		assertEquals(mei.userID, album.ownerID);
		assertEquals(8, album.imgs.size());
		assertEquals(0, album.imgs.getJSONObject(2).getIntValue("price"));
		assertEquals(5, album.imgs.getJSONObject(3).getIntValue("price"));
		// Each photo is stored under bucket/userID/url; the file of the eighth must exist.
		assertNotNull(backend.files.get("/" + backend.files.bucket + "/" + mei.userID + "/" + album.imgs.getJSONObject(7).getString("url")));
	}

	@Test
	public void liveRoomsAreOpenedEnteredAndLeft() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		Store.User lan = other("Lan", 2, 1);
		DiscoveryApi.Studio lanRoom = backend.discovery.open(lan);
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		view(main, R.id.liveRoomView).findViewById(R.id.moreView).performClick();
		LiveListUi list = follow(LiveListUi.class);
		ListView rooms = view(list, R.id.listView);
		waitFor("the rooms", () -> rooms.getAdapter().getCount() == 1);

		rooms.performItemClick(null, 0, 0);
		LiveChatUi chat = follow(LiveChatUi.class);
		// Entering adds the viewer to the room's member set.
		waitFor("entering", () -> lanRoom.members.contains(mei.userID));
		startChat();
		try (Phone phone = new Phone(this, lan)) {// Lan, the owner, talks with Mei over the chat socket
			type(chat, R.id.message, "主播好");
			tap(chat, R.id.rightBtn);
			// Messages are matched by msgID 132; the text sits in msg, itself a JSON string parsed
			// a second time.
			JSONObject got = phone.next(132);
			assertEquals(mei.userID, got.getIntValue("userID"));
			assertEquals("主播好", JSON.parseObject(got.getString("msg")).getString("msg"));
			// The owner's answer carries msgID 132, the studio id, type 1 and relData as a JSON
			// string; it lands in the chat's top list.
			JSONObject answer = new JSONObject();
			answer.put("msgID", 132);
			answer.put("studioID", lanRoom.studioID);
			answer.put("type", 1);
			answer.put("relData", "{\"msg\":\"欢迎\"}");
			phone.send(answer);
			ListView owner = ((PullToRefreshListView) view(chat, R.id.topListview)).getRefreshableView();
			waitFor("Lan's answer", () -> owner.getAdapter().getCount() == 1);
			assertEquals("欢迎", text(owner.getAdapter().getView(0, null, owner), R.id.contentTextView));
		}
		// Back asks for confirmation; OK leaves the room and finishes the chat.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("leaving", () -> !lanRoom.members.contains(mei.userID));
		assertTrue(chat.isFinishing());

		// baseEnter on the room list, once confirmed, opens the viewer's own room; the list then
		// counts two rooms.
		tap(list, R.id.baseEnter);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		LiveChatUi own = follow(LiveChatUi.class);
		// Asks the backend for the viewer's studio to compare its id with the room in the intent.
		DiscoveryApi.Studio meiRoom = backend.discovery.open(mei);
		assertEquals(meiRoom.studioID, ((LiveRoomInfo) own.getIntent().getSerializableExtra("roomInfo")).studioID);
		assertEquals(2, rooms.getAdapter().getCount());
	}

	/** Where each piece of the puzzle is: slot of piece i, row by row. */
	private static int[] slots(GameContainer puzzle) {
		// Pieces are taken as squares whose width is the slot size; a piece at x = 2s, y = s sits
		// in slot 1*3 + 2 = 5.
		int size = puzzle.getChildAt(0).getWidth();
		int[] slots = new int[9];
		for (int i = 0; i < 9; i++) {
			// Child i is taken as piece i, so slots[i] is where piece i sits.
			slots[i] = (int) (puzzle.getChildAt(i).getY() / size) * 3 + (int) (puzzle.getChildAt(i).getX() / size);
		}
		return slots;
	}

	/** The slots to touch, in turn, to make the picture whole (a shortest way, found breadth first). */
	private static List<Integer> solve(int[] slots) {
		char[] start = new char[9];
		for (int piece = 0; piece < 9; piece++) {
			// start is indexed by slot and holds the digit of the piece there; the digit 8 marks
			// the gap, so the solved state reads 012345678.
			start[slots[piece]] = (char) ('0' + piece);
		}
		// from maps each reached state to the one it came from; the start maps to null, which ends
		// the walk back.
		Map<String, String> from = new HashMap<String, String>();
		ArrayDeque<String> queue = new ArrayDeque<String>();
		from.put(new String(start), null);
		queue.add(new String(start));
		String state = null;
		// Breadth-first order means the first time the solved state is polled, its path is a
		// shortest one; at most 9!/2 = 181440 states are reachable.
		while (!queue.isEmpty() && !(state = queue.poll()).equals("012345678")) {
			int gap = state.indexOf('8');
			for (int slot = 0; slot < 9; slot++) {
				// Slots at Manhattan distance 1 from the gap are its neighbours; swapping moves
				// that piece into the gap.
				if (Math.abs(slot / 3 - gap / 3) + Math.abs(slot % 3 - gap % 3) == 1) {
					char[] next = state.toCharArray();
					next[gap] = next[slot];
					next[slot] = '8';
					// Already reached states are skipped, keeping the first, shortest predecessor.
					if (!from.containsKey(new String(next))) {
						from.put(new String(next), state);
						queue.add(new String(next));
					}
				}
			}
		}
		LinkedList<Integer> taps = new LinkedList<Integer>();
		for (String prev; (prev = from.get(state)) != null; state = prev) {
			// The gap's place after each step is the slot whose piece moved, so it is the slot to
			// tap; addFirst restores play order, and an already solved start gives no taps.
			taps.addFirst(state.indexOf('8'));
		}
		return taps;
	}

	@Test
	public void puzzleIsSolvedAndRanked() {
		Store.User mei = account("mei@example.com", "secret12");
		// 30 beans; starting a round leaves 20, so a round takes 10.
		mei.beans = 30;
		Store.User lan = other("Lan", 2, 1);
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(240, 180, 160));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The other user's head image is stored as a real JPEG under bucket/userID/img.
		backend.files.put("/" + backend.files.bucket + "/" + lan.userID + "/" + lan.img, jpeg.toByteArray(), "image/jpeg");
		Map<Integer, Long> times = new HashMap<Integer, Long>();
		// A best time of 599000 ms for the other user in the puzzle game's ranking.
		times.put(lan.userID, 599000L);
		backend.discovery.best.put(DiscoveryApi.PUZZLE_GAME_ID, times);

		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		tap(main, R.id.gameView);
		GameCoreUI games = follow(GameCoreUI.class);
		assertEquals("30", ((TextView) view(games, R.id.mymeidou)).getText().toString());
		((ListView) view(games, R.id.games)).performItemClick(null, 0, 0);
		PuzzleImgActivity game = follow(PuzzleImgActivity.class);
		tap(game, R.id.startGame);
		StageView stage = view(game, R.id.puzzleviewScreen);
		waitFor("the picture", stage::isClickable);
		assertEquals(20, mei.beans);
		GameContainer puzzle = GameContainer.getInstance();
		// Waits 3.5 s of wall time past this point so slots() reads the pieces after the shuffle.
		long shuffled = System.currentTimeMillis() + 3500;
		waitFor("the shuffle to end", () -> System.currentTimeMillis() > shuffled);

		int size = puzzle.getChildAt(0).getWidth();
		for (int slot : solve(slots(puzzle))) {
			// Each tap hits the slot's centre: slot 5 with size 100 is x = 250, y = 150.
			float x = (slot % 3 + 0.5f) * size;
			float y = (slot / 3 + 0.5f) * size;
			// A down then an up at the same point make one tap on the stage.
			stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
		waitFor("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.hintMessage) != null);
		// Rank 1 and up by one, as the new time beats the seeded 599000 ms.
		assertEquals("当前排名:1名,上升了1名",
				text(ShadowDialog.getLatestDialog(), R.id.message));
		long time = backend.discovery.best.get(DiscoveryApi.PUZZLE_GAME_ID).get(mei.userID);
		assertTrue(time > 0);

		// the friends' ranking has the player alone, the world's has both, the player first
		ShadowDialog.getLatestDialog().dismiss();
		tap(game, R.id.baseEnter);
		PuzzleGameRankUI rank = follow(PuzzleGameRankUI.class);
		// Collects each ranking fragment's adapter by its type argument: 1 holds the friends'
		// ranking, 2 the world's.
		Map<Integer, ListAdapter> pages = new HashMap<Integer, ListAdapter>();
		for (Fragment page : rank.getSupportFragmentManager().getFragments()) {
			if (page instanceof PuzzleGameRankListFragment) {
				ListView list = page.getView().findViewById(R.id.rankList);
				waitFor("the ranking", () -> list.getAdapter().getCount() > 0);
				pages.put(page.getArguments().getInt("type"), list.getAdapter());
			}
		}
		assertEquals(1, pages.get(1).getCount());
		assertEquals(2, pages.get(2).getCount());
		assertEquals(mei.userID, ((PuzzleGameInfo) pages.get(2).getItem(0)).userID);
		assertEquals(time, ((PuzzleGameInfo) pages.get(2).getItem(0)).score);
	}

	@Test
	public void albumTopIsRefusedWhenTopIsFullOrCoinsRunShort() {
		Store.User mei = account("mei@example.com", "secret12");
		mei.currency = 300;
		Store.User lan = other("Lan", 2, 1);
		DiscoveryApi.Album set = backend.discovery.publish(lan, "spring", Arrays.asList("a.jpg"), Arrays.asList(0));
		for (int i = 0; i < 3; i++) {
			// Three albums topped for the next minute, which the backend treats as a full top.
			backend.discovery.publish(lan, "top" + i, Arrays.asList("a.jpg"), Arrays.asList(0)).topUntil = System.currentTimeMillis() + 60000;
		}
		// Position 3 is the spring album, listed after the three topped ones.
		BeautfulPicDetailUi detail = album(gallery("mei@example.com"), 3);
		tap(detail, R.id.baseEnter);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "置顶美套图已满~".equals(ShadowToast.getTextOfLatestToast()));

		// a place on top is free, but the coins were spent elsewhere meanwhile
		backend.discovery.albums.get(0).topUntil = 0;
		mei.currency = 100;
		tap(detail, R.id.baseEnter);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		waitFor("the refusal", () -> "您的美豆不足哦~".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the album untopped and the coins unspent.
		assertEquals(0, set.topUntil);
		assertEquals(100, mei.currency);
	}

	@Test
	public void roomThatClosedIsDroppedFromTheList() {
		account("mei@example.com", "secret12");
		DiscoveryApi.Studio room = backend.discovery.open(other("Lan", 2, 1));
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		view(main, R.id.liveRoomView).findViewById(R.id.moreView).performClick();
		LiveListUi list = follow(LiveListUi.class);
		ListView rooms = view(list, R.id.listView);
		waitFor("the rooms", () -> rooms.getAdapter().getCount() == 1);

		// The room closes on the backend after the list has loaded, so entering it finds nothing.
		backend.discovery.studios.remove(room.studioID);
		rooms.performItemClick(null, 0, 0);
		LiveChatUi chat = follow(LiveChatUi.class);
		waitFor("the refusal", () -> chat.isFinishing());
		assertEquals("直播间不存在", ShadowToast.getTextOfLatestToast());
		// The chat's result lets the list drop the closed room.
		returnResult(list, chat);
		assertEquals(0, rooms.getAdapter().getCount());
	}

	@Test
	public void puzzleNeedsBeans() {
		Store.User mei = account("mei@example.com", "secret12");
		// 5 beans, fewer than the 10 a round takes; the app refuses before asking the backend.
		mei.beans = 5;
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		tap(main, R.id.gameView);
		((ListView) view(follow(GameCoreUI.class), R.id.games)).performItemClick(null, 0, 0);
		PuzzleImgActivity game = follow(PuzzleImgActivity.class);
		tap(game, R.id.startGame);
		assertEquals("您的美豆余额不足,是否前往兑换美豆~",
				text(ShadowDialog.getLatestDialog(), R.id.message));
		assertTrue(backend.discovery.rounds.isEmpty());

		// the phone still counts the beans that were spent elsewhere: the server refuses
		MbmApplication.getInstance().getUser_2().beans = 30;
		tap(game, R.id.startGame);
		waitFor("the refusal", () -> "您的美豆不足哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.discovery.rounds.isEmpty());
		assertEquals(5, mei.beans);
	}
}
