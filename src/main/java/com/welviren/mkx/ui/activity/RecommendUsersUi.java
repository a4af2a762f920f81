/*
 * Shows a RecommendUserFragment as its content and consumes every key press the activity receives.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.RecommendUserFragment;

public class RecommendUsersUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	// 绑定控件
	private void initUi() {
		RecommendUserFragment fragment = new RecommendUserFragment();
		addFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for each key code, back included, means super.onKeyDown never runs, so
		// the default back handling is not started here.
		return true;
	}
}
