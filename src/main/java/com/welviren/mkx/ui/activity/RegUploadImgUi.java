/*
 * Screen whose only content is a RegUploadImgFragment, passed to addFragment once when the
 * activity is created.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.RegUploadImgFragment;

public class RegUploadImgUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new RegUploadImgFragment());
	}
}
