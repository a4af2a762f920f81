/*
 * Hosts one DonationFragment, created in initUi, and gives it first say on the back key.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.DonationFragment;

/**
 * 捐赠界面
 */
public class DonationUi extends BaseActivity {

	private DonationFragment donationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		donationFragment = new DonationFragment();
		addFragment(donationFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the fragment's onBackPressed returns true the key is consumed. Otherwise it falls
		// through to the activity's default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean ret = donationFragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
