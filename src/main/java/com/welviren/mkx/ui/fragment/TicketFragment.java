/*
 * Shows a grid of purchasable goods and takes the user through ordering and paying for one,
 * keeping the displayed currency balance in step with the server. Every server call goes through
 * addAsyncTack with a request flag, and every reply comes back to handleNetWorkData, which
 * branches on that flag. A goods tap requests an order, and the reply's order fields are stored on
 * the fragment and reused by the payment dialogs. The Alipay branch calls PayTask.pay on a worker
 * thread and posts the raw result to mHandler, which checks the status and posts the signed result
 * to the validate URL. A successful validation triggers an account refresh that rewrites the
 * stored user's VIP data and the balance text. One progressDialog field is shared by all requests
 * and is dismissed at the start of every reply.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welviren.mkx.R;
import com.welviren.mkx.alipay.BaseHelper;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.Account;
import com.welviren.mkx.model.ExchangeInfo;
import com.welviren.mkx.model.Goods;
import com.welviren.mkx.model.ItemObjClickCallBackInterFace;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.adapter.RechargeAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Request flags passed to addAsyncTack and matched in handleNetWorkData.
	 */
	private static final int REQUEST_BUY_SERVICE = 0;
	private static final int REQUEST_GET_GOODS = 1;
	private static final int REQUEST_PAY_SUCCESS = 2;
	private static final int REQUEST_GET_EXCHANGE_LIST = 3;
	private static final int REQUEST_EXCHANGE = 4;
	private static final int REQUEST_FLAG_GET_ACCOUNT = 5;


	private static final int REQUEST_BUY_BYWEIXIN_SERVICE = 6;

	/**
	 * Holds only type-3 goods, appended on each goods reply. The adapter is built on this same
	 * list object, so notifyDataSetChanged is enough to show new entries.
	 */
	private List<Goods> MbList = new ArrayList<Goods>();
	/**
	 * Stays null unless assigned elsewhere; showfirstGiftbagView draws nothing while it is null.
	 */
	private Goods firstGiftbag = null;
	private RechargeAdapter mRechargeAdapter;
	/**
	 * Message code for mHandler, separate from the request flags because it travels through the
	 * Handler and not through handleNetWorkData, so sharing the value 6 with
	 * REQUEST_BUY_BYWEIXIN_SERVICE causes no clash.
	 */
	private static final int SDK_PAY_FLAG = 6;

	/**
	 * Order fields filled from the REQUEST_BUY_SERVICE reply and read later by pay(), mHandler and
	 * the card-payment launcher.
	 */
	private String orderInfo;
	private String callBack;
	private String orderID;
	private String strSign;
	private String docheckSignUrl;

	/**
	 * Name and price of the last goods passed to buyService, kept for the card-payment screen.
	 */
	private String pname;
	private String price;
	private ProgressDialog progressDialog;
	
	private LinearLayout ticketLayout; 
	private LinearLayout loadingBar;
	private TextView myCurrency;
	private GridView recharge_gridview;

	/**
	 * Taken from the same order reply as the fields above and handed on to the card-payment
	 * screen.
	 */
	private String rechargeCardUrl;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.ticket_fragment_ui, container,
				false);
		initView(view);
		return view;
	}
	private boolean isShowExchange = false;
	/**
	 * Sets up the title bar, the grid and its adapter, and reads the user's currency, which counts
	 * as 0 when the user has no VIP info. getUser() must return a non-null user here. The goods
	 * list is always requested at the end; the exchange list is requested only on the branch
	 * below.
	 */
	public void initView(View view) {
		initTitleBar(R.string.ticket_desc11, true, 0);
		isShowExchange = getActivity().getIntent().getBooleanExtra("isShowExchange", false);
		isShowExchange =false;
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		recharge_gridview = (GridView) view.findViewById(R.id.recharge_gridview);
		
		// Grid-cell callback, which behaves the same as onItemClick below.
		mRechargeAdapter = new RechargeAdapter(getActivity(),MbList,new ItemObjClickCallBackInterFace() {
			
			@Override
			public void ItemObjClickBack(int position, int id, View v) {
				// The name comes from getPnameByPid, which matches on a pid suffix. With pids "12"
				// and "2" in that order, looking up "2" returns the name of "12".
				buyService(MbList.get(position).getPid(),getPnameByPid(MbList.get(position).getPid()), MbList.get(position).getPrice() + "");
			}
		});
		recharge_gridview.setAdapter(mRechargeAdapter);
		recharge_gridview.setOnItemClickListener(this);
		
		loadingBar = (LinearLayout)view.findViewById(R.id.loadingLayout);
		myCurrency = (TextView) view.findViewById(R.id.myCurrency);
		ticketLayout= (LinearLayout) view.findViewById(R.id.ticketLayout);
		User user  = getUser();
		int currency = 0;
		UserVipInfo userVipInfo = user.getVip();
		if(userVipInfo != null ){
			currency = userVipInfo.getCurrency() ;				
		}
		// This branch blocks the screen with a dialog while the exchange list loads; the other
		// shows the inline loading bar, which the goods reply hides.
		if(currency != 0 && isShowExchange ){
			progressDialog = ProgressDialog
					.show(getActivity(), "请稍等", "正在获取兑换列表...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			getExchangeInfo();
		}else{
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		myCurrency.setText(String.valueOf(currency));
		// When both requests are in flight, the first reply to arrive dismisses the shared dialog.
		getGoodsInfo();
	}

	private void getGoodsInfo() {
		String url = Url.getUri(Url.GOODS_INFO_URI);
		addAsyncTack(REQUEST_GET_GOODS, url, RestfulHelper.RequestMethod.GET);
	}
	private void getExchangeInfo(){
		String url = Url.getUri(Url.TICKET_EXCHANGE_LIST_URL);
		addAsyncTack(REQUEST_GET_EXCHANGE_LIST, url, RestfulHelper.RequestMethod.GET);
	}

	private void showRechargeGridView(){
		mRechargeAdapter.notifyDataSetChanged();
	}
	/**
	 * Inflates one item view per goods entry, with a click handler that starts an order for that
	 * entry.
	 */
	private void showStampView(final List<Goods> creditList) {
		if (getActivity() == null)
			return;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mParams.gravity = Gravity.CENTER;
		for (int i = 0; i < creditList.size(); i++) {
			// Final copy of the index so the click listener can capture it.
			final int position = i;
			Goods goods = creditList.get(position);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.buy_service_ui_item, null);
			view.setLayoutParams(mParams);
			TextView nameView = (TextView) view
					.findViewById(R.id.serviceName);
			View payLayout = view.findViewById(R.id.payLayout);
			TextView discountDesView = (TextView) view.findViewById(R.id.favorableSize);
			TextView serviceDescView = (TextView) view
					.findViewById(R.id.serviceDesc);
			// Goods marked ishot 1 or 2 get the hot backgrounds; the left background also depends
			// on whether discount text exists.
			if(goods.getIshot() == 2 || goods.getIshot() ==1 ){
				if(StringUtil.isEmptyString(goods.getDiscountDes())){
					discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_nodiscount_left);
				}else{
					discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_left);
				}
				nameView.setBackgroundResource(R.drawable.btn_hot_purple_right);
			}else{
				if(StringUtil.isEmptyString(goods.getDiscountDes())){
					discountDesView.setBackgroundResource(R.drawable.btn_purple_nodiscount_left);
				}else{
					discountDesView.setBackgroundResource(R.drawable.btn_purple_left);
				}
				nameView.setBackgroundResource(R.drawable.btn_purple_right);
			}
			payLayout
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							buyService(creditList.get(position).getPid(),creditList.get(position).getPname(), creditList.get(position).getPrice() + "");
						}
					});
			discountDesView.setText(goods.getDiscountDes());
			nameView.setText(goods.getPname());
			if(StringUtil.isEmptyString(goods.getDes())){
				serviceDescView.setVisibility(View.GONE);
			}else{
				serviceDescView.setVisibility(View.VISIBLE);
				serviceDescView.setText(goods.getDes());
			}
		}
	}
	
	/**
	 * The exchange type is formatted into the URL template, and the dialog cannot be dismissed
	 * until the reply arrives.
	 */
	private void ticketExchange(int type) {
		progressDialog = ProgressDialog
				.show(getActivity(), "请稍等", "正在请求VIP兑换中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		String url = Url.getUri(Url.TICKET_EXCHANGE_REQUEST_URL);  
		String urlString = String.format(url, type);
		addAsyncTack(REQUEST_EXCHANGE, urlString, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * Stores the name and price first because the card-payment path reads them after the order
	 * reply, then requests the order for this pid.
	 */
	private void buyService(String pid ,String name,String pprice) {
		String url = Url.getUri(Url.BUY_SERVICE_URI);  
		url = String.format(url, pid);
		pname= name;
		price = pprice;
		progressDialog = ProgressDialog
				.show(getActivity(), "", getString(R.string.buyservice_order_detail));
		progressDialog.setCancelable(false);
		addAsyncTack(REQUEST_BUY_SERVICE, url, RestfulHelper.RequestMethod.GET);
	}
	/**
	 * Formats the pid and the fixed value 2 into the URI template.
	 */
	private void buyServiceByWeixin(String pid) {
		String url = Url.getUri(Url.BUY_SERVICE_BYWEIXIN_URI);  
		url = String.format(url, pid ,  2);
		progressDialog = ProgressDialog
				.show(getActivity(), "", getString(R.string.buyservice_order_detail));
		progressDialog.setCancelable(false);
		addAsyncTack(REQUEST_BUY_BYWEIXIN_SERVICE, url, RestfulHelper.RequestMethod.GET);
	}

	@Override
	public void onLeftButtonClick() {
		// Finishes the host activity before running the base class handling.
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Option 0 starts Alipay payment; options 1 to 3 open the card screen with card type 1, 2 or 3
	 * and the stored order fields.
	 */
	private void showPayDialog(){
		new AlertDialog.Builder(getActivity())
        .setTitle("选择充值方式")
        .setItems(new String[]{"支付宝","神州行充值卡","联通充值卡","电信充值卡"}, new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which){
        	 switch (which) {
			case 0:
				pay();
				break;
			case 1:
				PayCardFragment.startParCardActivity(getActivity() ,1, pname, price, callBack, orderID, strSign, docheckSignUrl, rechargeCardUrl);
				break;
			case 2:
				PayCardFragment.startParCardActivity(getActivity() ,2, pname, price, callBack, orderID, strSign, docheckSignUrl, rechargeCardUrl);
				break;
			case 3:
				PayCardFragment.startParCardActivity(getActivity() ,3, pname, price, callBack, orderID, strSign, docheckSignUrl, rechargeCardUrl);
				break;

			default:
				break;
			}
        	 dialog.dismiss();
         }
        }).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Custom payment-choice dialog. It is shown before setContentView because the dialog window's
	 * content is set only after show().
	 */
	private void showPay(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pay_dialog,null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();  
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();  

		Window mWindow = mAlertDialog.getWindow();  
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				getResources().getDimensionPixelSize(R.dimen.height_100dp)); 
		mWindow.setContentView(layout,mLayoutParams);
		WindowManager.LayoutParams p = mWindow.getAttributes();  //获取对话框当前的参数值  

		// y is the screen height minus half of 290dp. For example, 1920 px height with 290dp equal
		// to 870 px gives 1920 - 435 = 1485.
		p.y = getResources().getDisplayMetrics().heightPixels-((int) getResources().getDimension(R.dimen.height_290dp))/2;
		mWindow .setAttributes(p);

		// AlertDialog may set FLAG_ALT_FOCUSABLE_IM when it has no text fields; clearing it lets
		// the window work with the soft keyboard.
		mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		LinearLayout wc_pay =  (LinearLayout)mWindow.findViewById(R.id.wc_pay);
		LinearLayout ali_pay =  (LinearLayout)mWindow.findViewById(R.id.ali_pay);

		// This option only closes the dialog.
		wc_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		// Starts the Alipay flow with the order fields stored from the last buy reply, then closes
		// the dialog.
		ali_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
				mAlertDialog.dismiss();
			}
		});
	}

	
	/**
	 * Its reply is handled under REQUEST_FLAG_GET_ACCOUNT, which refreshes the stored user and the
	 * balance text.
	 */
	private void getAccountInfo() {
		String url = Url.getUri(Url.ACCOUNT_INFO_URI);  
		addAsyncTack(REQUEST_FLAG_GET_ACCOUNT, url, RestfulHelper.RequestMethod.GET);
	}
	@Override
	public void handleNetWorkData(String response, int requestFlag) {
		super.handleNetWorkData(response, requestFlag);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
		int resultCode = JsonUtil.getCode(response);
		if (resultCode == 0) {
			if (requestFlag == REQUEST_GET_GOODS) {
				String dataString = JsonUtil.getString(response, "goods");
				List<Goods> totalGoodsList = (List<Goods>) JsonUtil
						.json2List(dataString, Goods.class);
				// Sorted with Goods' own comparison before filtering, so MbList keeps that order.
				Collections.sort(totalGoodsList, new Goods());
				for (Goods goods : totalGoodsList) {
					if(goods.getType() == 3){
						MbList.add(goods);
					}
				}
				loadingBar.setVisibility(View.GONE);
				showRechargeGridView();
			} else if (requestFlag == REQUEST_BUY_SERVICE) {
				try {
					// getString throws if any of the six keys is missing. The catch then skips
					// showPay, and the fields read before the missing key keep their new values.
					JSONObject jsonObject = new JSONObject(response);
					 orderInfo = jsonObject.getString("signParam");
					 callBack =  jsonObject.getString("callback");
					 orderID =  jsonObject.getString("orderID");
					 strSign =  jsonObject.getString("signdata");
					 docheckSignUrl =  jsonObject.getString("validateurl");
					 rechargeCardUrl = jsonObject.getString("rechargeCardUrl");
					showPay();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(requestFlag ==REQUEST_BUY_BYWEIXIN_SERVICE){

			}else if (requestFlag == REQUEST_PAY_SUCCESS) {
				// Reached after the validate URL accepts the payment; the account refresh updates
				// the balance shown.
				showInfoDialog(getString(R.string.pay_success2));
				getAccountInfo();
			}else if(requestFlag == REQUEST_FLAG_GET_ACCOUNT){
				// Copies the "vip" account data into the user's UserVipInfo, creating one if
				// absent, saves the user through the application, and then reads the currency back
				// from it for display.
				String accountStr = JsonUtil.getString(response, "vip");
				Object accountObject = JsonUtil.json2bean(accountStr,
						Account.class);
				if (accountObject != null) {
					Account account = (Account) accountObject;
					User user  = getUser();
					UserVipInfo userVipInfo = user.getVip();
					if(userVipInfo == null){
						userVipInfo = new UserVipInfo();
					}
					userVipInfo.setCurrency(account.getCurrency());
					userVipInfo.setVipType(account.getVipType());
					userVipInfo.setVipStartTime(account.getVipStartTime());
					userVipInfo.setVipEndTime(account.getVipEndTime());
					user.setVip(userVipInfo );
					user.setMark(account.getMark());
					MbmApplication.getInstance().setUser(user, null);
					myCurrency.setText(String.valueOf(MbmApplication.getInstance().getUser_2().getVip().getCurrency()));
				}
			}else if( requestFlag == REQUEST_GET_EXCHANGE_LIST){
				String resultJson = JsonUtil.getString(response, "exchanges");
				List<ExchangeInfo> exchangeList = JsonUtil.json2List(resultJson ,ExchangeInfo.class);
				showExchangeList(exchangeList);
			}else if(requestFlag ==REQUEST_EXCHANGE){
				// Stays 0 when "delCurrency" is absent or not an Integer, because the cast failure
				// is caught.
				int  delNumber = 0;
				try{
					delNumber = (Integer) JsonUtil.getObject(response, "delCurrency");
				}catch(Exception ex){
					
				}
				User user  = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if(userVipInfo != null ){
					currency = userVipInfo.getCurrency() ;				
				}else{
					userVipInfo = new UserVipInfo();
				}
				// Example: a balance of 50 with delCurrency 30 stores 20 and reports success. With
				// delCurrency 60 the result is -10, so the local value is left as it was and no
				// message is shown, although the account is still refreshed below.
				currency -= delNumber; 
				if(currency >= 0 ){
					userVipInfo.setCurrency(currency);
					user.setVip(userVipInfo);
					MbmApplication.getInstance().setUser(user, null);
					showInfoDialog("成功兑换~");
				}
				// Opens a new dialog because the earlier one was closed at the top; the account
				// reply closes it.
				progressDialog = ProgressDialog
						.show(getActivity(), "请稍候", "获取数据中...");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				getAccountInfo();
			}

		}else{
			// Code 25 and code 43 are the only exchange failures given their own message.
			if (requestFlag == REQUEST_EXCHANGE) {
				if(resultCode == 25){
					showInfoDialog("美豆不足~");
				}else if(resultCode == 43){
					showInfoDialog("每月只能兑换一次");
				}
			}
		}

	}

	/**
	 * Builds the gift-bag item with hot styling. Its click records the goods' ishot in
	 * currentBuyType so that deleteFirstEasy can clear the gift bag after payment.
	 */
	private void showfirstGiftbagView() {
		if(firstGiftbag!= null){
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mParams.gravity = Gravity.CENTER;
			{
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.buy_service_ui_item, null);
				view.setLayoutParams(mParams);
				TextView nameView = (TextView) view
						.findViewById(R.id.serviceName);
				View payLayout = view.findViewById(R.id.payLayout);
				TextView discountDesView = (TextView) view.findViewById(R.id.favorableSize);
				TextView serviceDescView = (TextView) view
						.findViewById(R.id.serviceDesc);

				if(StringUtil.isEmptyString(firstGiftbag.getDiscountDes())){
					discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_nodiscount_left);
				}else{
					discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_left);
				}
				nameView.setBackgroundResource(R.drawable.btn_hot_purple_right);

				payLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentBuyType = firstGiftbag.getIshot();
						buyServiceByWeixin(firstGiftbag.getPid());
					}
				});
				discountDesView.setText(firstGiftbag.getDiscountDes());
				nameView.setText(firstGiftbag.getPname());
				if(StringUtil.isEmptyString(firstGiftbag.getDes())){
					serviceDescView.setVisibility(View.GONE);
				}else{
					serviceDescView.setVisibility(View.VISIBLE);
					serviceDescView.setText(firstGiftbag.getDes());
				}
			}
		}
	}
	/**
	 * Stays 0 except while a gift-bag purchase is pending; deleteFirstEasy resets it after each
	 * successful payment.
	 */
	private int currentBuyType;
	/**
	 * Returns the name of the first MbList entry whose pid ends with the argument, or null when
	 * none does.
	 */
	private String getPnameByPid(String pid){
		for(Goods goods : this.MbList){
			if(goods.getPid().endsWith(pid)){
				return goods.getPname() ;
			}
		}
		return null;
	}
	/**
	 * Like showStampView but always uses hot styling, sets a 15sp name and sends clicks to
	 * buyServiceByWeixin.
	 */
	private void showHotSpecialView(final List<Goods> hostGoodsList) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mParams.gravity = Gravity.CENTER;
		for (int i = 0; i < hostGoodsList.size(); i++) {
			final int position = i;
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.buy_service_ui_item, null);
			view.setLayoutParams(mParams);
			TextView nameView = (TextView) view
					.findViewById(R.id.serviceName);
			View payLayout = view.findViewById(R.id.payLayout);
			TextView discountDesView = (TextView) view.findViewById(R.id.favorableSize);
			TextView serviceDescView = (TextView) view
					.findViewById(R.id.serviceDesc);
			if(StringUtil.isEmptyString(hostGoodsList.get(position).getDiscountDes())){
				discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_nodiscount_left);
			}else{
				discountDesView.setBackgroundResource(R.drawable.btn_hot_purple_left);
			}
			nameView.setBackgroundResource(R.drawable.btn_hot_purple_right);

			payLayout
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyServiceByWeixin(hostGoodsList.get(position).getPid());
				}
			});
			nameView.setText(hostGoodsList.get(position).getPname());
			nameView.setTextSize(15);
			serviceDescView.setText(hostGoodsList.get(position).getDes());
			discountDesView.setText(hostGoodsList.get(position).getDiscountDes());
		}
	}
	/**
	 * URL-encodes strSign in UTF-8 in place; if encoding fails, the raw value stays.
	 */
	public void pay(){
		try {
			strSign = URLEncoder.encode(strSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */

		final String payInfo =  orderInfo
				+ "&sign=\"" + strSign + "\"&"  + getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// PayTask.pay blocks until the user finishes, so it runs on a new thread. The result
		// returns through mHandler, which is bound to the looper of the thread that created the
		// fragment.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	/**
	 * Receives the raw Alipay result, validates its status, and forwards the signed part to the
	 * server.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					closeProgress();
					String strRet = (String) msg.obj;
					Log.e("MBM PAY",strRet);
					BaseHelper.log("MBM PAY", strRet);
					try {

						// For "resultStatus={9000};memo={...};result={...}", the start is the
						// index of "resultStatus=" plus 14, the length of "resultStatus={", and
						// the end is the index of "};memo=", which yields "9000". If a marker is
						// missing, substring throws and the catch shows the raw result.
						String status = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += status.length();
						int imemoEnd = strRet.indexOf("};memo=");
						status = strRet.substring(imemoStart, imemoEnd);
						// Only status 9000 leads to server validation; any other status is shown
						// to the user.
						if (status.equals("9000")) {
							JSONObject objContent = BaseHelper.string2JSON(strRet, ";");

							String result = objContent.getString("result");
							// Strips the braces around the result value.
							result = result.substring(1, result.length() - 1);

							// Everything before "&sign_type=" is the signed content sent for
							// checking.
							int iSignContentEnd = result.indexOf("&sign_type=");
							String signContent = result.substring(0, iSignContentEnd);

							JSONObject objResult = BaseHelper.string2JSON(result, "&");

							String signType = objResult.getString("sign_type");
							signType = signType.replace("\"", "");

							String sign = objResult.getString("sign");
							sign = sign.replace("\"", "");
							// Both values are encoded because they go into a URL query.
							signContent = URLEncoder.encode( signContent,"utf-8");
							sign = URLEncoder.encode(sign, "utf-8");
							progressDialog = ProgressDialog
									.show(getActivity(), "", getString(R.string.buyservice_order_success));
							progressDialog.setCancelable(false);
							// Clears the gift bag, if that was the purchase, before the validation
							// request is sent.
							deleteFirstEasy();
							addAsyncTack(REQUEST_PAY_SUCCESS , docheckSignUrl + "?content=" + signContent + "&sign=" + sign,RestfulHelper.RequestMethod.POST);
						} else {
							BaseHelper.showDialog(getActivity(), getString(R.string.pay_desc2),
									getString(R.string.pay_field) + status,R.drawable.infoicon);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(getActivity(), getString(R.string.pay_desc2), strRet,R.drawable.infoicon);
					}

				}
				break;
				default:
					break;
				}
				// Runs inside the outer try, so a failure here is also only printed.
				super.handleMessage(msg);
			}catch(Exception e ){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Uses the ishot value recorded at click time. A value of 2 clears the gift bag and redraws
	 * it, which draws nothing while it is null.
	 */
	private void deleteFirstEasy(){
		if(currentBuyType  == 2){
			firstGiftbag = null;
			showfirstGiftbagView();
		}
		currentBuyType = 0;
	}
	/**
	 * Ignores a null or empty list and skips null entries. A tap exchanges at once when the entry
	 * has no content text; otherwise the content is shown first and confirming it performs the
	 * exchange.
	 */
	private void showExchangeList(List<ExchangeInfo> exchangeList){
		if(exchangeList!= null && exchangeList.size() >0 ){
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mParams.gravity = Gravity.CENTER;
			for(final ExchangeInfo info :  exchangeList){
				if(info != null){
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.exchange_service_ui_item, null);
					view.setLayoutParams(mParams);
					TextView nameView = (TextView) view
							.findViewById(R.id.serviceName);
					TextView serviceDescView = (TextView) view
							.findViewById(R.id.serviceDesc);
					serviceDescView.setVisibility(View.GONE);
					nameView.setBackgroundResource(R.drawable.btn_blue_selector);
					nameView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(StringUtil.isEmptyString(info.getContent())){
								ticketExchange(info.getType());
							}else{
								showInfoDialog(info.getContent(),new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										ticketExchange(info.getType());
									}
								} , true,true);
							}
						}
					});
					nameView.setText(info.getName());
				}
			}
		}
	}
	/**
	 * Orders the tapped goods through the same path as the adapter callback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		buyService(MbList.get(position).getPid(),getPnameByPid(MbList.get(position).getPid()), MbList.get(position).getPrice() + "");
	}
	
	/**
	 * Static, so it holds only the activity passed in. A cancel is forwarded as a back-key press
	 * with a null KeyEvent.
	 */
	public static class AlixOnCancelListener implements
	DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
}
