package com.welviren.mkx.util;

import android.app.ActionBar;

import java.lang.reflect.Method;

/**
 * 魅族SmartBar: the action bar of Meizu phones has two more methods. They are called by reflection,
 * so on other phones these calls do nothing.
 */
public class SmartBarUtils {

	/**
	 * Puts the action bar's tabs into the SmartBar at the bottom.
	 */
	public static void setActionBarTabsShowAtBottom(ActionBar actionbar, boolean showAtBottom) {
		invoke(actionbar, "setTabsShowAtBottom", showAtBottom);
	}

	/**
	 * Lets the action bar view collapse when it shows nothing.
	 */
	public static void setActionBarViewCollapsable(ActionBar actionbar, boolean collapsable) {
		invoke(actionbar, "setActionBarViewCollapsable", collapsable);
	}

	private static void invoke(ActionBar actionbar, String methodName, boolean value) {
		try {
			Method method = ActionBar.class.getMethod(methodName, boolean.class);
			method.invoke(actionbar, value);
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "no SmartBar: " + methodName);
		}
	}
}
