/*
 * Screen hosting a single CreateGangFragment, added after the base activity's onCreate with no
 * intent data passed on.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.CreateGangFragment;

/**
 * 创建特品
 */
public class CreateGangUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreateGangFragment createGangFragment = new CreateGangFragment();
		addFragment(createGangFragment);
	}

}
