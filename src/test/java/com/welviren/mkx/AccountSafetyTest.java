/*
 * Robolectric tests that drive the settings screens to bind an email and a phone and to change the
 * password, then open the about, help, privacy, level and charm-shop pages. Each test seeds
 * accounts in backend.store, logs in through settings, then taps views, types text and follows
 * each screen a tap opens. It checks both what the screen shows (toasts, dialog text, view
 * visibility, loaded URLs) and what the store ends up holding. Dialog answers go through confirm
 * and the dialogMessage helper shared with AccountTest, and text-message codes come from
 * AccountTest.smsCode.
 */
package com.welviren.mkx;

import static com.welviren.mkx.AccountTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.AboutUi;
import com.welviren.mkx.ui.activity.BindPhoneUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.HelpUi;
import com.welviren.mkx.ui.activity.LevelWebViewUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PrivateUi;
import com.welviren.mkx.ui.activity.SafeUi;
import com.welviren.mkx.ui.activity.SettingUi;
import com.welviren.mkx.ui.activity.UpdatePwdUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import backend.Store;

/** J7 account safety, J8 reading pages. */
public class AccountSafetyTest extends AppTestBase {

	/** Logs in and opens the settings from the "me" tab. */
	private SettingUi settings(String account, String pwd) {
		// Returns the main screen that logIn reached, so its "me" tab can be tapped before the
		// settings row.
		MainUi main = logIn(account, pwd);
		tap(main, R.id.accountTab);
		tap(main, R.id.setLayout);
		// The settings screen is the one opened by the tap on setLayout, taken from the screens
		// the test has seen start.
		return follow(SettingUi.class);
	}

