/*
 * Hosts one GangUserListInfoFragment, created in initUi and kept in a field, after the base
 * onCreate has run.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GangUserListInfoFragment;

/**
 * 特品用户信息
 */
public class GangUserListInfo extends BaseActivity {

	private GangUserListInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		fragment = new GangUserListInfoFragment();
		addFragment(fragment);
	}

}
