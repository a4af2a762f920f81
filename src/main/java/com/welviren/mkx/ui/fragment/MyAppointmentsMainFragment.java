/*
 * Hosts two MyAppointmentsFragment pages, of MAN_TYPE and FEMALE_TYPE, in a swipeable pager, with
 * two tab labels placed in the title bar's middle area. A tap on a label moves the pager, and page
 * changes call changeSelect, so the highlighted label follows both taps and swipes. updateTopView
 * rebuilds the title bar and the labels each time it is called.
 */
package com.welviren.mkx.ui.fragment;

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

import com.welviren.mkx.R;
import com.welviren.mkx.ui.view.NearByViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyAppointmentsMainFragment extends MainViewFragment implements View.OnClickListener{
	
	private NearByViewPager viewPager;
	/**
	 * Pager position equals the list index, and the adapter's getItem and getCount read from this
	 * list.
	 */
	private List<MyAppointmentsFragment> fragmentPagers = new ArrayList<MyAppointmentsFragment>();
	private MyPagerAdapter adapter;
	
	private TextView publishBtn;
	private TextView enrollBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.my_appointments_ui, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		
		// Cleared so that a recreated view does not add the pages a second time.
		fragmentPagers.clear();
		fragmentPagers.add(new MyAppointmentsFragment(MyAppointmentsFragment.MAN_TYPE));
		fragmentPagers.add(new MyAppointmentsFragment(MyAppointmentsFragment.FEMALE_TYPE));

		viewPager = (NearByViewPager) view.findViewById(R.id.viewPager);

		// FragmentPagerAdapter calls getItem only when no fragment for that position is already
		// attached to this manager.
		adapter = new MyPagerAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		
		// This runs after setAdapter because updateTopView reads viewPager.getCurrentItem().
		updateTopView();
	}
	
	private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

        @Override
        public void onPageSelected(int location) {
            // Only positions 0 and 1 exist, one for each label.
            if (location == 0) {
            	changeSelect(R.id.publishBtn);
            } else if (location == 1) {
            	changeSelect(R.id.enrollBtn);
			}
        }

        @Override
        public void onPageScrolled(int nextPage, float per, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
	};
	
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
        	super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
            return fragmentPagers.get(arg0);
		}

		@Override
		public int getCount() {
            return fragmentPagers.size();
		}
		
    }
	
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base handler runs first, then the label id picks the page; the page change listener
		// then updates the highlight.
		switch (v.getId()) {
		case R.id.publishBtn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.enrollBtn:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void updateTopView() {
		// No title text is set here; the title view and loading view are hidden so that the middle
		// tab area shows instead.
		initTitleBar(0, true, 0);
		titleView.setVisibility(View.GONE);
		setMidVisible(true);
		titleLoadView.setVisibility(View.GONE);
		// New labels are created on each call, and this must happen before changeSelect, which
		// uses publishBtn and enrollBtn.
		initTopMidView();

		// Overrides the default publish highlight from initTopMidView with the pager's real page;
		// for example, when the pager is on page 1, enrollBtn is highlighted.
		changeSelect(viewPager.getCurrentItem() == 0 ? R.id.publishBtn : R.id.enrollBtn);
	}
	
	private void initTopMidView(){
		View topMidView = LayoutInflater.from(getActivity()).inflate(R.layout.my_date_top_mid_layout, null);
		publishBtn = (TextView) topMidView.findViewById(R.id.publishBtn);
		enrollBtn = (TextView) topMidView.findViewById(R.id.enrollBtn);
		
		publishBtn.setOnClickListener(this);
		enrollBtn.setOnClickListener(this);
		
		addMidLayoutContent(topMidView);
		
		changeSelect(R.id.publishBtn);
	}
	
	public void initTopRight(){
		
    }
	
	/**
	 * The chosen label becomes selected and white, and the other becomes unselected and gray; an
	 * unknown id changes nothing.
	 */
	private void changeSelect(int resID){
		switch (resID) {
		case R.id.publishBtn:
			publishBtn.setSelected(true);
			enrollBtn.setSelected(false);
			publishBtn.setTextColor(Color.WHITE);
			enrollBtn.setTextColor(Color.GRAY);
			break;
		case R.id.enrollBtn:
			publishBtn.setSelected(false);
			enrollBtn.setSelected(true);
			publishBtn.setTextColor(Color.GRAY);
			enrollBtn.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void resumeMethod() {
		
	}

	@Override
	public void pauseMethod() {
		
	}
	
	private void setMidVisible(boolean isShowMid){
		// The middle area and the plain title view are shown one at a time, never together.
		if(isShowMid){
			setMidLayoutVisible(true);
			titleView.setVisibility(View.GONE);
		}else{
			setMidLayoutVisible(false);
			titleView.setVisibility(View.VISIBLE);
		}
	}

}
