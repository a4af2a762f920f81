/*
 * Runs a three-page gift shop screen and sends a chosen gift to the user whose ID came in the
 * activity's intent. The pages are a normal gift grid, a catena list and an exclusive gift grid in
 * a ViewPager, and the tab buttons only move the pager. The page listener keeps the static
 * currentType in step with the visible page and then refreshes the tabs, the currency count, the
 * page data and which of grid or list is visible. Tapping a grid item checks the currency, asks
 * for confirmation, and queues a request with flag 0. handleNetWorkData then lowers the stored
 * currency, records a local gift message and sets isSendGift, which onBackPressed hands back to
 * the caller as the activity result.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.BuyGiftAdapter;
import com.welviren.mkx.ui.adapter.CatenaGiftListViewAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftMallFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * 普通礼物
	 */
	public static final int TYPE_NORMAL = 1;
	/**
	 * 大唐连环
	 */
	public static final int TYPE_CATENA = 2;
	/**
	 * 当前选中的礼物类型
	 */
	public static int currentType = -1;
	/**
	 * 专属礼物
	 */
	public static final int TYPE_EXCLUSIVE = 3;
	private ViewPager_2 viewPager;
	/**
	 * Set when the user confirms a gift in the dialog and read again after the send succeeds, to
	 * build the local gift message, so it holds the most recently confirmed gift.
	 */
	private int giftId;
	/**
	 * Holds the three page views in page order: 0 normal, 1 catena, 2 exclusive. A type constant
	 * minus one is its page index, and getMainLayout and MyPagerAdapter both rely on this order.
	 */
	private List<View> listViewLayouts = new ArrayList<View>();
	/**
	 * Kept parallel to listViewLayouts: BuyGiftAdapter at 0 and 2, CatenaGiftListViewAdapter at 1.
	 * The casts in initData and initCatenaData depend on this order.
	 */
	private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
	private TextView normalGiftTab, catenaGiftTab, exclusiveGiftTab;
	/**
	 * Null until initCatenaData builds it; the catena adapter is created with this null value and
	 * gets the list later through refreshView.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>>  catenaList;
	private List<GiftInfo> normalList;
	// 用来显示帅哥的ID，这样从商城中购买的礼物就可以直接送给帅哥
	private int userID;
	
	// 用于判断在购买礼物界面退出的时候，是否赠送过，因为他这个界面会有跳转到购买美豆，跟购买限时特权的界面
	private boolean isSendGift = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.giftmall_fragment_ui, container, false);
		// Defaults to 0 when the intent has no "userID" extra, and sendGift then sends nothing and
		// only closes the progress dialog.
		userID = this.getActivity().getIntent()
			.getIntExtra("userID", 0);
		// initView must come first because initData casts adapters that initView creates.
		initView(view, inflater);
		initData();
		return view;
	}

	public void initView(View view, LayoutInflater inflater)
	{
		updateTopView();
		viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);

		// Every page inflates the same layout, which holds both a grid and a list; page 1 wires
		// the list and the other two wire the grid.
		for (int i = 0; i < 3; i++)
		{
			View layout = inflater.inflate(R.layout.buy_gift_ui_fragment, null);
			if (i == 1)
			{
				ListView listView = (ListView) layout.findViewById(R.id.listView);
				// The handler lets the catena adapter post what=1 messages back to this fragment.
				CatenaGiftListViewAdapter adapter = new CatenaGiftListViewAdapter(catenaList, getActivity(), handler);
				listView.setAdapter(adapter);
				adapters.add(adapter);
			}
			else
			{

				GridView gridView = (GridView) layout.findViewById(R.id.gridView);
				BuyGiftAdapter adapter = new BuyGiftAdapter(getActivity());
				gridView.setAdapter(adapter);
				// Both grids share this fragment as their item listener, so onItemClick serves the
				// normal and the exclusive page.
				gridView.setOnItemClickListener(this);
				adapters.add(adapter);
			}
			TextView recharge = (TextView) layout.findViewById(R.id.recharge);
			// Each page has its own recharge button, and all of them are routed to onClick.
			recharge.setOnClickListener(this);
			listViewLayouts.add(layout);
		}
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(onPageChangeListener);

		normalGiftTab = (TextView) view.findViewById(R.id.normalGiftTab);
		catenaGiftTab = (TextView) view.findViewById(R.id.catenaGiftTab);
		exclusiveGiftTab = (TextView) view.findViewById(R.id.exclusiveGiftTab);
		normalGiftTab.setOnClickListener(this);
		catenaGiftTab.setOnClickListener(this);
		exclusiveGiftTab.setOnClickListener(this);

		viewPager.setCurrentItem(0);
		// changeMyTcount and showOrHidMainView below read currentType, so it has to be set before
		// they run.
		currentType = TYPE_NORMAL;
		int currency = 0;
		// With no VIP info the count shows 0.
		if(getUser().getVip() != null)
		{
			currency = getUser().getVip().getCurrency();
		}
		changeMyTcount(currency);
		showOrHidMainView();
	}

	/**
	 * 初始化界面数据，显示内容
	 */
	private void initData()
	{
		// Only the normal and exclusive pages load here; the catena page is filled by
		// initCatenaData.
		if(currentType == TYPE_NORMAL)
		{
			normalList = LoginRegResponseUtil.getInstance().getSaleGiftList();
			if(normalList != null)
			{
				((BuyGiftAdapter) adapters.get(0)).refreshListView(normalList);
			}
		}
		else if(currentType == TYPE_EXCLUSIVE)
		{
			// The exclusive page is filled from the same sale gift list as the normal page.
			exclusiveList = LoginRegResponseUtil.getInstance().getSaleGiftList();
			if(exclusiveList != null)
			{
				((BuyGiftAdapter) adapters.get(2)).refreshListView(exclusiveList);
			}
		}
	}
	
	/**
	 * 初始化大唐连环数据
	 */
	private void initCatenaData()
	{
		// Builds the list only once, so later visits to the catena page with a non-empty list
		// change nothing.
		if(catenaList == null || catenaList.size() == 0)
		{
			 catenaList = new ArrayList<ArrayList<HashMap<String,Object>>>();
			 for(int i = 0; i < 5; i++)
			 {
				 ArrayList<HashMap<String,Object>> arrayListForEveryGridView = new ArrayList<HashMap<String,Object>>();
				 for(int j = 0; j < 5; j++)
				 {
					 HashMap<String, Object> hashMap = new HashMap<String, Object>();
					 // Each entry's content is its group and item index joined by a space; for
					 // example i=2, j=3 gives "2 3".
					 hashMap.put("content", i + " " + j);
					 arrayListForEveryGridView.add(hashMap);
				 }
				 catenaList.add(arrayListForEveryGridView);
			 }
			((CatenaGiftListViewAdapter) adapters.get(1))
					.refreshView(catenaList);
		}
		
	}

	private void updateTopView()
	{
		initTitleBar(R.string.buy_gift_ui_title, false, R.drawable.btn_left_selector);
		baseBtn.setVisibility(View.VISIBLE);
		// A resource ID of 0 removes the button's background.
		baseBtn.setBackgroundResource(0);
		setTopViewClickEvent();
	}
	
	/**
	 * 向服务器发送请求数据
	 * 
	 * @param type
	 */
	private void getOnlineData(int type)
	{
		String urlString = Url.getUri(Url.GET_RANK_URL);
		// The type is substituted into the URL format, and the refresh listener passes currentType
		// here.
		String url = String.format(urlString, type);
		// The type doubles as the request flag; handleNetWorkData only updates state for flag 0,
		// so for these flags it just closes progress, or shows a toast on code 25.
		addAsyncTack(type, url, RestfulHelper.RequestMethod.GET);
	}
	
	/**
	 * 切换界面以后显示正在加载界面
	 * @param type
	 */
	private void showLoadingView(int type)
	{
		// getMainLayout returns null for any type other than the three constants.
		View layout = getMainLayout(type);
		View loadErrorLayout = layout.findViewById(R.id.loadErrorLayout);
		View loadingLayout = layout.findViewById(R.id.loadingLayout);
		View listView = layout.findViewById(R.id.rankingListView);
		loadErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 返回主界面容器UI
	 * 
	 * @return
	 */
	private View getMainLayout(int type)
	{
		View view = null;
		// Maps a type constant to page index type - 1; any other value leaves view null.
		switch (type)
		{
			case TYPE_NORMAL:
				view = listViewLayouts.get(0);
				break;
			case TYPE_CATENA:
				view = listViewLayouts.get(1);
				break;
			case TYPE_EXCLUSIVE:
				view = listViewLayouts.get(2);
				break;
		}
		return view;
	}
	
	/**
	 * 选中的时候改变字体颜色以及背景颜色
	 * 
	 * @param selectTab
	 */
	private void changeTabBg(int selectTab)
	{
		int selectColor = getResources().getColor(R.color.white);
		int unSelectColor = getResources().getColor(R.color.text_light_blue);

		// Each tab's text color and background follow whether it is the selected one, using left,
		// middle and right drawables.
		normalGiftTab.setTextColor(selectTab == TYPE_NORMAL? selectColor : unSelectColor);
		normalGiftTab.setBackgroundResource(selectTab == TYPE_NORMAL? 
				R.drawable.collect_left_tab_bg_selected : R.drawable.collect_left_tab_bg_unselect);

		catenaGiftTab.setTextColor(selectTab == TYPE_CATENA ? selectColor
				: unSelectColor);
		catenaGiftTab.setBackgroundResource(selectTab == TYPE_CATENA ? 
				R.drawable.collect_middle_tab_bg_selected : R.drawable.collect_middle_tab_bg_unselect);

		exclusiveGiftTab.setTextColor(selectTab == TYPE_EXCLUSIVE? selectColor : unSelectColor);
		exclusiveGiftTab.setBackgroundResource(selectTab == TYPE_EXCLUSIVE? 
				R.drawable.collect_right_tab_bg_selected : R.drawable.collect_right_tab_bg_unselect);
	}
	
	/**
	 * 改变美豆的数量
	 * @param newCurrency
	 */
	private void changeMyTcount(int newCurrency)
	{
		// Only the visible page's count view is written; each page has its own myTicketCount, so
		// onPageSelected calls this again after every page change.
		TextView tcountTx = (TextView) getMainLayout(currentType).findViewById(R.id.myTicketCount);
		tcountTx.setText(newCurrency + "");
	}
	
	/**
	 * 1.显示或者隐藏显示普通礼物界面
	 * 2.显示或者隐藏大唐连环界面
	 */
	private void showOrHidMainView()
	{
		// The catena page shows its list and hides its grid, and the other pages do the opposite,
		// because every page holds both views.
		if(currentType == TYPE_CATENA)
		{
			((GridView) getMainLayout(currentType).findViewById(R.id.gridView)).setVisibility(View.GONE);
			((ListView) getMainLayout(currentType).findViewById(R.id.listView)).setVisibility(View.VISIBLE);
		}
		else
		{
			((GridView) getMainLayout(currentType).findViewById(R.id.gridView)).setVisibility(View.VISIBLE);
			((ListView) getMainLayout(currentType).findViewById(R.id.listView)).setVisibility(View.GONE);
		}
	}
	/**
	 * json数组解析
	 * 
	 * @param resultJson
	 * @return
	 */
	private List<RankUser> parseData(String resultJson)
	{
		return JsonUtil.json2List(resultJson, RankUser.class);
	}

	/**
	 * 返回按钮事件
	 */
	@Override
	public void onLeftButtonClick()
	{
		// onBackPressed finishes the activity with its result before the base handler runs.
		onBackPressed();
		super.onLeftButtonClick();
	}
	
	/**
	 * 跳转到官网
	 */
	@Override
	public void onRightButtonClick()
	{
		super.onRightButtonClick();
		Uri uri = Uri.parse("https://www.giftshop.example");
		// Opens the address in an external app through ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public boolean onBackPressed()
	{
		Intent intent = new Intent();
		// Tells the caller whether any gift was sent during this visit, even after trips to the
		// recharge or service screens.
		intent.putExtra("isSendGift", isSendGift);
		// The result code is always RESULT_OK; the outcome travels only in the extra.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.recharge:
				Intent intent = new Intent(getActivity(), TicketUi.class);
				startActivity(intent);
				break;
			case R.id.retryBtn:// 重试
				showLoadingView(currentType);
				break;
			case R.id.normalGiftTab:// 普通礼物
				// A type minus one gives the page index, and the state changes happen in
				// onPageSelected, not here.
				viewPager.setCurrentItem(TYPE_NORMAL - 1);
				break;
			case R.id.catenaGiftTab:// 大唐连环
				viewPager.setCurrentItem(TYPE_CATENA - 1);
				break;
			case R.id.exclusiveGiftTab:// 专属礼物
				viewPager.setCurrentItem(TYPE_EXCLUSIVE - 1);
				break;
			case R.id.powerView:
				Intent intentBuyServie = new Intent(getActivity(), BuyServiceUi.class);
				startActivity(intentBuyServie);
				break;
			default:
				break;
		}
		// The base class gets the click after this switch, so it can handle its own view IDs.
		super.onClick(v);
	}

	/**
	 * 切换界面监听
	 */
	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int nextPage, float per, int offsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Each case skips work when the page is already current, then updates currentType
			// before changeTabBg, changeMyTcount and showOrHidMainView, which all read it.
			switch (position)
			{
				case 0:
					if(currentType != TYPE_NORMAL)
					{
						currentType = TYPE_NORMAL;
						changeTabBg(currentType);
						int currency = 0;
						if(getUser().getVip() != null)
						{
							currency = getUser().getVip().getCurrency();
						}
						changeMyTcount(currency);
						initData();
						showOrHidMainView();
					}
					break;
				case 1:
					if(currentType != TYPE_CATENA)
					{
						currentType = TYPE_CATENA;
						changeTabBg(currentType);
						int currency = 0;
						if(getUser().getVip() != null)
						{
							currency = getUser().getVip().getCurrency();
						}
						changeMyTcount(currency);
						// The catena page builds its own data instead of calling initData.
						initCatenaData();
						showOrHidMainView();
					}
					break;
				case 2:
					if(currentType != TYPE_EXCLUSIVE)
					{
						currentType = TYPE_EXCLUSIVE;
						changeTabBg(currentType);
						int currency = 0;
						if(getUser().getVip() != null)
						{
							currency = getUser().getVip().getCurrency();
						}
						changeMyTcount(currency);
						initData();
						showOrHidMainView();
					}
					break;
			}
		}
	};

	/**
	 * 下拉刷新时重新请求当前类型的数据
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// Reloads the data of whichever page is current.
			getOnlineData(currentType);
		}
	};

	/**
	 * The pages are the fixed views in listViewLayouts; instantiateItem returns the view itself as
	 * the key, so isViewFromObject can compare by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager_2) container).removeView(listViewLayouts.get(position));
		}

		@Override
		public int getCount()
		{
			return listViewLayouts.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager_2) container).addView(listViewLayouts.get(position), 0);
			return listViewLayouts.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// what=1 comes from the catena adapter, with arg1 as the group and arg2 as the item,
			// both zero-based. For example, arg1=0 and arg2=2 shows "第1类礼物第3个".
			if(msg.what == 1)
			{
				int giftType = msg.arg1;
				int giftId = msg.arg2;
				// 赠送第几类礼物
				Toast.makeText(getActivity(), "第" + (giftType+1) + "类礼物" + "第" + (giftId+1) + "个", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The clicked position indexes normalList on both grid pages.
		final GiftInfo giftInfo = normalList.get(position);
		
		// 收礼人名称后缀
		String suffixStr = "";
		// If the recipient lookup throws, the suffix stays empty and the dialog is still shown.
		try
		{
			suffixStr = "给" + UserService.getInstance().getUserByUserID(userID).getUname();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 美豆足够时确认赠送
		if(getUser().getVip() != null && getUser().getVip().getCurrency() >= giftInfo.getExchange())
		{
			// The dialog only appears when VIP info exists and the currency covers the gift's
			// exchange price. For example, a currency of 50 and a price of 30 leads to
			// confirmation, while 20 leads to the message below.
			showInfoDialog("确定要赠送一个" + giftInfo.getName()+ suffixStr + "?", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// This progress dialog is closed either in handleNetWorkData or in sendGift
					// when there is no recipient.
					showProgress(getActivity(), "请稍候", "送礼中，请稍候", false);
					// 记录要赠送的礼物ID
					giftId = giftInfo.getGiftID();
					sendGift(giftId);
					dialog.dismiss();
				}
			}, true, true);
		}
		else
		{
			showInfoDialog("没有足够的美豆，请先购买美豆");
		}
		
	}
	
	private List<GiftInfo> exclusiveList;

	/**
	 * 赠送礼物
	 * 
	 * @param giftID
	 */
	private void sendGift(int giftID)
	{
		// A userID of 0 means no recipient was passed in.
		if(userID != 0)
		{
			String url = Url.getUri(Url.SEND_GIFT);
			url = String.format(url, userID, giftID);
			// Flag 0 marks this as a gift send for handleNetWorkData.
			addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
		}
		else
		{
			closeProgress();
		}
	}
	
	

	@Override
	public void handleNetWorkData(String result, int requestFlag)
	{
		super.handleNetWorkData(result, requestFlag);
		// Progress is closed for every response, including an empty one.
		closeProgress();
		// An empty result or a detached fragment stops processing here.
		if(StringUtil.isEmptyString(result) || getActivity() == null)
		{
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0)
		{
			if(requestFlag == 0)
			{
				// The JSON value is cast to Integer, so the server's consumeCurrency must be an
				// integer.
				int consumeCurrency = (Integer) JsonUtil.getObject(result, "consumeCurrency");
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if(userVipInfo != null)
				{
					currency = userVipInfo.getCurrency(); 
				}
				else
				{
					userVipInfo = new UserVipInfo();
				}
				// Negative results clamp to 0; for example, a currency of 20 minus 30 consumed
				// gives -10, which is stored as 0. With no VIP info a new one is created starting
				// from 0.
				currency = currency - consumeCurrency;
				if(currency < 0)
				{
					currency = 0;
				}
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				// Stores the updated user application-wide, so other screens see the new balance.
				MbmApplication.getInstance().setUser(user, null);
				changeMyTcount(currency);
				showInfoDialog("礼品赠送成功~");
				isSendGift = true;
				// Uses the giftId field saved when the dialog was confirmed.
				MessageInfoService.getInstance().insertMsgInLocal(ExpressionUtil.getGifgMsgContent(giftId), userID, 0, 11, 1, 0);
			}
		}
		else if(resultCode == 25)
		{
			// Code 25 is reported as not having enough currency.
			Toast.makeText(this.getActivity(), "美豆不足", Toast.LENGTH_SHORT).show();
		}
	}
	
}
