/*
 * Drives the app's chat screens end to end against the test backend. Each test creates its
 * accounts directly in the backend's store, logs in through the app's own screens, and starts the
 * chat service. A Phone then plays the other user: it sends messages to the app, calls the
 * backend's HTTP API, and reads what the app sends. The tests then check list rows, toasts,
 * dialogs, the backend's stored files and balances, and what the Phone received. Every Phone is
 * opened in try-with-resources, so it is closed when its block ends, even when an assertion fails.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.service.ConnectionService;
import com.welviren.mkx.socket.MessageMinaServer;
import com.welviren.mkx.socket.MessageServer;
import com.welviren.mkx.ui.activity.ChatBurnImgUi;
import com.welviren.mkx.ui.activity.ChatImgSetUi;
import com.welviren.mkx.ui.activity.CheckBalanceUi;
import com.welviren.mkx.ui.activity.CropImgUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MessageUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.TicketUi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import backend.FunChatApi;
import backend.GangApi;
import backend.ShowApi;
import backend.Store;

/** J19 message list and chat connection, J20 private and gang chat, J21 voice calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {

	private Store.User mei;

	/** Mei's account. */
	@Before
	public void setUp() {
		mei = account("mei@example.com", "secret12");
	}

	@Test
	public void pushedMessageReachesMessageList() throws Exception {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		bo.sex = 1;
		MainUi main = logIn("mei@example.com", "secret12");
		startChat();
		tap(main, R.id.msgTab);
		ListView list = view(main, R.id.msgUserListView);
		try (Phone phone = new Phone(this, bo)) {
			phone.send(mei.userID, "晚上好");
			// The wait runs inside the try block so that Bo's Phone stays connected until the
			// message shows up in Mei's list.
			waitFor("the conversation", () -> list.getAdapter().getCount() == 2);
		}
		// Asking the adapter for a new view with a null convertView gives the row's current
		// content without relying on the list having laid out its children.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bo", text(row, R.id.name));
		assertEquals("晚上好", text(row, R.id.lastmsg));
		// One message was pushed and the conversation has not been opened, so the unread count is
		// 1.
		assertEquals("1", text(row, R.id.unreadCount));
		waitFor("the tab's count", () -> view(main, R.id.msg_count).getVisibility() == View.VISIBLE);// posted apart from the list
		assertEquals("1", ((TextView) view(main, R.id.msg_count)).getText().toString());
	}

	@Test
	public void chatLoginIsCheckedAndOnePerAccount() throws Exception {
		logIn("mei@example.com", "secret12");
		startChat();
		// The third argument is the password this Phone logs in with; "secret99" does not match
		// Mei's "secret12".
		try (Phone wrong = new Phone(this, mei, "secret99")) {
			waitFor("the refusal", () -> wrong.closed);
		}
		// The refused login leaves the app's own chat connection untouched.
		assertTrue(MessageMinaServer.isSocketConn);

		try (Phone other = new Phone(this, mei)) {// Mei logs in on another phone
			waitFor("the notice", () -> {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Before the notice arrives there may be no dialog at all, or one without a
				// message view, so both cases count as "not yet".
				TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
				return message != null && "你的账号已在其他设备登录，请重新登录".equals(message.getText().toString());
			});
			waitFor("the connection closed", () -> !MessageMinaServer.isSocketConn);// apart from the notice
			assertFalse(MessageMinaServer.isSocketConn);
			// Losing the connection also makes the app stop its chat service, which shows up as
			// the next stopped service.
			assertEquals(MessageServer.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		}
	}

	@Test
	public void textChatBothWays() throws Exception {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		mei.vipEndTime = System.currentTimeMillis() + 86400000L;// for the moving faces
		try (Phone phone = new Phone(this, bo)) {
			MessageUi chat = chatWith(phone, bo, mei);// Bo's first message waited for Mei's login
			ListView messages = view(chat, R.id.formclient_listview);
			assertEquals("在吗", lastText(messages));

			type(chat, R.id.message, "在的，你好");
			tap(chat, R.id.rightBtn);
			assertEquals("在的，你好", lastText(messages));
			// next is given 2, the same number that the private messages built in this file carry
			// as msgID.
			JSONObject got = phone.next(2);
			assertEquals(mei.userID, got.getIntValue("userID"));
			assertEquals("Mei", got.getString("uname"));
			assertEquals("在的，你好", got.getString("msg"));

			phone.send(mei.userID, "周末一起看电影吧");
			waitFor("Bo's reply", () -> "周末一起看电影吧".equals(lastText(messages)));

			tap(chat, R.id.switch_keyboard_btn);// the faces: the first moving-face pack is downloaded, then a face of it sent
			// Walks the fragment tree by position: the first fragment, then its child at index 1
			// (the first moving-face pack, per the step above). Reordering the face panel's
			// fragments breaks this lookup.
			View pack = chat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(1).getView();
			pack.findViewById(R.id.progress_bar).performClick();
			// downLaodView is hidden once the pack has finished downloading.
			waitFor("the pack", () -> pack.findViewById(R.id.downLaodView).getVisibility() == View.GONE);
			((GridView) ((ViewGroup) pack.findViewById(R.id.viewPager)).getChildAt(0)).performItemClick(null, 0, 0);
			JSONObject face = phone.next(2);
			assertEquals(16, face.getIntValue("type"));
			// openConnection goes through the JVM's default ProxySelector. When the URL's host is
			// under oss.aliyuncs.com, AppTestBase routes it to the backend, so the backend is what
			// answers here.
			URL gif = new URL(JSON.parseObject(face.getString("msg")).getString("url"));
			assertEquals("image/gif", gif.openConnection().getContentType());// as Bo's phone loads it

			JSONObject invitation = new JSONObject();// Bo invites her to a chat background, and she takes it
			invitation.put("msgID", 2);
			invitation.put("userID", mei.userID);
			invitation.put("type", 28);
			// The inner payload is JSON carried as a string inside the outer message's msg field.
			invitation.put("msg", "{\"type\":1,\"msg\":\"邀请你使用聊天背景“玫瑰”\",\"key\":\"rose\"}");
			phone.send(invitation);
			waitFor("the invitation", () -> lastRow(messages).findViewById(R.id.acceptView) != null);
			View invited = lastRow(messages);
			assertEquals(View.VISIBLE, invited.findViewById(R.id.btnLayout).getVisibility());
			invited.findViewById(R.id.acceptView).performClick();
			// The position is saved before the tap, so the check below stays on the invitation's
			// row even if more rows are added.
			int row = messages.getAdapter().getCount() - 1;
			// The view is rebuilt from the adapter each time, because the row fetched earlier is a
			// separate copy that does not follow the adapter's later state.
			waitFor("the background", () -> "已接受".equals(text(messages.getAdapter().getView(row, null, messages), R.id.loadingView)));
			assertEquals(2, JSON.parseObject(phone.next(2).getString("msg")).getIntValue("type"));

			// The second invitation is added at position before. The refusal is then checked on
			// exactly that row.
			int before = messages.getAdapter().getCount();// invited again, she refuses
			phone.send(invitation);
			waitFor("the second invitation", () -> messages.getAdapter().getCount() == before + 1);
			lastRow(messages).findViewById(R.id.refuseView).performClick();
			waitFor("the refusal", () -> "已拒绝".equals(text(messages.getAdapter().getView(before, null, messages), R.id.loadingView)));
		}
	}

	@Test
	public void gangChatGoesToTheMembersUnderTheirRights() throws Exception {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		bo.vipEndTime = System.currentTimeMillis() + 86400000L;
		Store.User xia = account("xia@example.com", "secret56");
		xia.uname = "小夏";
		GangApi.Gang lotus;
		// The store is locked, as account() does, because the backend serves requests on its own
		// threads.
		synchronized (backend.store) {
			lotus = backend.gangs.found(bo, "Lotus", "together");
			backend.gangs.join(lotus, mei);
			backend.gangs.join(lotus, xia);
			backend.chat.server.deliverToGang(lotus, xia, 1, "帮主不在吗", 0);// kept for Mei, away, from one her phone has not stored
		}
		mei.gangRights = 2 * 3 * 5;// no voice
		MainUi main = logIn("mei@example.com", "secret12");
		startChat();
		tap(main, R.id.accountTab);
		tap(main, R.id.gangBadgeImageView);
		GangDetailUi detail = follow(GangDetailUi.class);
		// The name view stays empty until the gang's page has loaded from the backend.
		waitFor("the gang's page", () -> ((TextView) detail.findViewById(R.id.nameView)).length() > 0);
		tap(detail, R.id.inBtn);
		MessageUi chat = follow(MessageUi.class);
		ListView messages = view(chat, R.id.formclient_listview);
		waitFor("the first message", () -> messages.getAdapter().getCount() == 2);// 小夏's; and the list's head
		assertEquals("小夏", text(messages.getAdapter().getView(1, null, messages), R.id.nameTextView));
		try (Phone phone = new Phone(this, bo)) {
			type(chat, R.id.message, "大家好");
			tap(chat, R.id.rightBtn);
			// Gang messages are read under 120, the same number used as msgID for the gang frames
			// sent below.
			JSONObject got = phone.next(120);
			assertEquals(lotus.gangID, got.getIntValue("gangID"));
			assertEquals(mei.userID, got.getIntValue("userID"));
			assertEquals("大家好", got.getString("msg"));
			// Nothing has turned the lamp off yet, so Mei's message goes out with anon 0.
			assertEquals(0, got.getIntValue("anon"));

			JSONObject reply = new JSONObject();// Bo, whom her phone has not stored, answers
			reply.put("msgID", 120);
			reply.put("gangID", lotus.gangID);
			reply.put("type", 1);
			reply.put("msg", "欢迎");
			phone.send(reply);
			waitFor("Bo's answer", () -> "欢迎".equals(lastText(messages)));
			// Rows after Bo's answer: the head at 0, 小夏's at 1, Mei's at 2, and Bo's at 3. That is
			// why the name is read from position 3.
			assertEquals("Bo", text(messages.getAdapter().getView(3, null, messages), R.id.nameTextView));

			JSONObject lamp = new JSONObject();// Bo, the VIP master, turns the lamp off
			lamp.put("msgID", 120);
			lamp.put("gangID", lotus.gangID);
			lamp.put("type", 33);
			lamp.put("msg", "{\"anon\":1}");
			phone.send(lamp);
			assertEquals(15, phone.next(122).getIntValue("code"));
			waitFor("the lamp off", () -> "正在关灯".equals(ShadowToast.getTextOfLatestToast()));

			// The same reply is sent again. It becomes the fifth row (4 plus 1), now shown with
			// the lamp off.
			phone.send(reply);
			waitFor("Bo's second answer", () -> messages.getAdapter().getCount() == 5);
			View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
			assertEquals(View.GONE, row.findViewById(R.id.nameTextView).getVisibility());// the lamp is off
		}
		try (Phone mine = new Phone(this, mei)) {// Mei's voice message: no right for it
			JSONObject voice = new JSONObject();
			voice.put("msgID", 120);
			voice.put("gangID", lotus.gangID);
			voice.put("type", 3);
			// A voice file named after the pattern of the chat bucket's files: userID, then the
			// bucket and a suffix.
			voice.put("msg", mei.userID + "/" + backend.files.chatBucket + "_1_3.amr");
			mine.send(voice);
			assertEquals(12, mine.next(122).getIntValue("code"));
		}
	}

	@Test
	public void paidBurnPhotoIsUploadedThenSentAsAPrivateShow() throws Exception {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		try (Phone phone = new Phone(this, bo)) {
			MessageUi chat = chatWith(phone, bo, mei);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// the phone's SD card
			tap(chat, R.id.chat_plus_btn);
			GridView more = view(chat, R.id.chatMenuGrid);
			more.getAdapter().getView(0, null, more).performClick();// 相册
			ShadowDialog.getLatestDialog().findViewById(R.id.picView).performClick();
			// The helper pickPhoto cannot be used here: it expects ACTION_CHOOSER, while this
			// screen starts ACTION_GET_CONTENT directly.
			Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
			CropImgUi crop = follow(CropImgUi.class);
			tap(crop, R.id.cropSave);
			returnResult(chat, crop);
			ChatImgSetUi set = follow(ChatImgSetUi.class);
			tap(set, R.id.burnUpBtn);
			type(set, R.id.currencyEtx, "12345678901");// pasted: more than the price's 99999
			// The field keeps only the first five digits of the pasted number.
			assertEquals("12345", text(set, R.id.currencyEtx));
			assertEquals("最大只能为99999", ShadowToast.getTextOfLatestToast());
			type(set, R.id.currencyEtx, "50");
			tap(set, R.id.baseEnter);
			// Handing back ChatImgSetUi's result is what makes the chat upload the photo and send
			// the message.
			returnResult(chat, set);

			JSONObject got = phone.next(2);
			assertEquals(30, got.getIntValue("type"));
			JSONObject show = JSON.parseObject(got.getString("msg"));
			String name = show.getString("img");
			// The uploaded name is Mei's userID, then the chat bucket, an underscore, a number and
			// ".jpg".
			assertTrue(name, name.matches(mei.userID + "/" + backend.files.chatBucket + "_\\d+\\.jpg"));
			// The file must exist in the backend's file store under /bucket/name.
			assertNotNull(backend.files.get("/" + backend.files.chatBucket + "/" + name));
			FunChatApi.CostShow kept = backend.funChats.costShows.get(show.getString("id"));// Bo buys it by that id
			assertEquals(bo.userID, kept.toUserID);
			assertEquals(50, kept.currency);
		}
	}

	@Test
	public void burnPhotoCanBeSeenOnce() throws Exception {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		// With burnImgSecond set to 2, the countdown below starts at "2".
		backend.store.config.put("burnImgSecond", 2);
		try (Phone phone = new Phone(this, bo)) {
			MessageUi chat = chatWith(phone, bo, mei);
			String name = bo.userID + "/" + backend.files.chatBucket + "_7.jpg";// uploaded by Bo's phone
			// Stores the photo's bytes under the same /bucket/name path that the message names.
			backend.files.put("/" + backend.files.chatBucket + "/" + name, Files.readAllBytes(photo().toPath()), "image/jpeg");
			JSONObject photo = new JSONObject();
			photo.put("msgID", 2);
			photo.put("userID", mei.userID);
			photo.put("type", 2);
			photo.put("msg", name);
			photo.put("isBurn", 1);
			phone.send(photo);
			ListView messages = view(chat, R.id.formclient_listview);
			// The photo becomes the third row: the head, "在吗", then the photo at position 2.
			waitFor("the photo", () -> messages.getAdapter().getCount() == 3);
			View row = messages.getAdapter().getView(2, null, messages);
			// The progress bar is hidden once the photo has been downloaded into the row.
			waitFor("the photo loaded", () -> row.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			row.findViewById(R.id.picImage).performClick();

			ChatBurnImgUi burn = follow(ChatBurnImgUi.class);
			View image = view(burn, R.id.myImageView);
			// Only a touch-down is sent; that press alone is what starts the countdown.
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			waitFor("the countdown", () -> "2".equals(text(burn, R.id.timeView)));
			waitFor("the photo burned", burn::isFinishing);
			// Hands the burn screen's result back to the chat so it can mark the photo as burned.
			returnResult(chat, burn);
			View burned = messages.getAdapter().getView(2, null, messages);
			assertEquals("已焚毁", text(burned, R.id.burnTxt));
			assertNull(((ImageView) burned.findViewById(R.id.picImage)).getDrawable());
			burned.findViewById(R.id.picImage).performClick();
			// Tapping a burned photo starts no screen at all.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void giftAndTopFromAnotherPhoneReachTheChat() throws Exception {
		Store.User lei = account("lei@example.com", "secret34");
		lei.uname = "Lei";
		lei.currency = 1000;
		// The show belongs to Mei; its key is used below for the top request.
		ShowApi.Show show = backend.shows.add(mei, 0, "mkxshare_1.jpg", null, "beach");
		try (Phone phone = new Phone(this, lei)) {
			MessageUi chat = chatWith(phone, lei, mei);
			ListView messages = view(chat, R.id.formclient_listview);
			assertEquals(0, phone.get(String.format(Url.SEND_GIFT, mei.userID, 2)).getIntValue("code"));// 钻戒
			waitFor("the gift", () -> messages.getAdapter().getCount() == 3);
			assertEquals("钻戒", text(messages.getAdapter().getView(2, null, messages), R.id.giftNameTextView));
			// Tops Mei's show; the backend then sends the chat a fixed text about it.
			assertEquals(0, phone.get(String.format(Url.LIMITSHOW_TO_TOP, show.key)).getIntValue("code"));
			waitFor("the top", () -> messages.getAdapter().getCount() == 4);
			assertEquals("我给你的身材秀置顶了，怎么感谢我呀？", lastText(messages));
		}
	}

	@Test
	public void incomingVoiceAndVideoCallsAreAnsweredAndHungUp() {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		// The call service starts with the app; it logs in to the VoIP service once Mei is in.
		ConnectionService calls = Robolectric.buildService(ConnectionService.class,
				startedService(ConnectionService.class)).create().get();
		logIn("mei@example.com", "secret12");
		calls.onIncomingCall("call-1", "0", bo.ucsAccount, "", "");// the VoIP service: Bo calls, voice

		CheckBalanceUi call = follow(CheckBalanceUi.class);
		waitFor("the caller's name", () -> "Bo".equals(text(call.getWindow().getDecorView(), R.id.banlance_other_name)));
		assertFalse(call.isFinishing());// stays while the VoIP service is connected
		assertEquals("请求语音聊天", text(call.getWindow().getDecorView(), R.id.banlance_tip));
		assertEquals("赚取10美豆/分钟", text(call.getWindow().getDecorView(), R.id.banlance_value));
		tap(call, R.id.banlance_accpet);
		// The prefix "00:00:0" matches any of the first ten seconds of the call, so the check does
		// not depend on exact timing.
		waitFor("the call time", () -> text(call.getWindow().getDecorView(), R.id.banlance_tip).startsWith("00:00:0"));
		tap(call, R.id.voice_chat_opt_finish);
		waitFor("the hang-up", call::isFinishing);

		calls.onIncomingCall("call-2", "1", bo.ucsAccount, "", "");// Bo calls again, video
		CheckBalanceUi video = follow(CheckBalanceUi.class);
		assertEquals("赚取10美豆/分钟", text(video, R.id.banlance_value));
		tap(video, R.id.banlance_accpet);
		waitFor("the call time", () -> view(video, R.id.video_info_time).isShown() && text(video, R.id.video_info_time).startsWith("00:00:0"));
		// The tip and its value are joined, so the check covers both views at once.
		assertEquals("赚取0", text(video, R.id.video_info_tip) + text(video, R.id.video_info_value));// coins earned so far
		Rect time = new Rect(), gift = new Rect();
		view(video, R.id.check_banlance_info).getGlobalVisibleRect(time);
		view(video, R.id.live_giftbtn).getGlobalVisibleRect(gift);
		// The call-time box and the gift button must not overlap on screen.
		assertFalse(time + " over " + gift, Rect.intersects(time, gift));
		tap(video, R.id.live_play);
		tap(video, R.id.live_opt_over);
		waitFor("the hang-up", video::isFinishing);

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);// as on a phone: a screen none has fails to start
		calls.onIncomingCall("call-3", "2", bo.ucsAccount, "", "");// a call-back: a plain phone call, no screen of the app
		// All requests are awaited first, so a screen started late by a request would still be
		// seen by openNext.
		waitForRequests();
		assertNull(openNext());
	}

	@Test
	public void outgoingVoiceCallNeedsTheBalance() {
		Store.User bo = account("bo@example.com", "secret34");
		bo.uname = "Bo";
		mei.currency = 100;
		// The call service is created so the app's VoIP login can happen, but it is not used
		// afterwards.
		Robolectric.buildService(ConnectionService.class, startedService(ConnectionService.class)).create();
		logIn("mei@example.com", "secret12");

		CheckBalanceUi tooDear = callBo(bo, 200);
		assertEquals("你的美豆余额不足！", ShadowToast.getTextOfLatestToast());
		assertTrue(tooDear.isFinishing());

		CheckBalanceUi call = callBo(bo, 10);
		assertEquals("支付10美豆/分钟", text(call.getWindow().getDecorView(), R.id.banlance_value));
		waitFor("Bo answering", () -> text(call.getWindow().getDecorView(), R.id.banlance_tip).startsWith("00:00:0"));
		assertEquals("Bo", text(call.getWindow().getDecorView(), R.id.banlance_other_name));
		assertEquals("当前美豆：100", text(call.getWindow().getDecorView(), R.id.banlance_mb_tip));
		tap(call, R.id.voice_chat_opt_finish);
		waitFor("the hang-up", call::isFinishing);
	}

	/** A voice call to Bo at that price, as a fun chat's voice button starts it. */
	private CheckBalanceUi callBo(Store.User bo, int price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckBalanceUi.class);
		intent.putExtra("key", "quliao-1");
		intent.putExtra("userID", "" + bo.userID);
		intent.putExtra("chatType", 2);
		intent.putExtra("voiceValue", price);
		// Built directly with the intent a fun chat would send, without going through that screen.
		CheckBalanceUi call = Robolectric.buildActivity(CheckBalanceUi.class, intent).setup().get();
		// Runs the work that setup posted to the main looper before the caller inspects the
		// screen.
		idle();
		return call;
	}

	@Test
	public void privateVideoIsPaidToWatch() throws Exception {
		Store.User lily = account("lily@example.com", "secret34");
		lily.uname = "Lily";
		Store.User wei = account("wei@example.com", "secret12");
		wei.sex = 1;
		wei.vipEndTime = System.currentTimeMillis() + 86400000L;
		wei.currency = 300;
		try (Phone phone = new Phone(this, lily)) {
			MessageUi chat = chatWith(phone, lily, wei);
			String cover = lily.userID + "/" + backend.files.chatBucket + "_v1.jpg";
			backend.files.put("/" + backend.files.chatBucket + "/" + cover, Files.readAllBytes(photo().toPath()), "image/jpeg");
			// 22 << 20 is 23068672 bytes: a zero-filled body of 22 MB.
			backend.files.put("/" + backend.files.chatBucket + "/" + lily.userID + "/" + backend.files.chatBucket + "_v1.mp4", new byte[22 << 20], "video/mp4");// 22 MB
			JSONObject video = new JSONObject();
			video.put("msgID", 2);
			video.put("userID", wei.userID);
			video.put("type", 12);
			// The message text holds three parts separated by "@@": a label, the cover's file name
			// and the video's file name.
			video.put("msg", "专属秀@@" + backend.files.chatBucket + "_v1.jpg@@" + backend.files.chatBucket + "_v1.mp4");
			phone.send(video);
			ListView messages = view(chat, R.id.formclient_listview);
			waitFor("the video", () -> messages.getAdapter().getCount() == 3);
			View row = messages.getAdapter().getView(2, null, messages);
			waitFor("the cover", () -> row.findViewById(R.id.progressBar).getVisibility() == View.GONE);

			row.findViewById(R.id.picImage).performClick();
			assertEquals("观看专属秀需要消费200美豆，您是否要观看?", dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
			PlayVideoUi play = follow(PlayVideoUi.class);
			assertEquals(lily.userID + "/" + backend.files.chatBucket + "_v1.mp4", play.getIntent().getStringExtra("videoUrl"));
			assertEquals("已扣除200美豆", ShadowToast.getTextOfLatestToast());
			// 300 minus the 200 paid leaves 100 in the backend's store.
			assertEquals(100, wei.currency);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 提醒: not on Wi-Fi
			waitFor("the video's download", () -> view(play, R.id.progressBar).getVisibility() == View.GONE);
			assertEquals("100%", text(play, R.id.progressTextView));

			row.findViewById(R.id.picImage).performClick();// 100 left: not enough for another
			assertEquals("观看专属秀需要消费200美豆，您的美豆不足，是否去购买美豆?", dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
			follow(TicketUi.class);
			// Going to the purchase screen spends nothing, so the balance is still 100.
			assertEquals(100, wei.currency);
		}
	}

	private String dialogText() {
		// Idles first, so a dialog posted by the last tap is showing before its text is read.
		idle();
		return text(ShadowDialog.getLatestDialog(), R.id.message);
	}

	/** The user logged in, with the chat connection up, in the chat with the phone's user, its first message shown. */
	private MessageUi chatWith(Phone phone, Store.User other, Store.User me) throws IOException {
		// Sent before Mei logs in, so her app receives the message only after it has connected.
		phone.send(me.userID, "在吗");
		MainUi main = logIn(me.email, me.pwd);
		startChat();
		tap(main, R.id.msgTab);
		ListView users = view(main, R.id.msgUserListView);
		waitFor("the conversation", () -> users.getAdapter().getCount() == 2
				&& other.uname.equals(text(users.getAdapter().getView(1, null, users), R.id.name)));
		// Position 1 is the conversation the wait above found, in the row after position 0.
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		MessageUi chat = follow(MessageUi.class);
		ListView messages = view(chat, R.id.formclient_listview);
		waitFor("the first message", () -> messages.getAdapter().getCount() == 2);// read apart; and the list's head
		return chat;
	}

	/**
	 * Writes a 480 by 640 JPEG of one colour to photo.jpg in the cache. Each call overwrites the
	 * file and returns it.
	 */
	private static File photo() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 90));
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The text of the last row of a chat. */
	private String lastText(ListView messages) {
		// Reads the content text view of the last row, so it works only for rows that contain
		// contentTextView.
		return text(lastRow(messages), R.id.contentTextView);
	}

	private View lastRow(ListView messages) {
		// Builds a new view for the adapter's last position; the list's head keeps the count at 1
		// or more.
		return messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
	}
}
