/*
 * Shows the statement screen: initUi hides the title bar and adds one EditionStatementFragment,
 * and no other state is kept.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.EditionStatementFragment;

/**
 * 版权申明
 */
public class EditionStatementUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		hideTitleBar();
		EditionStatementFragment editionStatement = new EditionStatementFragment();
		addFragment(editionStatement);
	}

}
