/*
 * Opens the member profile editing screen by placing a MembersInfoEditFragment in the
 * BaseActivity.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MembersInfoEditFragment;

/**
 * 会员资料编辑
 */
public class MembersInfoEditUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new MembersInfoEditFragment());
	}
}
