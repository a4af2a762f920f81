/*
 * Screen whose only content is a LiveListFragment, passed to addFragment once in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.LiveListFragment;

public class LiveListUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new LiveListFragment());
	}
}
