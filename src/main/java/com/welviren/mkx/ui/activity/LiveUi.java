/*
 * Hosts a LiveFragment and sends the back key to it before the default handling.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.LiveFragment;

@SuppressLint({ "NewApi", "NewApi" })
public class LiveUi extends BaseActivity
{
	private LiveFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new LiveFragment();
		addFragment(fragment);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed only when the fragment's onBackPressed returns true. Any other key, or
		// a back press the fragment declines, goes to super.onKeyDown.
		return keyCode == KeyEvent.KEYCODE_BACK && fragment.onBackPressed() ? true
				: super.onKeyDown(keyCode, event);

	}

}
