/*
 * Welcome screen that hides the base title bar and then adds a new WelcomFragment as its content.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.WelcomFragment;

public class WelcomeUi extends BaseActivity {
	public final String TAG = "WelcomeUi";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		addFragment(new WelcomFragment());
	}
}
