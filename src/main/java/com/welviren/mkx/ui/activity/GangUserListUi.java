/*
 * Hosts one GangUserListFragment and gives it the first chance to handle the back key.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.GangUserListFragment;

/**
 * 特品用户列表
 */
public class GangUserListUi extends BaseActivity {

	private GangUserListFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new GangUserListFragment();
		addFragment(fragment);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result consumes the back key, and false lets the default handling run.
			boolean ret = fragment.onBackPressed();
			if (ret)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
