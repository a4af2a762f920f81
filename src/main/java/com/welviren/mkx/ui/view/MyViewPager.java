package com.welviren.mkx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager that also reports taps: a touch that ends within the touch slop of where it started
 * calls performClick, so an OnClickListener set on the pager itself is called. Swipes page as
 * usual.
 */
public class MyViewPager extends ViewPager_2 {

	private int touchSlop;
	private float downX;
	private float downY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
				performClick();
			}
			break;
		}
		return handled;
	}
}
