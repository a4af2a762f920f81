/*
 * Hosts one LimitShowBrowserFragment, routes the back key to it, and closes its reply input when a
 * touch starts outside that input. On each ACTION_DOWN, dispatchTouchEvent asks isShouldHideInput
 * to compare the touch with the fragment's replyInputLayout bounds. It then either calls
 * closeReply or dispatches the event normally.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welviren.mkx.ui.fragment.LimitShowBrowserFragment;

/**
 * 自拍照浏览
 */
@SuppressLint({ "NewApi", "NewApi" })
public class LimitShowBrowserUi extends BaseActivity {
	private LimitShowBrowserFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new LimitShowBrowserFragment();
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean ret = fragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isDefaultB = true;
		// Only ACTION_DOWN is checked. A down outside the input is consumed by returning true,
		// without being passed to the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				// 隐藏虚拟键盘
				this.fragment.closeReply();
			} else {
				isDefaultB = super.dispatchTouchEvent(ev);
			}
			return isDefaultB;
		}
		// Other actions go to the window first and fall back to onTouchEvent when no view handles
		// them.
		if (!getWindow().superDispatchTouchEvent(ev))
			isDefaultB = onTouchEvent(ev);
		return isDefaultB;
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不需要隐藏
	 * 
	 * @param v
	 *            用户点击的控件
	 * @param event
	 * @return
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			fragment.replyInputLayout.getLocationInWindow(l);
			// Bounds are in window coordinates. For example, a layout at (0, 1200) of size
			// 1080x150 spans y 1200 to 1350, so a tap at y 1000 returns true. Touches exactly on
			// an edge count as outside.
			int left = l[0], top = l[1], bottom = top
					+ fragment.replyInputLayout.getHeight(), right = left
					+ fragment.replyInputLayout.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}
