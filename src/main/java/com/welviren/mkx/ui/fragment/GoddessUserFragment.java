/*
 * Lets the current user apply for the "goddess" mark. The apply button is hidden when the user's
 * marks already contain "goddess". Otherwise its text and clickability depend on the last
 * application time, which is stored per user in shared preferences. A click posts the request with
 * flag APPLYSTARUSER, and on success the time is saved so the button shows "under review" for 24
 * hours.
 */
package com.welviren.mkx.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.JsonUtil;

import java.util.Arrays;

/**
 * 申请认证女神
 *
 */
public class GoddessUserFragment extends BaseFragment {
	
	private View view;
	private Button replyStarUser;
	/**
	 * Used as the request flag for the application request.
	 */
	private static int APPLYSTARUSER = 0x0001;
	private SharedPreferences preferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.goddess_user_layout, container, false);
		init();
		return view;
	}
	
	private void init(){
		initTitleBar(R.string.goddess_user_title, true, 0);
		preferences = MbmApplication.getInstance().getSettings();
		replyStarUser = (Button)view.findViewById(R.id.replay_xinguser);
		replyStarUser.setOnClickListener(this);
		String[] marks = getUser().getMark();
		if(Arrays.asList(marks).contains("goddess")){
			replyStarUser.setVisibility(View.GONE);
		}else{
			setbuttonState();
		}
	}
	
	private void setbuttonState(){
		// The key includes the user ID so each account has its own timestamp; the default 0 means
		// never applied, which enables the button.
		long lastApplyTime = preferences.getLong("gooddessuser_last_appl_time"+getUser().getUserID(), 0L);
		// The window is 24 hours in milliseconds; for example, applying 10 hours ago keeps the
		// button disabled with "审核中~".
		if (System.currentTimeMillis() - lastApplyTime > 24 * 60 * 60 * 1000L) {
			replyStarUser.setText("申请认证女神");
			replyStarUser.setClickable(true);
		}else{
			replyStarUser.setText("审核中~");
			replyStarUser.setClickable(false);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.replay_xinguser) {
			applyStarUser();
		}
	}
	
	/**
	 * 申请女神用户
	 */
	private void applyStarUser() {
		String url = Url.getUri(Url.MARK_APPLE);
		// 0代表女神
		url = String.format(url, 0);
		showWaitingDialog("提交中~",false);
		addAsyncTack(APPLYSTARUSER, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		if (getActivity() != null) {
			dismissWaitingDialog();
			int resultCode = JsonUtil.getCode(result);
			// On success the current time is saved and the button is re-evaluated, which disables
			// it for the next 24 hours.
			if (resultCode == 0) {
				// 申请成功
				preferences.edit()
						.putLong(
								"gooddessuser_last_appl_time"+getUser()
										.getUserID(), System.currentTimeMillis()).commit();
				setbuttonState();
			}else if(resultCode == 67){
				Toast.makeText(getActivity(), "您已经是认证女神用户了哦~", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "申请失败，请重试哦~", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
