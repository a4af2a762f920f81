/*
 * Shows the tag-choosing screen by adding one ChooseTagFragment after the base onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.ChooseTagFragment;

public class ChooseTagUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addFragment(new ChooseTagFragment());
	}
}
