package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ShowImgFragment;

/**
 * 大图浏览. The fragment reads the file list and index from the intent itself.
 */
public class ShowImgUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new ShowImgFragment());
	}
}
