/*
 * Hands the GangInfo from the launching intent to one GangInfoEditUiFragment as its "gangInfo"
 * argument, and forwards each key-down event to it.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.ui.fragment.GangInfoEditUiFragment;

/**
 * 特品信息修改
 */
public class GangInfoEditUi extends BaseActivity {

	private GangInfoEditUiFragment fragment;

	private GangInfo gangInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is absent the argument is null, and the fragment receives it as is.
		gangInfo = (GangInfo) getIntent().getSerializableExtra("gangInfo");
		fragment = new GangInfoEditUiFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("gangInfo", gangInfo);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling always runs after the fragment has seen the event.
		fragment.handleOnKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
