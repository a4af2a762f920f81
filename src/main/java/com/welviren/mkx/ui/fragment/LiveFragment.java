/*
 * Shows the live screen layout, binds a few of its views and sets the title text. The gift flow
 * opens BuyGiftUi for a result unless isLoginUser is set, in which case a toast refuses it.
 * onActivityResult then passes the list of sent gifts to addNewGift.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.BuyGiftUi;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LiveFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Request code for BuyGiftUi, matched again in onActivityResult.
	 */
	private static final int RESULT_SEND_GIFT = 1;
	private TextView live_giftbtn,wonderful_info_time,wonderful_info_recharge,wonderful_info_value,wonderful_info_tip;
	private boolean isLoginUser;
	private ImageView live_other,live_self;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.live, container,false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Asks the VM for a garbage collection after the views are torn down; the VM is free to
		// ignore the request.
		System.gc();
	}

	private void initView(View view) {
		live_other = (ImageView)view.findViewById(R.id.live_other);
		live_giftbtn =(TextView)view.findViewById(R.id.live_giftbtn);
		live_self =(ImageView)view.findViewById(R.id.live_self);
		wonderful_info_recharge = (TextView)view.findViewById(R.id.wonderful_info_recharge);
		titleView.setText("直播");
	}

	private void setContent(boolean isCacheData) {
	}
	
	private void onClickGift() {
		StatService.onEvent(getActivity(), "LimitShowTab-SendGift",
				"身材秀详情->送礼");
		if (!isLoginUser) {
			Intent intent = new Intent(getActivity(),
					BuyGiftUi.class);
			// Class.toString yields "class " followed by the fully qualified name of
			// LiveFragment's sibling class, and that string is what the "from" extra carries.
			intent.putExtra("from", LimitShowBrowserFragment.class.toString());
			startActivityForResult(intent, RESULT_SEND_GIFT);
		} else {
			Toast.makeText(getActivity(), "不能给自己送礼~", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. The gift list is passed on only when isSendGift is true and
		// sendGiftList is present.
		if (resultCode == -1 && requestCode == RESULT_SEND_GIFT) {
			if (data.getBooleanExtra("isSendGift", false)) {
				if (data.hasExtra("sendGiftList")) {
					ArrayList<Integer> sendGiftList = data
							.getIntegerArrayListExtra("sendGiftList");
					addNewGift(sendGiftList);
				}
			}
		}
	}
	
	private void addNewGift(List<Integer> newGiftList){
	}
}
