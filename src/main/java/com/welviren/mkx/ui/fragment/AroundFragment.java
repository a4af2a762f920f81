/*
 * Hosts a two-page pager whose page 0 shows nearby users and page 1 shows appointments, each with
 * its own filter condition. Both conditions are read as JSON from the application's shared
 * preferences under keys that include the current user ID, and when none is stored the sex filter
 * defaults to the opposite of the user's sex. The title bar's middle area holds two tabs kept in
 * step with the pager through the click handler and the page change listener. The right title
 * button opens the filter popup for the current page, whose callback stores the new condition and
 * passes it on to that page's fragment.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NearbyCondition;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PublishAppointmentsUi;
import com.welviren.mkx.ui.view.AppointmentsConditionPopu;
import com.welviren.mkx.ui.view.NearByViewPager;
import com.welviren.mkx.ui.view.NearbyConditionPopu;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class AroundFragment extends MainViewFragment implements View.OnClickListener,
		NearbyConditionPopu.ConditionPopuI, AppointmentsConditionPopu.AppointConditionPopuI {

	private NearByViewPager viewPager;
	private TextView aroundBtn, appointmentsBtn;
	private AroundUserFragmentPager aroundFragment; // 附近
	private AppointmentsFragment appointmentsFragment;
	private MyPagerAdapter adapter;
	private NearbyCondition condition;
	private NearbyConditionPopu conditionPopu;
	private NearbyCondition appCondition;
	private AppointmentsConditionPopu appConditionPopu;
	/**
	 * Filled once with the two page fragments in pager order (index 0 nearby, index 1
	 * appointments); because it is a field, the same instances survive a recreated view.
	 */
	private List<Fragment> fragmentPagers = new ArrayList<Fragment>();
	/**
	 * The user's sex is compared only with MAN_TYPE, so any other stored value gives the MAN_TYPE
	 * default.
	 */
	public static final int MAN_TYPE = 1, FEMALE_TYPE = 2;
	private int sexType, appSexType;

	private User thisUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Both conditions must be loaded before initData, which reads them, and initData must run
		// before initView, which hands sexType and appSexType to the pages.
		condition = getCondition();
		appCondition = getAppCondition();
		thisUser = getUser();
		View view = inflater.inflate(R.layout.around_ui, container, false);
		initData();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Skips building pages when the list is already filled, so a recreated view reuses the
		// existing page fragments with a new adapter.
		if (fragmentPagers.isEmpty()) {
			aroundFragment = new AroundUserFragmentPager(condition, sexType);
			appointmentsFragment = new AppointmentsFragment(appCondition,
					appSexType);
			fragmentPagers.add(aroundFragment);
			fragmentPagers.add(appointmentsFragment);
		}
		viewPager = (NearByViewPager) view.findViewById(R.id.viewPager);
		// Inside MainUi the pages are nested through the child fragment manager; elsewhere the
		// fragment manager from getFragmentManager is used.
		if (getActivity() instanceof MainUi) {
			adapter = new MyPagerAdapter(getChildFragmentManager());
		} else {
			adapter = new MyPagerAdapter(getFragmentManager());
		}
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// The pages set up the title bar as their own when the pager creates them; it is this
		// fragment's bar again once they are there.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				// The runnable executes later, so the title bar is only rewritten if this fragment
				// is still shown by then.
				if (isVisible()) {
					updateTopView();
				}
			}
		});
	}

	private void initData() {
		// Example: a user with sex 1 gets sexType 2, and a user with sex 2 gets sexType 1; a saved
		// condition overrides this with its own sex value.
		if (condition == null) {
			sexType = thisUser.getSex() == MAN_TYPE ? FEMALE_TYPE
					: MAN_TYPE;
		} else {
			sexType = condition.sex;
		}

		if (appCondition == null) {
			appSexType = thisUser.getSex() == MAN_TYPE ? FEMALE_TYPE
					: MAN_TYPE;
		} else {
			appSexType = appCondition.sex;
		}
	}

	private com.welviren.mkx.model.NearbyCondition getCondition() {
		// 首先判断是不是之前就手动添加过查询项目
		com.welviren.mkx.model.NearbyCondition result = null;
		SharedPreferences preferences = MbmApplication.getInstance()
				.getSettings();
		// The key carries the user ID so each account keeps its own nearby filter; a null string
		// means nothing was saved and the method returns null.
		String json_string = preferences.getString("conditionStr_"
				+ MbmApplication.getInstance().getUser_2().getUserID(), null);
		if (json_string != null) { // 已经设置过搜索条件
			result = (com.welviren.mkx.model.NearbyCondition) JsonUtil.json2bean(
					json_string, com.welviren.mkx.model.NearbyCondition.class);
		}
		return result;
	}

	private NearbyCondition getAppCondition() {
		// 首先判断是不是之前就手动添加过查询项目
		NearbyCondition result = null;
		SharedPreferences preferences = MbmApplication.getInstance()
				.getSettings();
		// Uses a separate key prefix from the nearby filter, so the two pages' conditions are
		// stored independently.
		String json_string = preferences.getString("app_conditionStr_"
				+ MbmApplication.getInstance().getUser_2().getUserID(), null);
		if (json_string != null) { // 已经设置过搜索条件
			result = JsonUtil.json2bean(json_string,
					NearbyCondition.class);
		}
		return result;
	}

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		// The popup gets this fragment as its callback, so a choice comes back through
		// HandCondtion for page 0 or HandAppointCondtion for page 1.
		if (viewPager.getCurrentItem() == 0) {
			conditionPopu = new NearbyConditionPopu(this.getActivity(), this,
					condition, sexType);
			conditionPopu.showAsDropDown(titleBar, 0, 0);
		} else {
			appConditionPopu = new AppointmentsConditionPopu(getActivity(),
					this, appCondition, appSexType);
			appConditionPopu.showAsDropDown(titleBar, 0, 0);
		}
	}

	@Override
	public void onLeftButtonClick() {

		// A latitude and longitude both equal to 0 is treated as having no location, and
		// publishing is refused with a toast.
		if (LocationUtil.getLastKnowLat() == 0
				&& LocationUtil.getLastKnowLon() == 0) {
			Toast.makeText(getActivity(), "地理位置获取失败不能发布约会哦~", Toast.LENGTH_SHORT)
					.show();
		} else
			startActivity(new Intent(getActivity(), PublishAppointmentsUi.class));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aroundBtn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.appointmentsBtn:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void resumeMethod() {
		updateTopView();
	}

	@Override
	public void pauseMethod() {
	}

	private void setMidVisible(boolean isShowMid) {
		if (isShowMid) {
			setMidLayoutVisible(true);
			titleView.setVisibility(View.GONE);
		} else {
			setMidLayoutVisible(false);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateTopView() {
		// Rebuilds the whole title bar: the tab layout replaces the title text, and the publish
		// icon appears on baseback only on the appointments page.
		initTitleBar(0, false, R.drawable.ic_filter);
		titleView.setVisibility(View.GONE);
		setMidVisible(true);
		titleLoadView.setVisibility(View.GONE);
		initTopMidView();
		// initTopMidView always selects the nearby tab, so this call must come after it to select
		// the tab matching the current page.
		changeSelect(viewPager.getCurrentItem() == 0 ? R.id.aroundBtn
				: R.id.appointmentsBtn);
		// 当前为约会页时显示发布图标，否则隐藏
		if (viewPager.getCurrentItem() == 1) {
			baseback.setVisibility(View.VISIBLE);
			baseback.setText("");
			// Clears any compound drawables so only the publish background image shows, with no
			// text.
			baseback.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			baseback.setBackgroundResource(R.drawable.ic_publish_date);
		} else {
			baseback.setVisibility(View.GONE);
		}
		baseBtn.setText("");
	}

	private void initTopMidView() {
		// Each call inflates new tab views and replaces the aroundBtn and appointmentsBtn fields,
		// so later selection changes act on these new views.
		View mid = LayoutInflater.from(
				getActivity()).inflate(R.layout.around_top_mid_layout, null);
		aroundBtn = (TextView) mid.findViewById(R.id.aroundBtn);
		appointmentsBtn = (TextView) mid.findViewById(R.id.appointmentsBtn);
		aroundBtn.setOnClickListener(this);
		appointmentsBtn.setOnClickListener(this);

		if (condition != null) {
			// A provinceid of -1 means no city was chosen, so the tab keeps the layout's default
			// text.
			if (condition.provinceid != -1) { // 显示城市名称
				aroundBtn.setText(condition.cityname);
			}
		}
		addMidLayoutContent(mid);
		changeSelect(R.id.aroundBtn);
	}

	public void initTopRight() {

	}

	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int location) {
			// Mirrors the tab and publish-icon logic of updateTopView when the user swipes;
			// positions other than 0 and 1 change nothing.
			if (location == 0) {
				changeSelect(R.id.aroundBtn);
				baseback.setVisibility(View.GONE);
			} else {
				if (location == 1) {
					changeSelect(R.id.appointmentsBtn);
					// 约会页显示发布图标
					baseback.setVisibility(View.VISIBLE);
					baseback.setText("");
					baseback.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					baseback.setBackgroundResource(R.drawable.ic_publish_date);
				}
			}
		}

	};

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position indexes the list directly, so pager order is the order pages were added
			// in initView.
			return fragmentPagers.get(position);
		}

		@Override
		public int getCount() {
			return fragmentPagers.size();
		}

	}

	/**
	 * The selected tab is marked selected and drawn white, the other gray; any other id leaves
	 * both unchanged. The tab fields must already be set by initTopMidView.
	 */
	private void changeSelect(int resid) {

		switch (resid) {
		case R.id.aroundBtn:
			aroundBtn.setSelected(true);
			appointmentsBtn.setSelected(false);
			aroundBtn.setTextColor(Color.WHITE);
			appointmentsBtn.setTextColor(Color.GRAY);
			break;
		case R.id.appointmentsBtn:
			aroundBtn.setSelected(false);
			appointmentsBtn.setSelected(true);
			aroundBtn.setTextColor(Color.GRAY);
			appointmentsBtn.setTextColor(Color.WHITE);

			break;

		}
	}

	@Override
	public void HandCondtion(NearbyCondition condition) {
		// Stores the new nearby filter, forwards it to the nearby page, then rebuilds the title
		// bar, which reapplies the city name on the newly inflated tab.
		this.condition = condition;
		sexType = condition.sex;
		if (condition != null) {
			if (condition.provinceid != -1) { // 显示城市名称
				aroundBtn.setText(condition.cityname);
			}
		}
		aroundFragment.HandCondtion(condition);
		updateTopView();
	}

	@Override
	public void HandAppointCondtion(NearbyCondition condition) {
		// Only stores and forwards the appointments filter; the title bar is left as it is.
		appCondition = condition;
		appSexType = condition.sex;
		appointmentsFragment.HandAppointCondtion(appCondition);
	}
}
