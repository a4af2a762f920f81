/*
 * Shows a CharmRankingFragment in the base content frame, added once in onCreate with no
 * back-stack entry.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.CharmRankingFragment;

public class CharmRankingListUi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CharmRankingFragment charmRankingFragment = new CharmRankingFragment();
		addFragment(charmRankingFragment);
		
	}

}
