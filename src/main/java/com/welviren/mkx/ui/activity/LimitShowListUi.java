package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.LimitShowMainFragment;

/**
 * 某用户的身材秀列表: the shows page in its single-user view, which it takes from the "user" extra.
 */
public class LimitShowListUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new LimitShowMainFragment());
	}
}
