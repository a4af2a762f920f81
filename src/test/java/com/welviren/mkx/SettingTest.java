/*
 * Robolectric tests that seed an account in the test backend, log in through the real screens and
 * check the settings pages, and what the app does when it leaves the foreground, when the network
 * changes or when the screen turns off. Each test walks the UI with the base class's tap and
 * follow helpers. It then checks both the widgets and the backend's stored state, using waitFor
 * wherever the app answers asynchronously. The helpers here open the settings screen, read the top
 * dialog's message, drive the time picker, read push-library fields by reflection and set the
 * process importance the ActivityManager reports.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.welviren.mkx.broadcast.AlarmReceiver;
import com.welviren.mkx.broadcast.NetWorkBroadcastReceiver;
import com.welviren.mkx.ui.activity.AboutUi;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.FeedbackUi;
import com.welviren.mkx.ui.activity.LiveChatUi;
import com.welviren.mkx.ui.activity.LiveListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.TroubleUi;
import com.welviren.mkx.ui.view.SwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import com.alibaba.fastjson.JSON;

import backend.SettingApi;
import backend.Store;

/** J40 settings, J41 background. */
public class SettingTest extends AppTestBase {

	/**
	 * One hour in milliseconds, 3,600,000. The do-not-disturb bounds below are checked as
	 * milliseconds past midnight, so 22:30 is 22 × 3,600,000 + 30 × 60,000 = 81,000,000.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	/** Logs in and opens the settings from the "me" tab. */
	private SettingUi settings() {
		// Logs in with an account the calling test must already have seeded; the me tab then shows
		// the row that starts the settings screen.
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		return follow(SettingUi.class);
	}

