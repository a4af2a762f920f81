/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: the view that shows a
 * stage. While attached it runs frames at FPS, each dispatching StageEvent.ENTER_FRAME and
 * redrawing the display list; it dispatches StageEvent.CREATE once it first has a size, and turns
 * touches into TouchEvents while it is clickable.
 */
package com.plter.lib.android.game2d.java.display;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.plter.lib.android.game2d.java.events.StageEvent;
import com.plter.lib.android.game2d.java.events.TouchEvent;

public class StageView extends View {

	public static final int FPS = 30;

	private final Stage stage = new Stage();
	private boolean created;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			stage.dispatchEvent(new StageEvent(StageEvent.ENTER_FRAME));
			invalidate();
			postDelayed(this, 1000 / FPS);
		}
	};

	public StageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!created && w > 0 && h > 0) {
			created = true;
			stage.dispatchEvent(new StageEvent(StageEvent.CREATE));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		stage.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		String type;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			type = TouchEvent.TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			type = TouchEvent.TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			type = TouchEvent.TOUCH_UP;
			break;
		default:
			return true;
		}
		TouchEvent touch = new TouchEvent(type, event.getX(), event.getY());
		Sprite target = stage.hit(event.getX(), event.getY());
		if (target == null) {
			target = stage;
		}
		touch.setTarget(target);
		for (Sprite s = target; s != null; s = s.getParent()) {
			s.dispatchEvent(touch);
		}
		invalidate();
		return true;
	}
}
