/*
 * Shows two ranking pages in a pager, a friends list and a world list, and keeps a radio group in
 * step with the page on screen. Checking a radio button moves the pager, and swiping the pager
 * checks the radio button at the same index. For this to work, the group's children must be in
 * page order.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welviren.mkx.R;

import java.util.ArrayList;
import java.util.List;

public class PuzzleGameRankFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, ViewPager_2.OnPageChangeListener {

	private RadioGroup rankRadioGroup;
	private ViewPager_2 rankViewPager;
	private PuzzleGameRankListPagerAdapter adapter;
	private List<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.puzzlegame_rank_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.ranking_user, true, 0);
		fragments = new ArrayList<Fragment>();
		// The adapter reads the fragments list on every call, so it sees the two pages added below
		// once setAdapter runs.
		adapter = new PuzzleGameRankListPagerAdapter(this.getFragmentManager());
		rankViewPager = (ViewPager_2) view.findViewById(R.id.rankViewPager);
		rankRadioGroup = (RadioGroup) view.findViewById(R.id.rankRadioGroup);

		rankRadioGroup.setOnCheckedChangeListener(this);
		rankViewPager.setOnPageChangeListener(this);

		// page 0: friends ranking, page 1: world ranking
		fragments.add(PuzzleGameRankListFragment.newInstance(1, 1));
		// Both pages use gameID 1; only the type argument differs.
		fragments.add(PuzzleGameRankListFragment.newInstance(2, 1));

		rankViewPager.setAdapter(adapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.friend:
			// Passing false jumps straight to the page without a scroll animation.
			rankViewPager.setCurrentItem(0, false);
			break;
		case R.id.world:
			rankViewPager.setCurrentItem(1, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Casts the child at the page's index to RadioButton. Checking it fires onCheckedChanged,
	 * which selects the same page again.
	 */
	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) rankRadioGroup.getChildAt(arg0)).setChecked(true);
	}

	/**
	 * Serves pages straight from the fragments list, so page count and order follow that list.
	 */
	private class PuzzleGameRankListPagerAdapter extends FragmentPagerAdapter {
		public PuzzleGameRankListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
