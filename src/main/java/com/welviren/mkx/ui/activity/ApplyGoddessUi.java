package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ApplyGoddessFragment;

/**
 * 申请女神
 */
public class ApplyGoddessUi extends BaseActivity {

	/**
	 * Path of the photo chosen in the guide. Static, so it lasts while the process lives.
	 */
	public static String applyGoddessFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new ApplyGoddessFragment());
	}
}
