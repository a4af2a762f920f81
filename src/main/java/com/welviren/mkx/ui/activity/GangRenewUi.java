/*
 * Hosts one GangRenewFragment, created in initUi, and lets it claim the back key before the
 * default handling.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.GangRenewFragment;

/**
 * 特品续费
 */
public class GangRenewUi extends BaseActivity {

	private GangRenewFragment gangRenewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		gangRenewFragment = new GangRenewFragment();
		addFragment(gangRenewFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result consumes the back key. False leaves it to the activity's default
			// handling.
			boolean ret = gangRenewFragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
