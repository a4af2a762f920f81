/*
 * Screen whose content is a TicketFragment, which initUi creates and passes to addFragment right
 * after the base setup in onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.TicketFragment;

public class TicketUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	// 绑定界面
	private void initUi() {
		TicketFragment ticketFragment = new TicketFragment();
		addFragment(ticketFragment);
	}

}
