/*
 * Shows shows filtered by tag by adding one LimitShowListByTagFragment in initFragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.LimitShowListByTagFragment;

public class LimitshowOfTagUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initFragment();
	}

	private void initFragment() {
		LimitShowListByTagFragment fragment = new LimitShowListByTagFragment();
		addFragment(fragment);
	}
}
