/*
 * Stand-in for the GPUImage renderer, which no registry serves: holds the picture a GPUImageView
 * shows.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

	private final GPUImageView view;
	private Bitmap image;

	GPUImage(GPUImageView view) {
		this.view = view;
	}

	void setImage(Bitmap image) {
		this.image = image;
		view.setImageBitmap(image);
	}

	Bitmap getImage() {
		return image;
	}

	public void deleteImage() {
		image = null;
		view.setImageDrawable(null);
	}
}
