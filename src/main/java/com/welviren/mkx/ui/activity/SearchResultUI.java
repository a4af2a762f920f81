/*
 * Screen whose content is a SearchResultFragment, which initFragment creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.SearchResultFragment;

public class SearchResultUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        addFragment(searchResultFragment);
    }

}
