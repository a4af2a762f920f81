/*
 * Screen whose content is a PhoneRegisterFragment, which initFragment creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PhoneRegisterFragment;

public class PhoneRegisterUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        PhoneRegisterFragment phoneRegisterFragment = new PhoneRegisterFragment();
        addFragment(phoneRegisterFragment);
    }

}
