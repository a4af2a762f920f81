/*
 * Shows the gang list by adding one GangListFragment in initUi once the base onCreate has run.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GangListFragment;

public class GangUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		GangListFragment gangListFragment = new GangListFragment();
		addFragment(gangListFragment);
	}

}
