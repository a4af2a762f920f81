package com.welviren.mkx.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * The tabs over a pager, one per page, titled with the adapter's getPageTitle. A tap on a tab
 * opens its page; the tab of the shown page has the selected text colour and an indicator bar
 * under it that follows the swipe. Tabs listed with addPointIndex carry a red dot after their
 * title, drawn on refreshPoint. The strip listens to the pager itself and passes every page event
 * on to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#666666");
	private static final int DEFAULT_SELECTED_TEXT_COLOR = Color.parseColor("#EE2C5E");

	private LinearLayout tabsContainer;
	private ViewPager_2 pager;
	private PagerAdapter adapter;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private int currentPosition;
	private float currentPositionOffset;

	private int indicatorHeight;
	private int textSize;
	private int tabSelectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;
	private int pointRadius;
	/** 显示红点的标签下标 */
	private final Set<Integer> pointIndexes = new HashSet<Integer>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) dp(3);
		pointRadius = (int) dp(3);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager_2 pager) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(adapterObserver);
		}
		this.pager = pager;
		adapter = pager.getAdapter();
		adapter.registerDataSetObserver(adapterObserver);
		pager.setOnPageChangeListener(pageListener);
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int padding = (int) dp(12);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		int selected = pager == null ? 0 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selected ? tabSelectedTextColor : DEFAULT_TEXT_COLOR);
		}
		invalidate();
	}

	public void setTabSelectedTextColor(int color) {
		tabSelectedTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
		updateTabStyles();
	}

	public void addPointIndex(int index) {
		pointIndexes.add(index);
	}

	public void removePointIndex(int index) {
		pointIndexes.remove(index);
	}

	public void refreshPoint() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (tabCount == 0 || currentPosition >= tabCount) {
			return;
		}
		int height = getHeight();

		// 指示条随滑动在当前标签与下一个标签之间移动
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		if (indicatorHeight > 0) {
			paint.setColor(tabSelectedTextColor);
			canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		}

		paint.setColor(Color.RED);
		for (Integer index : pointIndexes) {
			if (index >= 0 && index < tabCount) {
				TextView tab = (TextView) tabsContainer.getChildAt(index);
				float textWidth = tab.getPaint().measureText(String.valueOf(tab.getText()));
				float cx = tab.getLeft() + (tab.getWidth() + textWidth) / 2f + pointRadius;
				float cy = (height - tab.getTextSize()) / 2f;
				canvas.drawCircle(cx, cy, pointRadius, paint);
			}
		}
	}

	private void scrollToChild(int position, float offset) {
		if (position >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(position);
		int scrollX = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		scrollTo(scrollX, 0);
	}

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};
}
