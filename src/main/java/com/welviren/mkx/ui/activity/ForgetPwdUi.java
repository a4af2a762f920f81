/*
 * Hosts one ForgetPwdFragment, added after the base onCreate, for the forgotten-password screen.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ForgetPwdFragment;

/**
 * 忘记密码界面
 */
public class ForgetPwdUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new ForgetPwdFragment());
	}
}
