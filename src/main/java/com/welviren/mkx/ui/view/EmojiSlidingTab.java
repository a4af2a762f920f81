/*
 * Builds one icon tab per pager page in a horizontal strip and keeps their look in step with the
 * pager. setViewPager must be called after the pager has its adapter. It hooks the page-change
 * listener, rebuilds the tabs and paints them. From then on, any page change repaints every tab
 * through updateTabs, whether it comes from a swipe or from a tab tap through setCurrentItem.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager_2;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welviren.mkx.R;

/**
 * The row of emoji set tabs under the emoji pager: the built-in faces, then the two downloadable
 * sets, in the pager's page order. A tap on a tab opens its page; the tab of the shown page uses
 * its selected icon on a light background.
 */
public class EmojiSlidingTab extends HorizontalScrollView {

	/** 每个表情页的图标：未选中、选中 */
	private static final int[][] TAB_ICONS = {
			{ R.drawable.default_emoji_icon_n, R.drawable.default_emoji_icon_s },
			{ R.drawable.aoaojiao_icon_n, R.drawable.aoaojiao_icon_s },
			{ R.drawable.xiangjiao_icon_n, R.drawable.xiangjiao_icon_s } };
	private static final int SELECTED_BACKGROUND = Color.parseColor("#DDDDDD");

	/**
	 * The scroll view's only child; child i is the tab for page i, which updateTabs relies on when
	 * it picks the icons and the background.
	 */
	private LinearLayout tabsContainer;
	private ViewPager_2 pager;

	public EmojiSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap-content width lets the row grow wider than the screen so the scroll view can scroll
		// it.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager_2 pager) {
		this.pager = pager;
		// ViewPager keeps a single listener in this slot, so whatever listener was set there
		// before is replaced.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
			}
		});
		// Clearing first makes a second call rebuild the row instead of appending another set of
		// tabs.
		tabsContainer.removeAllViews();
		// 60 dp in pixels, e.g. 120 px on a screen of density 2.0.
		int tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			ImageView tab = new ImageView(getContext());
			tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EmojiSlidingTab.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
		}
		// The page already shown gets no onPageSelected call, so the first paint is done here.
		updateTabs();
	}

	private void updateTabs() {
		int selected = pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			ImageView tab = (ImageView) tabsContainer.getChildAt(i);
			boolean isSelected = i == selected;
			// Column 1 is the selected icon and column 0 the normal one.
			tab.setImageResource(TAB_ICONS[i][isSelected ? 1 : 0]);
			tab.setBackgroundColor(isSelected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
		}
	}
}
