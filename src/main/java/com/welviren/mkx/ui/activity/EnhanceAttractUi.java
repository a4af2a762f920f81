/*
 * Hosts a single EnhanceAttractFragment, which initUi creates and adds once the base onCreate has
 * run.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.EnhanceAttractFragment;

/**
 * 提高吸引力
 */
public class EnhanceAttractUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();

	}

	private void initUi() {
		EnhanceAttractFragment fragment = new EnhanceAttractFragment();
		addFragment(fragment);
	}

}
