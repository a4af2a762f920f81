/*
 * Saves the picture rendered by a GPUImageView as a JPEG named after the current time in
 * milliseconds, into saveFolder, and reports through the given OnPictureSavedListener.
 * executeMegerAllBitmap starts an AsyncTask whose background step returns null; its onPostExecute
 * then calls saveImage on the UI thread. saveImage saves at the view's own size, or at bitmapWidth
 * × bitmapHeight when those are set. combineBitmap is an independent static helper that draws one
 * bitmap centred on another.
 */
package com.welviren.mkx.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.ViewGroup;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片合成
 */
public class MergeAllBitmapHelper {

	private GPUImageView.OnPictureSavedListener mOnPictureSavedListener;
	private GPUImageView mGPUImageView;
	/**
	 * Only when width and height are both 0 does the save use the view's own size; any other pair,
	 * even one zero and one non-zero, goes to the sized saveToPictures overload.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	/**
	 * Resolved when the helper is constructed; setSaveFolder replaces it.
	 */
	private String saveFolder = FileUtil.getImageCachePath().getAbsolutePath();
	/**
	 * When false, saveImage does nothing, so the listener gets no callback from this class.
	 */
	private boolean needSaveImage = true; // 是否需要保存合成的大图

	/**
	 * 初始化图片合成Helper
	 * 
	 * @param onPictureSavedListener
	 *            回调接口
	 * @param gpuImageView
	 *            渲染可用到的GPUImage
	 */
	public MergeAllBitmapHelper(GPUImageView.OnPictureSavedListener onPictureSavedListener,
			GPUImageView gpuImageView) {
		mOnPictureSavedListener = onPictureSavedListener;
		mGPUImageView = gpuImageView;
	}

	/**
	 * 初始化图片合成Helper
	 * 
	 * @param onPictureSavedListener
	 * @param gpuImageView
	 * @param bitmapWidth
	 * @param bitmapHeight
	 */
	public MergeAllBitmapHelper(GPUImageView.OnPictureSavedListener onPictureSavedListener,
			GPUImageView gpuImageView, int bitmapWidth, int bitmapHeight) {
		mOnPictureSavedListener = onPictureSavedListener;
		mGPUImageView = gpuImageView;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
	}

	/**
	 * 获取图片保存的地址
	 * 
	 * @return
	 */
	public String getSaveFolder() {
		return saveFolder;
	}

	/**
	 * 设置保存的图片地址
	 * 
	 * @param saveFolder
	 */
	public void setSaveFolder(String saveFolder) {
		this.saveFolder = saveFolder;
	}

	/**
	 * 是否保存合成后的图片
	 * 
	 * @return
	 */
	public boolean isNeedSaveImage() {
		return needSaveImage;
	}

	/**
	 * 设置是否保存合成后的图片
	 * 
	 * @param needSaveImage
	 */
	public void setNeedSaveImage(boolean needSaveImage) {
		this.needSaveImage = needSaveImage;
	}

	/**
	 * 获取渲染需要的画布的宽度
	 * 
	 * @return
	 */
	public int getBitmapWidth() {
		return bitmapWidth;
	}

	/**
	 * 设置渲染需要的画布宽度
	 * 
	 * @param bitmapWidth
	 */
	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	/**
	 * 获取渲染需要的画布高度
	 * 
	 * @return
	 */
	public int getBitmapHeight() {
		return bitmapHeight;
	}

	/**
	 * 设置渲染需要画布的高度
	 * 
	 * @param bitmapHeight
	 */
	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	/**
	 * 开启线程去合成，保存图片
	 */
	public void executeMegerAllBitmap() {
		CombineBitmapTask combineBitmapTask = new CombineBitmapTask();
		// AsyncTask.execute must be called on the UI thread, and a task can run only once, so each
		// call builds a fresh task.
		combineBitmapTask.execute(new ViewGroup[0]);
	}

	/**
	 * 对子线程合成的图片的处理
	 */
	private class CombineBitmapTask extends AsyncTask<ViewGroup, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(ViewGroup... params) {
			return null;
		}

		/**
		 * The Bitmap result is ignored; the picture comes from the GPUImageView itself.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			saveImage();
		}
	}

	/**
	 * 合并单张图片
	 * 
	 * background 背景 foreground 前景，绘制在背景中央
	 */
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		// Only background is null-checked; foreground must be non-null, because its size is read
		// next.
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		int fgWidth = foreground.getWidth();
		// The result has the background's size, and the foreground is drawn at
		// ((bgWidth-fgWidth)/2, (bgHeight-fgHeight)/2). For example, a 640x640 background and a
		// 200x100 foreground give an offset of (220, 270); a foreground larger than the background
		// gets negative offsets and is cropped evenly.
		int fgHeight = foreground.getHeight();
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newmap);
		// draw bg into
		cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入bg
		// draw fg into
		cv.drawBitmap(foreground, (bgWidth - fgWidth) / 2,
				(bgHeight - fgHeight) / 2, null);// 居中画入fg
		// save all clip
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		// store
		cv.restore();// 存储
		return newmap;
	}

	/**
	 * 绘制贴纸
	 * 
	 * @param stickerContentLayout
	 */
	public void megerAllSticker(ViewGroup stickerContentLayout) {
	}

	/**
	 * 绘制Tag
	 * 
	 * @param stickerContentLayout
	 */
	public void megerAllTag(ViewGroup stickerContentLayout) {
	}

	private void saveImage() {
		if (isNeedSaveImage()) {
			// Millisecond timestamps are the only name component, so two saves in the same
			// millisecond produce the same file name.
			String time = System.currentTimeMillis() + ".jpg";
			if (bitmapWidth == 0 && bitmapHeight == 0) {
				LogUtil.log("bitmapWidth == 0 && bitmapHeight == 0");
				mGPUImageView.saveToPictures(getSaveFolder(), time,
						mOnPictureSavedListener);
			} else {
				LogUtil.log("!bitmapWidth == " + bitmapWidth + " bitmapHeight == " + bitmapHeight);
				mGPUImageView.saveToPictures(getSaveFolder(), time, bitmapWidth,
						bitmapHeight, mOnPictureSavedListener);
			}
		}
	}
}
