package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.MonitoredActivity;
import com.welviren.mkx.ui.view.HighlightView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.ImgUploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片. Crops the picture at ImgUploadUtil's last camera uri to the largest centred square,
 * which the frame marks, and writes the result to the last camera path, so the caller reads it
 * back from getLastCamaraUri under ACT_RES_CROP_PHOTOS. Chat pictures ("comeFrom" 1) are kept
 * whole. "isAddIcon" adds the camera mark. A picture that cannot be read is cancelled with an
 * "error" extra.
 */
@SuppressLint("ValidFragment")
public class CropImgFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Pictures are decoded at most this size, halving until they fit.
	 */
	private static final int MAX_WIDTH = 1024;
	private static final int MAX_HEIGHT = 768;

	private final MonitoredActivity activity;
	private ImageView imageView;
	private Bitmap bitmap;
	private boolean isChatImg;
	private boolean isAddIcon;
	private boolean saving;

	public CropImgFragment(MonitoredActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.cropimage_view, container, false);
		isChatImg = activity.getIntent().getIntExtra("comeFrom", 0) == 1;
		isAddIcon = activity.getIntent().getBooleanExtra("isAddIcon", false);
		imageView = (ImageView) view.findViewById(R.id.crop_image);
		view.findViewById(R.id.cropDiscard).setOnClickListener(this);
		view.findViewById(R.id.cropRotate).setOnClickListener(this);
		view.findViewById(R.id.cropSave).setOnClickListener(this);

		Uri uri = ImgUploadUtil.getLastCamaraUri();
		bitmap = decodeBitmap(uri);
		if (bitmap == null) {
			Intent data = new Intent();
			data.putExtra("error", getString(R.string.upload_img_error));
			activity.setResult(Activity.RESULT_CANCELED, data);
			activity.finish();
			return view;
		}
		// A photo taken sideways is turned upright first.
		bitmap = ImageUtil.rotation(bitmap, ImageUtil.getExifOrientation(FileUtil.getFilePath(activity, uri)));
		showBitmap();
		return view;
	}

	/**
	 * Reads the size first, then decodes with the smallest power-of-two sample that fits
	 * MAX_WIDTH x MAX_HEIGHT. Null when the picture cannot be read.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		InputStream is = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			is = ImageUtil.getInputStream(activity, activity.getContentResolver(), uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sampleSize = 1;
			while (options.outWidth / sampleSize > MAX_WIDTH || options.outHeight / sampleSize > MAX_HEIGHT) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			is = ImageUtil.getInputStream(activity, activity.getContentResolver(), uri);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showBitmap() {
		imageView.setImageBitmap(bitmap);
		// The frame is placed once the view has laid the picture out.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					new HighlightView(imageView).setup(imageView.getImageMatrix(),
							new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), getCropRect(), true);
				}
			}
		});
	}

	/**
	 * The largest square in the middle of the picture, or the whole picture for chat.
	 */
	private RectF getCropRect() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (isChatImg) {
			return new RectF(0, 0, width, height);
		}
		int size = Math.min(width, height);
		int x = (width - size) / 2;
		int y = (height - size) / 2;
		return new RectF(x, y, x + size, y + size);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cropDiscard:
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			break;
		case R.id.cropRotate:
			bitmap = ImageUtil.rotation(bitmap, 90);
			showBitmap();
			break;
		case R.id.cropSave:
			onSaveClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * Head pictures are scaled to ImgUploadUtil's crop size. A second tap is ignored.
	 */
	private void onSaveClicked() {
		if (saving) {
			return;
		}
		saving = true;
		RectF rect = getCropRect();
		Bitmap cropped = Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top,
				(int) rect.width(), (int) rect.height());
		if (!isChatImg) {
			cropped = Bitmap.createScaledBitmap(cropped, ImgUploadUtil.CROP_WIDTH, ImgUploadUtil.CROP_HEIGHT, true);
		}
		if (isAddIcon) {
			cropped = ImageUtil.createBitmap(cropped);
		}
		String path = ImgUploadUtil.getLastCamaraFilePath();
		if (ImageUtil.saveBitmapToCache(cropped, path, 90, false)) {
			ImgUploadUtil.setCamaraUri(Uri.fromFile(new File(path)));
			activity.setResult(Activity.RESULT_OK, new Intent());
		} else {
			Intent data = new Intent();
			data.putExtra("error", getString(R.string.upload_img_error));
			activity.setResult(Activity.RESULT_CANCELED, data);
		}
		activity.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageView.setImageBitmap(null);
		bitmap = null;
	}
}
