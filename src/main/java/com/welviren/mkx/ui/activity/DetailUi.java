/*
 * Reads userID and uname from the launching intent and passes them as arguments to one
 * DetailUi2Fragment. It also checks whether userID matches the logged-in user held by
 * MbmApplication. It hides the title bar for that fragment and forwards every key-down event to
 * the fragment before the default handling runs.
 */
package com.welviren.mkx.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.fragment.DetailUi2Fragment;
import com.welviren.mkx.ui.fragment.MainViewFragment;

/**
 * 用户详细界面
 */
@SuppressLint({ "NewApi", "NewApi" })
public class DetailUi extends BaseActivity {
	public int userID;
	private String uname;

	private DetailUi2Fragment detaiUilFragment;
	// 是否为登录客户的信息
	private boolean isLoginUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing extra gives 0 for userID and null for uname, and both are still copied into
		// the fragment's arguments.
		userID = getIntent().getIntExtra("userID", 0);
		uname = getIntent().getStringExtra("uname");
		super.onCreate(savedInstanceState);		
		if (MbmApplication.getInstance().getUser_2() != null)
			if (userID == MbmApplication.getInstance().getUser_2().getUserID()) {
				isLoginUser = true;
			}
			
		detaiUilFragment = new DetailUi2Fragment();								
		Bundle bundle = new Bundle();
		bundle.putInt("userID", userID);
		bundle.putString("uname", uname);
		detaiUilFragment.setArguments(bundle);
		addFragment(detaiUilFragment);
		showOrHideTitleBar(detaiUilFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's return value is ignored, so the activity's default handling always runs
		// too, including for the back key.
		detaiUilFragment.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断顶部标题栏gone还是显示
	 */
	private void showOrHideTitleBar(MainViewFragment mainViewFragment) {
		if (mainViewFragment == null) {
			return;
		}

		// onCreate passes a DetailUi2Fragment, so this test holds there and the title bar is
		// hidden.
		boolean isDetailUiFragment = (mainViewFragment instanceof DetailUi2Fragment);
		if (isDetailUiFragment) {
			hideTitleBar();
		} else {
			showTitleBar();
		}
	}

}
