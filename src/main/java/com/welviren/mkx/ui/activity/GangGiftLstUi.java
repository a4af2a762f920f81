/*
 * Screen hosting a single GangGiftLstFragment, added after the base onCreate with no arguments.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GangGiftLstFragment;

/**
 * 特品礼物列表
 */
public class GangGiftLstUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GangGiftLstFragment giftLstFragment = new GangGiftLstFragment();
		addFragment(giftLstFragment);
	}
}
