/*
 * Screen whose only content is a MySelfShowFragment, passed to addFragment once in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MySelfShowFragment;

public class MySelfShowUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new MySelfShowFragment());
	}
}
