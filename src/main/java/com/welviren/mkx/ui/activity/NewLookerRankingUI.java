/*
 * Screen whose content is a NewLookerRankingFragment, which initFragment creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.NewLookerRankingFragment;

public class NewLookerRankingUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        NewLookerRankingFragment newLookerRankingFragment = new NewLookerRankingFragment();
        addFragment(newLookerRankingFragment);
    }

}
