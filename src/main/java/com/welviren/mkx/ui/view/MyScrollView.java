/*
 * Extends ScrollView with two optional callbacks, both called from onScrollChanged after the base
 * class has handled the change. Either listener may be left null.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to a ScrollViewListener and, on each change,
 * tells an OnScrollToBottomListener whether the bottom of the content is now shown.
 */
public class MyScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private OnScrollToBottomListener bottomListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setBottomListener(OnScrollToBottomListener bottomListener) {
		this.bottomListener = bottomListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrllChanged(this, x, y, oldx, oldy);
		}
		// Needs a child to measure. The bottom counts as reached when the scroll Y plus the view
		// height covers the content height plus the vertical padding, e.g. content 1500, padding
		// 0, height 800: y 700 gives true. The listener is called on every change, with false as
		// well.
		if (bottomListener != null && getChildCount() > 0) {
			View content = getChildAt(0);
			// 内容底部已经进入可视区域
			boolean isBottom = y + getHeight() >= content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			bottomListener.onScrollBottomListener(isBottom);
		}
	}

	public interface ScrollViewListener {
		void onScrllChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}
}
