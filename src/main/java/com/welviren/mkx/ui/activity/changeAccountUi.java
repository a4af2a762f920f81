/*
 * Activity whose onCreate runs the base setup and then adds a new AccountChangeFragment as its
 * content.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AccountChangeFragment;

public class changeAccountUi extends BaseActivity {
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		AccountChangeFragment mAccountDitailFragment  = new  AccountChangeFragment();
		addFragment(mAccountDitailFragment);		
	}
}
