/*
 * Shows the VIP introduction screen: a fixed list of seven VIP functions, the current user's VIP
 * validity period when they are a VIP, and a button that opens the purchase screen. initView wires
 * the views, and initFunctions builds the list and the adapter before the adapter is attached.
 * onResume calls setVipData each time, so the VIP block and button text follow the user's current
 * state. Tapping a list row opens VipFunctionDetailsUI with that row's VipFunction as an extra.
 * Tapping the button opens BuyServiceUi.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.VipFunction;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.VipFunctionDetailsUI;
import com.welviren.mkx.ui.adapter.VipFunctionAdapter;
import com.welviren.mkx.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 成为VIP界面<br>
 */

public class BuyVipIntroduceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private TextView vipValidTime;
	private TextView buyVip;
	private ListView vipFunctions;
	private List<VipFunction> functions;
	private VipFunctionAdapter adapter;
	private View vipLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the inflated root are not applied until the
		// fragment's container adds the view.
		View view = inflater.inflate(R.layout.vip_introduce_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.vip_function_introduce, true, 0);
		vipValidTime = (TextView) view.findViewById(R.id.vipValidTime);
		buyVip = (TextView) view.findViewById(R.id.buyVip);
		vipFunctions = (ListView) view.findViewById(R.id.vipFunctions);
		vipLayout = view.findViewById(R.id.vipLayout);

		vipFunctions.setOnItemClickListener(this);

		// The buy button is routed to this fragment's onClick, which also passes every click to
		// BaseFragment first.
		buyVip.setOnClickListener(this);

		// initFunctions creates the adapter, so it must run before setAdapter; in the other order
		// the list would get a null adapter.
		initFunctions();
		vipFunctions.setAdapter(adapter);
	}

	/**
	 * Runs from onResume rather than initView, so VIP state is re-read every time the screen comes
	 * back to the front.
	 */
	private void setVipData() {
		User currentUser = getUser();
		// For a VIP, the validity block is shown and the button offers renewal; otherwise the
		// block is hidden and the button offers to become a VIP.
		if (Utils.isVip(currentUser)) {
			vipLayout.setVisibility(View.VISIBLE);
			buyVip.setText(R.string.renew_vip);
			// The long start and end times are formatted as epoch milliseconds, giving
			// day-precision text such as start "yyyy-MM-dd", then 至, then end "yyyy-MM-dd".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long vip_2StartTime = currentUser.getVip().getVipStartTime();
			long vip_2EndTime = currentUser.getVip().getVipEndTime();
			vipValidTime.setText(String.format("%s至%s", sdf.format(vip_2StartTime), sdf.format(vip_2EndTime)));
		} else {
			buyVip.setText(R.string.become_vip);
			vipLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The adapter is built around the list before the seven entries are added; initView attaches
	 * it only after this method returns. The order of the add calls is the order of the rows.
	 */
	private void initFunctions() {
		functions = new ArrayList<VipFunction>();
		adapter = new VipFunctionAdapter(getActivity(), functions);

		functions.add(new VipFunction(R.drawable.mbm_vipfunction_1, getResources().getString(R.string.vip_function_1), R.drawable.mbm_vipfunction_1_details, getResources().getString(R.string.vip_function_1_details_str), getResources().getString(R.string.vip_function_1_title)));
		functions.add(new VipFunction(R.drawable.mbm_vipfunction_3, getResources().getString(R.string.vip_function_3), R.drawable.mbm_vipfunction_3_details, getResources().getString(R.string.vip_function_3_details_str), getResources().getString(R.string.vip_function_3_title)));
		functions.add(new VipFunction(R.drawable.mbm_vipfunction_5, getResources().getString(R.string.vip_function_5), R.drawable.mbm_vipfunction_5_details, getResources().getString(R.string.vip_function_5_details_str), getResources().getString(R.string.vip_function_5_title)));

		functions.add(new VipFunction(R.drawable.mbm_vipfunction_6, getResources().getString(R.string.vip_function_6), R.drawable.mbm_vipfunction_6_details, getResources().getString(R.string.vip_function_6_details_str), getResources().getString(R.string.vip_function_6_title)));
		functions.add(new VipFunction(R.drawable.mbm_vipfunction_8, getResources().getString(R.string.vip_function_8), R.drawable.mbm_vipfunction_8_details, getResources().getString(R.string.vip_function_8_details_str), getResources().getString(R.string.vip_function_8_title)));

		functions.add(new VipFunction(R.drawable.mbm_vipfunction_9, getResources().getString(R.string.vip_function_9), R.drawable.mbm_vipfunction_9_details, getResources().getString(R.string.vip_function_9_details_str), getResources().getString(R.string.vip_function_9_title)));
		functions.add(new VipFunction(R.drawable.mbm_vipfunction_12, getResources().getString(R.string.vip_function_12), R.drawable.mbm_vipfunction_12_details, getResources().getString(R.string.vip_function_12_details_str), getResources().getString(R.string.vip_function_12_title)));

	}

	@Override
	public void onClick(View v) {
		// BaseFragment's handling runs before this screen's own case for the buy button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buyVip:
			startActivity(new Intent(getActivity(), BuyServiceUi.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setVipData();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VipFunction function = (VipFunction) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), VipFunctionDetailsUI.class);
		// This putExtra overload needs VipFunction to be Serializable or Parcelable; the details
		// screen reads it back under the key "vipFunction".
		intent.putExtra("vipFunction", function);
		startActivity(intent);
	}

}
