/*
 * Hosts one GangFundFragment, created in initUi, and offers it the back key before the activity
 * handles it.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.GangFundFragment;

/**
 * 特品基金
 */
public class GangFundUi extends BaseActivity {

	private GangFundFragment gangFundFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		gangFundFragment = new GangFundFragment();
		addFragment(gangFundFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result consumes the back key. Otherwise the default handling runs as for any
			// other key.
			boolean ret = gangFundFragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
