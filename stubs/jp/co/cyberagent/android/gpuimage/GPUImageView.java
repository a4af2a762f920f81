/*
 * Stand-in for the GPUImage renderer, which no registry serves: a view that shows the picture it
 * is given as it is (filters are kept, not rendered) and saves that picture as a JPEG file.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {

	private final GPUImage gpuImage = new GPUImage(this);
	private GPUImageFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	/** May be called from any thread. */
	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
		save(folderName, fileName, gpuImage.getImage(), listener);
	}

	/** Saves the picture scaled to width x height. */
	public void saveToPictures(String folderName, String fileName, int width, int height,
			OnPictureSavedListener listener) {
		Bitmap image = gpuImage.getImage();
		if (image != null && (image.getWidth() != width || image.getHeight() != height)) {
			image = Bitmap.createScaledBitmap(image, width, height, true);
		}
		save(folderName, fileName, image, listener);
	}

	/**
	 * Writes the file at once and tells the listener on the main thread, with the file's URI, or
	 * null when there is no picture or the file can't be written.
	 */
	private void save(String folderName, String fileName, Bitmap image,
			final OnPictureSavedListener listener) {
		Uri saved = null;
		if (image != null) {
			File folder = new File(folderName);
			folder.mkdirs();
			File file = new File(folder, fileName);
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					image.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				saved = Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final Uri uri = saved;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onPictureSaved(uri);
				}
			});
		}
	}
}
