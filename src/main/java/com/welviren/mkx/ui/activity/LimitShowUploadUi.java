/*
 * Hosts one LimitShowUploadFragment that survives recreation. onSaveInstanceState stores it in the
 * FragmentManager under "fragment", and onCreate fetches it back under the same key instead of
 * creating a new one.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.LimitShowUploadFragment;

/**
 *  自拍照上传主界面
 */
@SuppressLint({ "NewApi", "NewApi" })
public class LimitShowUploadUi extends BaseActivity {
	private LimitShowUploadFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fragment = (LimitShowUploadFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment");						
			replaceFragment(fragment,false);
		} else {
			fragment = new LimitShowUploadFragment();
			addFragment(fragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed here, whatever the fragment's onBackPressed does, while
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.onBackPressed();			
			ret = true;			
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		// putFragment requires the fragment to be attached to this FragmentManager when state is
		// saved.
		getSupportFragmentManager().putFragment(outState, "fragment", fragment);		
		super.onSaveInstanceState(outState);
	}	
}
