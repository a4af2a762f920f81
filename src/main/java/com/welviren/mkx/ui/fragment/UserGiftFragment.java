/*
 * Shows one user's gifts as two swipeable pages, a normal list and a count list, each a
 * GiftFragmentPager. The target user comes from the activity intent. The title reads as the
 * current user's own gifts or carries the other user's name. The top-right button and swiping both
 * switch pages, and currentType tracks the visible page so the button's icon matches. On leaving,
 * the activity result carries isSendGift, which a result with request code 1 can set.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGiftFragment extends BaseFragment {

	public final static int NORMAL_USER_GIFT_LIST_TYPE = 1;
	public final static int COUNT_USER_GIFT_LIST_TYPE = 2;

	private static final int DEFALUT_LIST_USER_ID = 0;
	
	/**
	 * Static, so the value outlives each instance: an intent without a userID extra reuses the
	 * last value read, starting from 0.
	 */
	private static int userID = DEFALUT_LIST_USER_ID;
	
	private ImageView rightBtn;
	
	private ViewPager_2 viewPager;

	private boolean isSendGift = false;

	private int currentType = NORMAL_USER_GIFT_LIST_TYPE;

	public static final String cacheKeyWord = "userGift";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gift_fragment_ui, container,
				false);
		try {
			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("userID")) {
				userID = bundle.getInt("userID", DEFALUT_LIST_USER_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTitleBar(R.string.user_gift_ui_title, true, 0);
		// For the current user, the title gets the prefix 我. For another user, the name from
		// UserService is used, and an empty name or a failed lookup leaves the default title.
		if(userID == getUser().getUserID()){
			titleView.setText("我"+ getString(R.string.user_gift_ui_title));
		}else{
			try{
				String name = UserService.getInstance().getUserByUserID(userID).getUname();
				if(!StringUtil.isEmptyString(name)){
					titleView.setText(name + getString(R.string.user_gift_ui_title));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initTopRightBtn(inflater);
		initView(view);
		return view;
	}

	private List<GiftFragmentPager> fragmentPagers = new ArrayList<GiftFragmentPager>();

	private void initView(View view) {
		viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);
		Intent intent = getActivity().getIntent();
		// When opened from LimitShowBrowserFragment, the normal page gets the intent's gifts as
		// its starting list, and both pages get the intent's key. Otherwise both pages get an
		// empty key, and the literals 1 and 2 equal the two type constants.
		if (LimitShowBrowserFragment.class.toString().equals(
				intent.getStringExtra("from"))) {
			List<UserGift> gifts = (List<UserGift>) intent
					.getSerializableExtra("gifts");
			String key = intent.getStringExtra("key");
			GiftFragmentPager gfPager = new GiftFragmentPager(userID,
					NORMAL_USER_GIFT_LIST_TYPE, key);
			gfPager.setInitList(gifts);
			fragmentPagers.add(gfPager);
			fragmentPagers.add(new GiftFragmentPager(userID,
					COUNT_USER_GIFT_LIST_TYPE, key));
		} else {
			fragmentPagers.add(new GiftFragmentPager(userID, 1, ""));
			fragmentPagers.add(new GiftFragmentPager(userID, 2, ""));
		}
		viewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps currentType and the button icon in step with the visible page, including after
			// the button calls setCurrentItem.
			switch (position) {
			case 0:
				currentType = NORMAL_USER_GIFT_LIST_TYPE;
				changeSelected(currentType);
				break;
			case 1:
				currentType = COUNT_USER_GIFT_LIST_TYPE;
				changeSelected(currentType);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void changeSelected(int currentType) {
		if (currentType == NORMAL_USER_GIFT_LIST_TYPE) {
			rightBtn.setBackgroundResource(R.drawable.gift_top_right_normal_btn);
		} else {
			rightBtn.setBackgroundResource(R.drawable.gift_top_right_count_btn);
		}
	}

	private void initTopRightBtn(LayoutInflater inflater) {
		rightBtn = (ImageView) inflater.inflate(
				R.layout.user_gift_top_right_layout, null);
		addRightLayoutContent(rightBtn);
		setRightLayoutVisible(true);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		// Returns isSendGift to the caller with RESULT_OK, closes the activity and reports the
		// back press as handled.
		Intent intent = new Intent();
		intent.putExtra("isSendGift", isSendGift);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Switches to the other page; position 0 is the normal list and 1 the count list, matching
		// the order in which the pages were added.
		if (v.getId() == R.id.rightBtn) {
			if (currentType == NORMAL_USER_GIFT_LIST_TYPE) {
				currentType = COUNT_USER_GIFT_LIST_TYPE;
				viewPager.setCurrentItem(1);
			} else {
				currentType = NORMAL_USER_GIFT_LIST_TYPE;
				viewPager.setCurrentItem(0);
			}
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int postion) {
			return fragmentPagers.get(postion);
		}

		@Override
		public int getCount() {
			return fragmentPagers.size();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored, so isSendGift keeps its earlier value.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:
			if (data != null) {
				isSendGift = data.getBooleanExtra("isSendGift", false);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currentType = NORMAL_USER_GIFT_LIST_TYPE;
	}
}
