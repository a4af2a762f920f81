/*
 * Hosts a PuzzleImgFragment and forwards two events to it: the back key, and any new intent
 * delivered to the running activity.
 */
package com.welviren.mkx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.PuzzleImgFragment;

public class PuzzleImgActivity extends BaseActivity{

    private PuzzleImgFragment puzzleImgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        puzzleImgFragment = new PuzzleImgFragment();
        addFragment(puzzleImgFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For back, the fragment's return value is the result, and super.onKeyDown is skipped
            // whether it returns true or false.
            return puzzleImgFragment.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The intent goes only to the fragment, and setIntent is not called, so getIntent still
        // returns the intent that started the activity.
        puzzleImgFragment.onNewIntent(intent);
    }
}
