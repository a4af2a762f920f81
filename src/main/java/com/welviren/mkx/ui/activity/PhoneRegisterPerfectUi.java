/*
 * Screen whose only content is a PhoneRegisterPerfectFragment, passed to addFragment once when the
 * activity is created.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PhoneRegisterPerfectFragment;

public class PhoneRegisterPerfectUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new PhoneRegisterPerfectFragment());
	}
}
