package com.welviren.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.CropImgUi;
import com.welviren.mkx.ui.activity.IndexUi;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.OneKeyRegisterUi;
import com.welviren.mkx.ui.activity.RegUploadImgUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J1 start, J2 log in with account and password, J3 register. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

	@Test
	public void newUserIsLedToRegisterOrLogin() {
		toRegisterLogin();
		assertEquals(Utils.getVersionStr(), backend.store.devices.values().iterator().next().getString("version"));
		assertEquals("STUB_", Url.SERVER_PREFIX);
	}

	@Test
	public void storedLoginOpensMainScreen() {
		Store.User user = account("mei@example.com", "secret12");
		logIn("mei@example.com", "secret12");
		long firstLogin = user.loginTime;

		launch();
		follow(MainUi.class);
		waitFor("the stored login", () -> user.loginTime > firstLogin);
	}

	@Test
	public void loginChecksFieldsAndPassword() {
		Store.User user = account("lily@example.com", "secret12");
		tap(toRegisterLogin(), R.id.tel_num_login);
		LoginUi login = follow(LoginUi.class);

		tap(login, R.id.loginButton);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginTask.isLogining());

		type(login, R.id.userNameEditText, "lily@example.com");
		type(login, R.id.passwordEditText, "secret99");
		tap(login, R.id.loginButton);
		waitFor("the refusal", () -> JsonUtil.getErrorMsg(JsonUtil.ERROR_PWD).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, user.loginTime);

		type(login, R.id.passwordEditText, "secret12");
		tap(login, R.id.loginButton);
		follow(MainUi.class);
		assertEquals(user.userID, MbmApplication.getInstance().getUser_2().getUserID());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		toRegisterLogin();
		// IndexUi, the entry screen with the register button, is started from the launcher
		IndexUi index = Robolectric.buildActivity(IndexUi.class).setup().get();
		tap(index, R.id.registerBtn);
		OneKeyRegisterUi form = follow(OneKeyRegisterUi.class);
		type(form, R.id.nameEditText, "小雨");
		tap(form, R.id.femaleCheckBox);
		tap(form, R.id.baseEnter);

		RegUploadImgUi head = follow(RegUploadImgUi.class);
		tap(head, R.id.img);
		ShadowDialog.getLatestDialog().findViewById(R.id.picView).performClick();
		pickPhoto(head, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		CropImgUi crop = follow(CropImgUi.class);
		tap(crop, R.id.cropSave);
		returnResult(head, crop);
		tap(head, R.id.baseEnter);
		follow(MainUi.class);

		Store.User user = backend.store.users.values().iterator().next();
		assertEquals("小雨", user.uname);
		assertEquals(2, user.sex);
		assertNotNull(backend.files.get("/" + backend.files.bucket + "/" + user.userID + "/" + user.img));

		long registered = user.loginTime;
		launch();
		follow(MainUi.class);
		waitFor("the login of the new account", () -> user.loginTime > registered);
	}
}
