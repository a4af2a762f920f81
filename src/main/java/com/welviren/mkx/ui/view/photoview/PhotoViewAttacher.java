package com.welviren.mkx.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * Makes an ImageView zoomable: the picture first fits the view, a pinch scales it between
 * MIN_SCALE and MAX_SCALE around the fingers, a drag or fling moves it (never past its edges), a
 * double tap steps the scale 1 -> MID_SCALE -> MAX_SCALE -> 1 and a single tap goes to the
 * OnViewTapListener. At a horizontal edge the drag is left to the parent, so a pager can turn.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        android.view.GestureDetector.OnDoubleTapListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 1.75f;
    static final float MAX_SCALE = 3.0f;
    private static final int FRAME_DELAY = 16;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final OverScroller mScroller;
    private int mFlingLastX;
    private int mFlingLastY;
    private OnViewTapListener mViewTapListener;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mSuppMatrix.postTranslate(mScroller.getCurrX() - mFlingLastX, mScroller.getCurrY() - mFlingLastY);
                mFlingLastX = mScroller.getCurrX();
                mFlingLastY = mScroller.getCurrY();
                checkAndDisplayMatrix();
                mImageView.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ScaleType.MATRIX);
        mScroller = new OverScroller(imageView.getContext());
        mScaleDragDetector = new DragScaleDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener());
        mTapDetector.setOnDoubleTapListener(this);
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * The drawable or the view size changed: fit the picture again at scale 1.
     */
    public void update() {
        Drawable drawable = mImageView.getDrawable();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getViewWidth() > 0 && getViewHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getViewWidth(), getViewHeight()), Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        if (drawable == null) {
            mDisplayRect.setEmpty();
        } else {
            mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mDisplayRect);
        }
        return mDisplayRect;
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and closes any gap at an
     * edge where it is larger; then shows it.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        mSuppMatrix.postTranslate(edgeCorrection(rect.left, rect.right, getViewWidth()),
                edgeCorrection(rect.top, rect.bottom, getViewHeight()));
        getDisplayRect();
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private static float edgeCorrection(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            mImageView.removeCallbacks(mFlingRunnable);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mTapDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        ViewParent parent = mImageView.getParent();
        RectF rect = getDisplayRect();
        boolean atEdge = rect.width() <= getViewWidth() + 0.5f || dx > 0 && rect.left >= -0.5f
                || dx < 0 && rect.right <= getViewWidth() + 0.5f;
        if (parent != null && atEdge && !mScaleDragDetector.isScaling()) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        int minX = Math.min(0, Math.round(getViewWidth() - rect.right));
        int maxX = Math.max(0, Math.round(-rect.left));
        int minY = Math.min(0, Math.round(getViewHeight() - rect.bottom));
        int maxY = Math.max(0, Math.round(-rect.top));
        mFlingLastX = 0;
        mFlingLastY = 0;
        mScroller.fling(0, 0, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        mImageView.postDelayed(mFlingRunnable, FRAME_DELAY);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mViewTapListener != null) {
            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = getScale();
        float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
        mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
        checkAndDisplayMatrix();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
