/*
 * Settings screen that shows a SettingFragment and implements its SelectedListener. SafeSelected
 * starts UpdatePwdUi and BuyServiceSelected starts BuyServiceIntroduceUi, while back returns a
 * result to the caller.
 */
package com.welviren.mkx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.SettingFragment;

public class SettingUi extends BaseActivity implements SettingFragment.SelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	// 绑定界面
	private void initUi(){
		SettingFragment settingFragment=new SettingFragment();
		addFragment(settingFragment);
	}
	@Override
	public void SafeSelected() {
		Intent intent=new Intent(this, UpdatePwdUi.class);
		startActivity(intent);
	}
	@Override
	public void BuyServiceSelected() {
		startActivity(new Intent(this, BuyServiceIntroduceUi.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always reports RESULT_OK with the modifyInfo extra set to false, then calls
			// finish. The key is still passed to super.onKeyDown afterwards.
			Intent intent = new Intent();
			intent.putExtra("modifyInfo", false);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
