package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays an animated GIF with android.graphics.Movie, looping for as long as it
 * is shown. The GIF comes from a file (setMovieFile) or a raw/drawable resource
 * (setMovieResource) and is scaled to fit the view, centred. Without a GIF, or when the file can
 * not be decoded, the view shows its image like any ImageView.
 */
public class GifMovieView extends ImageView {

	private Movie movie;
	private long movieStart;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Movie只能在软件绘制下显示
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieFile(String path) {
		setMovie(Movie.decodeFile(path));
	}

	public void setMovieResource(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			setMovie(Movie.decodeStream(in));
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public Movie getMovie() {
		return movie;
	}

	private void setMovie(Movie movie) {
		this.movie = movie;
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2f,
				getPaddingTop() + (height - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restoreToCount(saveCount);
		if (duration > 0) {
			postInvalidateDelayed(16);
		}
	}
}
