package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose top view (the first child of its content) moves at half the scroll speed, so
 * the content below slides over it.
 */
public class ParallaxScrollView extends ScrollView {

	private static final float PARALLAX_FACTOR = 0.5f;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup content = (ViewGroup) getChildAt(0);
			if (content.getChildCount() > 0) {
				View header = content.getChildAt(0);
				header.setTranslationY(Math.max(0, t) * PARALLAX_FACTOR);
			}
		}
	}
}
