/*
 * Hides the title bar and hosts one ExperienceFragment, keeping no reference to the fragment
 * afterwards.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ExperienceFragment;

public class ExperienceUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		ExperienceFragment detaiUilFragment = new ExperienceFragment();
		addFragment(detaiUilFragment);
	}

}
