/*
 * Screen whose content is a PrivateFragment, which initUi creates and passes to addFragment right
 * after the base setup in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PrivateFragment;

public class PrivateUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	// 绑定界面
	private void initUi(){
		PrivateFragment privateFragment=new PrivateFragment();
		addFragment(privateFragment);

	}
}
