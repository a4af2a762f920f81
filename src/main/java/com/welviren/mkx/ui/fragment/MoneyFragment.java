/*
 * Shows the user's currency balance and sends four tappable labels to other screens. onCreateView
 * inflates the layout, and initUi sets up the title bar, binds the labels and registers this
 * fragment as their click listener. onResume rewrites the balance text. onClick picks the screen
 * from the view id and then passes the click on to the base class.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.AccountDitailUi;
import com.welviren.mkx.ui.activity.AccountExchangelUi;
import com.welviren.mkx.ui.activity.AccountInfoUi;
import com.welviren.mkx.ui.activity.TicketUi;

public class MoneyFragment extends BaseFragment {
	private TextView money_value;
	private TextView money_recharge;
	private TextView money_detail_in;
	private TextView money_charge_in;
	private TextView money_charge_now;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.money_fragment_ui, null);
		initUi(view);
		return view;
	}

	private void initUi(View view) {
		initTitleBar(R.string.my_money_title, true, 0);
		// The back button's text is cleared so that only the selector drawable shows.
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		money_value = (TextView) view.findViewById(R.id.money_value);
		money_recharge = (TextView) view.findViewById(R.id.money_recharge);
		money_detail_in = (TextView) view.findViewById(R.id.money_detail_in);
		money_charge_in = (TextView) view.findViewById(R.id.money_charge_in);
		money_charge_now = (TextView) view.findViewById(R.id.money_charge_now);
		// The balance comes from getUser().getVip(), so a user with a VIP object must exist when
		// the view is built; the number is followed by the currency unit text.
		money_value.setText(getUser().getVip().getCurrency()+"美豆");
		
		money_recharge.setOnClickListener(this);
		money_detail_in.setOnClickListener(this);
		money_charge_in.setOnClickListener(this);
		money_charge_now.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		// The balance is rewritten on each resume, so the label shows the current user data after
		// returning from a screen started in onClick.
		money_value.setText(getUser().getVip().getCurrency()+"美豆");
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Recharge is started through the fragment and the other three through the host activity;
		// either way super.onClick runs afterwards for every id, including unmatched ones.
		switch (v.getId()) {
		case R.id.money_recharge://充值
			Intent mIntent = new Intent(getActivity(), TicketUi.class);
			startActivity(mIntent);
			break;
		case R.id.money_detail_in://收支明细
			Intent mIntent1 = new Intent(getActivity(), AccountDitailUi.class);
			getActivity().startActivity(mIntent1);
			break;
		case R.id.money_charge_in://提现到帐
			Intent mIntent2 = new Intent(getActivity(), AccountInfoUi.class);
			getActivity().startActivity(mIntent2);
			break;
		case R.id.money_charge_now://立即提成
			Intent mIntent3 = new Intent(getActivity(), AccountExchangelUi.class);
			getActivity().startActivity(mIntent3);
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void onLeftButtonClick() {
		// Back closes the whole host activity before the base handler runs.
		getActivity().finish();
		super.onLeftButtonClick();
	}

}
