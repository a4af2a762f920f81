package com.welviren.mkx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;

/**
 * The pager of the nearby and appointment pages. It pages like ViewPager_2; placed inside an outer
 * pager, ViewPager's own scroll check leaves a swipe to it until it is at its first or last page.
 */
public class NearByViewPager extends ViewPager_2 {

	public NearByViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
