/*
 * Hides the title bar, then hosts one CropImgFragment that is given this activity in its
 * constructor.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.CropImgFragment;

public class CropImgUi extends MonitoredActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.hideTitleBar();
		super.addFragment(new CropImgFragment(this));
	}
}
