package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a line of text drawn in its middle, such as "点击下载" or
 * "下载中...".
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		init();
	}

	private void init() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public synchronized void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float x = (getWidth() - textPaint.measureText(text)) / 2f;
		float y = getHeight() / 2f - textBounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}
}
