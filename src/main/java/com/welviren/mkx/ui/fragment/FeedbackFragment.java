/*
 * Lets a user send a feedback text. The title bar's right button reads the field, checks its
 * length and posts it as a URL-encoded query parameter through addAsyncTack. handleNetWorkData
 * closes the progress dialog and shows the outcome. Only the success dialog closes the activity
 * when dismissed.
 */
package com.welviren.mkx.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	private EditText feedbackText;
	private ProgressDialog progressDialog;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.feedback_fragment_ui, container, false);
		initView(view);
		return view;
	}

	/**
	 * Shows a title bar with a plain back button and a commit button, raises the soft keyboard and
	 * puts the focus on the text field.
	 */
	public void initView(View view) {
		initTitleBar(R.string.setting_feedback,true,0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(getString(R.string.commit));
		showSoftKeyBoard();
		feedbackText = (EditText) view.findViewById(R.id.feedbackText);
		feedbackText.requestFocus();
	}
	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
		super.onLeftButtonClick();
	}

	/**
	 * Empty text shows a toast, text over 250 characters shows a dialog, and only text in between
	 * is sent under a progress dialog.
	 */
	private void feedBackMsg(String msg) {
		if (msg.length() == 0) {
			Toast.makeText(getActivity(), "请输入反馈意见", Toast.LENGTH_SHORT).show();
			return;
		}else if(msg.length()>250){
			showCurrentDialog(getString(R.string.system_desc23));
			return;
		}
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.forget_pwd_desc1));
		progressDialog.setCanceledOnTouchOutside(false);
		String url = null;
		try {
			// The feedback is carried in the query string, encoded as UTF-8.
			url = Url.getUri(Url.FEEDBACK_URI) + "?content=" + URLEncoder.encode(msg, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		addAsyncTack(0, url, RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void onRightButtonClick() {
		feedBackMsg(feedbackText.getText().toString());
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		// A non-empty result while still attached shows a success dialog for code 0 and a failure
		// dialog otherwise; an empty result shows a toast.
		if(!StringUtil.isEmptyString(result) && getActivity()!=null){
			int resultCode = JsonUtil.getCode(result);
			if(resultCode == 0){
				showCurrentDialog(getString(R.string.ice_save_desc1));
			}else{
				showCurrentDialog(getString(R.string.ice_save_desc2));
			}
		}else if(getActivity()!=null){
			Toast.makeText(getActivity(), "反馈失败，请稍候再试", Toast.LENGTH_SHORT).show();
		}
	}
	private void showCurrentDialog(String message){
		showInfoDialog(message, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				// The success dialog is recognised by comparing its text with the success string,
				// and only that dialog finishes the activity.
				if(getString(R.string.ice_save_desc1).equals(message)){
					getActivity().finish();
				}
			}
		}, false, true);
	}
}
