/*
 * Entry screen that hides the title bar and hosts one IndexFragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.IndexFragment;

/**
 * 主界面（入口界面）
 */
public class IndexUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		IndexFragment frag = new IndexFragment();
		addFragment(frag);
	}

	@Override
	public void onBackPressed() {
		showExitAppDialog();
	}
}
