/*
 * Shows a gang's charm value, embeds the gang's event list, and opens a donation screen. The charm
 * value and the gang ID are both read from the launching activity's intent, with 0 used when
 * either is missing.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.DonationUi;

public class GangFundFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gangfund_ui, container,
				false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		initTitleBar(R.string.gang_fund_title, true, 0);
		TextView gangGlamourView = (TextView) view.findViewById(R.id.gangGlamour);
		gangGlamourView.setText(getActivity().getIntent().getIntExtra("gangGlamour", 0)+"魅力值");
		// 基金流水 below, and the way to donate to the fund
		getChildFragmentManager().beginTransaction().add(R.id.dynamicLayout,
				new GangDynamicFragmentPager(0, getActivity().getIntent().getIntExtra("gangID", 0))).commit();
		view.findViewById(R.id.donation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.donation) {
			// The donation screen receives the same gang ID that this screen received.
			startActivity(new Intent(getActivity(), DonationUi.class).putExtra("gangID", getActivity().getIntent().getIntExtra("gangID", 0)));
		}
	}
}
