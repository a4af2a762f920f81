/*
 * Blurs by shrinking the bitmap, copying it into a packed ARGB int array and running a horizontal
 * pass and then a vertical running-sum pass over it, three times. The two arrays swap roles on
 * each pass: rows read pixels into buffer, and columns read buffer back into pixels, so after
 * every round the result sits in pixels again. Grey conversion instead draws the source through a
 * zero-saturation colour matrix onto a new bitmap.
 */
package com.welviren.mkx.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片模糊和黑白处理. The blur approximates a Gaussian by three box blurs on a copy shrunk to a
 * quarter; recycle true recycles the source bitmap.
 */
public class GaussianBlur {

	/**
	 * Width and height are each divided by SCALE, and the returned bitmap keeps that small size;
	 * for example, a 400x300 source gives a 100x75 result.
	 */
	private static final int SCALE = 4;
	private static final int RADIUS = 4;
	private static final int PASSES = 3;

	/**
	 * null for a null or recycled bitmap.
	 */
	public static Bitmap bitmapBlurFilter(Bitmap src, boolean recycle) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		// Math.max keeps at least one pixel on each side; for example, a 3x10 source gives 1x2.
		int width = Math.max(1, src.getWidth() / SCALE);
		int height = Math.max(1, src.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		for (int i = 0; i < PASSES; i++) {
			boxBlur(pixels, buffer, width, height, true);
			boxBlur(buffer, pixels, width, height, false);
		}
		Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		// createScaledBitmap can return the source itself when the size is unchanged (only a 1x1
		// source), so the copy is recycled only when it is a separate bitmap.
		if (small != src) {
			small.recycle();
		}
		if (recycle) {
			src.recycle();
		}
		return result;
	}

	/**
	 * Averages each channel over 2 * RADIUS + 1 pixels along rows (horizontal) or columns, with
	 * the edges clamped.
	 */
	private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int window = 2 * RADIUS + 1;
		for (int line = 0; line < lines; line++) {
			// The window starts as if copies of the first pixel ran before the line, because clamp
			// turns negative positions into 0, so pixel 0 is counted RADIUS + 1 times in the first
			// output.
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -RADIUS; k <= RADIUS; k++) {
				int p = in[index(line, clamp(k, length), width, horizontal)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int pos = 0; pos < length; pos++) {
				// Each sum covers exactly 9 values of at most 255, so integer division keeps every
				// channel in 0..255 and truncates.
				out[index(line, pos, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8)
						| (b / window);
				// This slides the window one step by dropping the clamped pixel at pos - RADIUS
				// and adding the clamped one at pos + RADIUS + 1, so each line costs one step per
				// pixel whatever RADIUS is.
				int pOut = in[index(line, clamp(pos - RADIUS, length), width, horizontal)];
				int pIn = in[index(line, clamp(pos + RADIUS + 1, length), width, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int index(int line, int pos, int width, boolean horizontal) {
		// Maps a position along a line to its row-major index; for columns, line is the x and pos
		// is the y.
		return horizontal ? line * width + pos : pos * width + line;
	}

	private static int clamp(int pos, int length) {
		return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
	}

	/**
	 * 黑白图片, e.g. for medals not yet won.
	 */
	public static Bitmap convertToBlackWhite(Bitmap src, boolean recycle) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		if (recycle) {
			src.recycle();
		}
		return result;
	}
}
