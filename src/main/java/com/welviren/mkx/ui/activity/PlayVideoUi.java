/*
 * Hosts a PlayVideoFragment and tells it when the back key is pressed.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.PlayVideoFragment;

public class PlayVideoUi extends BaseActivity {
	
	private PlayVideoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new PlayVideoFragment();
		addFragment(fragment);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment is notified but cannot consume the key, so back always continues to
			// super.onKeyDown afterwards.
			fragment.onKeyDown();
		}
		return super.onKeyDown(keyCode, event);
	}

}
