/*
 * Feedback screen whose initUi adds one FeedbackFragment after the base onCreate, keeping no
 * reference to it.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.FeedbackFragment;

/**
 * 反馈信息
 */
public class FeedbackUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		FeedbackFragment feedbackFragment = new FeedbackFragment();
		addFragment(feedbackFragment);
	}

}
