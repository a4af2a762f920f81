/*
 * Screen whose content is a PuzzleGameRankFragment, which initFragment creates and passes to
 * addFragment right after super.onCreate runs.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.PuzzleGameRankFragment;

public class PuzzleGameRankUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment(){
        PuzzleGameRankFragment puzzleGameRankFragment = new PuzzleGameRankFragment();
        addFragment(puzzleGameRankFragment);
    }

}
