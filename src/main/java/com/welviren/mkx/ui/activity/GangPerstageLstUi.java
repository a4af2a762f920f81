/*
 * Seat-arrangement screen that adds one GangPerstageLstFragment after the base onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GangPerstageLstFragment;

/**
 * 特品排坐位
 */
public class GangPerstageLstUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new GangPerstageLstFragment());
	}

}
