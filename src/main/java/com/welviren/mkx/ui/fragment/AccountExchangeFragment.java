/*
 * Shows an exchange form whose views are bound once in initView, which also sends a paged POST to
 * the account-record URL as async task 1. The reply comes back in handleNetWorkData, keyed by that
 * task number. Taps go through onClick, where choosing a bank opens AccountInfoUi for a result,
 * and every click is then handed on to the base fragment.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.ui.activity.AccountInfoUi;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountExchangeFragment extends BaseFragment {

	private TextView exchange_num;
	private EditText exchange_value;
	private TextView exchange_bank;
	private TextView sel_exchange_bank;
	private Button exchange_sure;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_exchange, null);
		initView(view);

		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.accout_exchange, true, 0);
		exchange_num = (TextView) view.findViewById(R.id.exchange_num);
		exchange_value = (EditText) view.findViewById(R.id.exchange_value);
		exchange_bank = (TextView) view.findViewById(R.id.exchange_bank);
		sel_exchange_bank = (TextView) view
				.findViewById(R.id.sel_exchange_bank);
		exchange_sure = (Button) view.findViewById(R.id.exchange_sure);

		sel_exchange_bank.setOnClickListener(this);
		exchange_sure.setOnClickListener(this);

		getData();
	}

	/**
	 * Requests the first page of records, ten per page, with pageIndex sent as an empty string.
	 * Tag 1 is how handleNetWorkData recognises the reply.
	 */
	private void getData() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("pageIndex", ""));
		parameters.add(new BasicNameValuePair("pageSize", "10"));
		addAsyncTack(1, Url
				.getUri(Url.ACCOUNT_RECORD_URL), parameters,
				RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void handleNetWorkData(String data, int whichTack) {
		super.handleNetWorkData(data, whichTack);
		// Only replies whose code is 0 are looked at; any other code, or any task number other
		// than 1, falls through with nothing done.
		int rtn = JsonUtil.getCode(data);
		if (rtn == 0) {
			switch (whichTack) {
			case 1:
				JsonUtil.getString(data, "visitors");
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sel_exchange_bank:
			// Launched for a result under request code 0, with the boolean extra getresult set to
			// true.
			Intent mIntent = new Intent(getActivity(),AccountInfoUi.class);
			mIntent.putExtra("getresult",true);
			startActivityForResult(mIntent, 0);
			break;

		default:
			break;
		}
		// Runs for every click, including exchange_sure, which has no case of its own here.
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent date) {
		super.onActivityResult(requestCode, resultCode, date);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
