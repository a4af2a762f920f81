/*
 * Screen whose only content is a NewDynamicFragment, passed to addFragment once in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.NewDynamicFragment;

public class NewDynamicUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new NewDynamicFragment());
	}

}
