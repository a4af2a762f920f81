package com.welviren.mkx.ui.view.cityselectview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a WheelAdapter. The current item sits in the middle band,
 * with visibleItems rows shown in all. Dragging turns the wheel, a fling keeps it turning, and
 * on release it settles on the nearest item. Each change of the current item, by touch or by
 * setCurrentItem, goes to the OnWheelChangedListeners; a turn by touch is bracketed by
 * OnWheelScrollListener.onScrollingStarted and onScrollingFinished, the latter once it has
 * settled. A cyclic wheel runs from the last item back to the first; otherwise it stops at the
 * ends. The widget package's wheel callers use this class too.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final float TEXT_SIZE_SP = 18f;
	private static final int ITEM_COLOR = Color.parseColor("#999999");
	private static final int VALUE_COLOR = Color.parseColor("#333333");
	private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean cyclic;

	/** 当前项偏离中心的像素，正值表示内容向下移动 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isAnimating;
	private boolean isJustifying;
	private int lastScrollY;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(ITEM_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(LINE_COLOR);
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items is wrapped on a cyclic wheel and ignored otherwise, as is any
	 * index while there are no items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxTextWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				maxTextWidth = Math.max(maxTextWidth, valuePaint.measureText(item));
			}
		}
		int width = (int) maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemPaint;
			float y = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isAnimating) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			if (isAnimating) {
				scroller.forceFinished(true);
				isAnimating = false;
				isJustifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isAnimating = true;
			isJustifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels (down when positive), passing whole items on to the current
	 * item. A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item, animating the rest of the way.
	 */
	private void justify() {
		int delta;
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			isAnimating = false;
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isAnimating = true;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, delta, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!isAnimating) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
		}
		if (scroller.isFinished()) {
			if (isJustifying) {
				isJustifying = false;
				isAnimating = false;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			postInvalidate();
		}
	}
}
