/*
 * Screen with the title bar hidden that shows a RegisterLoginFragment. On back it calls
 * showExitAppDialog instead of super.onBackPressed.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.RegisterLoginFragment;

public class RegisterLoginUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		addFragment(new RegisterLoginFragment());
	}

	public void onBackPressed() {
		showExitAppDialog();
	}

}
