/*
 * Screen whose content is a PayCardFragment, which initUi creates and passes to addFragment after
 * the base setup.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PayCardFragment;

public class PayCardUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	// 绑定界面
	private void initUi(){
		PayCardFragment payFragment=new PayCardFragment();
		addFragment(payFragment);
	}

}
