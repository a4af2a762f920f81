package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MyLimitShowListFragment;

/**
 * 某用户的身材秀列表. The fragment reads the user from the intent itself.
 */
public class LimitShowListUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new MyLimitShowListFragment());
	}
}
