/*
 * Screen whose only content is an AccountExchangeFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AccountExchangeFragment;

/**
 * 账户兑换
 */
public class AccountExchangelUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AccountExchangeFragment());
	}
}
