/*
 * A ViewPager_2 that can host a nested child pager on its first page and decides when a horizontal
 * drag belongs to itself. setChildViewPager registers the child, and onInterceptTouchEvent
 * measures the drag from the touch-down point. On page 0, getCanMove lets the outer pager take the
 * drag only once the child is at its edge in the drag direction.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager_2 {

	private int lastMotionX;
	private int lastMotionY;
	private ViewPager_2 childViewPager;
	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainViewPager(Context context) {
		super(context);
	}
	
	public void setChildViewPager(ViewPager_2 childViewPager) {
		this.childViewPager = childViewPager;
	}
	
	public boolean getCanMove(int deltaX) {
		if(this.getCurrentItem() != 0) {
			return true;
		}
		// 第一页时，仅当子ViewPager已滑到边缘才可移动
		if(childViewPager != null) {
			// && binds tighter than ||, so a rightward drag (deltaX > 0) needs the child on its
			// first page and a leftward drag needs it on its last page.
			if(deltaX > 0 && childViewPager.getCurrentItem() == 0 ||
					deltaX < 0 && childViewPager.getCurrentItem() == childViewPager.getAdapter().getCount()-1) {
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent (MotionEvent e) {
		super.onInterceptTouchEvent(e);
		int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = x;
                lastMotionY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are measured from the touch-down point, not from the previous move. For
                // example, moving from x 100 to 108 with 3 px of vertical movement gives deltaX 8,
                // which is mostly horizontal and past the 5 px threshold, so the pager intercepts
                // if getCanMove(8) is true.
                int deltaX = x - lastMotionX;
                int deltaY = y - lastMotionY;
                boolean intercept = Math.abs(deltaX) - Math.abs(deltaY) > 0;
                if (intercept == true &&
            			getCanMove(deltaX) && (deltaX > 5 || deltaX < -5))
                    return true;
                break;
            }
        }
    	return super.onInterceptTouchEvent(e);
	}
}
