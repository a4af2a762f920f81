/*
 * Lets a signed-in user change their password. The old and new values are checked on the device
 * and sent to the server in one GET. On success the new password is saved locally and the user's
 * config is marked as changed. The title bar's right button calls changePwd, the reply returns
 * through handleNetWorkData with request flag 0, and showCurrentDialog closes the activity only
 * after the user confirms a success message.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.PwdTextWatcher;
import com.welviren.mkx.util.StringUtil;

import java.net.URLEncoder;

/**
 * 修改密码
 */
@SuppressLint("NewApi")
public class UpdatePwdFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Both fields use the visible-password input type, so the text is shown as typed, and each
	 * gets its own PwdTextWatcher.
	 */
	private EditText newPwdText;
	private EditText oldPwdText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.update_pwd_fragment_ui, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void initView(View view){
		initTitleBar(R.string.setting_safe, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(getString(R.string.commit));
		showSoftKeyBoard();
		newPwdText = (EditText) view.findViewById(R.id.newPwd);
		newPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		newPwdText.addTextChangedListener(new PwdTextWatcher(getActivity(),newPwdText).getTextWather());
		oldPwdText = (EditText) view.findViewById(R.id.oldPwd);
		oldPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Focus starts on the old password field, with the soft keyboard requested above.
		oldPwdText.requestFocus();
		oldPwdText.addTextChangedListener(new PwdTextWatcher(getActivity(), oldPwdText).getTextWather());
	}

	/**
	 * 修改密码
	 * @param newPwd 新密码
	 * @param oldPwd 旧密码
	 */
	private void changePwd(String newPwd,String oldPwd){
		// If either field is empty, one message is shown and no request is made. Otherwise both
		// values go through checkPwdValid, and when both fail, the new password's message is
		// shown. Both values are URL-encoded and placed in the address in old-then-new order by
		// String.format.
		if(!StringUtil.isEmptyString(newPwd) && !StringUtil.isEmptyString(oldPwd)){
			String noticeStr = checkPwdValid(newPwd);
			String oldNoticeStr = checkPwdValid(oldPwd);
			if(StringUtil.isEmptyString(noticeStr) && StringUtil.isEmptyString(oldNoticeStr)){
				showProgress(getActivity(), "", getString(R.string.system_desc8), false);
				String addr = Url.getUri(Url.CHANGE_PASSWORD_URI);
				addr = String.format(addr, URLEncoder.encode(oldPwd), URLEncoder.encode(newPwd));
				addAsyncTack(0, addr, RestfulHelper.RequestMethod.GET);
			}else{
				showInfoDialog(StringUtil.isEmptyString(noticeStr) ? oldNoticeStr : noticeStr);
			}
		}else{
			showInfoDialog(getActivity().getString(R.string.setting_pwd_empty));
		}
	}

	/**
	 * 验证密码是否合法
	 * @param pwdString
	 * @return 返回空表示密码正确
	 */
	private String checkPwdValid(String pwdString) {
		// Returns an empty string when the password is valid, and the first failing rule wins: "ab
		// cd" fails on length before the space check, while "abc defg" fails on the space.
		String toastStr = "";
		if(StringUtil.isEmptyString(pwdString)){
			toastStr = "请输入密码";
		}else if(pwdString.length() < 6 || pwdString.length() > 30){
			toastStr = "密码长度必须介于6~30位";
		}else if(pwdString.contains(" ")){
			toastStr = "密码不允许有空格";
		}
		return toastStr;
	}

	/**
	 * 保存密码
	 * @param pwd
	 */
	private void savePwd(String pwd){
		// The new password is stored under "pwd" in the application-wide preferences and also
		// passed to setLoginPwd.
		SharedPreferences preferences = MbmApplication.getInstance().getSettings();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pwd", pwd);
		editor.commit();
		MbmApplication.getInstance().setLoginPwd(pwd);
	}

	@Override
	public void onLeftButtonClick() {
		// Back on the title bar closes the host activity.
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		changePwd(newPwdText.getText().toString(), oldPwdText.getText().toString());
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		closeProgress();
		// A reply is used only when it is non-empty and the fragment is still attached. An empty
		// reply shows the failure dialog, and a detached fragment shows nothing. Result code 12 is
		// shown with the old-password error string, and any other nonzero code gets the generic
		// failure message.
		if(!StringUtil.isEmptyString(result) && getActivity() != null){
			int resultCode = JsonUtil.getCode(result);
			if(resultCode == 0){
				if(requestFlag == 0){
					// The new password is read from the field again when the reply arrives, so the
					// value saved is whatever the field holds at that moment.
					savePwd(newPwdText.getText().toString());
					showCurrentDialog(getString(R.string.update_pwd_ok),1);
				}
			}else{
				if(requestFlag == 0){
					if(12 == resultCode){
						showCurrentDialog(getString(R.string.old_pwd_error),2);
					}else{
						showCurrentDialog(getString(R.string.update_pwd_faild),2);
					}
				}
			}
		}else{
			if(requestFlag == 0 && getActivity() != null){
				showCurrentDialog(getString(R.string.update_pwd_faild),2);
			}
		}
	}
	
	/**
	 * 提示修改结果对话框
	 * @param tag 1表示修改成功 2表示修改失败
	 */
	private void showCurrentDialog(String message,final int tag){
		showInfoDialog(message, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tag 1 marks the user's config as having changed the password, creating a config
				// if there is none, stores the user through setUser and finishes the activity. Any
				// other tag only closes the dialog, leaving the form open for another try.
				if(tag == 1){
					User user = getUser();
					UserConfig userConfig = user.getConfig();
					if(userConfig == null) userConfig = new UserConfig();
					userConfig.setIsChangePwd(1);
					user.setConfig(userConfig);
					MbmApplication.getInstance().setUser(user, null);
					getActivity().finish();
					dialog.dismiss();
					dialog.cancel();
				}else{
					dialog.dismiss();
					dialog.cancel();
				}
			}
		}, false,true);
	}

}
