package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AppointmentsDetailFragment;

/**
 * 约会详情. The fragment reads appointmentID from the intent itself.
 */
public class AppointmentsDetailUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AppointmentsDetailFragment());
	}
}
