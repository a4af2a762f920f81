/*
 * Screen whose only content is an AboutFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AboutFragment;

/**
 * 关于界面
 */
public class AboutUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AboutFragment());
	}
}
