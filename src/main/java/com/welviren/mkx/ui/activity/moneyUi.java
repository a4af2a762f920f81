/*
 * Account screen activity whose onCreate runs the base setup and then adds a new MoneyFragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MoneyFragment;

//账户
public class moneyUi extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	private void initUi(){
		MoneyFragment moneyFragment = new MoneyFragment();		
		addFragment(moneyFragment);		
	}
}
