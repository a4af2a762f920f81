/*
 * Full-screen recording screen that shows an FFmpegRecordVideoFragment. Each event the fragment
 * reports through OnFragmentEventListener swaps it for a fresh instance, whatever the map holds,
 * and back goes to the current instance first.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.FFmpegRecordVideoFragment;

import java.util.HashMap;

/**
 * 录制视频界面
 *
 */

public class RecordVideoUi extends BaseActivity implements FFmpegRecordVideoFragment.OnFragmentEventListener {

    private FFmpegRecordVideoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        fragment = new FFmpegRecordVideoFragment();
        addFragment(fragment);
    }

    /**
     * Removes the current fragment before adding the new one, and reassigns the field so later
     * back presses reach the new instance.
     */
    public void reloadFragment() {
        removeFragment(fragment);
        fragment = new FFmpegRecordVideoFragment();
        addFragment(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && fragment.onBackPressed() ? true : super.onKeyDown(keyCode, event);

    }

    @Override
    public void onEvent(HashMap hashMap) {
        reloadFragment();
    }
}
