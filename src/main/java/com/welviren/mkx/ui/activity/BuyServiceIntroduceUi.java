/*
 * Adds a BuyVipIntroduceFragment to the base content frame in onCreate; everything else comes from
 * BaseActivity's layout and lifecycle.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.BuyVipIntroduceFragment;

public class BuyServiceIntroduceUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		BuyVipIntroduceFragment mIntroduceFragment = new BuyVipIntroduceFragment();
		addFragment(mIntroduceFragment);
	}
}
