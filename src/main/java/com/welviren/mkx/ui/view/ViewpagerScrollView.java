/*
 * A ScrollView that takes a gesture from its children only when its own intercept logic and a
 * gesture detector both agree the movement is mainly vertical. A mainly horizontal swipe is left
 * to the child.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ViewpagerScrollView extends ScrollView {
    private GestureDetector detector;
    private boolean canScroll = true;

    public ViewpagerScrollView(Context context, AttributeSet attr){
        super(context,attr);
        detector = new GestureDetector(context ,new  YscrollDetector());

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction()== MotionEvent.ACTION_UP){
            canScroll = true;
        }
        // Because && short-circuits, the detector only sees events that the ScrollView itself
        // would intercept.
        return (super.onInterceptTouchEvent(ev) && detector.onTouchEvent(ev)) ;
    }

    class YscrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // canScroll starts true, so the first gesture is checked as well. After a
            // mainly horizontal scroll it stays false until UP.
            if (canScroll){
                // Equal distances count as vertical, so dx 4 and dy 4 keep scrolling allowed.
                if(Math.abs(distanceY)>=Math.abs(distanceX)){
                    canScroll = true;
                }else{
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }
}
