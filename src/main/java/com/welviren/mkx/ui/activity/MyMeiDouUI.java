/*
 * Screen whose content is a MyMeiDouFragment, which initFragment creates and passes to addFragment
 * right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MyMeiDouFragment;

public class MyMeiDouUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        MyMeiDouFragment myMeiDouFragment = new MyMeiDouFragment();
        addFragment(myMeiDouFragment);
    }

}
