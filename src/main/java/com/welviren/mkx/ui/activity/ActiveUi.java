package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.ActiveFragment;

/**
 * 活动界面
 */
public class ActiveUi extends BaseActivity {

	private ActiveFragment activeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeFragment = new ActiveFragment();
		addFragment(activeFragment);
	}

	/**
	 * Back goes to the fragment first, so the web page steps back before the screen closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (activeFragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
