/*
 * Lets a horizontal or mostly horizontal drag pass through to child views, and takes the gesture
 * from them only once the finger has moved clearly more vertically than horizontally. The press
 * position is recorded on DOWN and compared on each MOVE.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollContainer extends LinearLayout {
    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;

    private boolean isScroll;

    public ScrollContainer(Context context) {
        super(context);
    }

    public ScrollContainer(Context context, AttributeSet attr){
        super(context,attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    xDown = ev.getRawX();
                    yDown = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xMove = ev.getRawX();
                    yMove = ev.getRawY();
                    // 横向移动不小于纵向移动时不拦截，交给子控件处理
                    float b = Math.abs(xMove - xDown) - Math.abs(yMove - yDown);
                    // The gesture is intercepted only when vertical travel beats horizontal travel
                    // by at least 30 px. For example, dx 5 and dy 40 give b = -35, so the event is
                    // taken, while dx 5 and dy 30 give -25, so the child keeps it.
                    if(b > -30){
                        isScroll = false;
                        return false;
                    }else{
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                    xDown = 0;
                    yDown = 0;
                    xMove = 0;
                    yMove = 0;
                    return  false;
            }
            return super.onInterceptTouchEvent(ev);
        }catch(Exception e){
            // If reading the event throws any exception, the gesture is left with the children.
            return false;
        }
    }
}
