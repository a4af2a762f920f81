package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.CollectFragment;

/**
 * 收藏与粉丝. The fragment reads the tab index from the intent itself.
 */
public class CollectUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new CollectFragment());
	}
}
