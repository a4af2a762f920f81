package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager_2;

import com.welviren.mkx.dao.DataBaseHelper;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.socket.MessageMinaServer;
import com.welviren.mkx.socket.MessageServer;
import com.welviren.mkx.ui.activity.BootupUi;
import com.welviren.mkx.ui.activity.CropImgUi;
import com.welviren.mkx.ui.activity.EditionStatementUi;
import com.welviren.mkx.ui.activity.IndexUi;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.OneKeyRegisterUi;
import com.welviren.mkx.ui.activity.RegUploadImgUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.ui.activity.SettingUi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

/**
 * Runs the app as its users do: from BootupUi, against the backend of stubs/backend on a free port
 * of this machine, which Url's "STUB_" prefix points it at; the file store's fixed address that the
 * app names itself (Aliyun OSS, oss.aliyuncs.com and its buckets' hosts: the emoji packs) reaches
 * the backend's file store through the JVM's proxy choice, for those hosts only. The main looper is
 * idled and its clock moved on with real time while the app's background work runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final long TIMEOUT_MS = 20000;

	protected Backend backend;
	private ServiceController<MessageServer> chatService;
	/** The screens opened so far, in order. */
	protected final List<Activity> opened = new ArrayList<Activity>();
	private long clock = System.currentTimeMillis();

	/**
	 * The app ends its process with System.exit when it exits: during a test that fails the test
	 * instead of ending the whole run (surefire's own exit, after the tests, goes through).
	 */
	private static final class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkPermission(Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			if (Boolean.getBoolean(IN_TEST)) {
				throw new SecurityException("the app called System.exit(" + status + ")");
			}
		}
	}

	private static final String IN_TEST = "mkx.inTest";
	private Set<Thread> threadsBefore;
	/** The JVM's proxy choice before the test, given back after it. */
	private ProxySelector proxies;

	@SuppressWarnings("removal")
	@Before
	public void startBackend() throws Exception {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new NoExit());
		}
		System.setProperty(IN_TEST, "true");
		threadsBefore = Thread.getAllStackTraces().keySet();
		// The app's database helper is a static singleton that outlives the test which opened it:
		// each test starts with an empty database.
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		File file = new File(db.getPath());
		db.close();
		SQLiteDatabase.deleteDatabase(file);
		backend = Backend.start(0);
		Url.URL_MAPS.put("STUB_SERVER_IP", backend.chat.server.host());
		for (String host : new String[] {"HOST", "PAY_HOST", "SHARE_HOST"}) {
			Url.URL_MAPS.put("STUB_" + host, "http://127.0.0.1");
		}
		Url.URL_MAPS.put("STUB_MEDIA_HOST", "127.0.0.1");
		for (String port : new String[] {"PORT", "PAY_PORT", "LIMIT_SHOW_PORT", "MEDIA_PORT"}) {
			Url.URL_MAPS.put("STUB_" + port, backend.getPort());
		}
		Url.setServerPrix("STUB_");
		proxies = ProxySelector.getDefault();
		Proxy fileStore = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", backend.getPort()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getHost() != null && uri.getHost().matches("(.+\\.)?oss\\.aliyuncs\\.com")
						? Collections.singletonList(fileStore) : proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	/** Lets the app's requests still under way get their answers before the backend goes. */
	@After
	public void stopBackend() throws Exception {
		if (chatService != null) {
			chatService.destroy();
		}
		MessageManager.getInstance().setMessageHandler(null, 0, -1);
		waitForRequests();
		// The process would end here: the app's own polling threads (while Constant.STATE is 0)
		// stop as at logout, so none of them asks the next test's backend.
		Constant.STATE = -1;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(thread)) {
				thread.interrupt();
			}
		}
		backend.stop();
		ProxySelector.setDefault(proxies);
		System.setProperty(IN_TEST, "false");
	}

	/** Waits until the app's requests sent so far have all been answered (their answers wait on the main thread). */
	protected void waitForRequests() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			Field serial = AsyncTask.class.getDeclaredField("SERIAL_EXECUTOR");
			serial.setAccessible(true);
			((ExecutorService) serial.get(null)).submit(() -> { }).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitFor("the app's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Starts the chat service the app started once the user was in, and waits for its login. */
	protected void startChat() {
		chatService = Robolectric.buildService(MessageServer.class, startedService(MessageServer.class)).create()
				.startCommand(0, 1);
		waitFor("the chat connection", () -> MessageMinaServer.isSocketConn);
	}

	/** The intent with which the app started a service of the type. */
	protected Intent startedService(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		fail(type.getSimpleName() + " was not started");
		return null;
	}

	/** Starts the app as the launcher does. */
	protected BootupUi launch() {
		BootupUi bootup = Robolectric.buildActivity(BootupUi.class).setup().get();
		opened.add(bootup);
		return bootup;
	}

	/** Opens each screen the app starts, in turn, until one of the given class is open. */
	protected <T extends Activity> T follow(Class<T> screen) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			Activity next = openNext();
			if (screen.isInstance(next)) {
				return screen.cast(next);
			}
			if (next == null) {
				sleep();
			}
		}
		fail(screen.getSimpleName() + " was not opened; opened: " + names());
		return null;
	}

	/** Opens the next screen the app has started, or gives null when it has started none. */
	protected Activity openNext() {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			opened.add(activity);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** An account on the backend, with this email and password. */
	protected Store.User account(String email, String pwd) {
		synchronized (backend.store) {
			Store.User user = backend.store.newUser();
			user.email = email;
			user.pwd = pwd;
			user.uname = "Mei";
			user.sex = 2;
			return user;
		}
	}

	/** A first start: the statement pages, then the register-or-login screen once the version is checked. */
	protected RegisterLoginUi toRegisterLogin() {
		launch();
		EditionStatementUi statement = follow(EditionStatementUi.class);
		ViewPager_2 pages = view(statement, R.id.vg);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		tap(statement, R.id.push_yue);
		RegisterLoginUi start = follow(RegisterLoginUi.class);
		waitFor("the version check", () -> MbmApplication.getInstance().getSettings().contains("currentVersionName"));
		return start;
	}

	/**
	 * Registers by email from a first start, through IndexUi (the entry screen that the launcher
	 * starts too), as the woman 小雨 with a head photo, up to the screen the app opens next.
	 */
	protected void registerByEmail() throws Exception {
		toRegisterLogin();
		tap(Robolectric.buildActivity(IndexUi.class).setup().get(), R.id.registerBtn);
		OneKeyRegisterUi form = follow(OneKeyRegisterUi.class);
		type(form, R.id.nameEditText, "小雨");
		tap(form, R.id.femaleCheckBox);
		tap(form, R.id.baseEnter);
		RegUploadImgUi head = follow(RegUploadImgUi.class);
		tap(head, R.id.img);
		pickAndCrop(head);
		tap(head, R.id.baseEnter);
	}

	/** Logs in through the app's login screen, from a first start, and lands on MainUi. */
	protected MainUi logIn(String account, String pwd) {
		return logIn(toRegisterLogin(), account, pwd);
	}

	/** Logs in through the app's login screen, from the register-or-login screen, and lands on MainUi. */
	protected MainUi logIn(RegisterLoginUi start, String account, String pwd) {
		tap(start, R.id.tel_num_login);
		LoginUi login = follow(LoginUi.class);
		type(login, R.id.userNameEditText, account);
		type(login, R.id.passwordEditText, pwd);
		tap(login, R.id.loginButton);
		return follow(MainUi.class);
	}

	/** Logs out from the settings of the "me" tab, and lands on the register-or-login screen. */
	protected RegisterLoginUi logOut(MainUi main) {
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		SettingUi setting = follow(SettingUi.class);
		tap(setting, R.id.quitTv);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		returnResult(main, setting);
		return follow(RegisterLoginUi.class);
	}

	/** 送礼 on a show or fun chat: its gift button, the first gift on sale in the popup, and the confirmation. */
	protected void giveFirstGift(Activity screen, int giftButton) {
		tap(screen, giftButton);
		GridView gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_gridView);
		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
	}

	/** Picks a photo in the app's picture dialog (the gallery), crops it and hands it back to the screen. */
	protected void pickAndCrop(Activity screen) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.picView).performClick();
		pickPhoto(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		CropImgUi crop = follow(CropImgUi.class);
		tap(crop, R.id.cropSave);
		returnResult(screen, crop);
	}

	/** Plays the gallery the app asks to pick from: the picked photo is a JPEG file. */
	protected void pickPhoto(Activity caller, Intent chooser) throws Exception {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 90));
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(caller).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	/** Waits, while the app works, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; opened: " + names());
			}
			sleep();
		}
	}

	/** Runs what is due on the main thread, its clock keeping pace with real time. */
	protected void idle() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
	}

	/** Hands the result that the opened screen finished with to the screen that started it for one. */
	protected void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	protected <V extends View> V view(Activity activity, int id) {
		idle();
		V view = activity.findViewById(id);
		if (view == null) {
			fail("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	protected void tap(Activity activity, int id) {
		view(activity, id).performClick();
		idle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) view(activity, id)).setText(text);
		idle();
	}

	/** Drags a finger over the view from its middle by dy pixels (downwards when positive) and lets go. */
	protected void drag(View view, int dy) {
		long start = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** Drags over the view again and again (at most eight times) while the condition holds. */
	protected void dragWhile(View view, int dy, BooleanSupplier condition) {
		for (int i = 0; i < 8 && condition.getAsBoolean(); i++) {
			drag(view, dy);
		}
	}

	/** The rows of data of a list, without its head and foot. */
	protected static int dataRows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The text of a view in the row of a list's item, scrolled into sight. */
	protected String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** The text of a text view of the screen. */
	protected String text(Activity activity, int id) {
		return this.<TextView> view(activity, id).getText().toString();
	}

	/** The text of a text view inside a view (a row, a pager's page). */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a text view of a dialog. */
	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The row of a list's item, scrolled into sight. */
	protected View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String names() {
		List<String> names = new ArrayList<String>();
		for (Activity activity : opened) {
			names.add(activity.getClass().getSimpleName());
		}
		return names.toString();
	}

	private static void sleep() {
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
