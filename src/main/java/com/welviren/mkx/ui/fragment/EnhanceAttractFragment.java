/*
 * Shows the user's attraction value from the cached user at once, then one GET request fetches the
 * current value together with the ranking line. A reply with code 0 overwrites the value and fills
 * in the line and the shortfall; any other code shows a retry toast and leaves the cached value.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

/**
 * 提高吸引力. Shows the user's attraction value, the value the attraction ranking starts at, and
 * how much is still missing. The ways to raise it are text in the layout.
 */
public class EnhanceAttractFragment extends BaseFragment {

	/**
	 * The only request flag; this screen sends a single request.
	 */
	private static final int GET_ATTRACT_LINE = 1;

	private View loadingLayout;
	private TextView myPowerView;
	private TextView powerLineView;
	private TextView needPowerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.enhance_attract_fragment_ui, container, false);
		initTitleBar(R.string.attract_user, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		myPowerView = (TextView) view.findViewById(R.id.myPower);
		powerLineView = (TextView) view.findViewById(R.id.powerLine);
		needPowerView = (TextView) view.findViewById(R.id.needPower);
		// Filled from the cached user so the value shows before the request returns.
		myPowerView.setText(String.valueOf(getUser().getPower()));
		addAsyncTack(GET_ATTRACT_LINE, Url.getUri(Url.GET_ATTRACT_LINE), RestfulHelper.RequestMethod.GET);
		return view;
	}

	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The reply may come after the fragment has left its activity; nothing is drawn then.
		if (getActivity() == null) {
			return;
		}
		// Hidden on success and failure alike, so a failed load ends in the toast rather than a
		// lasting spinner.
		loadingLayout.setVisibility(View.GONE);
		if (JsonUtil.getCode(result) == 0) {
			int power = JsonUtil.getInt(result, "power");
			int line = JsonUtil.getInt(result, "line");
			myPowerView.setText(String.valueOf(power));
			powerLineView.setText(String.valueOf(line));
			// Nothing is missing once the value reaches the line.
			needPowerView.setText(String.valueOf(Math.max(0, line - power)));
		} else {
			Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
		}
	}
}
