package com.welviren.mkx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.welviren.mkx.R;
import com.welviren.mkx.model.MbmApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理工具类
 */
public class ImageUtil {

	/**
	 * Saves the bitmap as JPEG; recycle true recycles it afterwards. false when it cannot be
	 * written.
	 */
	public static boolean saveBitmapToCache(Bitmap bitmap, String path, int quality, boolean recycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "保存图片失败:" + path);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭图片文件失败:" + path);
				}
			}
			if (recycle) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Opens a picked picture, from a file uri or through the content resolver.
	 */
	public static InputStream getInputStream(Context context, ContentResolver resolver, Uri uri) throws IOException {
		if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return resolver.openInputStream(uri);
	}

	/**
	 * Rotates clockwise by the degrees.
	 */
	public static Bitmap rotation(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The rotation that the photo's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int getExifOrientation(String path) {
		if (StringUtil.isEmptyString(path)) {
			return 0;
		}
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * A big background picture decoded in RGB_565 (half the memory); drawables that are not
	 * pictures come from the resources as they are.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableFromId(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 拍照图片加上相机标记: the camera icon in the bottom right corner of a copy.
	 */
	public static Bitmap createBitmap(Bitmap src) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap icon = BitmapFactory.decodeResource(MbmApplication.getInstance().getResources(), R.drawable.camera_icon);
		if (icon != null) {
			int margin = Utils.dip2px(5);
			new Canvas(result).drawBitmap(icon, result.getWidth() - icon.getWidth() - margin,
					result.getHeight() - icon.getHeight() - margin, null);
			icon.recycle();
		}
		return result;
	}

	/**
	 * 帮派徽章: the badge text drawn in white in the middle of a copy of the badge picture.
	 */
	public static Bitmap createBitmap(Bitmap badge, String content) {
		Bitmap result = badge.copy(Bitmap.Config.ARGB_8888, true);
		if (!StringUtil.isEmptyString(content)) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(result.getHeight() / 2f);
			float y = result.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
			new Canvas(result).drawText(content, result.getWidth() / 2f, y, paint);
		}
		return result;
	}
}
