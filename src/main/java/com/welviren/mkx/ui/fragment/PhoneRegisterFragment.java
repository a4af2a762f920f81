/*
 * Runs the first step of phone-number registration: the user enters a phone number, an SMS code
 * and a password, asks the server to send a code, then submits all three for checking. onClick
 * validates the input and starts two POST requests through addAsyncTack, each tagged with its own
 * request flag. handleNetWorkData receives both answers and branches on that flag. A successful
 * send starts a 60-second countdown that keeps the code button disabled, and a successful check
 * opens PhoneRegisterPerfectUi with the entered values and the server's secret.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.ui.activity.PhoneRegisterPerfectUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号注册页
 */
public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * 获取验证码网络请求
	 */
	private final int REQUEST_GET_AUTH_CODE = 0x1;
	/**
	 * 提交验证码网络请求
	 */
	private final int REQUEST_POST_REGISTER = REQUEST_GET_AUTH_CODE + 1;
	/**
	 * 手机号
	 */
	private EditText phoneNumberEditText;
	/**
	 * 验证码
	 */
	private EditText authCodeEditText;
	/**
	 *	密码
	 */
	private EditText passwordEditText;
	/**
	 * 获取验证码点击按钮
	 */
    private TextView getAuthCode;
    
    /**
     * Created anew on each successful code send and null until then, which is why onDestroy checks
     * it before cancelling.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.phone_register_layout, container, false);

        initView(view);
        StatService.onEvent(getActivity(), "Other", "手机号码注册");
        return view;
    }

    public void initView(View view) {

    	initTitleBar(R.string.register, true, 0);
     
        phoneNumberEditText = (EditText) view.findViewById(R.id.phoneNumberEditText);
        authCodeEditText = (EditText) view.findViewById(R.id.authCodeEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        getAuthCode = (TextView) view.findViewById(R.id.getAuthCode);
        getAuthCode.setOnClickListener(this);
        view.findViewById(R.id.nextBtn).setOnClickListener(this);
        
    }

	@Override
    public void onLeftButtonClick() {
        // Closes the hosting activity before the base handling runs.
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        if(v.getId() == R.id.getAuthCode) {
            String phoneNumber = phoneNumberEditText.getText().toString().trim();
            // Accepts exactly eleven characters: one of the prefixes listed in the pattern
            // followed by eight digits. Anything else, including an empty field, shows the
            // phone-number hint and sends no request.
            Pattern pattern=Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
    		Matcher matcher = pattern.matcher(phoneNumber);
    		if(!matcher.matches()) {
                Toast.makeText(getActivity(), R.string.input_phone_number_hint, Toast.LENGTH_SHORT).show();
            } else {
            	// Disabling the button before the request keeps a second tap from asking for
            	// another code; a failed answer or the countdown's onFinish re-enables it.
            	getAuthCode.setText(R.string.get_phone_auth_code_ing);
            	getAuthCode.setClickable(false);
            	//请求获取验证码
            	postGetAuthCode(phoneNumber);
            }
        } else if(v.getId() == R.id.nextBtn) {
        	
        	String phoneNumber = phoneNumberEditText.getText().toString().trim();
            // Only emptiness and length are checked here, not the pattern used when sending the
            // code, so an 11-character entry that the pattern rejects can still reach the server.
            if(StringUtil.isEmptyString(phoneNumber) || phoneNumber.length() < 11) {
                Toast.makeText(getActivity(), R.string.input_phone_number_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            
            String authcode = authCodeEditText.getText().toString().trim();
            if(StringUtil.isEmptyString(authcode) || authcode.length() < 6) {
                Toast.makeText(getActivity(), R.string.input_authcode_number_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            
            String passwordStr = passwordEditText.getText().toString().trim();
            if(StringUtil.isEmptyString(passwordStr) || passwordStr.length() < 6) {
                Toast.makeText(getActivity(), R.string.input_password_number_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            // Closed by the REQUEST_POST_REGISTER branch of handleNetWorkData whatever the server
            // answers.
            showWaitingDialog(getResources().getString(R.string.commiting), false, false);
            //调用网络请求，校验验证码是否正确
            postPhoneNumRegister(phoneNumber, authcode, passwordStr);
        }
    }
    
    /**
     * 获取短信验证码
     */
    private void postGetAuthCode(String phoneNum) {
    	String url = Url.getUri(Url.SEND_MSM);
    	// The URL template from Url.SEND_MSM is filled in order with the phone number and the
    	// integer 1.
    	url = String.format(url, phoneNum, Integer.valueOf(1));
    	addAsyncTack(REQUEST_GET_AUTH_CODE, url, RestfulHelper.RequestMethod.POST);
    }
    
    
    /**
     * 提交手机号和验证码，校验验证码
     * @param phoneNum
     * @param authCode
     * @param password
     */
    private void postPhoneNumRegister(String phoneNum, String authCode, String password) {
    	String url = Url.getUri(Url.SMS_CHECK);
    	// The SMS_CHECK template is filled in order with the phone number, the code and the
    	// integer 1.
    	url = String.format(url, phoneNum, authCode, Integer.valueOf(1));
    	addAsyncTack(REQUEST_POST_REGISTER, url, RestfulHelper.RequestMethod.POST);
    }
    
    
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Parsed once before the switch, so both branches compare the same code, and 0 counts as
		// success in each.
		int resultCode = JsonUtil.getCode(result);
		switch(requestFlag) {
		case REQUEST_GET_AUTH_CODE:
			if(resultCode == 0) {
				// Runs 60 000 ms with 1 000 ms ticks, and each tick shows whole seconds left (for
				// example 59 000 / 1000 = 59) until onFinish makes the button clickable again.
				countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			        public void onTick(long millisUntilFinished) {
			        	getAuthCode.setText(String.format(getResources().getString(R.string.phone_auth_code_countdown), millisUntilFinished / 1000));
			        }

			        public void onFinish() {
			        	getAuthCode.setClickable(true);
			        	getAuthCode.setText(R.string.get_phone_auth_code_again);
			        }
			    };
			    countDownTimer.start();
			}else if(resultCode == 96) {
				Toast.makeText(getActivity(), R.string.phone_already_register_error_hint, Toast.LENGTH_SHORT).show();
				getAuthCode.setClickable(true);
			    getAuthCode.setText(R.string.get_phone_auth_code);
			}else {
				Toast.makeText(getActivity(), R.string.get_phone_auth_code_error_hint, Toast.LENGTH_SHORT).show();
				getAuthCode.setClickable(true);
			    getAuthCode.setText(R.string.get_phone_auth_code);
			}
			break;
		case REQUEST_POST_REGISTER:
			dismissWaitingDialog();
			if(resultCode == 0) {
				Toast.makeText(getActivity(), "验证码校验成功！", Toast.LENGTH_SHORT).show();
				String secret = JsonUtil.getString(result, "secret");
				Intent intent = new Intent(getActivity(), PhoneRegisterPerfectUi.class);
				intent.putExtra("secret", secret);
			    // The extras are read from the fields when the answer arrives, so text edited
			    // while the request was running is what gets passed on.
			    intent.putExtra("code", authCodeEditText.getText().toString().trim());
			    intent.putExtra("pwd", passwordEditText.getText().toString().trim());
			    intent.putExtra("phone", phoneNumberEditText.getText().toString().trim());
			    intent.putExtra("type", 1);
			    intent.putExtra("registerType", 0);
				startActivity(intent);
			}else if(resultCode == 97) {
				Toast.makeText(getActivity(), R.string.phone_auth_code_validate_hint, Toast.LENGTH_SHORT).show();
			}else if(resultCode == 98) {
				Toast.makeText(getActivity(), R.string.phone_auth_code_error_hint, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), R.string.phone_validate_error_hint, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer update the button after the fragment is destroyed.
		if(null != countDownTimer) {
			countDownTimer.cancel();
		}
	} 
}
