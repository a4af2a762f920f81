/*
 * Screen that creates a MyAppointmentsMainFragment after the base setup, keeps it in a field and
 * passes it to addFragment as its content.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.welviren.mkx.ui.fragment.MyAppointmentsMainFragment;

@SuppressLint({ "NewApi", "NewApi" })
public class MyAppointmentsUi extends BaseActivity {

    private MyAppointmentsMainFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new MyAppointmentsMainFragment();
        addFragment(fragment);

    }
}
