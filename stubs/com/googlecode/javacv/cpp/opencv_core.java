/*
 * Stand-in for JavaCV's OpenCV core bindings (the camera codec's image type), which no registry
 * serves: an image is a plain byte buffer of width x height x channels samples of depth bits.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

	public static class IplImage {

		private final ByteBuffer data;
		private final int width;
		private final int height;

		private IplImage(int width, int height, int size) {
			this.width = width;
			this.height = height;
			data = ByteBuffer.allocateDirect(size);
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, width * height * channels * Math.max(1, depth / 8));
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		/** A view of the whole image, positioned at its start. */
		public ByteBuffer getByteBuffer() {
			return data.duplicate();
		}
	}
}
