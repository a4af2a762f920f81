/*
 * Screen whose content is a LookMembersInfoFragment, which initUi creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.LookMembersInfoFragment;

public class LookMembersInfoUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	// 绑定界面
	private void initUi() {
		LookMembersInfoFragment lookMembersInfoFragment = new LookMembersInfoFragment();
		addFragment(lookMembersInfoFragment);

	}

}
