package com.welviren.mkx.ui.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Drags follow the average point of the fingers on the screen, pinches come from
 * ScaleGestureDetector, and a drag that ends fast enough is reported as a fling with the finger's
 * velocity in pixels per second.
 */
public class DragScaleDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging;

    public DragScaleDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // 抬起的手指不计入平均点
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        float x = sumX / count;
        float y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = x;
                mLastY = y;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (!mIsDragging) {
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float velocityY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= mMinimumVelocity) {
                        mListener.onFling(mLastX, mLastY, velocityX, velocityY);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }
}
