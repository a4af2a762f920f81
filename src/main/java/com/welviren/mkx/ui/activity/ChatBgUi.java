/*
 * Adds a ChatBgFragment to BaseActivity's content frame in onCreate; everything else is inherited.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ChatBgFragment;

public class ChatBgUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatBgFragment fragment = new ChatBgFragment();
		addFragment(fragment);
	}
}