	private void confirm(String what, String message) {
		// Waits for a dialog whose message view reads exactly the expected text; a dialog with
		// other text or none keeps the wait going.
		waitFor(what, () -> message.equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// Runs the work that the OK click posts, so its effects on the store and on the screen are
		// done before the next assertion.
		idle();
	}

	@Test
	public void bindEmailThenChangePassword() {
		// The account has no email, so the phone set on the next line is what the user logs in
		// with.
		Store.User user = account(null, "secret12");
		user.phone = "13812345678";
		SettingUi setting = settings("13812345678", "secret12");
		// The password row is expected to be hidden while no email is bound.
		assertEquals(View.GONE, view(setting, R.id.safeLine).getVisibility());

		tap(setting, R.id.bindEmail);
		SafeUi safe = follow(SafeUi.class);
		type(safe, R.id.emailEditText, "lily@example.com");
		// The password typed while binding the email becomes the account's password, as the
		// refusal of "secret12" below shows.
		type(safe, R.id.pwdEditText, "newpass1#x");
		tap(safe, R.id.baseEnter);
		confirm("the binding", safe.getString(R.string.banding_email_succeed));
		// Hands SafeUi's result back to the settings screen so it can hide the bind row checked
		// below.
		returnResult(setting, safe);
		assertEquals("lily@example.com", user.email);
		assertEquals(View.GONE, view(setting, R.id.bindEmail).getVisibility());

		tap(setting, R.id.safeLine);
		UpdatePwdUi update = follow(UpdatePwdUi.class);
		type(update, R.id.oldPwd, "secret12");
		type(update, R.id.newPwd, "another1#x");
		tap(update, R.id.baseEnter);
		// The old password "secret12" is refused because the binding already replaced it with
		// "newpass1#x".
		confirm("the refusal", update.getString(R.string.old_pwd_error));
		assertEquals("newpass1#x", user.pwd);

		type(update, R.id.oldPwd, "newpass1#x");
		tap(update, R.id.baseEnter);
		confirm("the change", update.getString(R.string.update_pwd_ok));
		assertTrue(update.isFinishing());
		assertEquals("another1#x", user.pwd);// all of it, '#' too
		// Besides the store, the app keeps the new password in its own preferences under "pwd".
		assertEquals("another1#x", MbmApplication.getInstance().getSettings().getString("pwd", null));

		long changed = user.loginTime;
		launch();
		follow(MainUi.class);
		// A fresh launch that reaches the main screen and raises loginTime shows the stored new
		// password is accepted.
		waitFor("the login with the new password", () -> user.loginTime > changed);
	}

	@Test
	public void bindPhoneBySmsCode() {
		account("mei@example.com", "secret12");
		// A second account already holds 13900000000, so binding that number must be refused.
		account("lily@example.com", "secret12").phone = "13900000000";
		tap(settings("mei@example.com", "secret12"), R.id.bind_phone);
		BindPhoneUi bind = follow(BindPhoneUi.class);
		waitFor("the bind form", () -> bind.findViewById(R.id.bind_phone_layout).getVisibility() == View.VISIBLE);
		type(bind, R.id.bind_phone_num, "17700003333");// not a phone to LoginTask, so not one to bind
		tap(bind, R.id.bind_phone_sms_resend);
		assertEquals("你输入的手机号码格式不对！", ShadowToast.getTextOfLatestToast());

		type(bind, R.id.bind_phone_num, "13900000000");
		tap(bind, R.id.bind_phone_sms_resend);
		waitFor("the refusal", () -> "手机号码已经绑定！".equals(ShadowToast.getTextOfLatestToast()));

		type(bind, R.id.bind_phone_num, "13812345678");
		tap(bind, R.id.bind_phone_sms_resend);
		String code = AccountTest.smsCode(this, "13812345678");
		waitFor("the code's arrival", () -> "获取验证码成功，请输入验证码".equals(ShadowToast.getTextOfLatestToast()));
		// Types a code that surely differs from the sent one: "111111" if the real code is
		// "000000", otherwise "000000".
		type(bind, R.id.bind_phone_sms, code.equals("000000") ? "111111" : "000000");
		tap(bind, R.id.bind_phone_sumit);
		waitFor("the wrong code's refusal", () -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));

		type(bind, R.id.bind_phone_sms, code);
		tap(bind, R.id.bind_phone_sumit);
		waitFor("the binding", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13812345678", ((TextView) view(bind, R.id.bind_num)).getText().toString());
		// The number is checked both on the screen and on the store's record for the email
		// account.
		assertEquals("13812345678", backend.store.userByEmail("mei@example.com").phone);
	}

	@Test
	public void readingPagesOpenWithTheirContent() throws Exception {
		account("mei@example.com", "secret12");
		tap(settings("mei@example.com", "secret12"), R.id.aboutLayout);
		AboutUi about = follow(AboutUi.class);
		// The version label may carry a prefix, so only its end is compared with the app's version
		// string.
		assertTrue(((TextView) view(about, R.id.versionNumber)).getText().toString().endsWith(Utils.getAppVersion(about)));
		tap(about, R.id.helpLayout);
		assertTrue(page(view(follow(HelpUi.class), R.id.helpWebView)).contains("<title>帮助</title>"));
		tap(about, R.id.privateLayout);
		assertTrue(page(view(follow(PrivateUi.class), R.id.privateWebView)).contains("<title>隐私政策</title>"));

		// the own profile: the level's explanation and the charm shop
		MainUi main = (MainUi) opened.stream().filter(MainUi.class::isInstance).findFirst().get();
		tap(main, R.id.photo);
		DetailUi profile = follow(DetailUi.class);
		// The level mark is added with the tag "level" once the profile loads, so the test waits
		// for it before reading it.
		waitFor("the profile's marks", () -> profile.findViewById(R.id.markContainer).findViewWithTag("level") != null);
		TextView mark = profile.findViewById(R.id.markContainer).findViewWithTag("level");
		assertEquals("新人", mark.getText().toString());
		mark.performClick();
		LevelWebViewUi level = follow(LevelWebViewUi.class);
		assertEquals("称号说明", level.titleView.getText().toString());
		assertEquals("新人", text(level, R.id.levelNameView));
		// The level page loads this exact address rather than a packaged asset.
		assertEquals("http://host.example/help/ulevel.html", shadowOf((WebView) view(level, R.id.webView)).getLastLoadedUrl());
		tap(profile, R.id.glamourLayout);
		WebViewUi shop = follow(WebViewUi.class);
		assertEquals("魅力商城", shop.titleView.getText().toString());
		// The shop's address must carry the signed-in user's email as a parameter.
		assertTrue(shadowOf((WebView) view(shop, R.id.helpWebView)).getLastLoadedUrl().contains("email=mei@example.com"));
	}

	/** The page a web view shows from the app's assets. */
	private String page(WebView webView) throws Exception {
		// The URL is trimmed before the prefix check so stray whitespace around it does not fail
		// the test.
		String url = shadowOf(webView).getLastLoadedUrl().trim();
		assertTrue(url, url.startsWith("file:///android_asset/"));
		try (InputStream in = webView.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
