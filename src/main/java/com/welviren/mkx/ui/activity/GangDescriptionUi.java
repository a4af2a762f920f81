/*
 * Hosts one GangDescriptionFragment and lets it intercept the back key. The field is set in initUi
 * during onCreate, before any key event can reach onKeyDown.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.GangDescriptionFragment;

/**
 * 创建特品货说明
 */
public class GangDescriptionUi extends BaseActivity {

	private GangDescriptionFragment descriptionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		descriptionFragment = new GangDescriptionFragment();
		addFragment(descriptionFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result consumes the back key, and false falls through to the default
			// handling.
			boolean ret = descriptionFragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
