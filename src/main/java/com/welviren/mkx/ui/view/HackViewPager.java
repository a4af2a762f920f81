package com.welviren.mkx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager for zoomable pictures. A pinch inside a page can leave the pager with a pointer index
 * that no longer exists, and ViewPager then throws IllegalArgumentException; such an event is
 * dropped instead of crashing the screen.
 */
public class HackViewPager extends ViewPager_2 {

	public HackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
