package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AddTransportationFragment;

/**
 * 选择交通工具. The fragment returns the chosen car_id as the result.
 */
public class AddTransportationUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new AddTransportationFragment());
	}
}
