/*
 * Passes gangID and the serialized GangInfo from the launching intent to one GangDetailUiFragment,
 * as arguments under the same keys. It then forwards every key-down event to that fragment.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.ui.fragment.GangDetailUiFragment;

public class GangDetailUi extends BaseActivity {

	private int gangID;

	private GangDetailUiFragment detaiUilFragment;
	// 是否为登录客户的信息
	private boolean isLoginUser = false;

	private GangInfo gangInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing gangID becomes 0 and a missing gangInfo becomes null, and both are passed on
		// unchanged.
		gangID = getIntent().getIntExtra("gangID", 0);
		gangInfo = (GangInfo) getIntent().getSerializableExtra("gangInfo");

		detaiUilFragment = new GangDetailUiFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("gangID", gangID);
		bundle.putSerializable("gangInfo", gangInfo);
		detaiUilFragment.setArguments(bundle);
		addFragment(detaiUilFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's result is not checked, so the default key handling always follows.
		detaiUilFragment.handleOnKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

}
