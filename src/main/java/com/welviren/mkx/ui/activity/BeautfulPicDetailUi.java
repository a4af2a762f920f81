/*
 * Hosts a BeautfulPicDetailFragment in the base content frame and routes the Back key to that
 * fragment's onBackPressed. The key is always consumed, so leaving the screen on Back is up to the
 * fragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.BeautfulPicDetailFragment;

public class BeautfulPicDetailUi extends BaseActivity {

	private BeautfulPicDetailFragment picFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picFragment = new BeautfulPicDetailFragment();
		addFragment(picFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			picFragment.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
