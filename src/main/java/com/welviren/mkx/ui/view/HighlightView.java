package com.welviren.mkx.ui.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over a picture shown in an image view. setup places it: cropRect is in picture
 * coordinates and is kept inside imageRect, and m maps the picture onto the view; the frame's area
 * of the view is then redrawn. The frame is placed as given, so maintainAspectRatio changes
 * nothing here.
 */
public class HighlightView {

	private final View context;

	public HighlightView(View context) {
		this.context = context;
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		RectF frame = new RectF(cropRect);
		// 裁剪框不能超出图片
		if (!frame.intersect(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom)) {
			frame.setEmpty();
		}
		m.mapRect(frame);
		Rect drawRect = new Rect();
		frame.roundOut(drawRect);
		context.invalidate(drawRect);
	}
}
