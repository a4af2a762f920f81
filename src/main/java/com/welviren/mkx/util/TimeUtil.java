package com.welviren.mkx.util;

import com.welviren.mkx.model.MbmApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类. Relative times are measured on the server's clock (local time plus the
 * interval time).
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * "刚刚", "5分钟前", "3小时前", "2天前", and the date for anything older than 30 days.
	 */
	public static String convertTimeToStr(long time) {
		long diff = System.currentTimeMillis() + MbmApplication.getInstance().getIntervalTime() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 免打扰时间: milliseconds after midnight as "HH:mm", e.g. 79200000 gives "22:00".
	 */
	public static String countTroubleTime(long time) {
		long minutes = time / MINUTE;
		return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	/**
	 * 禁言剩余时间: seconds as "1天2小时3分钟"; parts that are 0 are left out, and less than a
	 * minute gives "1分钟".
	 */
	public static String countSurplusTime(int seconds) {
		long days = seconds / (24 * 3600);
		long hours = seconds % (24 * 3600) / 3600;
		long minutes = seconds % 3600 / 60;
		StringBuilder str = new StringBuilder();
		if (days > 0) {
			str.append(days).append("天");
		}
		if (hours > 0) {
			str.append(hours).append("小时");
		}
		if (minutes > 0 || str.length() == 0) {
			str.append(Math.max(minutes, 1)).append("分钟");
		}
		return str.toString();
	}

	/**
	 * Milliseconds as seconds with one decimal, e.g. 65432 gives "65.4秒".
	 */
	public static String convertToSecondTime(long millis) {
		return String.format(Locale.US, "%.1f秒", millis / 1000.0);
	}

	/**
	 * Seconds as "mm:ss", e.g. 65 gives "01:05".
	 */
	public static String convertToMinuteTime(long seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 由生日 "yyyy-MM-dd" 算年龄, 0 when the text is not a date.
	 */
	public static int birthdayConvertToAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			return Math.max(age, 0);
		} catch (ParseException e) {
			return 0;
		}
	}
}