	/** The message of the app's dialog on top, null while another kind is. */
	private static String dialogMessage() {
		// Only the latest dialog is looked at. A dialog without the app's R.id.message view yields
		// null instead of failing, so waitFor can poll this until the expected text shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Sets the time picker the view opens. */
	private void pickTime(TroubleUi trouble, int id, int hour, int minute) {
		tap(trouble, id);
		// The tap must have opened the picker dialog, otherwise the latest AlertDialog is an older
		// one or null and the lookup fails.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = dialog.findViewById(R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		// Confirming through the positive button is what hands the chosen time to the screen; idle
		// then runs the work the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pushAndDoNotDisturbAreSetAndShownAgain() {
		// The stored user is kept to read the push configuration the backend holds for this
		// account.
		Store.User mei = account("mei@example.com", "secret12");
		SettingUi settings = settings();
		tap(settings, R.id.troubleLayout);
		TroubleUi trouble = follow(TroubleUi.class);
		SwitchButton push = view(trouble, R.id.pushSlipButton);
		// The test treats both the loading layout and the title's loading view being gone as the
		// saved settings having been applied to the switches.
		waitFor("the settings", () -> view(trouble, R.id.loadingLayout).getVisibility() == View.GONE
				&& trouble.titleLoadView.getVisibility() == View.GONE);
		assertTrue(push.isChecked());

		// The first click, from checked, must drive the backend's isPush to 1, and the second
		// click must bring it back to 0.
		push.performClick();
		SettingApi.PushConfig config = backend.settings.config(mei);
		waitFor("push off", () -> config.isPush == 1);
		// While push is off, the do-not-disturb section stays hidden.
		assertEquals(View.GONE, view(trouble, R.id.troubleLayout).getVisibility());
		push.performClick();
		waitFor("push on", () -> config.isPush == 0);

		// Toggling media-allow once is why it reads unchecked after reopening below.
		tap(trouble, R.id.mediaAllowButton);
		tap(trouble, R.id.troubleSlipButton);
		assertEquals(View.VISIBLE, view(trouble, R.id.timeSettingLayout).getVisibility());
		pickTime(trouble, R.id.settingStartTimeView, 8, 0);
		// Start and end both at 08:00 must be refused with a toast and not saved.
		pickTime(trouble, R.id.settingEndTimeView, 8, 0);
		tap(trouble, R.id.commit);
		assertEquals("开始时间和结束时间不能相同", ShadowToast.getTextOfLatestToast());
		// Moving only the start to 22:30 leaves the end at 08:00, a span across midnight, which is
		// accepted.
		pickTime(trouble, R.id.settingStartTimeView, 22, 30);
		tap(trouble, R.id.commit);
		waitFor("do not disturb", () -> "设置已生效".equals(ShadowToast.getTextOfLatestToast()));
		// 81,000,000 ms for 22:30 here and 28,800,000 ms for 08:00 on the next line.
		assertEquals(22 * HOUR + 30 * 60 * 1000, config.dndStartTime);
		assertEquals(8 * HOUR, config.dndEndTime);

		// Reopening from the still-open settings screen gives a new TroubleUi, which has to show
		// what was saved.
		tap(settings, R.id.troubleLayout);
		TroubleUi again = follow(TroubleUi.class);
		waitFor("the settings", () -> view(again, R.id.loadingLayout).getVisibility() == View.GONE);
		assertTrue(((SwitchButton) view(again, R.id.troubleSlipButton)).isChecked());
		assertFalse(((SwitchButton) view(again, R.id.mediaAllowButton)).isChecked());
		// Hours are zero-padded, so 8:00 reads 08:00.
		assertEquals("22:30 至 08:00", ((TextView) view(again, R.id.settingTroubleTime)).getText().toString());

		// the switch draws its label: without one it looks otherwise
		SwitchButton troubleSwitch = view(again, R.id.troubleSlipButton);
		// Rendering needs this test's native graphics mode. The switch is drawn at its laid-out
		// size, once with its label and once after clearing it, and sameAs then compares the
		// pixels.
		Bitmap labelled = Bitmap.createBitmap(troubleSwitch.getWidth(), troubleSwitch.getHeight(), Bitmap.Config.ARGB_8888);
		troubleSwitch.draw(new Canvas(labelled));
		troubleSwitch.setText("");
		Bitmap bare = Bitmap.createBitmap(troubleSwitch.getWidth(), troubleSwitch.getHeight(), Bitmap.Config.ARGB_8888);
		troubleSwitch.draw(new Canvas(bare));
		assertFalse(labelled.sameAs(bare));
	}

	@Test
	public void feedbackIsSentAndUpdateCheckOffersOnlyANewerBuild() {
		// The user is kept to check that the feedback is filed under this account's userID.
		Store.User mei = account("mei@example.com", "secret12");
		SettingUi settings = settings();
		tap(settings, R.id.aboutLayout);
		AboutUi about = follow(AboutUi.class);
		ArrayList<View> rows = new ArrayList<View>();
		// Exactly one view on the About screen may carry the update-check text.
		about.getWindow().getDecorView().findViewsWithText(rows, "检查更新", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, rows.size());
		// With no newer build published yet, the mark is hidden and the check answers with the
		// already-latest message.
		assertEquals(View.GONE, view(about, R.id.upgradeIconView).getVisibility());
		tap(about, R.id.upgradeLayout);
		waitFor("the update check", () -> "当前已是最新版本".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().dismiss();
		// A published 9.0 build makes the next check offer it with its des text as the dialog
		// message. fastjson accepts the single-quoted JSON.
		backend.store.published = JSON.parseObject("{'version':'9.0','url':'http://127.0.0.1/mkx.apk','upType':1,'des':'9.0 版'}");
		tap(about, R.id.upgradeLayout);
		waitFor("the offer", () -> "9.0 版".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().dismiss();
		tap(settings, R.id.aboutLayout);// now the update row marks the offer
		// The second About screen must show the mark laid out: isShown checks every ancestor's
		// visibility, and a width above 0 shows layout gave it room.
		View mark = view(follow(AboutUi.class), R.id.upgradeIconView);
		assertTrue(mark.isShown() && mark.getWidth() > 0);

		tap(about, R.id.feedbackLayout);
		FeedbackUi feedback = follow(FeedbackUi.class);
		// Sending empty feedback only shows a toast; the size check below proves that a single
		// entry reaches the backend.
		tap(feedback, R.id.baseEnter);
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedbackText, "夜里 能否 静音?");
		tap(feedback, R.id.baseEnter);
		// The backend keeps each submission as a JSON object with its content and the sender's
		// userID.
		waitFor("the feedback", () -> backend.settings.feedback.size() == 1);
		assertEquals("夜里 能否 静音?", backend.settings.feedback.get(0).getString("content"));
		assertEquals(mei.userID, backend.settings.feedback.get(0).getIntValue("userID"));
		waitFor("the thanks", () -> "反馈已提交，感谢你的意见".equals(dialogMessage()));
		// Confirming the thanks closes the feedback screen alone; the first About screen stays
		// open.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertTrue(feedback.isFinishing());
		assertFalse(about.isFinishing());
	}

	/**
	 * Reads a field of JPushInterface by reflection, past its access modifier. get(null) only
	 * works for a static field, so any other field throws here.
	 */
	private static Object push(String field) throws Exception {
		Field value = JPushInterface.class.getDeclaredField(field);
		value.setAccessible(true);
		return value.get(null);
	}

	/** What the phone's ActivityManager tells of the app's process. */
	private static void processImportance(int importance) {
		// The ActivityManager shadow reports only the processes set on it. Whatever the app reads
		// about its own process therefore comes from this single entry under the app's package
		// name.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = importance;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void backgroundArmsTheExitAndHandsMessagesToPush() throws Exception {
		Store.User mei = account("mei@example.com", "secret12");
		MainUi main = logIn("mei@example.com", "secret12");
		// After login, push must carry alias mkx_ plus the userID and one tag, and must read
		// stopped while the app is in front.
		assertEquals("mkx_" + mei.userID, push("alias"));
		assertEquals(Collections.singleton("mkx_android"), push("tags"));
		assertEquals(true, push("stopped"));

		// home: the app is no longer in front, so the main screen's stop arms the exit and push takes over
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		// The activity's own Instrumentation, read from its private field, so the lifecycle calls
		// below reach the activity as the system would make them.
		Instrumentation instrumentation = ReflectionHelpers.getField(main, "mInstrumentation");
		instrumentation.callActivityOnPause(main);
		// The time is taken between pause and stop so it lies close to when onStop arms the alarm;
		// the check still allows 1000 ms either way.
		long stopped = System.currentTimeMillis();
		instrumentation.callActivityOnStop(main);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm is the exit alarm, due at the stop time plus
		// BaseActivity.DEFAULT_TIME_OUT.
		ShadowAlarmManager.ScheduledAlarm exit = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(stopped + BaseActivity.DEFAULT_TIME_OUT, exit.getTriggerAtMs(), 1000);
		// The alarm's PendingIntent is unwrapped to the broadcast it would send, which must be the
		// exit action aimed at AlarmReceiver.
		Intent fired = shadowOf(exit.operation).getSavedIntent();
		assertEquals("exit", fired.getAction());
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// Once in the background, push must no longer read stopped.
		assertEquals(false, push("stopped"));

		// back in front before the alarm: it is taken back and the app's own connection returns
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// Restart, start and resume in this order mirror the return to the front. Afterwards no
		// alarm may remain scheduled, and push must read stopped again.
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		instrumentation.callActivityOnResume(main);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(true, push("stopped"));
	}

	@Test
	public void networkChangesAreNoted() {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is set disconnected and mobile connected before the connectivity broadcast, which
		// the app's receiver records in its static fields.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// With only mobile up, isnet must read 0 and networkType 2.
		assertEquals(0, NetWorkBroadcastReceiver.isnet);
		assertEquals(2, NetWorkBroadcastReceiver.networkType);

		// With no network connected at all, isnet must drop to -1.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(-1, NetWorkBroadcastReceiver.isnet);
	}

	@Test
	public void screenTurnedOffEndsAVoiceRecording() {
		account("mei@example.com", "secret12");
		// External storage is reported mounted before the app is started and the recording begins.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainUi main = logIn("mei@example.com", "secret12");
		tap(main, R.id.discoveryTab);
		// The live room card on the discovery tab opens the room list through its more view;
		// entering a room asks for confirmation first.
		view(main, R.id.liveRoomView).findViewById(R.id.moreView).performClick();
		LiveListUi rooms = follow(LiveListUi.class);
		tap(rooms, R.id.baseEnter);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		LiveChatUi room = follow(LiveChatUi.class);

		// Only ACTION_DOWN is sent to the record button, so the recording dialog stays up until
		// something else ends it.
		view(room, R.id.chat_torecord_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		Dialog recording = ShadowDialog.getLatestDialog();
		assertTrue(recording.isShowing());
		// The screen-off broadcast must close the recording dialog; having lasted almost no time,
		// the recording is refused with the too-short toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(recording.isShowing());
		assertEquals("录音时间太短，请重录", ShadowToast.getTextOfLatestToast());
	}
}
