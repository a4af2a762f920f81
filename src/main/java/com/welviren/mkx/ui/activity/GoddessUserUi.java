/*
 * Showcase screen that adds one GoddessUserFragment after the base onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GoddessUserFragment;

/**
 * 限时秀女神号专栏
 */
public class GoddessUserUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addFragment(new GoddessUserFragment());
	}
}
