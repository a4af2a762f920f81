/*
 * Message screen that hides the base title bar, shows a MessageFragment and lets it handle back
 * first. When the fragment declines, the activity returns RESULT_OK with an empty intent and
 * finishes.
 */
package com.welviren.mkx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.MessageFragment;

public class MessageUi extends BaseActivity {

    MessageFragment messageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        hideTitleBar();

        messageFragment= new MessageFragment();
		addFragment(messageFragment);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isHandler=false;
            if(messageFragment!=null) {
                isHandler = messageFragment.onBackPressed();
            }
			if (isHandler) {
				return true;
			} else {
				// The fragment did not consume back, so the caller gets RESULT_OK, and then the
				// screen closes.
				final Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
