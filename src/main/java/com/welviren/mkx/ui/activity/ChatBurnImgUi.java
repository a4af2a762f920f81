/*
 * Hosts a single ChatBurnImgFragment, added through the base activity's addFragment once onCreate
 * has run.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ChatBurnImgFragment;

public class ChatBurnImgUi extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addFragment(new ChatBurnImgFragment());
	}
}
