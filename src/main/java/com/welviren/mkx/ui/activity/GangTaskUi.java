/*
 * Passes gangID from the launching intent, or 0 if absent, to one GangTaskFragment and forwards
 * each key-down event to it.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.GangTaskFragment;

public class GangTaskUi extends BaseActivity {

	private GangTaskFragment fragment;

	private int gangID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gangID = getIntent().getIntExtra("gangID", 0);

		fragment = new GangTaskFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("gangID", gangID);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's handling does not stop the event, and the default handling always runs
		// afterwards.
		fragment.handleOnKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
