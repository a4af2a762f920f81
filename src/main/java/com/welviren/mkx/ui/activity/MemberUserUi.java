/*
 * Screen whose content is a MemberUserFragment, which initUi creates and passes to addFragment
 * right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MemberUserFragment;

public class MemberUserUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	// 绑定界面
	private void initUi() {
		MemberUserFragment memberUserFragment = new MemberUserFragment();
		addFragment(memberUserFragment);

	}

}
