/*
 * Screen whose only content is an AccountDitailFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AccountDitailFragment;

/**
 * 账户明细
 */
public class AccountDitailUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AccountDitailFragment());
	}
}
