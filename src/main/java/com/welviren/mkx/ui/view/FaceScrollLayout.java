/*
 * Lays the children side by side, each as wide as the layout, and moves between them with a
 * Scroller. onInterceptTouchEvent watches a gesture and claims it once the finger moves sideways
 * past the touch slop. onTouchEvent then drags the content with the finger and, on release, picks
 * the target screen from the fling velocity or the nearest halfway point. snapToScreen starts the
 * animation and updates currentScreen, which layout and touch handling also read. computeScroll
 * then advances the animation frame by frame.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens of faces side by side, one child per screen, each as wide as the layout. A horizontal
 * swipe moves to the next or previous screen and snaps to it; the OnScreenChangeListener is told
 * the new screen index (PageControlView draws its dots from it).
 */
public class FaceScrollLayout extends ViewGroup {

	/**
	 * Drives the snap animation; computeScroll reads its position on each frame.
	 */
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;

	/**
	 * Index of the screen shown or being snapped to; it changes as soon as a snap starts, not when
	 * the animation ends.
	 */
	private int currentScreen;
	private float downX;
	private float downY;
	/**
	 * X of the previous event, used for the per-move scroll delta.
	 */
	private float lastMotionX;
	private boolean isBeingDragged;

	private OnScreenChangeListener onScreenChangeListener;

	public FaceScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		this.onScreenChangeListener = onScreenChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to the exact width of the layout, so one child fills one screen.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The height is that of the tallest child, limited by the parent's spec.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts at i times the width; e.g. with width 480, child 2 spans 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a relayout such as a size change, this realigns the scroll to the current screen,
		// but not while a snap runs, which it would cut short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastMotionX = downX;
			// A down during an unfinished snap claims the gesture at once, so the user can catch
			// the moving screens.
			isBeingDragged = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// 横向滑动超过阈值时由本控件接管
			if (dx > touchSlop && dx > dy) {
				isBeingDragged = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// True routes the rest of the gesture to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Furthest scroll is the left edge of the last screen, e.g. 3 children of width 480
			// give 960.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// A finger moving left scrolls the content forward, e.g. lastMotionX 300 and x 280 add
			// 20 to the scroll; the result is then clamped to 0..maxScroll.
			int target = (int) (getScrollX() + lastMotionX - x);
			lastMotionX = x;
			scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, toward the previous screen.
			if (velocityX > minFlingVelocity && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -minFlingVelocity && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				// Otherwise it picks the screen holding the view's centre, e.g. scrollX 700 and
				// width 480 give (700 + 240) / 480 = 1.
				snapToScreen(getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentScreen);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			isBeingDragged = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		// Clamps the index to the existing screens.
		whichScreen = Math.max(0, Math.min(getChildCount() - 1, whichScreen));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, e.g. a 240 px snap takes 240 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener hears only real screen changes, not snaps back to the same screen.
		if (whichScreen != currentScreen) {
			currentScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(currentScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame until the scroller finishes.
			postInvalidate();
		}
	}

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}
}
