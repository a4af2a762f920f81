/*
 * Hosts an UploadBeautifulPicFragment and keeps that same instance across recreation.
 * onSaveInstanceState stores it in the bundle under the key "fragment", and onCreate takes it back
 * from there. The back key goes to the fragment's sureBack instead of the default handling.
 */
package com.welviren.mkx.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.UploadBeautifulPicFragment;

public class UploadBeautifulPicUi extends BaseActivity{
	UploadBeautifulPicFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the stored fragment is taken from the bundle and swapped in with
		// replaceFragment, so it is not added a second time.
		if(savedInstanceState != null){
			fragment = (UploadBeautifulPicFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragment");
			replaceFragment(fragment,false);
		}else{
			fragment = new UploadBeautifulPicFragment();
			addFragment(fragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed here, and sureBack decides whether the screen closes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			fragment.sureBack();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getSupportFragmentManager().putFragment(outState, "fragment", fragment);
		super.onSaveInstanceState(outState);
	}

}
