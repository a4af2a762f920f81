/*
 * Lets the user extend a gang's expiry, either by paying currency for one of the durations the
 * server lists or by spending renewal-card gifts. initView reads the gang id, name and expiry from
 * the activity intent and shows the balance. It shows the card section only when a valid gift of
 * type 2 is held, then requests the price list. handleNetWorkData builds one row per price option
 * from that list. Each confirm dialog sets renewType before it sends a renew request, because the
 * response handler reads renewType to decide which deducted amount to parse. After a successful
 * renewal, leaving the screen hands the new expiry back to the caller as RESULT_OK.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RenewInfoBean;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class GangRenewFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Set by handRenewSuccess; onBackPressed returns a result only when it is true.
	 */
	private boolean isRenew;
	private int gangID;
	private String gangName;
	/**
	 * Milliseconds passed to Date; defaults to 0 when the intent has no expireTime extra.
	 */
	private long expireTimeLong;

	private TextView expireTime;

	private TextView myCurrency;
	private User user;
	private EditText gangCradCount;
	private Button userCardRenew;
	
	private final static int GANG_RENEW = 0;
	private final static int GET_GANG_RENEW_LIST = 1;
	/**
	 * The cached count of held renewal cards. Both the card input's upper bound check and the
	 * refresh after a card renewal use it.
	 */
	private int currentGiftCount;
	private int giftId;
	private GiftInfo giftInfo;
	private TextView gangGiftName;
	private ImageView gangGift;
	LoginRegResponseUtil regResponseUtil;
	
	private LinearLayout renewlayout;
	private View gangCardRenewLayout;
	private View loadingView;
	
	// 0: 美豆续费, 1: 续费卡续费
	private int renewType;
	
	/**
	 * Kept so showRenewView can inflate rows later, when the price list response arrives.
	 */
	private LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gangrenew_ui, container, false);
		this.inflater = inflater;
		initView(view, inflater);
		return view;
	}


	

	public void initView(View view, LayoutInflater inflater) {
		
		initTitleBar(R.string.gang_renew_title,true,0);
		loadingView = view.findViewById(R.id.loadingLayout);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		
		user = getUser();
		Intent intent = getActivity().getIntent();
		gangID   = intent.getIntExtra("gangID", 0);
		gangName = intent.getStringExtra("gangName");
		expireTimeLong = intent.getLongExtra("expireTime", 0L);
		
		myCurrency = (TextView) view.findViewById(R.id.mycurrency);
		expireTime  = (TextView) view.findViewById(R.id.expireTime);
		gangCardRenewLayout = view.findViewById(R.id.gangCardRenewLayout);
		
		regResponseUtil = LoginRegResponseUtil.getInstance();
		
		renewlayout = (LinearLayout)view.findViewById(R.id.renewlayout);
		expireTime.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(expireTimeLong)));
		myCurrency.setText(String.valueOf(user.getVip().getCurrency()));
		
		giftId = regResponseUtil.getValidGiftIDByType(2);
		currentGiftCount = regResponseUtil.getValidGiftCount(giftId);
		giftInfo = regResponseUtil.getGiftInfo(giftId);
		
		// Without a valid card id and a positive count, the section stays hidden and gangCradCount
		// and userCardRenew stay unassigned. The userCardRenew click branch is only wired up here.
		if(giftId > 0 && currentGiftCount > 0){
			
			gangCardRenewLayout.setVisibility(View.VISIBLE);
			gangCradCount = (EditText) view.findViewById(R.id.gangCardCount);
			gangCradCount.setText(String.valueOf(currentGiftCount));
			// Puts the cursor after the prefilled count so the user can edit it directly.
			gangCradCount.setSelection(String.valueOf(currentGiftCount).length());
			userCardRenew  = (Button) view.findViewById(R.id.userCardRenew);
			userCardRenew.setOnClickListener(this);
			
			gangGiftName = (TextView) view.findViewById(R.id.gangGiftName);
			gangGift = (ImageView) view.findViewById(R.id.gangGift);
			gangGiftName.setText(giftInfo.getName());
			String url = regResponseUtil.getGiftImgUrl(giftInfo);
			BaseFragment.loadImage(url, gangGift);
		}
		
		getGangRenewList();
	}


	/**
	 * Adds one row per server option to renewlayout. Each row's button checks the balance at click
	 * time, so a balance lowered by an earlier renewal is respected. When the balance is below the
	 * price it offers recharge; otherwise it confirms and then calls renew with that option's
	 * days.
	 */
	private void showRenewView(final List<RenewInfoBean> list ){
		renewlayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so the click listeners capture this iteration's option.
			final int index = i;
			RelativeLayout renewItem = (RelativeLayout) inflater.inflate(R.layout.renew_item, null);
			TextView daysText  = (TextView) renewItem.findViewById(R.id.days);
			daysText.setText(new StringBuilder().append(list.get(index).days).append("天").toString());
			TextView priceText = (TextView) renewItem.findViewById(R.id.price);
			priceText.setText(new StringBuilder().append(list.get(index).money).append("美豆").toString());
			renewItem.findViewById(R.id.renew).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (user.getVip().getCurrency() < list.get(index).money) {
						gotoTicketUi();
					} else {
						String dialogMsg = "为帮派\"" + gangName + "\"续费" + list.get(index).days + "天,将消耗" + list.get(index).money+"美豆";
						showInfoDialog(dialogMsg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								renewType = 0;
								renew(list.get(index).days);
							}
						} , new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, true);
					}
				}
			});
			// The fourth option, if present, gets a different background on its days text.
			if(i == 3){
				daysText.setBackgroundColor(getResources().getColor(R.color.gang_renew_cy_bg2));
			}
			renewlayout.addView(renewItem);
		}
	}
	


	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	
	@Override
	public boolean onBackPressed() {
		// The caller only receives the updated expiry if a renewal succeeded; otherwise the
		// activity finishes with no result set here.
		if(isRenew){
			Intent data = new Intent();
			data.putExtra("expireTime", expireTimeLong);
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		getActivity().finish();
		return true;
	}
	

	
	private void gotoTicketUi() {
		showInfoDialog("您当前的美豆余额不足,是否前往充值?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent mintent = new Intent(getActivity(), TicketUi.class);
				mintent.putExtra("isShowExchange", true);
				startActivity(mintent);
			}
		} , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, true);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.userCardRenew:
			int gangCardCount;
			String gangCardCountStr = gangCradCount.getText().toString().trim();
			// Blank input counts as 0. For example, with 5 cards held, 0 shows the first toast, 6
			// shows the second toast, and 3 asks to confirm 3 * 30 = 90 days.
			if(StringUtil.isEmptyString(gangCardCountStr)){
				gangCardCount = 0;
			}else{
				gangCardCount = Integer.valueOf(gangCardCountStr);
			}
			
			if (gangCardCount <= 0 ) {
				Toast.makeText(getActivity(),"续费卡使用数量不能小于0~",Toast.LENGTH_SHORT).show();
			} else if(gangCardCount > currentGiftCount){
				Toast.makeText(getActivity(),"您的续费卡不足~",Toast.LENGTH_SHORT).show();
			}else{
				// 每张续费卡续费30天
				String dialogMsg = "将消耗"+gangCardCount+"张"+giftInfo.getName()+",续费" + gangCardCount * 30 + "天";
				final int i = gangCardCount ;
				showInfoDialog(dialogMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						renewType = 1;
						renew(giftId ,i);
					}
				} , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, true);
			}
			break;
		default :
			break;
		}
	}
	
	private void renew(int days) {
		
		showWaitingDialog(R.string.gang_renew_waiting, false, false);
		String url = Url.getUri(Url.GANG_RENEW_FOR_CY, Url.PORT);
		// The URL template is filled with the gang id first, then the days, so the argument order
		// must match its placeholders.
		String urlString = String.format(url, gangID , days);
		addAsyncTack(GANG_RENEW, urlString , RestfulHelper.RequestMethod.POST);
	}
	
	private void renew(int gangCardID, int cardNumber) {
		
		showWaitingDialog(R.string.gang_renew_waiting, false, false);
		String url = Url.getUri(Url.GANG_RENEW_FOR_GANGCARD, Url.PORT);
		// Placeholder order here is card gift id, card count, then gang id.
		String urlString = String.format(url, gangCardID , cardNumber , gangID);
		addAsyncTack(GANG_RENEW, urlString , RestfulHelper.RequestMethod.POST);
	}

	private void getGangRenewList() {
		
		String url = Url.getUri(Url.GET_GANG_RENEW_LIST, Url.PORT);
		addAsyncTack(GET_GANG_RENEW_LIST, url, RestfulHelper.RequestMethod.GET);
	}
	
	
	/**
	 * reuslt is the amount the server reports as deducted: currency when renewType is 0, cards
	 * when it is 1. For example, a balance of 500 with delCurrency 120 becomes 380. The updated
	 * user is then stored through MbmApplication.
	 */
	private void handRenewSuccess(int renewType ,int reuslt , long newExpiredTime){
		isRenew = true;
		if(renewType == 0){
			int currency = user.getVip().getCurrency();
			currency -= reuslt;
			user.getVip().setCurrency(currency);
			myCurrency.setText(String.valueOf(currency));
		}else{
			regResponseUtil.useOneValidGift(giftId , reuslt);
			// The count is re-read after useOneValidGift, so the input shows the remaining cards,
			// not the old value.
			currentGiftCount = regResponseUtil.getValidGiftCount(giftId);
			String giftCountStr = String.valueOf(currentGiftCount);
			gangCradCount.setText(giftCountStr);
			gangCradCount.setSelection(giftCountStr.length());
		}
		expireTimeLong = newExpiredTime;
		expireTime.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(newExpiredTime)));
		MbmApplication.getInstance().setUser(user,null);
	}
	
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		
		int resultCode = JsonUtil.getCode(result);
		
		switch (requestFlag) {
		case GANG_RENEW:
			// The waiting dialog shown by either renew overload is dismissed before the result is
			// checked.
			dismissWaitingDialog();
			if(resultCode == 0 ){
				int results;
				if(renewType == 0){
					results = JsonUtil.getInt(result, "delCurrency");
				}else{
					results = JsonUtil.getInt(result, "delGangCard");
				}
				long newExpiredTime = JsonUtil.getLong(result, "newExpiredTime");
				Toast.makeText(getActivity(),"您已成功续费帮派",Toast.LENGTH_SHORT).show();
				handRenewSuccess(renewType , results, newExpiredTime);
			} else{
				// Code 25 leads to the recharge prompt and code 1 shows a retry toast; other
				// non-zero codes show nothing here.
				if(resultCode == 25){
					gotoTicketUi();
				}else if(resultCode == 1){
					Toast.makeText(getActivity(),"续费异常,请重试~",Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case GET_GANG_RENEW_LIST:
			// Loading ends on any response; rows are built only for a non-empty list, so an empty
			// or failed reply leaves renewlayout in its layout default state.
			loadingView.setVisibility(View.GONE);
			if(resultCode == 0 ){
				String renewStr = JsonUtil.getString(result, "renewCosts");
				List<RenewInfoBean> list = JsonUtil.json2List(renewStr,RenewInfoBean.class) ;
				if(list != null && list.size() > 0){
					showRenewView(list);
				}
			}
			break;
		default :
			break;
		}
		
	}
}
