/*
 * Adds a BindPhoneFragment to the base content frame in onCreate; the layout, lifecycle and
 * request handling come from BaseActivity.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.BindPhoneFragment;

public class BindPhoneUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		BindPhoneFragment mBindPhoneFragment = new BindPhoneFragment();
		addFragment(mBindPhoneFragment);
	}

}
