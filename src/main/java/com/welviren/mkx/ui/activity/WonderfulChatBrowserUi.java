/*
 * Hosts a WonderfulChatBrowserFragment and offers it the back key first. It also intercepts
 * touches: a finger-down outside the fragment's replyInputLayout while an EditText has focus
 * closes the reply and is consumed. Every other touch goes through normal dispatch.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welviren.mkx.ui.fragment.WonderfulChatBrowserFragment;

@SuppressLint({ "NewApi", "NewApi" })
public class WonderfulChatBrowserUi extends BaseActivity {
	private WonderfulChatBrowserFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new WonderfulChatBrowserFragment();
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fragment.onBackPressed()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is tested, so a dismissing tap swallows just its down event while later
		// events of that gesture still reach the window.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
                fragment.closeReply();
                return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		// Events other than down go straight to the window, and fall back to the activity's
		// onTouchEvent when no view consumes them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// Returns true only when the focused view is an EditText and the touch lies strictly outside
	// replyInputLayout's bounds; a point on the edge counts as outside. For example, a layout at
	// (0, 800) sized 1080x120 spans y 800 to 920, so a tap at y 500 gives true and one at y 850
	// gives false.
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			fragment.replyInputLayout.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + fragment.replyInputLayout.getHeight();
			int right = left + fragment.replyInputLayout.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
