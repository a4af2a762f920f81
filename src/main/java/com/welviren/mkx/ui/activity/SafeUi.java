/*
 * Screen whose content is a SafeFragment, which initUi creates and passes to addFragment after the
 * base setup.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.SafeFragment;

public class SafeUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	// 绑定界面
	private void initUi(){
		SafeFragment safeFragment=new SafeFragment();
		addFragment(safeFragment);
	}

}
