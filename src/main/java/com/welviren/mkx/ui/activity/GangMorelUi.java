/*
 * Copies masterID and the serialized GangInfo from the launching intent into the arguments of one
 * GangMoreFragment, under the same keys. Every key-down event is then offered to that fragment
 * before the activity's own handling.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.ui.fragment.GangMoreFragment;

/**
 * 特品更多
 */
@SuppressLint({ "NewApi", "NewApi" })
public class GangMorelUi extends BaseActivity {

	private GangMoreFragment fragment;
	// 群的会长
	private int masterID;

	private GangInfo gangInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// masterID defaults to 0 when the intent has no such extra, and gangInfo to null.
		masterID = getIntent().getIntExtra("masterID", 0);
		gangInfo = (GangInfo) getIntent().getSerializableExtra("gangInfo");
		fragment = new GangMoreFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("masterID", masterID);
		bundle.putSerializable("gangInfo", gangInfo);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's handling never stops the event, so super.onKeyDown always runs
		// afterwards.
		fragment.handleOnKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

}
