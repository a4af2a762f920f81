/*
 * Activity whose onCreate runs the base setup and then shows a new UpdatePwdFragment through the
 * base class's addFragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.UpdatePwdFragment;

public class UpdatePwdUi extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	private void initUi(){
		UpdatePwdFragment  safeFragment = new UpdatePwdFragment();
		addFragment(safeFragment);
	}
}
