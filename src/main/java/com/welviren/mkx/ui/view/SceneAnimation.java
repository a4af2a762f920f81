package com.welviren.mkx.ui.view;

import android.view.View;

/**
 * A frame animation on a view's background: it starts at once and shows each drawable of frames
 * for duration ms, in order and then from the start again, until stop is called.
 */
public class SceneAnimation {

	private final View view;
	private final int[] frames;
	private final int duration;
	private int frameIndex;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			view.setBackgroundResource(frames[frameIndex]);
			frameIndex = (frameIndex + 1) % frames.length;
			view.postDelayed(this, duration);
		}
	};

	public SceneAnimation(View view, int[] frames, int duration) {
		this.view = view;
		this.frames = frames;
		this.duration = duration;
		nextFrame.run();
	}

	public void stop() {
		view.removeCallbacks(nextFrame);
	}
}
