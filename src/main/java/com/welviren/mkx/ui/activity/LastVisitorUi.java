/*
 * Recent-visitor screen that adds one LastVisitorListFragment after the base onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.LastVisitorListFragment;

/**
 * 最近访客
 */
public class LastVisitorUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LastVisitorListFragment lastVisitorFragment = new LastVisitorListFragment();
		addFragment(lastVisitorFragment);
	}
}
