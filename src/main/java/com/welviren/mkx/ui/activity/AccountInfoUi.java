/*
 * Screen whose only content is an AccountInfoFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AccountInfoFragment;

/**
 * 提现账户
 */
public class AccountInfoUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AccountInfoFragment());
	}
}
