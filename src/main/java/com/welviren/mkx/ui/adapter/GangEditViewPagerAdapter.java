/*
 * Serves ready-made GridViews as ViewPager pages, adding each to the container when it is shown
 * and removing it when it is dropped.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * The pages of the gang badge picker, one ready-made grid per page.
 */
public class GangEditViewPagerAdapter extends PagerAdapter {

	private List<GridView> gridViews;

	public GangEditViewPagerAdapter(Context context, List<GridView> gridViews) {
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the GridView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = gridViews.get(position);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets the same GridView be added again when its page returns.
		container.removeView((View) object);
	}
}
