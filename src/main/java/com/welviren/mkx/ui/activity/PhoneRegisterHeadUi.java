/*
 * Screen whose only content is a PhoneRegisterHeadragment, passed to addFragment once when the
 * activity is created.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PhoneRegisterHeadragment;

public class PhoneRegisterHeadUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new PhoneRegisterHeadragment());
	}

}
