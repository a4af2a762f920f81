/*
 * Screen whose content is a PublishAppointmentsFragment, which initUi creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PublishAppointmentsFragment;

public class PublishAppointmentsUi extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    // 绑定界面
    private void initUi() {
        PublishAppointmentsFragment fragment = new PublishAppointmentsFragment();
        addFragment(fragment);
    }

}
