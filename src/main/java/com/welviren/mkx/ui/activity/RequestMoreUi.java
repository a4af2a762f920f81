/*
 * Screen whose only content is a RequestMoreFragment, passed to addFragment once when the activity
 * is created.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.RequestMoreFragment;

public class RequestMoreUi extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new RequestMoreFragment());
	}
}
