/*
 * Screen whose only content is a StarUserFragment, passed to addFragment once in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.StarUserFragment;

public class StarUserUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new StarUserFragment());
	}
}
