/*
 * Part of the stand-in for the app's servers (see Backend): start and account. Device check-in,
 * version check, registration, login (the form of LoginTask and the path form of auto-login and
 * third-party login) and the profile basics. A login or registration opens a session and answers
 * with the account, the server's configuration and the version info, as
 * LoginRegResponseUtil.handResponseInfo reads them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.VersionUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class AccountApi {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String[] INFO_ITEMS = {"car", "edu", "purpose", "sports"};
	/** What a login or registration tells of the device, as fields; LOGIN_URI has them from its 7th segment. */
	private static final String[] DEVICE_FIELDS = {"lat", "lon", "version", "imei", "phoneModel", "os"};

	private final Store store;
	private final FileStore files;

	AccountApi(Backend backend) {
		this.store = backend.store;
		this.files = backend.files;
		backend.on(Url.UPLOAD_OPERATE_INFO_URL, this::activate);
		backend.on(Url.UPDATE_CHECK_URI, request -> {
			noteVersion(request.param(0));
			JSONObject answer = Backend.ok();
			answer.put("version", versionInfo(request.param(0)));
			return answer;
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
		String uname = request.get("uname") == null ? "" : request.get("uname").trim();
		int sex = request.getInt("sex", 0);
		if (uname.length() == 0 || sex != 1 && sex != 2) {
			return Backend.fail(JsonUtil.ERROR_INPUT);
		}
		Store.User user = store.newUser();
		user.uname = uname;
		user.sex = sex;
		user.sexual = 3 - sex;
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
		long daysSinceLast = user.loginTime == 0 ? -1 : day(now) - day(user.loginTime);
		user.loginNum = daysSinceLast == 0 ? user.loginNum : daysSinceLast == 1 ? user.loginNum + 1 : 1;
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
		for (String item : INFO_ITEMS) {
			if (request.get(item) != null) {
				user.info.put(item, request.get(item));
			}
		}
		return Backend.ok();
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
	 * is never newer than its server. No builds are published here, so no update is offered.
	 */
	private JSONObject versionInfo(String clientVersion) {
		JSONObject version = new JSONObject();
		version.put("upType", 0);
		version.put("version", clientVersion);
		version.put("srvVersion", store.newestVersion);
		return version;
	}

	private static long day(long time) {
		return (time + TimeZone.getDefault().getOffset(time)) / DAY;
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
