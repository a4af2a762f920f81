package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AroundFragment;

/**
 * 附近的人, the nearby page on its own screen.
 */
public class AroundUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AroundFragment aroundFragment = new AroundFragment();
		// Marked as showing, so its onResume draws the title bar.
		aroundFragment.setShowState(true);
		addFragment(aroundFragment);
	}
}
