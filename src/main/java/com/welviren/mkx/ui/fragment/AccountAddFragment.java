/*
 * Lets the user submit a payout account. Two required text fields are read, trimmed and POSTed as
 * "alipay" and "alipayUname". The reply decides between a success toast that finishes the hosting
 * activity and a failure toast. Each field has a clear icon, handled in the same onClick as the
 * submit button.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountAddFragment extends BaseFragment{
	/**
	 * bank_accout_name can be cleared by its icon, but its text is not included in the request.
	 */
	private EditText bank_name,bank_num,bank_accout_name;
	private ImageView bank_name_del,bank_num_del,bank_accout_name_del;
	private Button click_ok;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_add, null);
		initView(view);
		return view;
	}

	private void initView(View view){
		initTitleBar(R.string.fix_accout_num, true, 0);
		click_ok = (Button)view.findViewById(R.id.click_ok);
		bank_name = (EditText)view.findViewById(R.id.bank_name);
		bank_num = (EditText)view.findViewById(R.id.bank_num);
		bank_name_del = (ImageView)view.findViewById(R.id.bank_name_del);
		bank_num_del = (ImageView)view.findViewById(R.id.bank_num_del);
		bank_accout_name_del = (ImageView)view.findViewById(R.id.bank_accout_name_del);
		bank_accout_name = (EditText)view.findViewById(R.id.bank_accout_name);
		click_ok.setOnClickListener(this);
		bank_num_del.setOnClickListener(this);
		bank_name_del.setOnClickListener(this);
		bank_accout_name_del.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_name_del:
			bank_name.setText("");
			break;
		case R.id.bank_accout_name_del:
			bank_accout_name.setText("");
			break;
		case R.id.bank_num_del:
			bank_num.setText("");
			break;
		case R.id.click_ok:
			// The name and the number must both be non-empty after trimming. If either is blank,
			// the click sends nothing and shows no message.
			if(!StringUtil.isEmptyString(bank_name.getText().toString().trim()) && 
					!StringUtil.isEmptyString(bank_num.getText().toString().trim())){
				// The URL is built with Url.PORT. Request flag 0 is the only flag
				// handleNetWorkData acts on for a success.
				String url=com.welviren.mkx.http.Url.getUri(com.welviren.mkx.http.Url.ACCOUNT_ADDALIPAY_URL, com.welviren.mkx.http.Url.PORT);
				List<NameValuePair> parameters=new ArrayList<NameValuePair>();
				// The number field is sent as "alipay" and the name field as "alipayUname".
				parameters.add(new BasicNameValuePair("alipay", bank_num.getText().toString().trim()));
				parameters.add(new BasicNameValuePair("alipayUname",bank_name.getText().toString().trim()));
				addAsyncTack(0, url,parameters, RestfulHelper.RequestMethod.POST);
			}
			break;
		}
		// Base click handling runs after the local switch, for every view ID.
		super.onClick(v);
	}
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode=JsonUtil.getCode(result);
		// A non-zero code shows the failure toast whatever the flag. Code 0 with flag 0 shows the
		// success toast and finishes the hosting activity.
		if(resultCode==0){
			switch (requestFlag) {
			case 0:
					Toast.makeText(getActivity(), "提交账户成功！", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				break;
			}
		}else{
			Toast.makeText(getActivity(), "提交账户失败！", Toast.LENGTH_SHORT).show();
		}
	}	
}
