/*
 * Screen with the base title bar hidden whose whole content is a RankingUserListFragment, added in
 * onCreate.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.RankingUserListFragment;

public class RankingUserListUi extends BaseActivity {

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         hideTitleBar();

         RankingUserListFragment rankingUserListFragment = new RankingUserListFragment();
         addFragment(rankingUserListFragment);
    }

}
