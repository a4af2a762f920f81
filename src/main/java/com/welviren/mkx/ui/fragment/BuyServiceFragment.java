/*
 * Shows the VIP offers and runs a purchase as a chain of requests whose replies arrive in
 * handleNetWorkData by flag. The goods reply fills the adapter; a tap on an offer orders it. The
 * order reply supplies the callback, order id, signature and check address that pay() hands to the
 * Alipay PayTask on a worker thread. payHandler posts the signed result to the check address, and
 * a passed check reloads the account, updates the stored user and tells the activity through
 * BuyServiceListener. The order's details sit in fields between these steps, so each step depends
 * on the one before having set them.
 */
package com.welviren.mkx.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welviren.mkx.R;
import com.welviren.mkx.alipay.AlipayUtil;
import com.welviren.mkx.alipay.AlixId;
import com.welviren.mkx.alipay.BaseHelper;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.Account;
import com.welviren.mkx.model.Goods;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.BuyServiceIntroduceUi;
import com.welviren.mkx.ui.adapter.BuyServiceAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 购买VIP. Lists the VIP offers, orders the chosen one, pays it through Alipay and, once the
 * server has checked the payment, reloads the account and tells the screen through
 * BuyServiceListener.
 */
public class BuyServiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Told when a purchase went through, with the VIP type the account now has.
	 */
	public interface BuyServiceListener {
		void setBuyService(boolean isBuyService, int vipType);
	}

	/**
	 * Passed with addAsyncTack and returned as requestFlag, which selects the branch in
	 * handleNetWorkData.
	 */
	private static final int REQUEST_GET_GOODS = 1;
	private static final int REQUEST_BUY_SERVICE = 2;
	private static final int REQUEST_PAY_SUCCESS = 3;
	private static final int REQUEST_GET_ACCOUNT = 4;

	private List<Goods> goodsList = new ArrayList<Goods>();
	private BuyServiceAdapter adapter;
	private View loadingLayout;
	private TextView vipStateView;
	private ProgressDialog progressDialog;

	/**
	 * pname and price are set by onItemClick, the rest by the order reply; pay and payHandler read
	 * them.
	 */
	private String pname;
	private String price;
	private String callBack;
	private String orderID;
	private String strSign;
	private String docheckSignUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.buy_service_fragment_ui, container, false);
		initTitleBar(R.string.buyservice_title, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		vipStateView = (TextView) view.findViewById(R.id.vipStateView);
		ListView listView = (ListView) view.findViewById(R.id.serviceList);
		View introduceView = inflater.inflate(R.layout.buy_service_introduce_btn, null);
		// Clicks on the introduce button reach this fragment's onClick.
		introduceView.findViewById(R.id.introduceBtn).setOnClickListener(this);
		listView.addFooterView(introduceView);
		adapter = new BuyServiceAdapter(getActivity(), goodsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		showVipState();
		// The loading layout stays up until the goods reply, good or bad.
		addAsyncTack(REQUEST_GET_GOODS, Url.getUri(Url.GOODS_INFO_URI), RestfulHelper.RequestMethod.GET);
		return view;
	}

	/**
	 * The end date of a running VIP, or the "not yet" text.
	 */
	private void showVipState() {
		User user = getUser();
		if (Utils.isVip(user)) {
			vipStateView.setText(String.format("VIP有效期至%s",
					new SimpleDateFormat("yyyy-MM-dd").format(user.getVip().getVipEndTime())));
		} else {
			vipStateView.setText(R.string.buyVIP_hint);
		}
	}

	/**
	 * Goes back through the screen's Back handling, which returns the purchase result.
	 */
	@Override
	public void onLeftButtonClick() {
		getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.introduceBtn) {
			startActivity(new Intent(getActivity(), BuyServiceIntroduceUi.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row is not an offer.
		if (position < goodsList.size()) {
			Goods goods = goodsList.get(position);
			pname = goods.getPname();
			// The price is kept as text for the order info.
			price = goods.getPrice() + "";
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.buyservice_order_detail));
			// Back cannot dismiss it; closeProgressDialog removes it when the next reply arrives.
			progressDialog.setCancelable(false);
			addAsyncTack(REQUEST_BUY_SERVICE, String.format(Url.getUri(Url.BUY_SERVICE_URI), goods.getPid()),
					RestfulHelper.RequestMethod.GET);
		}
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Pays the order on a worker thread; the result comes back to payHandler.
	 */
	private void pay() {
		if (!AlipayUtil.checkInfo()) {
			showInfoDialog(getString(R.string.pay_error));
			return;
		}
		try {
			// The signature is URL-encoded before it is quoted into the pay string.
			strSign = URLEncoder.encode(strSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Order info, quoted signature and sign type are joined with &.
		final String payInfo = AlipayUtil.getOrderInfo(orderID, pname, price, callBack)
				+ "&sign=\"" + strSign + "\"&" + AlipayUtil.getSignType();
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until Alipay returns, hence the thread; the result goes to
				// the Handler created with the fragment.
				String result = new PayTask(getActivity()).pay(payInfo);
				Message msg = payHandler.obtainMessage(AlixId.RQF_PAY, result);
				payHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Status 9000 is a paid order: its signed content goes to the server's check address.
	 * Anything else is shown as a failure with its status.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results arriving after the fragment left its activity are dropped.
			if (msg.what != AlixId.RQF_PAY || getActivity() == null) {
				return;
			}
			String strRet = (String) msg.obj;
			BaseHelper.log("MBM PAY", strRet);
			try {
				JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
				String status = objContent.getString("resultStatus");
				// Drops the first and last characters that wrap the value.
				status = status.substring(1, status.length() - 1);
				if (status.equals("9000")) {
					String result = objContent.getString("result");
					result = result.substring(1, result.length() - 1);
					// The signed part is everything before "&sign_type="; when that is missing,
					// substring throws and the catch shows the raw result.
					String signContent = result.substring(0, result.indexOf("&sign_type="));
					JSONObject objResult = BaseHelper.string2JSON(result, "&");
					String sign = objResult.getString("sign").replace("\"", "");
					progressDialog = ProgressDialog.show(getActivity(), "",
							getString(R.string.buyservice_order_success));
					progressDialog.setCancelable(false);
					// Content and signature are URL-encoded as query parameters of the check
					// address.
					addAsyncTack(REQUEST_PAY_SUCCESS, docheckSignUrl + "?content="
							+ URLEncoder.encode(signContent, "utf-8") + "&sign="
							+ URLEncoder.encode(sign, "utf-8"), RestfulHelper.RequestMethod.POST);
				} else {
					BaseHelper.showDialog(getActivity(), getString(R.string.pay_desc2),
							getString(R.string.pay_field) + status, R.drawable.infoicon);
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseHelper.showDialog(getActivity(), getString(R.string.pay_desc2), strRet,
						R.drawable.infoicon);
			}
		}
	};

	@Override
	public void handleNetWorkData(String response, int requestFlag) {
		super.handleNetWorkData(response, requestFlag);
		if (getActivity() == null) {
			return;
		}
		// Every reply closes the dialog, failures included.
		closeProgressDialog();
		if (JsonUtil.getCode(response) != 0) {
			if (requestFlag == REQUEST_GET_GOODS) {
				loadingLayout.setVisibility(View.GONE);
			}
			showInfoDialog(getString(R.string.pay_error));
			return;
		}
		switch (requestFlag) {
		case REQUEST_GET_GOODS:
			loadingLayout.setVisibility(View.GONE);
			List<Goods> totalGoodsList = JsonUtil.json2List(JsonUtil.getString(response, "goods"), Goods.class);
			goodsList.clear();
			if (totalGoodsList != null) {
				// A Goods instance serves as the comparator.
				Collections.sort(totalGoodsList, new Goods());
				// Type 3 goods are currency packs, sold on the recharge screen.
				for (Goods goods : totalGoodsList) {
					if (goods.getType() != 3) {
						goodsList.add(goods);
					}
				}
			}
			// The adapter holds this same list, so it is refilled in place and then notified.
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_BUY_SERVICE:
			try {
				JSONObject jsonObject = new JSONObject(response);
				callBack = jsonObject.getString("callback");
				orderID = jsonObject.getString("orderID");
				strSign = jsonObject.getString("signdata");
				docheckSignUrl = jsonObject.getString("validateurl");
				// Payment starts as soon as the order fields are set; a reply missing a field
				// stops here with the dialog already closed.
				pay();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_PAY_SUCCESS:
			showInfoDialog(getString(R.string.pay_success2));
			// This dialog is closed when the account reply comes in.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.system_loading));
			addAsyncTack(REQUEST_GET_ACCOUNT, Url.getUri(Url.ACCOUNT_INFO_URI), RestfulHelper.RequestMethod.GET);
			break;
		case REQUEST_GET_ACCOUNT:
			Account account = JsonUtil.json2bean(JsonUtil.getString(response, "vip"), Account.class);
			if (account != null) {
				User user = getUser();
				// Existing VIP info is updated in place, or a new one is made when the user had
				// none.
				UserVipInfo userVipInfo = user.getVip() == null ? new UserVipInfo() : user.getVip();
				userVipInfo.setCurrency(account.getCurrency());
				userVipInfo.setVipType(account.getVipType());
				userVipInfo.setVipStartTime(account.getVipStartTime());
				userVipInfo.setVipEndTime(account.getVipEndTime());
				user.setVip(userVipInfo);
				user.setMark(account.getMark());
				MbmApplication.getInstance().setUser(user, null);
				showVipState();
				// Only an activity implementing BuyServiceListener hears of the purchase.
				if (getActivity() instanceof BuyServiceListener) {
					((BuyServiceListener) getActivity()).setBuyService(true, account.getVipType());
				}
			}
			break;
		default:
			break;
		}
	}
}
