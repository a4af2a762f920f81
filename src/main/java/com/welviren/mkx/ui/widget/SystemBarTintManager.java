package com.welviren.mkx.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity whose window has translucent status and navigation bars:
 * a plain view of the bar's height is laid over the top of the window (status bar) and over its
 * bottom (navigation bar, only on devices that show one). Each tint view is shown once enabled;
 * the status bar takes the colour given, the navigation bar keeps a half-dark default.
 */
public class SystemBarTintManager {

	private static final int DEFAULT_TINT_COLOR = 0x99000000;

	private final View statusBarTintView;
	private final View navBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		Resources res = activity.getResources();

		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getInternalDimension(res, "status_bar_height"));
		statusParams.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(statusParams);
		statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);

		// 有实体菜单键的设备没有虚拟导航栏
		int navBarHeight = ViewConfiguration.get(activity).hasPermanentMenuKey() ? 0
				: getInternalDimension(res, "navigation_bar_height");
		navBarTintView = new View(activity);
		FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, navBarHeight);
		navParams.gravity = Gravity.BOTTOM;
		navBarTintView.setLayoutParams(navParams);
		navBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
		navBarTintView.setVisibility(View.GONE);
		decorView.addView(navBarTintView);
	}

	private static int getInternalDimension(Resources res, String name) {
		int resourceId = res.getIdentifier(name, "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
}
