package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AppointmentsAplyLstFragment;

/**
 * 约会报名列表. The fragment reads appointmentsID and aplyList from the intent itself.
 */
public class AppointmentsAplyLstUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AppointmentsAplyLstFragment());
	}
}
