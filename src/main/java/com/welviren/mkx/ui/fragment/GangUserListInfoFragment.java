package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welviren.mkx.R;

/**
 * 帮派成员说明. Explains the member roles (master, deputy masters, members) and their rights;
 * the text is in the layout.
 */
public class GangUserListInfoFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gang_user_list_info_ui, container, false);
		initTitleBar(R.string.gang_user_list_info, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		return view;
	}

	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
	}
}
