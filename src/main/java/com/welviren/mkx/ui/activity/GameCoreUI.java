/*
 * Main game screen that, through initFragment, adds a single GameCoreFragment after the base
 * onCreate returns.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.GameCoreFragment;

/**
 * 游戏核心主界面
 */
public class GameCoreUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initFragment();
	}

	private void initFragment() {
		GameCoreFragment fragment = new GameCoreFragment();
		addFragment(fragment);
	}
}
