/*
 * Lets the user give part of their currency balance to the gang whose id came in the "gangID"
 * extra. The balance shown comes from the cached user, and a typed amount is checked against it
 * before a GET request carries the gang id and the amount. On a reply with code 0, the amount the
 * server reports taken is added to donationCount, subtracted from the cached balance and saved
 * back to the application's user. Leaving the screen returns donationCount as a result only when
 * it is above zero.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

/**
 * 帮派捐赠. Gives some of the user's currency to the gang named by the "gangID" extra. The total
 * given is returned on back as "donationCount".
 */
public class DonationFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request flag handed to addAsyncTack; this screen sends only this one kind of request.
	 */
	private static final int GANG_DONATION_FLAG = 1;

	private TextView myMeibiCountView;
	private EditText donationCountView;
	/**
	 * 0 when the starting intent has no "gangID" extra.
	 */
	private int gangID;
	/**
	 * Running total of what the server reported taken while this screen is open; onBackPressed
	 * returns it.
	 */
	private int donationCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.donation_ui, container, false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		initTitleBar(R.string.gang_donation_title, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		gangID = getActivity().getIntent().getIntExtra("gangID", 0);
		myMeibiCountView = (TextView) view.findViewById(R.id.myMeibiCount);
		donationCountView = (EditText) view.findViewById(R.id.dnationCount);
		view.findViewById(R.id.donation).setOnClickListener(this);
		myMeibiCountView.setText(String.valueOf(getCurrency()));
	}

	/**
	 * A user without VIP info has 0.
	 */
	private int getCurrency() {
		UserVipInfo vipInfo = getUser().getVip();
		return vipInfo == null ? 0 : vipInfo.getCurrency();
	}

	private void donate() {
		String str = donationCountView.getText().toString().trim();
		int count;
		try {
			// Empty input and text that is not an int (e.g. "abc", or a number beyond int range)
			// both become 0, so they fall into the first check below.
			count = StringUtil.isEmptyString(str) ? 0 : Integer.valueOf(str);
		} catch (NumberFormatException e) {
			count = 0;
		}
		// With a balance of 50: "" or "0" shows the first hint, "60" shows the second, "20" sends
		// the request.
		if (count <= 0) {
			Toast.makeText(getActivity(), R.string.gang_donation_count_hint, Toast.LENGTH_SHORT).show();
		} else if (count > getCurrency()) {
			Toast.makeText(getActivity(), R.string.gang_donation_count_hint2, Toast.LENGTH_SHORT).show();
		} else {
			showWaitingDialog(R.string.gang_donation_waiting, false, false);
			// The URL template is filled with gangID first and count second, in that order.
			String url = String.format(Url.getUri(Url.GANG_DONATION, Url.PORT), gangID, count);
			addAsyncTack(GANG_DONATION_FLAG, url, RestfulHelper.RequestMethod.GET);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.donation) {
			donate();
		}
	}

	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		// With nothing donated, no result is set and the activity finishes with its default
		// result.
		if (donationCount > 0) {
			Intent data = new Intent();
			data.putExtra("donationCount", donationCount);
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		getActivity().finish();
		return true;
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The reply can arrive after the fragment has left its activity; the views are then not
		// touched.
		if (getActivity() == null) {
			return;
		}
		dismissWaitingDialog();
		if (JsonUtil.getCode(result) == 0) {
			// The server reports what it took; the local balance follows it.
			int delCurrency = JsonUtil.getInt(result, "delCurrency");
			// The server's figure is used rather than the typed count, so the total and the
			// balance follow what was really taken.
			donationCount += delCurrency;
			User user = getUser();
			// A user without VIP info gets a new one; the balance is clamped at 0, e.g. 10 - 15
			// gives 0, not -5.
			UserVipInfo vipInfo = user.getVip() == null ? new UserVipInfo() : user.getVip();
			vipInfo.setCurrency(Math.max(0, vipInfo.getCurrency() - delCurrency));
			user.setVip(vipInfo);
			MbmApplication.getInstance().setUser(user, null);
			myMeibiCountView.setText(String.valueOf(vipInfo.getCurrency()));
			donationCountView.setText("");
			Toast.makeText(getActivity(), "您已成功捐赠" + delCurrency + "美豆~", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "捐赠失败~请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
