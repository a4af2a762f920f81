package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: its label (android:text) at the left, then a rounded track with a round knob,
 * green with the knob on the right when checked, grey with the knob on the left when not. A tap
 * toggles it and calls the OnCheckedChangeListener, as does setChecked with a new value.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");
	private static final float WIDTH_DP = 50f;
	private static final float HEIGHT_DP = 30f;
	private static final float KNOB_MARGIN_DP = 2f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setBackgroundDrawable(null);
		setButtonDrawable(null);
		float density = getResources().getDisplayMetrics().density;
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) (WIDTH_DP * density), getPaddingBottom());
		setMinHeight((int) (HEIGHT_DP * density));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float height = Math.min(getHeight(), HEIGHT_DP * density);
		float left = getWidth() - WIDTH_DP * density;
		float top = (getHeight() - height) / 2f;
		track.set(left, top, getWidth(), top + height);
		float radius = height / 2f;
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);

		float knobRadius = radius - KNOB_MARGIN_DP * density;
		float knobX = isChecked() ? getWidth() - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, top + radius, knobRadius, paint);
	}
}
