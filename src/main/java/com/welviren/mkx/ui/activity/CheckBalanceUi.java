/*
 * Hosts one CheckBalanceFragment with the title bar hidden, and lets that fragment intercept the
 * back key.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.CheckBalanceFragment;

@SuppressLint({ "NewApi", "NewApi" })
public class CheckBalanceUi extends BaseActivity {
	private CheckBalanceFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CheckBalanceFragment();
		addFragment(fragment);
		hideTitleBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment gets the back key first. A true result consumes it, and false falls
			// through to the default key handling.
			boolean ret = fragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
