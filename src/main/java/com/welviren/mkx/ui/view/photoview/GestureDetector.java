/*
 * Takes touch events, reports whether scaling is active, and accepts a gesture listener.
 */
package com.welviren.mkx.ui.view.photoview;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
