/*
 * Loads a picked or captured photo into a GPU filter view, then hands the edited result on either
 * to cropping or to the publish screen. onCreateView wires the views and helpers, and initData
 * checks the image extra and starts LoadImageTask. That task downsamples and rotates the photo off
 * the UI thread, then gives the bitmap to the GPU view and records its size in the merge helper.
 * Both the cut tab and the right title button set toPublish and then start a merge; onPictureSaved
 * reads that flag to pick crop or upload. Crop and camera results come back through
 * onActivityResult, which reloads the image.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.FilterOperationHelper;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.MergeAllBitmapHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageEditorFragment extends BaseFragment implements View.OnClickListener, GPUImageView.OnPictureSavedListener {
	public static final String KEY_IMAGE_PATH = "image_path";
	public static final String KEY_IMAGE_BITMAP = "image_bitmap";
	public static final String KEY_IMAGE_FROME = "image_from";
	public static final String ACTION_ADD_TAG = "action_add_tag";
	public static final String ACTION_ADD_STICKER = "action_add_sticker";
	public static final int REQUEST_CODE_ADD_TAG = 1;
	public static final int REQUEST_CODE_ADD_STICKER = 2;
	/**
	 * Read from the activity intent, -1 when absent, and forwarded unchanged to the upload screen.
	 */
	private int videoType = -1;
	private GPUImageView mGPUImageView;
	private FilterOperationHelper mFilterOperationHelper;
	private LinearLayout editor_container;
	private MergeAllBitmapHelper mMergeAllBitmapHelper;
	private LinearLayout lly_buttom;
	private LinearLayout photo_edit_filter;
	private ImageView photo_edit_filter_img;
	private TextView photo_edit_filter_txt;
	private LinearLayout photo_edit_cut;
	private ImageView photo_edit_cut_img;
	private TextView photo_edit_cut_txt;
	/**
	 * True only when the right title button started the merge; onPictureSaved branches on it, so
	 * it must be set before executeMegerAllBitmap runs.
	 */
	private boolean toPublish=false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.image_editor_ui, container, false);
		initView(view);
		initData();
		return view;
	}

	public void initView(View view) {
		updateTopView();
		mGPUImageView = (GPUImageView) view.findViewById(R.id.image_main);
		editor_container = (LinearLayout) view.findViewById(R.id.editor_container);
		videoType = getActivity().getIntent().getIntExtra("videoType", -1);
		// Both helpers act on the same GPUImageView; the merge helper also receives this fragment.
		mFilterOperationHelper = new FilterOperationHelper(getActivity(), editor_container, mGPUImageView);
		mMergeAllBitmapHelper = new MergeAllBitmapHelper(this, mGPUImageView);
		lly_buttom = (LinearLayout) view.findViewById(R.id.lly_buttom);
		photo_edit_filter = (LinearLayout) view.findViewById(R.id.photo_edit_filter);
		photo_edit_filter_img = (ImageView) view.findViewById(R.id.photo_edit_filter_img);
		photo_edit_filter_txt = (TextView) view.findViewById(R.id.photo_edit_filter_txt);

		// The filter tab starts highlighted and the cut tab does not.
		photo_edit_filter_img.setSelected(true);
		photo_edit_filter_txt.setSelected(true);

		photo_edit_cut = (LinearLayout) view.findViewById(R.id.photo_edit_cut);
		photo_edit_cut_img = (ImageView) view.findViewById(R.id.photo_edit_cut_img);
		photo_edit_cut_txt = (TextView) view.findViewById(R.id.photo_edit_cut_txt);
		photo_edit_cut_img.setSelected(false);
		photo_edit_cut_txt.setSelectAllOnFocus(false);

		photo_edit_filter.setOnClickListener(this);
		photo_edit_cut.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_edit_filter:
			photo_edit_filter_img.setSelected(true);
			photo_edit_filter_txt.setSelected(true);
			photo_edit_cut_img.setSelected(false);
			photo_edit_cut_txt.setSelected(false);
			break;
		case R.id.photo_edit_cut:
			// Clearing toPublish sends the saved picture to cropping; the tabs are then put back
			// on filter, so the cut tab is never left highlighted.
			System.gc();
			toPublish=false;
			mMergeAllBitmapHelper.executeMegerAllBitmap();
			photo_edit_filter_img.setSelected(true);
			photo_edit_filter_txt.setSelected(true);
			photo_edit_cut_img.setSelected(false);
			photo_edit_cut_txt.setSelected(false);
			break;
		}
		// The base class still sees every click after the local handling.
		super.onClick(v);
	}

	public void updateTopView() {
		setMidLayoutVisible(false);
		initTitleBar(R.string.editor, true, 0);
		titleView.setVisibility(View.VISIBLE);
		setRightLayoutVisible(true);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(R.string.next_step);
		baseBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
	}

	private void initData() {
		String uriStr = getActivity().getIntent().getStringExtra(KEY_IMAGE_PATH);
		// A missing extra, or the text "null" produced by stringifying a null value, ends the
		// activity; the return keeps the load task from starting.
		if (uriStr == null || uriStr.equals("null")) {
			Toast.makeText(getActivity(), "照片选择有误", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		mFilterOperationHelper.showFilterView();
		// The filter view is shown at once, while the bitmap arrives later from the background
		// task.
		new LoadImageTask(mGPUImageView, Uri.parse(uriStr)).execute();
	}
	
	//判断图片是否为正方形，不是则需要裁剪
	private boolean needCrop(Uri uri) {
		//先获取宽高
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// Decodes the file and compares its size; for example 1080x1920 gives true and 1080x1080
		// gives false.
		bitmapOptions.inJustDecodeBounds=false;
		BitmapFactory.decodeFile(getAbsolutePathByUri(uri), bitmapOptions);
		//判断是否需要裁剪
		return bitmapOptions.outWidth != bitmapOptions.outHeight;
	}
	
	/**
	 * Turns a URI or a raw path into a filesystem path; unknown schemes give null.
	 */
	private String getAbsolutePathByUri(Uri uri){
		if (uri != null) {
			String path = null;
			// Raw paths under /storage or /mnt are returned unchanged before any scheme check.
			if(String.valueOf(uri).startsWith("/storage")||String.valueOf(uri).startsWith("/mnt")){
				return String.valueOf(uri);
			}
			// Content URIs are looked up through the media DATA column; a result outside /storage
			// and /mnt gets "/mnt" in front, so "/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg". If
			// the query finds no row, path stays null.
			if (uri.getScheme().toString().compareTo("content") == 0) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					path = cursor.getString(column_index);
					cursor.close();
					if (!path.startsWith("/storage")&&!path.startsWith("/mnt")) {
						path = "/mnt" + path;
					}
				}
			} else if (uri.getScheme().toString().compareTo("file") == 0) {
				path = String.valueOf(uri).replace("file://", "");
				if (!String.valueOf(path).startsWith("/storage")&&!String.valueOf(path).startsWith("/mnt")) {
					int index=path.indexOf("/sdcard");
					if(index!=-1){
						path=path.substring(index);
					}
					if(!path.startsWith("/mnt")){
						path = "/mnt" + path;
					}
				}
			}
			return path;
		} else {
			return null;
		}
	}

	@Override
	public void onRightButtonClick() {
		// Setting toPublish here makes onPictureSaved skip cropping and open the upload screen.
		toPublish=true;
		mMergeAllBitmapHelper.executeMegerAllBitmap();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is RESULT_CANCELED; with data it only shows a toast, and without data
		// it reloads the last camera URI or closes if there is none.
		if(resultCode==0){
			if(data!=null){
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cancel_public_limitshow), Toast.LENGTH_SHORT).show();
			}else{
				final Uri uri=ImgUploadUtil.getLastCamaraUri();
				if (uri != null) {
					LogUtil.log("uri is " + uri.toString());
					new LoadImageTask(mGPUImageView, uri).execute();
				} else {
					getActivity().finish();
				}
			}
		}else{
			switch (requestCode) {
				// On success only request code 102 is handled; it reloads the last camera URI and
				// resets the tabs to filter.
				case 102:
					Uri uri=ImgUploadUtil.getLastCamaraUri();
					LogUtil.log("uri is " + uri.toString());
					photo_edit_filter_img.setSelected(true);
					photo_edit_filter_txt.setSelected(true);
					photo_edit_cut_img.setSelected(false);
					photo_edit_cut_txt.setSelected(false);
					new LoadImageTask(mGPUImageView, uri).execute();
					break;
			}
		}
	}

	@Override
	public void onPictureSaved(Uri uri) {
		// The GPU copy of the image is released before the saved file is passed on.
		mGPUImageView.getGPUImage().deleteImage();
		System.gc();
		String uriStr = String.valueOf(uri);
		// "%3A" is an encoded colon, so such URIs are resolved to a file path through FileUtil;
		// other URIs are kept as their string form.
		if (uriStr.contains("%3A")) {
			uriStr = FileUtil.getPath(mActivity, uri);
		}
		// Stored as the last camera URI so that both the crop flow and gotoUploadUi read the same
		// saved file.
		ImgUploadUtil.setCamaraUri(Uri.parse(uriStr));
		if(!toPublish){
			//图片需要裁剪
			ImgUploadUtil.showCropImage(this, false);
		}
		//如果不需要裁剪直接调到发布
		else{
			gotoUploadUi(ImgUploadUtil.getLastCamaraUri());
		}
	}
	/**
	 * Passes videoType, publicType 0 and the file path to the upload screen and finishes this
	 * activity, so Back does not return to the editor; a null URI only shows a toast.
	 */
	private void gotoUploadUi(Uri uri){
		if (uri != null) {
			Intent intent = new Intent(getActivity(), LimitShowUploadUi.class);
			intent.putExtra("videoType", videoType);
			intent.putExtra("publicType", 0);
			intent.putExtra("videoImagePath", FileUtil.getFilePath(getActivity(), uri));
			mActivity.startActivity(intent);
			mActivity.finish();
		} else {
			Toast.makeText(mActivity, "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private GPUImageView mGPUImageView;
		private Uri mUri;

		public LoadImageTask(final GPUImageView gpuImageView, final Uri uri) {
			mGPUImageView = gpuImageView;
			mUri = uri;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The EXIF orientation is read from the resolved file path before decoding, so the
				// decoded bitmap can be turned upright.
				int exifOrientation = ImageUtil.getExifOrientation(FileUtil.getPath(getActivity(), mUri));
				InputStream is = getActivity().getContentResolver().openInputStream(mUri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the bounds; that stream is used up, so a second stream
				// is opened for the real decode.
				options.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeStream(is, null, options);
				} finally {
					is.close();
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// 限制拍照图片最大宽度为720
				if (options.outWidth >= options.outHeight && options.outWidth > 720) {
					options.inSampleSize = options.outWidth / 720;
				}
				// 限制拍照图片最大高度为1280
				else if (options.outWidth < options.outHeight && options.outHeight > 1280) {
					options.inSampleSize = options.outHeight / 1280;
				}

				// Keeps the sample size at 1 or more in every branch.
				if (options.inSampleSize <= 0) {
					options.inSampleSize = 1;
				}
				InputStream sampledIs = getActivity().getContentResolver().openInputStream(mUri);
				Bitmap sampledSrcBitmap;
				try {
					sampledSrcBitmap = BitmapFactory.decodeStream(sampledIs, null, options);
				} finally {
					sampledIs.close();
				}

				// Any nonzero orientation rotates the bitmap.
				if (exifOrientation != 0)
					sampledSrcBitmap = ImageUtil.rotation(sampledSrcBitmap, exifOrientation);
				is.close();
				return sampledSrcBitmap;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any open or read failure returns null, which onPostExecute treats as a load error.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap shows an error toast and closes the activity.
			if (result == null) {
				Toast.makeText(getActivity(), "获取图片出错", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else {
				// The size is recorded before the image is set, so the merge helper matches the
				// bitmap now on screen.
				mMergeAllBitmapHelper.setBitmapWidth(result.getWidth());
				mMergeAllBitmapHelper.setBitmapHeight(result.getHeight());
				// The previous image is released before the new one is set, which matters when the
				// task runs again after a crop or camera result.
				mGPUImageView.getGPUImage().deleteImage();
				mGPUImageView.setImage(result);
				System.gc();
			}

		}
	}

}
