/*
 * Shows the user's name and balance and converts balance into beans through a server exchange
 * request. The text field starts as the balance times the charge ratio from LoginRegResponseUtil,
 * and the same ratio turns a typed bean count back into a balance cost. The exchange button parses
 * the input, checks the cost against the stored balance, then either offers the recharge screen or
 * asks for confirmation and posts the request. The success response updates the shared User held
 * by MbmApplication and the balance label.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

public class MyMeiDouFragment extends BaseFragment {
	
	private TextView name,meibiCount;
	private EditText meidouCount;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_meidou_layout, null);
		user=getUser();
		initView(view);
		return view;
	}

	private void initView(View view){
		
		initTitleBar(R.string.my_meidou_title, true, 0);
		baseBtn.setText("充值美豆");
		baseBtn.setVisibility(View.VISIBLE);

		name = (TextView)view.findViewById(R.id.name);
		name.setText(getUser().getUname());
		meidouCount=(EditText)view.findViewById(R.id.meidouCount);
		meibiCount=(TextView)view.findViewById(R.id.meibiCount);
		
		view.findViewById(R.id.exchange).setOnClickListener(this);
		
		// Prefill is balance times the ratio, truncated to int; for example a balance of 50 with a
		// ratio of 10 gives 500.
		meidouCount.setText(String.valueOf((int)(getUser().getVip().getCurrency()*LoginRegResponseUtil.getInstance().getBeansChargePercent())));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.exchange){
			int exchangemeidou;
			String meidouStr=meidouCount.getText().toString().trim();
			// Empty input becomes 0, which takes the prompt-and-return path below.
			if(StringUtil.isEmptyString(meidouStr)){
				exchangemeidou=0;
			}else{
				// Only decimal text within int range parses; anything else counts as 0.
				try{
					exchangemeidou=Integer.valueOf(meidouStr);
				}catch(NumberFormatException e){
					exchangemeidou=0;
				}
			}
			if(exchangemeidou<=0){
				Toast.makeText(getActivity(), "请输入你要兑换的美豆数~", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// The cost is the requested beans divided by the ratio, cast to int; for example
				// 500 beans at ratio 10 cost 50, so a balance of 49 opens the recharge prompt
				// while 50 reaches the confirmation.
				if(getUser().getVip().getCurrency()<(int)(exchangemeidou/LoginRegResponseUtil.getInstance().getBeansChargePercent())){
					  showInfoDialog("您的美豆余额不足,前往充值？", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Opens the same TicketUi screen with the same extra as the
									// right title button.
									Intent intent = new Intent(getActivity(),TicketUi.class);
									intent.putExtra("isShowExchange", true);
									startActivity(intent);
								
							}
						}, true, true);
					return;
				}else{
					// Copy into a final local because the anonymous listener below can only
					// capture final variables, and exchangemeidou is assigned on several paths.
					final int exchangeCount= exchangemeidou;
					showInfoDialog("确定消耗"+(int)(exchangemeidou/LoginRegResponseUtil.getInstance().getBeansChargePercent())+"美豆，兑换美豆？", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The waiting dialog stays up until dismissWaitingDialog runs in
								// the response handler.
								showWaitingDialog("兑换中...", false, false);
								postExchangeBeans(exchangeCount);
							
						}
					}, true, true);
				}
			}	
		}
	}
	private void postExchangeBeans(int beans) {
		String url=Url.getUri(Url.EXCHANGE_BEANS);
		// The URL template takes the bean count as its only format argument.
		url=String.format(url, beans);
		addAsyncTack(0, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		user=getUser();
		// The user is read again on every resume, so the label shows whatever balance is stored at
		// that moment.
		meibiCount.setText(String.valueOf(user.getVip().getCurrency()));
	}

	@Override
	public void onRightButtonClick() {
		Intent intent = new Intent(getActivity(),TicketUi.class);
		intent.putExtra("isShowExchange", true);
		startActivity(intent);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag, String flagStr) {
		super.handleNetWorkData(result, requestFlag, flagStr);
		// The response can arrive after the fragment has left its activity; without an activity
		// there is no context for the dialog or Toast.
		if(getActivity() == null){
			return ;
		}
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			// The local balance is reduced by the server's delCurrency rather than reloaded; for
			// example 50 minus 50 leaves 0, and beans takes the server total.
			int delCurrency = JsonUtil.getInt(result, "delCurrency");
			int beans = JsonUtil.getInt(result, "beans");
			User user = getUser();
			user.getVip().setCurrency(user.getVip().getCurrency()-delCurrency);
			user.beans = beans;
			// Storing the updated user through MbmApplication lets later getUser calls see the new
			// balance.
			MbmApplication.getInstance().setUser(user, null);
			meibiCount.setText(String.valueOf(user.getVip().getCurrency()));
			Toast.makeText(getActivity(), "兑换成功~", Toast.LENGTH_SHORT).show();
		}else if(resultCode == 25){
			Toast.makeText(getActivity(), "您的美豆不足哦~", Toast.LENGTH_SHORT).show();
		}
	}
}
