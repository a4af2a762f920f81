/*
 * Lets the user view or bind a phone number. Opening the view queries the bound number first; the
 * reply either shows the bound-number panel (code 0) or the bind form (code 106), and both panels
 * stay hidden until then. In the form, the user asks for an SMS code and then submits the number
 * with the code. Each request goes through addAsyncTack with a flag, and handleNetWorkData reads
 * the JSON reply and posts a message code to mHanlder. mHanlder then changes the views or shows a
 * toast.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindPhoneFragment extends BaseFragment{
	/**
	 * These values serve both as request flags and as handler message codes, but the two uses do
	 * not match: request flag GET_BIND_PHONE carries the bind request, and its successful reply is
	 * posted as message GET_BIND_PHONE_SMS. Message GET_BIND_PHONE only reveals the bind form.
	 */
	private final static int GET_BINDED_PHONE = 0;
	private final static int GET_BIND_PHONE = 1;
	private final static int GET_BIND_PHONE_SMS = 2;
	
	private LinearLayout bind_phone_layout,binded_phone_layout;
	private EditText bind_phone_num,bind_phone_sms;
	private TextView bind_phone_sms_resend,bind_phone_sumit,bind_num;
	
	//已经绑定的电话号码
	private String PhoneNum = "";
	
	
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * created the fragment. Codes 3, 4 and 5 come only from replies to the SMS request.
	 */
	private Handler mHanlder  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case GET_BINDED_PHONE:
				binded_phone_layout.setVisibility(View.VISIBLE);
				bind_num.setText((String)msg.obj);
				break;
				
			case GET_BIND_PHONE:
				bind_phone_layout.setVisibility(View.VISIBLE);
				break;
				
			case GET_BIND_PHONE_SMS:
				// The "result" field of a successful bind reply: 0 swaps the form for the bound
				// panel and shows the typed number. Any other value clears the code box so the
				// user can retry.
				if(((Integer)msg.obj) == 0){
					bind_num.setText(bind_phone_num.getText().toString());
					binded_phone_layout.setVisibility(View.VISIBLE);
					bind_phone_layout.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
				}else{
					bind_phone_sms.setText("");
					Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 3:
				Toast.makeText(getActivity(), "获取验证码成功，请输入验证码", Toast.LENGTH_SHORT).show();
				break;
				
			case 4:
				Toast.makeText(getActivity(), "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getActivity(), "手机号码已经绑定！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.bindphone, null);
		initUi(view);
		// Runs after initUi, because the reply handler writes to the views found there.
		getBindPhoneInfo();
		return view;
	}

	private void initUi(View view) {
		initTitleBar(R.string.bind_phone_title, true,0);
		
		binded_phone_layout = (LinearLayout) view.findViewById(R.id.binded_phone_layout);
		bind_num = (TextView) view.findViewById(R.id.bind_num);
		bind_phone_layout = (LinearLayout) view.findViewById(R.id.bind_phone_layout);
		bind_phone_num = (EditText) view.findViewById(R.id.bind_phone_num);
		bind_phone_sms_resend = (TextView) view.findViewById(R.id.bind_phone_sms_resend);
		bind_phone_sms = (EditText) view.findViewById(R.id.bind_phone_sms);
		bind_phone_sumit = (TextView) view.findViewById(R.id.bind_phone_sumit);
		
		bind_phone_num.setOnClickListener(this);
		bind_phone_sms_resend.setOnClickListener(this);
		bind_phone_sumit.setOnClickListener(this);
		
		// Both panels start hidden. A query reply with a code other than 0 or 106 leaves both
		// hidden, and only the progress dialog is closed.
		binded_phone_layout.setVisibility(View.GONE);
		bind_phone_layout.setVisibility(View.GONE);
	}
	
	
	
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// 重新获取验证码
		case R.id.bind_phone_sms_resend:
			
			// An empty field, or one that Utils.filterPhone rejects, shows a format toast and
			// sends no request.
			if(!bind_phone_num.getText().toString().equalsIgnoreCase("") && Utils.filterPhone(bind_phone_num.getText().toString())){
				getBindPhoneSms(bind_phone_num.getText().toString());
			}else{
				Toast.makeText(getActivity(), "你输入的手机号码格式不对！", Toast.LENGTH_SHORT).show();
			}

			
			break;
			
		// 绑定
		case R.id.bind_phone_sumit:
			
			if(!bind_phone_num.getText().toString().equalsIgnoreCase("") && Utils.filterPhone(bind_phone_num.getText().toString())){
				// The code must be exactly 6 characters; for example "12345" is rejected before
				// any request is sent.
				if(!bind_phone_sms.getText().toString().equalsIgnoreCase("") && bind_phone_sms.getText().toString().length() == 6){
					getBindPhone(bind_phone_num.getText().toString(), bind_phone_sms.getText().toString());
				}else{
					Toast.makeText(getActivity(), "你输入的验证码格式不对！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "你输入的手机号码格式不对！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		super.onClick(v);
	}
	
	
	
	
	
	
	/**
	 * 获取绑定验证码
	 *@param phone：电话号码
	 */
	private void getBindPhoneSms(String phone){
		String url = Url.getUri(Url.GET_BIND_PHONE_SMS_URL,Url.PORT);
		// The URL template takes the phone number and the fixed argument 3. The request flag is 2,
		// which matches the "2 == requestFlag" branches in handleNetWorkData.
		url = String.format(url, phone, 3);
		addAsyncTack(GET_BIND_PHONE_SMS, url, RestfulHelper.RequestMethod.POST);
	}
	
	/**
	 * 获取已经绑定的号码
	 * */
	private void getBindPhoneInfo(){
		showProgress(getActivity(), "", getString(R.string.bind_phone_query),
				false);
		String url = Url.getUri(Url.GET_BINDED_PHONE_URL,Url.PORT);
		addAsyncTack(GET_BINDED_PHONE, url, RestfulHelper.RequestMethod.POST);
	}
	
	/**
	 * 绑定手机
	 *@param phone：电话号码 code:验证码
	 */
	private void getBindPhone(String phone, String code) {
		String url = Url.getUri(Url.GET_BIND_PHONE_URL,Url.PORT);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("phone", phone));
		parameters.add(new BasicNameValuePair("code", code));
		// Unlike the other two requests, phone and code are sent as POST form parameters, not
		// formatted into the URL.
		addAsyncTack(GET_BIND_PHONE, url, parameters, RestfulHelper.RequestMethod.POST);
	}
	
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		closeProgress();
	
		int resultCode = JsonUtil.getCode(result);
		// On code 0, the action depends on the request flag. On any other code, 106 reveals the
		// bind form whatever the request was. For the SMS request only, 96 reports the number as
		// already bound and any other code reports failure. Failed bind or query replies with
		// other codes show nothing.
		if(resultCode == 0){
			if(requestFlag == GET_BINDED_PHONE){
				PhoneNum = JsonUtil.getString(result, "tel");
				Message msg = new Message();
				msg.what = GET_BINDED_PHONE;
				msg.obj = PhoneNum;
				mHanlder.sendMessage(msg);
			}else if(GET_BIND_PHONE == requestFlag){
				final Message msg = new Message();
				msg.what = GET_BIND_PHONE_SMS;
				msg.obj = JsonUtil.getInt(result, "result");
				mHanlder.sendMessage(msg);
				
			}else if(2 == requestFlag){
				mHanlder.sendEmptyMessage(3);
			}
		}else{
			if(106 == resultCode){
				mHanlder.sendEmptyMessage(1);
			}else if(2 == requestFlag){
				if(96 == resultCode){
					mHanlder.sendEmptyMessage(5);
				}else{
					mHanlder.sendEmptyMessage(4);
				}
			}
			
			
		}
	}
	
	@Override
	public void onLeftButtonClick() {
		// Closes the whole host activity, not just this fragment.
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
}
