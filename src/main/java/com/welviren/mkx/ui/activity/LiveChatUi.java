/*
 * Shows a LiveChatFragment as this screen's content and lets it handle the back key first. If the
 * fragment declines, the screen returns RESULT_OK with an empty intent and finishes.
 */
package com.welviren.mkx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.LiveChatFragment;

public class LiveChatUi extends BaseActivity {

	private LiveChatFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new LiveChatFragment();
		addFragment(fragment);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isHandler = false;
			if(fragment!=null){
				isHandler = fragment.onBackPressed();
			}
			if (isHandler) {
				return true;
			} else {
				// The fragment did not consume back, so RESULT_OK goes to the caller before the
				// screen closes.
				final Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

}
