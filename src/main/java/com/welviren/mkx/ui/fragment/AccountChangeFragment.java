/*
 * Follows the same submit flow as the add screen, but with only a name field and a number field.
 * Both must be non-empty after trimming, and then they are POSTed to ACCOUNT_ADDALIPAY_URL as
 * "alipay" and "alipayUname". A reply code of 0 shows a success toast and finishes the activity,
 * and any other code shows a failure toast.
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

public class AccountChangeFragment extends BaseFragment{
	private EditText bank_name,bank_num;
	private ImageView bank_name_del,bank_num_del;
	private Button click_ok;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_change, null);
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
		click_ok.setOnClickListener(this);
		bank_num_del.setOnClickListener(this);
		bank_name_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_name_del:
			bank_name.setText("");
			break;
		case R.id.bank_num_del:
			bank_num.setText("");
			break;
		case R.id.click_ok:
			// If either field is blank after trimming, nothing is sent and there is no feedback.
			if(!StringUtil.isEmptyString(bank_name.getText().toString().trim()) && 
					!StringUtil.isEmptyString(bank_num.getText().toString().trim())){
				String url=com.welviren.mkx.http.Url.getUri(com.welviren.mkx.http.Url.ACCOUNT_ADDALIPAY_URL, com.welviren.mkx.http.Url.PORT);
				List<NameValuePair> parameters=new ArrayList<NameValuePair>();
				// The number field goes out as "alipay" and the name field as "alipayUname". Flag
				// 0 ties the reply to the success branch below.
				parameters.add(new BasicNameValuePair("alipay", bank_num.getText().toString().trim()));
				parameters.add(new BasicNameValuePair("alipayUname",bank_name.getText().toString().trim()));
				addAsyncTack(0, url,parameters, RestfulHelper.RequestMethod.POST);
			}
			break;
		}
		// super.onClick runs after the switch for every click, including the clear icons.
		super.onClick(v);
	}
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode=JsonUtil.getCode(result);
		// The failure toast appears for any non-zero code regardless of flag. Success handling
		// exists only for flag 0.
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
