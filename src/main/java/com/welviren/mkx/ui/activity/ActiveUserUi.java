/*
 * Screen whose only content is an ActiveUserFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ActiveUserFragment;

/**
 * 活跃用户
 */
public class ActiveUserUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new ActiveUserFragment());
	}
}
