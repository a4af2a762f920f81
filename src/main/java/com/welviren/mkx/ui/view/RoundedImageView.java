package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners. The radius starts at
 * 5dp and is capped at half the shorter side, so a very large radius gives a circle or a
 * pill shape.
 */
public class RoundedImageView extends ImageView {

	private static final float DEFAULT_RADIUS_DP = 5f;

	private float cornerRadius;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		cornerRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
		// 硬件加速在API 18以下不支持clipPath
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
