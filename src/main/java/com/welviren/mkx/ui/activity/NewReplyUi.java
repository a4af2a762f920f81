/*
 * Screen whose only content is a NewReplyFragment, passed to addFragment once when the activity is
 * created.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;

import com.welviren.mkx.ui.fragment.NewReplyFragment;

public class NewReplyUi extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(new NewReplyFragment());
    }

}
