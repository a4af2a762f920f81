/*
 * Part of the stand-in for the app's servers (see Backend): start and account. Device check-in,
 * version check, registration, login (the form of LoginTask and the path form of auto-login and
 * third-party login) and the profile basics; phone registration by SMS code and third-party
 * registration; account safety (password, email and phone binding, forgotten password). A login
 * or registration opens a session and answers with the account, the server's configuration and
 * the version info, as LoginRegResponseUtil.handResponseInfo reads them. The texts and mails the
 * servers send are kept in Store.outbox, where a test reads them as a user reads the phone.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.VersionUtils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AccountApi {

	private static final String[] INFO_ITEMS = {"car", "edu", "purpose", "sports"};
	/** What a login or registration tells of the device, as fields; LOGIN_URI has them from its 7th segment. */
	private static final String[] DEVICE_FIELDS = {"lat", "lon", "version", "imei", "phoneModel", "os"};

	/** sendSMS types: 注册 (PhoneRegisterFragment), 绑定手机 (BindPhoneFragment). */
	private static final int SMS_REGISTER = 1;
	private static final int SMS_BIND = 3;
	/** How long an SMS code is good for. */
	public static final long CODE_LIFE = 10 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Store store;
	private final FileStore files;
	/** Phone to the secret of its checked registration code, until it registers. */
	private final Map<String, String> secrets = new HashMap<String, String>();

	AccountApi(Backend backend) {
		this.store = backend.store;
		this.files = backend.files;
		backend.on(Url.UPLOAD_OPERATE_INFO_URL, this::activate);
		backend.on(Url.UPDATE_CHECK_URI, request -> {
			noteVersion(request.param(0));
			return Backend.answer("version", versionInfo(request.param(0)));
		});
		backend.on(Url.REGISTER_URI, this::register);
		backend.on(Url.REGISTER_URI_V2, this::register);
		backend.on(Url.LOGIN_URI_V2, request -> login(request, request.getInt("loginType", 0),
				request.getInt("userID", 0), request.get("email"), request.get("pwd"), request.get("sinaID"),
				fields(request)));
		// loginType/userID/email/pwd/sinaID/sinaToken/lat/lon/version/imei/phoneModel/os/netType/relDate
		backend.on(Url.LOGIN_URI, request -> {
			JSONObject device = new JSONObject();
			for (int i = 0; i < DEVICE_FIELDS.length; i++) {
				device.put(DEVICE_FIELDS[i], request.param(6 + i));
			}
			return login(request, request.intParam(0), request.intParam(1), request.param(2), request.param(3),
					request.param(4), device);
		});
		backend.onUser(Url.UPDATE_MSG_URI, this::updateProfile);
		// SEND_MSM and GET_BIND_PHONE_SMS_URL: one path, the type tells registration from binding
		backend.on(Url.SEND_MSM, this::sendCode);
		backend.on(Url.SMS_CHECK, this::checkCode);
		backend.on(Url.PHONE_REGISTER, this::phoneRegister);
		backend.on(Url.PHONE_REGISTER_URI, this::thirdPartyRegister);
		backend.onUser(Url.ADD_WEI_BO_URL, this::addWeibo);
		backend.on(Url.FORGET_PWD_URI, this::mailPassword);
		backend.onUser(Url.CHANGE_PASSWORD_URI, this::changePassword);
		backend.onUser(Url.BANDING_EMAIL_URI, this::bindEmail);
		backend.onUser(Url.GET_BINDED_PHONE_URL, request -> {
			if (request.user.phone == null) {
				return Backend.fail(JsonUtil.NO_BIND_PHONE);
			}
			return Backend.answer("tel", request.user.phone);
		});
		backend.onUser(Url.GET_BIND_PHONE_URL, this::bindPhone);
	}

	/** BootupUi's check-in: what the device is and which version it runs. */
	private JSONObject activate(Request request) {
		JSONObject device = new JSONObject();
		for (String field : new String[] {"version", "imei", "mac", "ip", "detail"}) {
			device.put(field, request.get(field));
		}
		device.put("time", System.currentTimeMillis());
		store.devices.put(request.get("imei"), device);
		noteVersion(request.get("version"));
		return Backend.ok();
	}

	/** 一键注册: a name and a sex make an account; its password is made here and handed back. */
	private JSONObject register(Request request) {
		Store.User user = newAccount(request);
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		user.pwd = Store.randomText(8);
		JSONObject answer = checkIn(request, user, fields(request));
		JSONArray recommended = new JSONArray();
		for (Store.User other : store.others(user, user.sexual, 9)) {
			recommended.add(other.toJson());
		}
		answer.put("users", recommended);
		return answer;
	}

	private JSONObject login(Request request, int type, int userID, String account, String pwd, String platformUserID,
			JSONObject device) {
		Store.User user;
		boolean byPassword = true;
		if (type == LoginTask.LOGIN_TYPE_UID) {
			user = store.user(userID);
		} else if (type == LoginTask.LOGIN_TYPE_MAIL) {
			user = account == null ? null : store.userByEmail(account.trim());
		} else if (type == LoginTask.LOGIN_TYPE_PHONE) {
			user = account == null ? null : store.userByPhone(account.trim());
		} else {
			// 第三方登录: the platform has signed the user in; an unknown account registers first.
			byPassword = false;
			user = platformUserID == null ? null : store.userByThirdParty(type, platformUserID);
		}
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		if (byPassword && (pwd == null || !pwd.equals(user.pwd))) {
			return Backend.fail(JsonUtil.ERROR_PWD);
		}
		return checkIn(request, user, device);
	}

	/**
	 * Records where and on what the user is, counts the days logged in in a row, opens the session
	 * and gives the answer of a login.
	 */
	private JSONObject checkIn(Request request, Store.User user, JSONObject device) {
		user.lat = number(device.getString("lat"), user.lat);
		user.lon = number(device.getString("lon"), user.lon);
		user.version = device.containsKey("version") ? device.getString("version") : user.version;
		user.imei = device.containsKey("imei") ? device.getString("imei") : user.imei;
		user.phoneModel = device.containsKey("phoneModel") ? device.getString("phoneModel") : user.phoneModel;
		user.os = device.containsKey("os") ? device.getString("os") : user.os;
		noteVersion(user.version);
		long now = System.currentTimeMillis();
		long daysSinceLast = user.loginTime == 0 ? -1 : Backend.day(now) - Backend.day(user.loginTime);
		user.loginNum = daysSinceLast == 0 ? user.loginNum : daysSinceLast == 1 ? user.loginNum + 1 : 1;
		if (daysSinceLast != 0) {
			MoneyApi.loginReward(store, user);
		}
		user.loginTime = now;
		request.login(user);

		JSONObject answer = Backend.ok();
		answer.put("user", user.ownJson());
		JSONObject sysConfig = (JSONObject) store.config.clone();
		sysConfig.put("s3Info", files.access());
		answer.put("sysConfig", sysConfig);
		answer.put("versionInfo", versionInfo(user.version));
		return answer;
	}

	/** 修改资料: the fields that are sent change, the others stay. */
	private JSONObject updateProfile(Request request) {
		Store.User user = request.user;
		String uname = request.get("uname");
		if (uname != null && uname.trim().length() == 0) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (uname != null) {
			user.uname = uname.trim();
		}
		if (request.get("signature") != null) {
			user.signature = request.get("signature");
		}
		if (request.get("img") != null && request.get("img").length() > 0) {
			user.img = request.get("img");
		}
		String birthday = request.get("birthday");
		if (birthday != null && birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			user.birthday = birthday;
			user.age = age(birthday);
		}
		user.height = request.getInt("height", user.height);
		if (request.get("income") != null) {
			user.income = request.get("income");
		}
		for (String item : INFO_ITEMS) {
			if (request.get(item) != null) {
				user.info.put(item, request.get(item));
			}
		}
		return Backend.ok();
	}

	/**
	 * 发送短信验证码: a new code for the phone replaces the one before it and lives CODE_LIFE. A
	 * registration code is refused for a phone that has an account, a binding code for a phone
	 * bound to another one.
	 */
	private JSONObject sendCode(Request request) {
		String phone = request.get("phone");
		int type = request.getInt("type", 0);
		if (phone == null || !phone.matches("1\\d{10}") || type != SMS_REGISTER && type != SMS_BIND) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (type == SMS_BIND && request.user == null) {
			return Backend.fail(JsonUtil.ERROR_TIMEOUT);
		}
		Store.User owner = store.userByPhone(phone);
		if (owner != null && owner != request.user) {
			return Backend.fail(JsonUtil.ERROR_PHONE_ALREADY_REGISTER);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject text = new JSONObject();
		text.put("text", "您的验证码是" + code + "，" + CODE_LIFE / 60000 + "分钟内有效。");
		text.put("code", code);
		text.put("type", type);
		text.put("time", System.currentTimeMillis());
		store.outbox.put(phone, text);
		return Backend.ok();
	}

	/** The code last sent to the phone for this purpose: 0 when it is right, else 98 or, when expired, 97. */
	private int codeState(String phone, String code, int type) {
		JSONObject text = phone == null ? null : store.outbox.get(phone);
		if (text == null || text.getIntValue("type") != type || !text.getString("code").equals(code)) {
			return JsonUtil.ERROR_AUTHCODE_ERROR;
		}
		return System.currentTimeMillis() - text.getLongValue("time") > CODE_LIFE ? JsonUtil.ERROR_AUTHCODE_VALIDATE
				: JsonUtil.SUCCESS;
	}

	/** 校验验证码: a right registration code gives the secret that the registration must bring. */
	private JSONObject checkCode(Request request) {
		String phone = request.get("phone");
		int state = codeState(phone, request.get("code"), request.getInt("type", 0));
		if (state != JsonUtil.SUCCESS) {
			return Backend.fail(state);
		}
		String secret = Store.randomText(16);
		secrets.put(phone, secret);
		return Backend.answer("secret", secret);
	}

	/** 手机注册: the checked phone, its code and secret, a password, a name and a sex make an account. */
	private JSONObject phoneRegister(Request request) {
		String phone = request.get("phone");
		int state = codeState(phone, request.get("code"), SMS_REGISTER);
		if (state == JsonUtil.SUCCESS && (request.get("secret") == null || !request.get("secret").equals(secrets.get(phone)))) {
			state = JsonUtil.ERROR_AUTHCODE_VALIDATE;
		}
		if (state != JsonUtil.SUCCESS) {
			return Backend.fail(state);
		}
		if (store.userByPhone(phone) != null) {
			return Backend.fail(JsonUtil.ERROR_PHONE_ALREADY_REGISTER);
		}
		String pwd = request.get("pwd");
		if (pwd == null || !validPassword(pwd)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		Store.User user = newAccount(request);
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		user.phone = phone;
		user.pwd = pwd;
		secrets.remove(phone);
		store.outbox.remove(phone);
		return checkIn(request, user, fields(request));
	}

	/**
	 * 第三方注册: the platform's user id (openID) and token of a signed-in platform account, a name
	 * and a sex make an account, which that platform logs in from then on; a password is made here,
	 * as in 一键注册, for the login by user ID. A platform account that has one already logs in.
	 */
	private JSONObject thirdPartyRegister(Request request) {
		int type = request.getInt("type", 0);
		String openID = request.get("openID");
		if (type != LoginTask.LOGIN_TYPE_WEIBO && type != LoginTask.LOGIN_TYPE_WEIXIN && type != LoginTask.LOGIN_TYPE_QQ
				|| empty(openID) || empty(request.get("token"))) {
			return Backend.fail(JsonUtil.ERROR_WEIBO_AUTHPRIZE);
		}
		Store.User user = store.userByThirdParty(type, openID);
		if (user != null) {
			return checkIn(request, user, fields(request));
		}
		user = newAccount(request);
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		user.thirdParty.put(type, openID);
		user.pwd = Store.randomText(8);
		return checkIn(request, user, fields(request));
	}

	/** 添加微博: binds a Weibo account to the user, unless it is one of the user's own already. */
	private JSONObject addWeibo(Request request) {
		String sid = request.param(0);
		if (empty(sid)) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		if (request.user.thirdParty.containsValue(sid)) {
			return Backend.ok();
		}
		Store.User owner = store.userByThirdParty(LoginTask.LOGIN_TYPE_WEIBO, sid);
		if (owner != null) {
			return Backend.fail(JsonUtil.ERROR_OPERATION);
		}
		request.user.thirdParty.put(LoginTask.LOGIN_TYPE_WEIBO, sid);
		return Backend.ok();
	}

	/** 忘记密码: gives the account a new password and mails it to the account's email address. */
	private JSONObject mailPassword(Request request) {
		Store.User user = store.userByEmail(request.param(0).trim());
		if (user == null) {
			return Backend.fail(JsonUtil.ERROR_NO_USER);
		}
		user.pwd = Store.randomText(8);
		JSONObject mail = new JSONObject();
		mail.put("text", user.uname + "，您的新密码是：" + user.pwd);
		mail.put("time", System.currentTimeMillis());
		store.outbox.put(user.email, mail);
		return Backend.ok();
	}

	/** 修改密码: old password, then the new one. */
	private JSONObject changePassword(Request request) {
		if (!request.param(0).equals(request.user.pwd)) {
			return Backend.fail(JsonUtil.ERROR_PWD);
		}
		if (!validPassword(request.param(1))) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		request.user.pwd = request.param(1);
		request.user.isChangePwd = 1;
		return Backend.ok();
	}

	/** 绑定邮箱: the email becomes the account's login, with this password. */
	private JSONObject bindEmail(Request request) {
		String email = request.param(0).trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !validPassword(request.param(1))) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		Store.User owner = store.userByEmail(email);
		if (owner != null && owner != request.user) {
			return Backend.fail(JsonUtil.ERROR_EMEIL_USED);
		}
		request.user.email = email;
		request.user.pwd = request.param(1);
		request.user.isChangePwd = 1;
		return Backend.ok();
	}

	/**
	 * 绑定手机: answers code 0 once the request is read; "result" tells the outcome: 0 bound, else
	 * the refusal (wrong or expired code, a phone bound to another account).
	 */
	private JSONObject bindPhone(Request request) {
		String phone = request.get("phone");
		int result = codeState(phone, request.get("code"), SMS_BIND);
		Store.User owner = result == JsonUtil.SUCCESS ? store.userByPhone(phone) : null;
		if (owner != null && owner != request.user) {
			result = JsonUtil.ERROR_PHONE_ALREADY_REGISTER;
		}
		if (result == JsonUtil.SUCCESS) {
			request.user.phone = phone;
			store.outbox.remove(phone);
		}
		return Backend.answer("result", result);
	}

	/** A new account with the name and sex of the registration form, or null when they are not valid. */
	private Store.User newAccount(Request request) {
		String uname = request.get("uname") == null ? "" : request.get("uname").trim();
		int sex = request.getInt("sex", 0);
		if (uname.length() == 0 || sex != 1 && sex != 2) {
			return null;
		}
		Store.User user = store.newUser();
		user.uname = uname;
		user.sex = sex;
		user.sexual = 3 - sex;
		return user;
	}

	/** The app's rule for a password: 6 to 30 characters, no spaces. */
	private static boolean validPassword(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 30 && !pwd.contains(" ");
	}

	/** Empty, or the "null" that the app's forms send for a missing value. */
	private static boolean empty(String text) {
		return text == null || text.trim().length() == 0 || text.equals("null");
	}

	private static JSONObject fields(Request request) {
		JSONObject device = new JSONObject();
		for (String field : DEVICE_FIELDS) {
			if (request.get(field) != null) {
				device.put(field, request.get(field));
			}
		}
		return device;
	}

	private static double number(String text, double def) {
		try {
			return text == null ? def : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void noteVersion(String version) {
		if (version != null && new VersionUtils(version).getVersionID() > new VersionUtils(store.newestVersion).getVersionID()) {
			store.newestVersion = version;
		}
	}

	/**
	 * The version answer. srvVersion is the newest client version the server has met, so a client
	 * is never newer than its server. The published build is offered to a client older than it.
	 */
	private JSONObject versionInfo(String clientVersion) {
		JSONObject version = new JSONObject();
		version.put("upType", 0);
		version.put("version", clientVersion);
		if (store.published != null && new VersionUtils(store.published.getString("version")).getVersionID()
				> new VersionUtils(clientVersion).getVersionID()) {
			version.putAll(store.published);
		}
		version.put("srvVersion", store.newestVersion);
		return version;
	}

	private static int age(String birthday) {
		String[] parts = birthday.split("-");
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
		int month = now.get(Calendar.MONTH) + 1;
		int monthOfBirth = Integer.parseInt(parts[1]);
		if (month < monthOfBirth || month == monthOfBirth && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[2])) {
			age--;
		}
		return Math.max(age, 0);
	}
}
