/*
 * Screen whose only content is an ApplyGoddessGuideFragment, added after the base onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ApplyGoddessGuideFragment;

/**
 * 申请女神引导
 */
public class ApplyGoddessGuideUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new ApplyGoddessGuideFragment());
	}
}
