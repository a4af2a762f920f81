/*
 * Image editing screen that keeps the ImageEditorFragment it adds in initUi in a field.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ImageEditorFragment;

/**
 * 图片编辑
 */
public class ImageEditorUi extends BaseActivity {

	private ImageEditorFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		fragment= new ImageEditorFragment();
		addFragment(fragment);
	}	
}
