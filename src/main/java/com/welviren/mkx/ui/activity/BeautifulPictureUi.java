/*
 * Shows a BeautifulPictureFragment in BaseActivity's content frame, added once in onCreate with no
 * back-stack entry.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.BeautifulPictureFragment;

public class BeautifulPictureUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		BeautifulPictureFragment fragment = new BeautifulPictureFragment();
		addFragment(fragment);
	}

}
