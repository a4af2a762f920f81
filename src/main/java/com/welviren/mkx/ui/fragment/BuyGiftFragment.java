/*
 * Shows a grid of purchasable gifts and sends the chosen gift to a single user, a live studio or a
 * group of users, paying with the user's stored currency. The targets and the caller ("from") come
 * from the host activity's intent extras. onItemClick checks the balance and asks for
 * confirmation, then sendGift builds a GET request whose URL depends on the caller. On success,
 * handleNetWorkData lowers the local balance, stores a local chat message and finishes the
 * activity, returning a result to the caller.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.BuyGiftAdapter;
import com.welviren.mkx.ui.view.MyDialog;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyGiftFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView gridView;
	private BuyGiftAdapter adapter;
	private List<GiftInfo> giftList = new ArrayList<GiftInfo>();
	private TextView myTicketCount, recharge;
	/**
	 * userID, ownerID and studioID are read from the intent and default to 0 when absent, and 0
	 * means "not set". giftId is stored when a send is confirmed so the reply handler knows which
	 * gift was sent.
	 */
	private int userID, giftId, ownerID, studioID;
	private List<BaseUserInfo> userLst;
	private String uName,ownerName;
	/**
	 * isSendGift, info and sendGiftIDs are filled by a successful send and handed back to the
	 * caller in onBackPressed.
	 */
	private boolean isSendGift = false;
	private MessageInfo info = null;
	private ArrayList<Integer> sendGiftIDs = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.buy_gift_ui_fragment, container, false);
		// All targets are read once when the view is created; later changes to the intent are not
		// picked up.
		userID = getActivity().getIntent().getIntExtra("userID", 0);
		uName = getActivity().getIntent().getStringExtra("uName");
		userLst = (List<BaseUserInfo>) getActivity().getIntent()
				.getSerializableExtra("userLst");
		studioID = getActivity().getIntent().getIntExtra("studioID", 0);
		ownerID = getActivity().getIntent().getIntExtra("ownerID", 0);   
		ownerName=getActivity().getIntent().getStringExtra("ownerName");
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.buy_gift_ui_title, true, 0);
		gridView = (GridView) view.findViewById(R.id.gridView);
		myTicketCount = (TextView) view.findViewById(R.id.myTicketCount);
		recharge = (TextView) view.findViewById(R.id.recharge);
		adapter = new BuyGiftAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		recharge.setOnClickListener(this);
	}

	private void initData() {
		// A null list leaves the adapter empty. onItemClick then indexes the giftList field, so it
		// must match what the adapter shows.
		giftList = LoginRegResponseUtil.getInstance().getSaleGiftList();
		if (giftList != null) {
			adapter.refreshListView(giftList);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int currency = 0;
		// A user without VIP info is shown a balance of 0.
		if (getUser().getVip() != null) {
			currency = getUser().getVip().getCurrency();
		}
		myTicketCount.setText(currency + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:

			if (getActivity().getIntent() != null) {
				String from = getActivity().getIntent().getStringExtra("from");
				// The analytics event depends on which screen opened this one, compared by class
				// string. The recharge screen opens whatever "from" holds.
				if (LimitShowBrowserFragment.class.toString().equals(from)) {
					StatService.onEvent(getActivity(), "LimitShowTab-SendGift",
							"身材秀详情->送礼->充值");
				} else if (DetailUi2Fragment.class.toString().equals(from)) {
					StatService.onEvent(getActivity(), "DetailUser",
							"看ta人资料->送礼->充值");
				} else if (BeautfulPicDetailFragment.class.toString().equals(from)) {
					StatService.onEvent(getActivity(), "BeautifulPicTab",
							"美套图详情->送礼->充值");
				}
			}

			Intent intent = new Intent(getActivity(), TicketUi.class);
			startActivity(intent);

			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GiftInfo giftInfo = giftList.get(position);

		int exchange = 0;
		String suffixStr = "";
		// Target priority is userID, then ownerID, then userLst. If none is set, the cost stays 0
		// and the dialog text stays empty.
		if (userID != 0) {
			exchange = giftInfo.getExchange();
			try {
				if (StringUtil.isEmptyString(uName))
					uName = UserService
							.getInstance()
							.getUserByUserID((userID == 0 ? ownerID : userID))
							.getUname();
				suffixStr = "确定要赠送一个" + giftInfo.getName() + "给" + uName + "?";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ownerID != 0) {
			exchange = giftInfo.getExchange();
			try {
				suffixStr = "确定要赠送一个" + giftInfo.getName() + "给" + ownerName+ "?";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (userLst != null && userLst.size() > 0) {
			// Group price is per recipient: 3 users and a gift costing 10 gives exchange 30, and
			// the text reads "购买3个<name>(10美豆/个),即将消耗30美豆".
			exchange = userLst.size() * giftInfo.getExchange();
			suffixStr = "购买%d个" + giftInfo.getName() + "(%d美豆/个),即将消耗%d美豆";
			suffixStr = String.format(suffixStr, userLst.size(),
					giftInfo.getExchange(), exchange);
		}

		// A user without VIP info is always refused, even when the cost is 0. Otherwise the
		// balance must be at least the computed cost.
		if (getUser().getVip() == null
				|| getUser().getVip().getCurrency() < exchange) {
			showInfoDialog("没有足够的美豆，请先购买美豆");
			return;
		}
		final MyDialog.Builder builder = new MyDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.buy_gift_dialog, null);
		ImageView giftIcon = (ImageView) v.findViewById(R.id.giftIcon);
		TextView textView = (TextView) v.findViewById(R.id.message);
		BaseFragment.loadImage(
				LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo),
				giftIcon);
		textView.setText(suffixStr);
		builder.setContentView(v);
		builder.setPositiveButton(getString(R.string.suredesc),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showProgress(getActivity(), "请稍候", "送礼中，请稍候", false);
						// giftId must be set before the request, because handleNetWorkData uses it
						// to build the local message.
						giftId = giftInfo.getGiftID();
						sendGift(giftInfo.getGiftID());
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.exitdesc),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setAnim(R.style.myDialogAnimStyle);
		builder.setCancelable(true);
		MyDialog infoDialog = builder.create();
		infoDialog.setCanceledOnTouchOutside(true);
		infoDialog.show();

	}

	private void sendGift(int giftID) {
		// With no userID, no group and studioID 0, nothing is sent and the progress dialog is
		// closed. A target set only by ownerID therefore needs a non-zero studioID to go through.
		if (userID == 0 && (userLst == null || userLst.size() <= 0)
				&& studioID == 0) {
			closeProgress();
			return;
		}
		String url = "";
		String from = getActivity().getIntent().getStringExtra("from");
		if (LimitShowBrowserFragment.class.toString().equals(from)) {
			String key = getActivity().getIntent().getStringExtra("key");
			url = Url.getUri(Url.LIMIT_SHOW_SEND_GIFT);
			// The two "from" cases share one URL template and differ only in the last argument, 1
			// or 2.
			url = String.format(url, userID, key, giftID, 1);
		} else if (BeautfulPicDetailFragment.class.toString().equals(from)) {
			String key = getActivity().getIntent().getStringExtra("key");
			url = Url.getUri(Url.LIMIT_SHOW_SEND_GIFT);
			url = String.format(url, userID, key, giftID, 2);
		} else if (LiveChatFragment.class.toString().equals(from)) {
			url = Url.getUri(Url.LIVE_SEND_GIFT);
			url = String.format(url, studioID, giftID);
		} else if (userLst != null && userLst.size() > 0) {
			// Builds one toUserIDs parameter per group member. For example, users 5 and 8 with
			// gift 3 give "?toUserIDs=5&toUserIDs=8&giftID=3".
			url = Url.getUri(Url.GANG_SEND_GIFT) + "?";
			for (int i = 0; i < userLst.size(); i++) {
				if (i > 0) {
					url += "&toUserIDs=" + userLst.get(i).getUserID();
				} else {
					url += "toUserIDs=" + userLst.get(i).getUserID();
				}
			}
			url += "&giftID=" + giftID;
		} else {
			url = Url.getUri(Url.SEND_GIFT);
			url = String.format(url, userID, giftID);
		}
		// Every send uses request flag 0, which is the only flag handleNetWorkData acts on.
		addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
	}

	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		Intent intent = new Intent();
		// A result is returned only when a single user or an owner was the target. For group sends
		// the activity finishes without setting a result.
		if (userID > 0 || ownerID > 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSendGift", isSendGift);
			bundle.putParcelable("messageInfo", info);
			if (isSendGift) {
				bundle.putIntegerArrayList("sendGiftList", sendGiftIDs);
			}
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		getActivity().finish();
		return true;
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		closeProgress();
		// Skips parsing when the reply is empty or the fragment is no longer attached, so
		// getActivity() below is not null.
		if (StringUtil.isEmptyString(result) || getActivity() == null) {
			return;
		}

		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			if (requestFlag == 0) {
				int consumeCurrency = (Integer) JsonUtil.getObject(result,
						"consumeCurrency");
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if (userVipInfo != null) {
					currency = userVipInfo.getCurrency();
				} else {
					userVipInfo = new UserVipInfo();
				}
				// Lowers the local balance by the server-reported amount without asking the server
				// again, and never lets it go below 0. For example, a balance of 20 with
				// consumeCurrency 30 becomes 0.
				currency -= consumeCurrency;
				if (currency < 0) {
					currency = 0;
				}
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				MbmApplication.getInstance().setUser(user, null);
				myTicketCount.setText(currency + "");
				Toast.makeText(getActivity(), "礼品赠送成功~", Toast.LENGTH_SHORT)
						.show();
				isSendGift = true;
				// A direct send stores a private gift message and records the gift id. A studio
				// send stores a live message whose body is {"giftID":id}. Group sends store no
				// message.
				if (userID > 0) {
					info = MessageInfoService
							.getInstance()
							.insertMsgInLocal(
									ExpressionUtil.getGifgMsgContent(giftId),
									userID, 0, 11, 1, 0);
					sendGiftIDs.add(giftId);
				} else if (studioID > 0) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("giftID", giftId);
					info = MessageInfoService
							.getInstance()
							.insertLiveMsgInLocal(
									jsonObject.toJSONString(),
									studioID,
									11,
									1,
									0,
									ownerID,
									MbmApplication.getInstance().getUser_2()
											.getUserID());
				}
				// Finishes the activity right after the first successful send, passing the result
				// built above.
				onBackPressed();
			}
		} else if (resultCode == 25) {
			Toast.makeText(getActivity(), "美豆不足", Toast.LENGTH_SHORT).show();
		}
	}

}
