/*
 * Screen whose content is a SendGiftPersonSelectMainFragment, which initUi creates and passes to
 * addFragment after the base setup in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.SendGiftPersonSelectMainFragment;

public class SelectPersonGiftUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
	// 绑定界面
	private void initUi(){
		SendGiftPersonSelectMainFragment safeFragment=new SendGiftPersonSelectMainFragment();
		addFragment(safeFragment);
	}
}
