/*
 * Activity whose onCreate runs the base setup and then adds a new VipFunctionDetailsFragment as
 * its content.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.VipFunctionDetailsFragment;

public class VipFunctionDetailsUI extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}
	private void initFragment(){
		VipFunctionDetailsFragment  vipFunctionDetailsFragment = new VipFunctionDetailsFragment();
		addFragment(vipFunctionDetailsFragment);
	}
}
