/*
 * Help screen whose initUi adds one HelpFragment after the base onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.HelpFragment;

/**
 * 帮助界面
 */
public class HelpUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		HelpFragment helpFragment = new HelpFragment();
		addFragment(helpFragment);
	}
	
}
