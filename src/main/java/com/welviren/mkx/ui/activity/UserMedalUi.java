/*
 * Shows the user's medals in a UserMedalFragment and offers it the back key first. When the
 * fragment declines, the activity returns RESULT_OK with an empty Intent and closes.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.UserMedalFragment;

@SuppressLint({ "NewApi", "NewApi" })
public class UserMedalUi extends BaseActivity {
	private UserMedalFragment userMedalFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userMedalFragment = new UserMedalFragment();

		addFragment(userMedalFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isHandler = false;
			if (null != userMedalFragment){
				isHandler = userMedalFragment.onBackPressed();
			}
			// Only a false answer from the fragment, or a null fragment, reaches finish().
			if(isHandler){
				return true;//not call super.onkeyDown
			}
			Intent mIntent = new Intent();
			setResult(RESULT_OK, mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
