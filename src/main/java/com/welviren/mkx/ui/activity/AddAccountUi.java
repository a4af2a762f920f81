/*
 * Screen whose only content is an AccountAddFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AccountAddFragment;

/**
 * 添加提现账户
 */
public class AddAccountUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AccountAddFragment());
	}
}
