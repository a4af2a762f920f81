/*
 * Runs the password recovery screen. The user enters an email, and the commit button validates it
 * and sends a GET request with the trimmed email formatted into the URL. isSubmitting and the
 * disabled button block repeat requests while one is pending. The outcome is shown in dialogs, and
 * confirming the success dialog finishes the activity.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

public class ForgetPwdFragment extends BaseFragment{
	private EditText username;
	private boolean isSubmitting = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.forget_pwd_ui, container, false);
		initTitleBar(R.string.forgetPwd_ui_title,true,0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(getString(R.string.commit));
		username = (EditText) view.findViewById(R.id.userNameEditText);
		// Once a right-hand compound drawable (index 2) is present, the next edit removes all
		// drawables and resets the text and hint colour.
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(username.getCompoundDrawables()[2]!=null){
					username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					username.setTextColor(0xff555555);
					username.setHintTextColor(0xff555555);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Returning true consumes every editor action from the keyboard, so none gets default
		// handling.
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return true;
			}
		});
		return view;
	}
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		doSubmit();
	}
	/**
	 * 提交服务器
	 */
	private void doSubmit(){
		// Sends only when no request is pending and the email passes validate; it sets the flag
		// and disables the button before sending.
		if(!isSubmitting && validate()){
			showWaitingDialog(R.string.forget_pwd_desc1, true);
			isSubmitting = true;
			baseBtn.setClickable(false);
			String url = Url.getUri(Url.FORGET_PWD_URI);
			// The recovery URL is a format string whose placeholder receives the trimmed email.
			url = String.format(url, username.getText().toString().trim());
			addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
		}
	}
	/**
	 * 检查用户输入的email的合法性
	 */
	private boolean validate() {
		boolean valid = true;
		// A non-null result from isValidateEmail counts as invalid input.
		if (StringUtil.isValidateEmail(username) != null) {
			LogUtil.log("用户输入的email不正确");
			valid = false;
		} else {
			LogUtil.log("用户输入的获取密码信息正确");
			valid = true;
		}
		return valid;
	}
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		baseBtn.setClickable(true);
		// The flag is cleared only on an error code or an empty result, so after a success further
		// taps on commit send nothing.
		isSubmitting = true;
		dismissWaitingDialog();
		if(!StringUtil.isEmptyString(result) && getActivity()!=null){
			int resultCode = JsonUtil.getCode(result);
			if(resultCode == 0){
				LogUtil.log(LogUtil.LOG_ENUM.INFO,"获取密码成功");
				showCurrentDialog(getString(R.string.forget_pwd_desc2));
			}else{
				String error = JsonUtil.getErrorMsg(resultCode);
				LogUtil.log(LogUtil.LOG_ENUM.ERROR,"获取密码失败");
				showInfoDialog(error);
				isSubmitting = false;
			}
		}else{
			showInfoDialog(getString(R.string.network_disable_please_check));
			isSubmitting = false;
		}
	}
	/**
	 * Confirming this dialog finishes the activity; it is used only for the success message.
	 */
	private void showCurrentDialog(String message){
		showInfoDialog(message, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				getActivity().finish();
			}
		}, false, true);
	}
}
