/*
 * Screen whose content is a TimeMachineFragment, created and passed to addFragment directly in
 * onCreate after the base setup.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.TimeMachineFragment;

/**
 * 时光机
 *
 */
public class TimeMachineUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimeMachineFragment timeMachineFragment=new TimeMachineFragment();
		addFragment(timeMachineFragment);
	}

}
