/*
 * Hosts BuyGiftFragment and gives it first claim on the Back key. If the fragment does not consume
 * the key, the screen sets RESULT_OK with an empty intent and finishes.
 */
package com.welviren.mkx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.BuyGiftFragment;

public class BuyGiftUi extends BaseActivity {

	private BuyGiftFragment buyGiftFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buyGiftFragment = new BuyGiftFragment();
		addFragment(buyGiftFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isHandler = false;
			// A missing fragment counts as not handled.
			if (buyGiftFragment != null) {
				isHandler = buyGiftFragment.onBackPressed();
			}
			if (isHandler) {
				return true;
			}
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
