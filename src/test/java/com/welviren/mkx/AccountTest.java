/*
 * Robolectric tests of the account flows from first start to the main screen: the splash and
 * intro, login with account and password, registration by email, by phone and through QQ, and
 * password recovery by mail. Each test seeds or inspects backend.store, drives screens with the
 * AppTestBase helpers and waits on toasts, dialog text, log lines or store fields that background
 * requests change. Two static helpers are shared with AccountSafetyTest: dialogMessage reads the
 * latest dialog's message and smsCode takes the six-digit code from the store's outbox for a
 * phone.
 */
package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager_2;
import android.widget.TextView;

import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.ForgetPwdUi;
import com.welviren.mkx.ui.activity.IndexUi;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PhoneRegisterHeadUi;
import com.welviren.mkx.ui.activity.PhoneRegisterPerfectUi;
import com.welviren.mkx.ui.activity.PhoneRegisterUI;
import com.welviren.mkx.ui.activity.PrivateUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.ui.activity.WelcomeUi;
import com.welviren.mkx.ui.fragment.WelcomFragment;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.AccountApi;
import backend.Store;
import cn.sharesdk.tencent.qq.QQ;

/**
 * J1 start, J2 log in with account and password, J3 register, J4 register by phone, J5 log in
 * through a third party, J6 forgotten password.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

	@Test
	public void newUserIsLedToRegisterOrLogin() throws Exception {
		toRegisterLogin();
		// Reaching the register-or-login screen must have reported a device, and the first device
		// the store holds must carry the app's version string.
		assertEquals(Utils.getVersionStr(), backend.store.devices.values().iterator().next().getString("version"));
		assertEquals("STUB_", Url.SERVER_PREFIX);
		// Paging the intro to index 2 and reading 2 back shows the pager holds at least three
		// pages.
		ViewPager_2 intro = view(Robolectric.buildActivity(IndexUi.class).setup().get(), R.id.viewpagerLayout);
		intro.setCurrentItem(2);
		assertEquals(2, intro.getCurrentItem());

		// started again and left with Back while the splash waits to move on: the app just closes
		launch();
		ActivityController<WelcomeUi> splash = Robolectric.buildActivity(WelcomeUi.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		List<Thread> waiting = new ArrayList<Thread>();
		// Scans every live thread's stack for a frame whose class name starts with
		// WelcomFragment's name, which also matches its nested classes, and waits until exactly
		// one such thread exists.
		waitFor("the splash's wait", () -> {
			waiting.clear();
			Thread.getAllStackTraces().forEach((thread, stack) -> {
				if (Arrays.stream(stack).anyMatch(call -> call.getClassName().startsWith(WelcomFragment.class.getName()))) {
					waiting.add(thread);
				}
			});
			return waiting.size() == 1;
		});
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Collects anything thrown on the splash's waiting thread after the screen is gone, so a
		// crash there fails the test instead of passing unseen.
		waiting.get(0).setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Joins the thread so any late exception is recorded before the list is checked.
		waiting.get(0).join();
		assertEquals(Collections.emptyList(), crashes);
		// Back on the splash must start no further screen.
		assertNull(openNext());

		// the register-or-login screen turned before its version check answers: the old screen's answer is let go
		synchronized (backend.store) {
			// Holding the store's monitor around setup and recreate, then waiting for requests and
			// idling after the block, lets the first instance's version answer arrive after it is
			// recreated; the test passes if nothing throws.
			Robolectric.buildActivity(RegisterLoginUi.class).setup().recreate();
		}
		waitForRequests();
		idle();
	}

	@Test
	public void storedLoginOpensMainScreen() {
		Store.User user = account("mei@example.com", "secret12");
		logIn("mei@example.com", "secret12");
		long firstLogin = user.loginTime;

		launch();
		follow(MainUi.class);
		// The relaunch must log in on its own with the stored account, seen as a later loginTime.
		waitFor("the stored login", () -> user.loginTime > firstLogin);
	}

	@Test
	public void loginChecksFieldsAndPassword() {
		Store.User user = account("lily@example.com", "secret12");
		tap(toRegisterLogin(), R.id.tel_num_login);
		LoginUi login = follow(LoginUi.class);

		tap(login, R.id.loginButton);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// An empty account is refused with a toast before any login task starts.
		assertFalse(LoginTask.isLogining());

		type(login, R.id.userNameEditText, "lily@example.com");
		type(login, R.id.passwordEditText, "secret99");
		tap(login, R.id.loginButton);
		waitFor("the refusal", () -> JsonUtil.getErrorMsg(JsonUtil.ERROR_PWD).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves loginTime at its starting value of 0.
		assertEquals(0, user.loginTime);

		type(login, R.id.passwordEditText, "secret12");
		tap(login, R.id.loginButton);
		follow(MainUi.class);
		// The app's current user must be the store's account, compared by id.
		assertEquals(user.userID, MbmApplication.getInstance().getUser_2().getUserID());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		registerByEmail();
		follow(MainUi.class);

		// Picks one user from the store; the checks below assume it is the account registerByEmail
		// just made.
		Store.User user = backend.store.users.values().iterator().next();
		assertEquals("小雨", user.uname);
		assertEquals(2, user.sex);
		// The photo's key is built as "/" + bucket + "/" + id + "/" + image name, e.g. bucket "b",
		// id 7 and "a.png" give "/b/7/a.png".
		assertNotNull(backend.files.get("/" + backend.files.bucket + "/" + user.userID + "/" + user.img));

		long registered = user.loginTime;
		launch();
		follow(MainUi.class);
		waitFor("the login of the new account", () -> user.loginTime > registered);
	}

	@Test
	public void registerByPhone() throws Exception {
		tap(toRegisterLogin(), R.id.register_login);
		PhoneRegisterUI form = follow(PhoneRegisterUI.class);
		type(form, R.id.phoneNumberEditText, "13812345678");
		assertEquals(form.getString(R.string.get_phone_auth_code), text(form, R.id.getAuthCode));
		tap(form, R.id.getAuthCode);
		type(form, R.id.authCodeEditText, smsCode(this, "13812345678"));
		type(form, R.id.passwordEditText, "secret12");
		tap(form, R.id.nextBtn);

		PhoneRegisterPerfectUi perfect = follow(PhoneRegisterPerfectUi.class);
		type(perfect, R.id.nameEditText, "小雨");
		tap(perfect, R.id.femaleCheckBox);
		tap(perfect, R.id.private_about);
		follow(PrivateUi.class);
		// The agreement box starts checked, so this tap clears it and the submit below is refused
		// with a toast; the next tap checks it again.
		tap(perfect, R.id.agree_check);
		tap(perfect, R.id.submitBtn);
		assertEquals("同意我们声明呗，亲！", ShadowToast.getTextOfLatestToast());
		tap(perfect, R.id.agree_check);
		tap(perfect, R.id.submitBtn);

		PhoneRegisterHeadUi head = follow(PhoneRegisterHeadUi.class);
		tap(head, R.id.head_image);
		pickAndCrop(head);
		// The upload runs in the background and is seen only through its log line, so the test
		// waits for that before submitting.
		waitFor("the head photo's upload", () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("头像上传到S3成功")));
		tap(head, R.id.submitBtn);
		follow(MainUi.class);

		Store.User user = backend.store.userByPhone("13812345678");
		assertEquals("小雨", user.uname);
		assertEquals(2, user.sex);
		assertEquals("secret12", user.pwd);
		// The image name reaches the profile later than the screen change, so the test waits for
		// it.
		waitFor("the head photo in the profile", () -> user.img != null);
		assertNotNull(backend.files.get("/" + backend.files.bucket + "/" + user.userID + "/" + user.img));
	}

	@Test
	public void phoneCodeIsRefusedWhenTakenWrongOrExpired() {
		account("mei@example.com", "secret12").phone = "13900000000";
		tap(toRegisterLogin(), R.id.register_login);
		PhoneRegisterUI form = follow(PhoneRegisterUI.class);
		type(form, R.id.phoneNumberEditText, "13900000000");
		tap(form, R.id.getAuthCode);
		// A number already bound to an account gets no code.
		waitFor("the refusal", () -> form.getString(R.string.phone_already_register_error_hint).equals(ShadowToast.getTextOfLatestToast()));

		type(form, R.id.phoneNumberEditText, "13812345678");
		tap(form, R.id.getAuthCode);
		String code = smsCode(this, "13812345678");
		type(form, R.id.authCodeEditText, code.equals("000000") ? "111111" : "000000");
		type(form, R.id.passwordEditText, "secret12");
		tap(form, R.id.nextBtn);
		waitFor("the wrong code's refusal", () -> form.getString(R.string.phone_auth_code_error_hint).equals(ShadowToast.getTextOfLatestToast()));

		// Backdates the sent code by CODE_LIFE plus 1 ms, so it is just past its life when it is
		// tried again.
		backend.store.outbox.get("13812345678").put("time", System.currentTimeMillis() - AccountApi.CODE_LIFE - 1);
		type(form, R.id.authCodeEditText, code);
		tap(form, R.id.nextBtn);
		waitFor("the expired code's refusal", () -> form.getString(R.string.phone_auth_code_validate_hint).equals(ShadowToast.getTextOfLatestToast()));
		// None of the refused attempts may add an account, so only the seeded one remains.
		assertEquals(1, backend.store.users.size());
	}

	@Test
	public void thirdPartyLoginRegistersThenLogsIn() {
		tap(toRegisterLogin(), R.id.qq_login);
		PhoneRegisterPerfectUi perfect = follow(PhoneRegisterPerfectUi.class);
		// The third-party sign-in fills the name field with QQ.NAME.
		assertEquals(QQ.NAME, ((TextView) view(perfect, R.id.nameEditText)).getText().toString());
		tap(perfect, R.id.submitBtn);
		tap(follow(PhoneRegisterHeadUi.class), R.id.baseback);
		MainUi main = follow(MainUi.class);
		// The store keys the third-party account by login type and the id QQ.NAME + "_user".
		Store.User user = backend.store.userByThirdParty(LoginTask.LOGIN_TYPE_QQ, QQ.NAME + "_user");
		assertEquals(1, user.sex);

		// Logging out and signing in through QQ again must reach the same account without a second
		// registration.
		tap(logOut(main), R.id.qq_login);
		follow(MainUi.class);
		assertEquals(user.userID, MbmApplication.getInstance().getUser_2().getUserID());
		// A repeated third-party login must not create another user.
		assertEquals(1, backend.store.users.size());
	}

	@Test
	public void forgottenPasswordIsReplacedByMail() {
		Store.User user = account("mei@example.com", "secret12");
		tap(toRegisterLogin(), R.id.tel_num_login);
		LoginUi login = follow(LoginUi.class);
		assertEquals(login.getString(R.string.forgetPwd_ui_title), text(login, R.id.forgetPwdButton));
		tap(login, R.id.forgetPwdButton);
		ForgetPwdUi forget = follow(ForgetPwdUi.class);
		type(forget, R.id.userNameEditText, "nobody@example.com");
		tap(forget, R.id.baseEnter);
		// An unknown email gets the no-user error in a dialog.
		waitFor("the refusal", () -> JsonUtil.getErrorMsg(JsonUtil.ERROR_NO_USER).equals(dialogMessage()));

		type(forget, R.id.userNameEditText, "mei@example.com");
		tap(forget, R.id.baseEnter);
		waitFor("the answer", () -> forget.getString(R.string.forget_pwd_desc2).equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertTrue(forget.isFinishing());
		// Recovery replaces the password, and the mail sent to the address ends with the new one.
		assertFalse("secret12".equals(user.pwd));
		assertTrue(backend.store.outbox.get("mei@example.com").getString("text").endsWith(user.pwd));
	}

	/** The message of the dialog on screen. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog has been shown or it has no message view, so waits on it
		// simply keep polling.
		TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** The code of the last text message the phone got, as its user reads it. */
	static String smsCode(AppTestBase test, String phone) {
		// Waits until the store's outbox holds a text for the phone, since the code is sent by a
		// background request.
		test.waitFor("the text message to " + phone, () -> test.backend.store.outbox.containsKey(phone));
		// Takes the first run of six digits in the text, e.g. "验证码 482913" gives "482913"; a
		// longer run of digits yields its first six.
		Matcher code = Pattern.compile("\\d{6}").matcher(test.backend.store.outbox.get(phone).getString("text"));
		assertTrue(code.find());
		return code.group();
	}
}
