/*
 * Gathers stateless static helpers, most of which reach the application instance for resources,
 * settings, the logged-in user, the clock offset and the storage keys. The mark loaders rebuild a
 * container from scratch on every call and add views in a fixed order until a count cap is
 * reached. The signing code builds a canonical string, computes its HMAC-SHA1 with the secret and
 * Base64-encodes the digest.
 */
package com.welviren.mkx.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.MbmApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通用工具类: device and app info, screen sizes, user marks, distances and the file store's
 * request signing.
 */
public class Utils {

	/**
	 * 手机号码: 11 digits with the prefixes LoginTask takes for a phone (13x, 15x but 154, 180, 185-189).
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile(Constant.SYS.PHONE_PATTERN);

	/**
	 * Marks that loadAllMark shows grey when the user lacks them, so the user can tap to get them.
	 */
	private static final String[] GRAY_MARK_NAMES = { "vip_1", "goddess" };
	/**
	 * This runs parallel to GRAY_MARK_NAMES: index i of both arrays describes the same mark, so
	 * both must keep the same length and order.
	 */
	private static final int[] GRAY_MARK_ICONS = { R.drawable.mbm_diamond_member_icon_gray,
			R.drawable.mbm_goddess_icon_gray };

	public static int dip2px(float dpValue) {
		float scale = MbmApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 5dp at density 1.5
		// gives 7.5 + 0.5, which is 8 px instead of 7.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * VIP until the end time, measured on the server's clock (local time plus the interval time).
	 */
	public static boolean isVip(BaseUserInfo user) {
		if (user == null || user.getVip() == null) {
			return false;
		}
		long now = System.currentTimeMillis() + MbmApplication.getInstance().getIntervalTime();
		// The comparison is strict, so an end time equal to now counts as expired.
		return user.getVip().getVipEndTime() > now;
	}

	/**
	 * 下拉刷新的颜色
	 */
	public static void setSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	public static void loadMarks(ViewGroup container, BaseUserInfo user, Context context) {
		// Integer.MAX_VALUE means there is no cap, and null params keeps each ImageView's default
		// layout.
		loadMarks(container, user, context, Integer.MAX_VALUE, null);
	}

	/**
	 * 显示用户的标签图标, at most maxCount of them; marks missing from markIconMap are skipped.
	 */
	public static void loadMarks(ViewGroup container, BaseUserInfo user, Context context, int maxCount,
			ViewGroup.LayoutParams params) {
		// The container is cleared first so that binding it again never duplicates icons; a
		// missing user or mark list leaves it empty.
		container.removeAllViews();
		if (user == null || user.getMark() == null) {
			return;
		}
		int count = 0;
		for (String mark : user.getMark()) {
			// count grows only for marks that have an icon, so unmapped marks do not use up the
			// cap; for example, with maxCount 2 and marks a, b, c where only a and c have icons,
			// both a and c are shown.
			if (count >= maxCount) {
				break;
			}
			Integer markImgId = StringUtil.isEmptyString(mark) ? null : ImageMappingTable.markIconMap.get(mark);
			if (markImgId != null) {
				container.addView(createMarkView(context, markImgId, params));
				count++;
			}
		}
	}

	public static void loadAllMark(ViewGroup container, BaseUserInfo user, Context context,
			View.OnClickListener listener, int maxCount) {
		loadAllMark(container, user, context, listener, maxCount, null);
	}

	/**
	 * 显示全部标签: the gang badge first (tag "gang"), then the user's marks, then the VIP and
	 * goddess marks the user lacks in grey. Each view carries its mark as tag for the listener.
	 */
	public static void loadAllMark(ViewGroup container, BaseUserInfo user, Context context,
			View.OnClickListener listener, int maxCount, ViewGroup.LayoutParams params) {
		container.removeAllViews();
		if (user == null) {
			return;
		}
		// getChildCount is 0 right after removeAllViews, so here the cap only blocks a maxCount of
		// 0 or less; the child count serves as the shared cap for all three groups.
		if (user.getGangID() > 0 && user.getGangBadge() != null && container.getChildCount() < maxCount) {
			ImageView badgeView = new ImageView(context);
			if (params != null) {
				badgeView.setLayoutParams(params);
			}
			user.getGangBadge().loadBadgeImage(badgeView, null);
			addMarkView(container, badgeView, "gang", listener);
		}
		// A missing array is treated as no marks, so the loop below is skipped and every grey mark
		// is still offered.
		List<String> marks = user.getMark() == null ? Collections.<String> emptyList() : Arrays.asList(user.getMark());
		for (String mark : marks) {
			Integer markImgId = StringUtil.isEmptyString(mark) ? null : ImageMappingTable.markIconMap.get(mark);
			if (markImgId != null && container.getChildCount() < maxCount) {
				addMarkView(container, createMarkView(context, markImgId, params), mark, listener);
			}
		}
		for (int i = 0; i < GRAY_MARK_NAMES.length; i++) {
			// A grey mark appears only when the user's list lacks that name; a mark the user has
			// but markIconMap cannot draw shows neither in colour nor in grey.
			if (!marks.contains(GRAY_MARK_NAMES[i]) && container.getChildCount() < maxCount) {
				addMarkView(container, createMarkView(context, GRAY_MARK_ICONS[i], params), GRAY_MARK_NAMES[i],
						listener);
			}
		}
	}

	private static ImageView createMarkView(Context context, int imgId, ViewGroup.LayoutParams params) {
		ImageView imageView = new ImageView(context);
		if (params != null) {
			imageView.setLayoutParams(params);
		}
		imageView.setImageResource(imgId);
		return imageView;
	}

	private static void addMarkView(ViewGroup container, View view, String tag, View.OnClickListener listener) {
		view.setTag(tag);
		if (listener != null) {
			view.setOnClickListener(listener);
		}
		container.addView(view);
	}

	/**
	 * "25岁 | 170cm | 1.2km"; a negative age or distance, or a height of 0 or less, is left out.
	 */
	public static String mergeUserBaseInfo(int age, int height, int dis) {
		StringBuilder info = new StringBuilder();
		// Age 0 still shows as "0岁" while a height of 0 is dropped; for example, (25, 0, 1200)
		// gives "25岁 | 1.2km".
		if (age >= 0) {
			info.append(age).append("岁");
		}
		if (height > 0) {
			// The separator goes only between parts, so (-1, 170, -1) gives just "170cm".
			if (info.length() > 0) {
				info.append(" | ");
			}
			info.append(height).append("cm");
		}
		if (dis >= 0) {
			if (info.length() > 0) {
				info.append(" | ");
			}
			info.append(getDisString(dis));
		}
		return info.toString();
	}

	/**
	 * The logged-in user's own profile shows no distance.
	 */
	public static String mergeUserBaseInfo(int age, int height, int dis, int userID) {
		// When no user is logged in, the profile does not count as the user's own, so the distance
		// is kept.
		boolean isSelf = MbmApplication.getInstance().getUser_2() != null
				&& MbmApplication.getInstance().getUser_2().getUserID() == userID;
		// Passing -1 reuses the other overload's rule that drops a negative distance.
		return mergeUserBaseInfo(age, height, isSelf ? -1 : dis);
	}

	/**
	 * 距离 in metres: below 1 km "350m", otherwise "1.2km"; a negative or unknown distance gives "".
	 */
	public static String getDisString(double dis) {
		if (Double.isNaN(dis) || dis < 0) {
			return "";
		}
		if (dis < 1000) {
			// The cast truncates, so 999.9 gives "999m"; the test uses the raw value, so anything
			// below 1000 stays in metres.
			return (int) dis + "m";
		}
		// %.1f rounds half up on the km value; for example, 1250 gives "1.3km" and 1049 gives
		// "1.0km".
		return String.format(Locale.US, "%.1fkm", dis / 1000);
	}

	/**
	 * Hides the view when the distance is unknown.
	 */
	public static void setDisView(TextView view, double dis) {
		String disStr = getDisString(dis);
		// The text is set even when the view is hidden, so the view never keeps an old distance.
		view.setVisibility(StringUtil.isEmptyString(disStr) ? View.GONE : View.VISIBLE);
		view.setText(disStr);
	}

	public static String getDateStr(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 0 when the text does not match the format.
	 */
	public static long timeStrToLong(String format, String timeStr) {
		try {
			// parse only needs a matching prefix, so text after the pattern is ignored instead of
			// causing the 0 result.
			return new SimpleDateFormat(format, Locale.CHINA).parse(timeStr).getTime();
		} catch (ParseException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "时间格式不正确:" + timeStr);
			return 0;
		}
	}

	/**
	 * RFC 1123, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
	 */
	public static String getGMTDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// The literal 'GMT' in the pattern is right only because the zone is forced to GMT here;
		// without this line, device-zone time would print under a GMT label.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/**
	 * 文件存储的签名: "OSS keyID:" plus base64(HMAC-SHA1(key, VERB\nContent-MD5\nContent-Type\nDate\n
	 * CanonicalizedHeaders + CanonicalizedResource)). Empty keys give "".
	 */
	public static String generateAuthorization(String keyID, String key, String method, String contentMd5,
			String contentType, String date, String ossHeaders, String resource) {
		if (StringUtil.isEmptyString(keyID) || StringUtil.isEmptyString(key)) {
			return "";
		}
		// ossHeaders is appended with no separator, so any canonical headers must carry their own
		// trailing newline; an empty contentMd5 or contentType still leaves its empty line.
		String stringToSign = method + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + ossHeaders
				+ resource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(StringUtil.getBytesUtf8(key), "HmacSHA1"));
			byte[] signature = mac.doFinal(StringUtil.getBytesUtf8(stringToSign));
			// NO_WRAP keeps the Base64 on one line, because a line break would end the header
			// value.
			return "OSS " + keyID + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception e) {
			// A failure of Mac.getInstance or init gives the same "" as missing keys, so callers
			// only have one failure result to check.
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "签名失败:" + e.getMessage());
			return "";
		}
	}

	/**
	 * Stored names are "userID/bucket_hash.ext", so the bucket is what the last path segment holds
	 * before its first "_", e.g. ".../42/mkxshare_7.jpg@30p?x=1" gives "mkxshare". A name without
	 * "_" is in the app's own bucket.
	 */
	public static String getBucketName(String fileName) {
		String name = fileName;
		// The query is cut before the search for '/', so a slash inside the query cannot move the
		// last segment.
		int index = name.indexOf('?');
		if (index != -1) {
			name = name.substring(0, index);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		index = name.indexOf('_');
		// The test is index > 0, not != -1: a name that starts with "_" has an empty prefix and
		// falls back to the app bucket, like a name without '_'.
		if (index > 0) {
			return name.substring(0, index);
		}
		return MbmApplication.getInstance().getS3BucketName();
	}

	/**
	 * The keys, bucket and address that S3_URI gave are all known.
	 */
	public static boolean isS3InfoExist() {
		MbmApplication app = MbmApplication.getInstance();
		return !StringUtil.isEmptyString(app.getS3Account()) && !StringUtil.isEmptyString(app.getS3Pwd())
				&& !StringUtil.isEmptyString(app.getS3BucketName()) && !StringUtil.isEmptyString(app.getS3Url());
	}

	public static boolean filterPhone(String phone) {
		// matches() needs the whole string to be a number, unlike a find() search.
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * 登录用户的头像文件名
	 */
	public static String getLocalImage() {
		return MbmApplication.getInstance().getUser_2().getImg();
	}

	public static int getSettingInt(String key, int defValue) {
		return MbmApplication.getInstance().getSettings().getInt(key, defValue);
	}

	public static void setSettingInt(String key, int value) {
		// commit writes synchronously and blocks until the value is stored.
		MbmApplication.getInstance().getSettings().edit().putInt(key, value).commit();
	}

	public static String getApplicationMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data values may be numbers or booleans in the bundle, so String.valueOf turns,
			// for example, an integer 7 into "7"; a missing key gives "", the same as a failed
			// lookup.
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "读取meta-data失败:" + name);
		}
		return "";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 版本名, e.g. "2.3.1"; "" when unknown.
	 */
	public static String getVersionStr() {
		return getAppVersion(MbmApplication.getInstance());
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Giving "" instead of null keeps callers that concatenate it, such as the crash log line,
		// from printing "null".
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 设备号: the IMEI, else the Android ID, else "N".
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission; the catch
			// then falls through to the Android ID.
			imei = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.log(LogUtil.LOG_ENUM.WARN, "没有读取IMEI的权限");
		}
		if (StringUtil.isEmptyString(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return StringUtil.isEmptyString(imei) ? "N" : imei;
	}

	/**
	 * WiFi MAC address, "N" when unknown.
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) MbmApplication.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return StringUtil.isEmptyString(mac) ? "N" : mac;
	}

	/**
	 * The first IPv4 address that is not loopback, "N" when there is none.
	 */
	public static String getIpAdress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The order follows the system's enumeration, so with several interfaces the
					// first one that qualifies wins, whichever kind it is.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "获取IP失败:" + e.getMessage());
		}
		return "N";
	}

	/**
	 * 当前网络的类型 (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), -1 without a connection.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as no network.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 网络类型: 1 WiFi, 2 2G, 3 3G, 4 4G, 0 none or unknown.
	 */
	public static int getMobileType() {
		Context context = MbmApplication.getInstance();
		int state = getNetworkState(context);
		if (state == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// A connected network that is neither WiFi nor mobile reports 0, the same as no
		// connection.
		if (state != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default of 3 covers every other subtype, including unknown ones, so only the five
		// listed older types give 2 and only LTE gives 4.
		switch (cm.getActiveNetworkInfo().getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 3;
		}
	}

	public static boolean isGpsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Network location counts too, so this is true with GPS off as long as network location is
		// on.
		return lm != null
				&& (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * 应用是否在前台: one of the app's processes is the foreground one.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// startsWith also matches the app's extra processes named as the package plus a ":"
			// suffix, so any of them in the foreground is enough.
			if (process.processName.startsWith(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
