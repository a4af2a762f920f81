/*
 * Hosts a ModifyInfoFragment and implements its changeInfoListener. The fragment reports changes
 * through setIsChanged, and the flag starts false in initData.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.ModifyInfoFragment;

public class ModifyInfoUi extends BaseActivity implements ModifyInfoFragment.changeInfoListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUi runs before initData, so the fragment is already added by the time the flag is
		// reset to false.
		initUi();
		initData();
	}
	// 绑定界面
	private void initUi(){
		modifyInfoFragment=new ModifyInfoFragment();
		addFragment(modifyInfoFragment);

	}
	private ModifyInfoFragment modifyInfoFragment;
	private void initData() {
		isChanged = false;
	}

	private boolean isChanged;

	@Override
	public void setIsChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the fragment first and is consumed when it returns true. Otherwise
		// super.onKeyDown handles the key.
		return keyCode == KeyEvent.KEYCODE_BACK && modifyInfoFragment.onBackPressed() ? true
				: super.onKeyDown(keyCode, event);

	}

}
