/*
 * Hosts BuyServiceFragment and records, through the BuyServiceListener callback, whether a service
 * was bought and its vipType. On Back it returns RESULT_OK with both values only when a purchase
 * was recorded; otherwise it finishes with no result set. Back is always consumed.
 */
package com.welviren.mkx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welviren.mkx.ui.fragment.BuyServiceFragment;

public class BuyServiceUi extends BaseActivity implements BuyServiceFragment.BuyServiceListener {

	private boolean isBuyService;
	/**
	 * Meaningful only after setBuyService has run; it is not returned unless isBuyService is true.
	 */
	private int vipType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
		initData();
	}

	private void initUi() {
		BuyServiceFragment buyServiceFragment = new BuyServiceFragment();
		addFragment(buyServiceFragment);
	}

	private void initData() {
		isBuyService = false;
	}

	@Override
	public void setBuyService(boolean isBuyService, int vipType) {
		this.isBuyService = isBuyService;
		this.vipType = vipType;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isBuyService){
			Intent intent = new Intent();
			intent.putExtra("isBuyService", isBuyService);
			intent.putExtra("vipType", vipType);
			setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
