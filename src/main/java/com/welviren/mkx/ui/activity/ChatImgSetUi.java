/*
 * Screen that hosts one ChatImgSetFragment, added right after the MonitoredActivity superclass's
 * onCreate returns.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ChatImgSetFragment;

/**
 * 设置界面
 */
public class ChatImgSetUi extends MonitoredActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addFragment(new ChatImgSetFragment());
	}
}
