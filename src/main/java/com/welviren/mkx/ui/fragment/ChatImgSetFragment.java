/*
 * Shows a chosen photo, or a frame of a chosen video, before it is sent in chat. It lets the user
 * turn burn-after-reading on, enter an amount, and returns those choices to the calling activity.
 * For a photo, onCreateView reads the EXIF orientation, measures the file and decodes a
 * downsampled bitmap. It then rotates the bitmap if needed, shows it, and encodeImage writes it
 * out on a worker thread. For a video, the frame comes either from VideoUtils.getCapture, which
 * answers through handler message 2, or from a direct snapshot, and tapping the image plays the
 * video. The right title button returns the settings with RESULT_OK and the left one cancels.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.recorder.VideoUtils;
import com.welviren.mkx.ui.activity.MonitoredActivity;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.view.HighlightView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChatImgSetFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Bound to the looper of the thread that constructs the fragment; mRunFaceDetection posts its
	 * crop setup here, while the separate handler field receives worker and capture messages.
	 */
	private final Handler mHandler = new Handler();
	private ContentResolver mContentResolver;
	private Bitmap mBitmap;
	/**
	 * Power-of-two decode divisor that getBitmap doubles until the image fits 1024x768; 1 means
	 * full size.
	 */
	private int sampleSize = 1;
	/**
	 * Degrees to turn the bitmap: isRotateImage sets it from the EXIF tag and onRotateClicked
	 * resets it to 90.
	 */
	private int rotateDegree = 90;
	/**
	 * Raw pixel size of the source image, filled by getBitmapSize from a bounds-only decode and
	 * read by getBitmap to pick sampleSize.
	 */
	private int width;
	private int height;
	private ImageView mImageView;
	HighlightView hv;
	Uri targetUri;
	/**
	 * Crop aspect ratio read by makeDefault; when either value is 0 the default crop stays square.
	 */
	private int mAspectX;
	private int mAspectY;
	/**
	 * Set on the first save so repeated taps of the confirm button run onSaveClicked only once.
	 */
	public boolean mSaving;
	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;
	/**
	 * 1 when burn-after-reading is selected at save time, else 0; returned as the isBurn extra.
	 */
	private int isBurn;
	private View burnUpBtn;
	private ImageView burnUpIcon;
	private TextView burnUpTxt;
	private EditText currencyEtx;
	/**
	 * Destination of the encoded photo, supplied by the caller and returned on save unless
	 * videoType is 1.
	 */
	private String tempFilepath;
	/**
	 * Source image path for photos; for a captured video it is replaced by the frame path that
	 * handler message 2 delivers.
	 */
	private String picFilePath;
	
	private String videoUrl;
	private int videoType;
	
	/**
	 * When true, encodeImage passes the bitmap through ImageUtil.createBitmap before saving.
	 */
	private boolean isAddIcon;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Every input comes from the host activity's intent, so the fragment depends on being
		// launched with these extras.
		videoUrl = getActivity().getIntent().getStringExtra("videoUrl");
		videoType = getActivity().getIntent().getIntExtra("videoType", 0);
		tempFilepath = getActivity().getIntent().getStringExtra("tempFilepath");
		picFilePath = getActivity().getIntent().getStringExtra("picFilePath");
		isAddIcon = getActivity().getIntent().getBooleanExtra("isAddIcon", false);
		
		View view = inflater.inflate(R.layout.chat_img_set_view, container, false);
		initViews(view);
		
		// A non-empty videoUrl selects the video preview; otherwise picFilePath must name an image
		// file.
		if(!StringUtil.isEmptyString(videoUrl)){
			if(videoType == 1){
				// The capture answers on handler with what == 2, which closes this dialog.
				showWaitingDialog("视频处理中...", false);
				VideoUtils.getCapture(videoUrl, getActivity(), handler, 2);
			}else{
				mImageView.setImageBitmap(VideoUtils.getSnapShotBitmap(getActivity().getContentResolver(), videoUrl.substring("file://".length()+1), 0));
			}
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PlayVideoUi.class);
					intent.putExtra("videoUrl", videoType == 1 ? "file://" + videoUrl : videoUrl);
					intent.putExtra("isLoop", true);
					intent.putExtra("isShowBottom", true);
					intent.putExtra("isShowBurn", getActivity().getIntent().getBooleanExtra("isShowBurn", false));
					startActivity(intent);
				}
			});
		}else{
			// EXIF is read before decoding, and the bounds decode must precede getBitmap because
			// the sample size depends on width and height.
			targetUri = Uri.fromFile(new File(picFilePath));
			mContentResolver = getActivity().getContentResolver();
			
			boolean isBitmapRotate = false;
			try{
				if(mBitmap == null){
					String imagePath = FileUtil.getFilePath(getActivity(), targetUri);
					isBitmapRotate = isRotateImage(imagePath);
					getBitmapSize();
					getBitmap();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A failed decode leaves mBitmap null; the activity then finishes with result code 1
			// and no view is returned.
			if(mBitmap != null){
				try{
					startFaceDetection(isBitmapRotate);
					// Encoding runs after rotation so the saved file has the orientation that is
					// shown.
					encodeImage();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				getActivity().setResult(1, new Intent());
				getActivity().finish();
				view = null;
			}
		}

		return view;
	}
	
	/**
	 * Saves the bitmap at quality 75 twice, to tempFilepath and to the image loader's disc cache
	 * under the current user's ID plus the file name, then sends message 1 so the handler closes
	 * the wait dialog. For /cache/p123.jpg the cache key is the user ID followed by /p123.jpg.
	 */
	private void encodeImage(){
		showWaitingDialog("图片处理中，请稍后...", false, false);
		new Thread(){
			public void run() {
				if(isAddIcon){
					// The result replaces mBitmap, so both saves and the later recycle use it.
					mBitmap = ImageUtil.createBitmap(mBitmap);
				}
				ImageUtil.saveBitmapToCache(mBitmap, tempFilepath, 75, false);
				String imgPath = tempFilepath.substring(tempFilepath.lastIndexOf("/") + 1);
				String tempathSrcPath = imageLoader.getDiscCache().get(MbmApplication.getInstance().getUser_2().getUserID() + "/" + imgPath).getAbsolutePath();
				ImageUtil.saveBitmapToCache(mBitmap, tempathSrcPath, 75, false);
				
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
	
    /**
     * Gives the title bar a cancel button on the left and a confirm image on the right, starts the
     * burn toggle unselected and hooks the amount field to textWatcher.
     */
    private void initViews(View view) {
    	initTitleBar(0, true, R.drawable.chat_img_set_sure);
    	baseback.setBackgroundResource(R.drawable.chat_img_set_cancel);
    	titleBar.setBackgroundColor(0xff222222);
    	mImageView = (ImageView) view.findViewById(R.id.image);
    	
    	burnUpBtn = view.findViewById(R.id.burnUpBtn);
    	burnUpBtn.setSelected(false);
    	burnUpBtn.setOnClickListener(this);
    	
    	burnUpIcon = (ImageView) view.findViewById(R.id.burnUpIcon);
    	burnUpTxt = (TextView) view.findViewById(R.id.burnUpTxt);
    	currencyEtx = (EditText) view.findViewById(R.id.currencyEtx);
    	currencyEtx.addTextChangedListener(textWatcher);
    }
    
    /**
     * Caps the amount at five digits by checking the value after every edit and cutting the text
     * back when it exceeds 99999.
     */
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text, or text that is not all digits, counts as 0.
			int curr = StringUtil.isEmptyString(s.toString()) || !s.toString().matches("[0-9]+") ? 0 : (s.toString().replaceFirst("^0+", "").length() > 5 ? 100000 : Integer.parseInt(s.toString()));
			// For 123456, stripping leading zeros leaves six digits, so curr becomes 100000
			// without parsing, which also keeps very long input away from parseInt; 000123 strips
			// to three digits and parses as 123.
			if(curr > 99999){
				String str = s.toString().substring(0, 5);
				// Setting the text calls afterTextChanged again; with five digits the value is at
				// most 99999, so it stops there.
				currencyEtx.setText(getSpan(String.format(str, 0), str.length()));
				currencyEtx.setSelection(str.length());
				Toast.makeText(getActivity(), "最大只能为99999", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Colours the characters from index 4 to 4 + length; when that range runs past the end of val,
	 * no span is added and plain text is returned.
	 */
	private SpannableString getSpan(String val, int length){
		SpannableString s = new SpannableString(val);
		
		int start = 4;
		int end = start + length;
		if(start >= 0 && end <= val.length()){
			s.setSpan(new ForegroundColorSpan(0xFFFF6547), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	@Override
	public void onRightButtonClick() {
		onSaveClicked();
	}
	
	/**
	 * Cancel returns RESULT_CANCELED with no data.
	 */
	@Override
	public void onLeftButtonClick() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	/**
	 * Decodes only the header through inJustDecodeBounds to get the size without allocating
	 * pixels; on an IOException width and height keep their previous values.
	 */
	private void getBitmapSize() {
		InputStream is = null;
		try {
			is = ImageUtil.getInputStream(getActivity(), mContentResolver, targetUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			width = options.outWidth;
			height = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Opens a second stream because the one read for bounds is already consumed, then decodes with
	 * the chosen sample size.
	 */
	private void getBitmap() {
		InputStream is = null;
		try {
			try {
				is = ImageUtil.getInputStream(getActivity(), mContentResolver, targetUri);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Downsample until the image fits within 1024x768
			while (width / sampleSize > 1024
					|| height / sampleSize > 768) {
				// For a 4000x3000 photo, 2000 still exceeds 1024, while 4000/4 = 1000 and 3000/4 =
				// 750 fit, so sampleSize ends at 4 and the bitmap is about 1000x750.
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			mBitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Records the rotateDegree that matches the EXIF orientation tag. A missing tag counts as
	 * normal, and both that case and an IOException return false with rotateDegree unchanged.
	 */
	private boolean isRotateImage(String path) {
		ExifInterface exif = null;
		try{
			exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// The 90, 180 and 270 degree tags count. Other orientations show unrotated.
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
				rotateDegree = 90;
				return true;
			}
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
				rotateDegree = 180;
				return true;
			}
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
				rotateDegree = 270;
				return true;
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Applies the EXIF or manual rotation and shows the result; nothing happens once the activity
	 * is finishing.
	 */
	private void startFaceDetection(boolean isRotateImage) {
		if (getActivity().isFinishing()) {
			return;
		}
		if(isRotateImage){
			// Replaces mBitmap. Each call turns it another rotateDegree degrees.
			mBitmap = ImageUtil.rotation(mBitmap, rotateDegree);
		}

		mImageView.setImageBitmap(mBitmap);
	}
	
	/**
	 * Shows a non-cancelable indeterminate progress dialog and runs job on a new thread through
	 * BackgroundJob, which closes the dialog afterwards.
	 */
	private static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
		
	}

	/**
	 * Runs a job off the main thread while keeping its progress dialog in step with the activity.
	 * The dialog hides on stop, shows on start, and is dismissed with the listener removed when
	 * the job ends or the activity is destroyed.
	 */
	static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {
		
		final MonitoredActivity mActivity;
		final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		
		public BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			// Registers before the job starts so lifecycle changes during the run reach the
			// dialog.
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}
		
		public void run() {
			try {
				mJob.run();
			} finally {
				try{
					// Cleanup is posted rather than run here so the dismissal happens on the
					// handler's thread.
					mHandler.post(mCleanupRunner);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// On destroy, cleanup runs at once and the posted copy is removed so it does not run
			// again.
			mCleanupRunner.run();
			try{
				mHandler.removeCallbacks(mCleanupRunner);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}
		
		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
		
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};
	}
	
	/**
	 * Builds a centred default crop highlight over the image on mHandler's thread. The crop is the
	 * largest square, or the largest rectangle at mAspectX:mAspectY, and the code also sets the
	 * shared ImgUploadUtil crop limits.
	 */
	Runnable mRunFaceDetection = new Runnable() {
		float mScale = 1.0f;
		Matrix mImageMatrix;

		private void makeDefault() {
			hv = new HighlightView(mImageView);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();
			final Rect imageRect = new Rect(0, 0, width, height);
			
			// For a 1000x750 bitmap the maxima become 750, the default crop size 600, and the
			// square crop sits at x 125, y 0.
			ImgUploadUtil.CROP_WIDTH_MAX = Math.min(width, height);
			ImgUploadUtil.CROP_HEIGHT_MAX = ImgUploadUtil.CROP_WIDTH_MAX;
			ImgUploadUtil.CROP_WIDTH = ImgUploadUtil.CROP_WIDTH_MAX * 4 / 5;
			ImgUploadUtil.CROP_HEIGHT = ImgUploadUtil.CROP_WIDTH;
			
			int cropWidth = ImgUploadUtil.CROP_WIDTH_MAX;
			int cropHeight = ImgUploadUtil.CROP_HEIGHT_MAX;
			
			// With aspect 4:3 the height shrinks to 750 * 3 / 4 = 562, giving a 750x562 crop.
			if (mAspectX != 0 && mAspectY != 0) {
				if (mAspectX > mAspectY) {
					cropHeight = cropWidth * mAspectY / mAspectX;
				} else {
					cropWidth = cropHeight * mAspectX / mAspectY;
				}
			}
			final RectF cropRect;
			
			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;
			
			cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(mImageMatrix, imageRect, cropRect, true);
		}

		public void run() {
			// The matrix is read now, and setup is deferred so the highlight is built on
			// mHandler's thread.
			mImageMatrix = mImageView.getImageMatrix();
			mScale = 1.0f / mScale;
				try{
					mHandler.post(new Runnable() {
						public void run() {
							makeDefault();
							mImageView.invalidate();
						}
					});
				}catch (Exception e) {
				}
		}
	};
	
	/**
	 * Turns the current bitmap a further 90 degrees and shows it again, overwriting the
	 * EXIF-derived degree.
	 */
	private void onRotateClicked() {
		rotateDegree = 90;
		try{
			startFaceDetection(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the choices: frame and video paths when videoType is 1, otherwise tempFilepath, plus
	 * isBurn, currency and videoType.
	 */
	private void onSaveClicked() {
		if (mSaving) {
			return;
		} else {
			mSaving = true;
		}
		
		isBurn = burnUpBtn.isSelected() ? 1 : 0;

		// The preview is cleared before recycling so the ImageView never draws a recycled bitmap.
		mImageView.setImageBitmap(null);
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		
		int currency;
		try {
			// Empty or unparsable text gives 0.
			currency = StringUtil.isEmptyString(currencyEtx.getText().toString()) ? 0 : Integer.parseInt(currencyEtx.getText().toString());
		} catch (NumberFormatException e) {
			currency = 0;
		}
		Intent data = new Intent();
		if(videoType == 1){
			data.putExtra("videoImagePath", picFilePath);
			data.putExtra("videoPath", videoUrl);
		}else{
			data.putExtra("tempFilepath", tempFilepath);
		}
		data.putExtra("isBurn", isBurn);
		data.putExtra("currency", currency);
		data.putExtra("videoType", videoType);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	/**
	 * Flips the burn toggle's selected state together with its icon and label; the state is read
	 * only at save time.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.burnUpBtn:
			if(burnUpBtn.isSelected()){
				burnUpBtn.setSelected(false);
				burnUpIcon.setImageResource(R.drawable.msg_burn_off);
				burnUpTxt.setText(R.string.msg_burn_set_btn_off);
			}else{
				burnUpBtn.setSelected(true);
				burnUpIcon.setImageResource(R.drawable.msg_burn_on);
				burnUpTxt.setText(R.string.msg_burn_set_btn_on);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles worker and capture results on the main thread: message 1 closes the wait dialog
	 * after encodeImage, and message 2 carries a video frame in msg.obj and its file path under
	 * imgUrl.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissWaitingDialog();
				break;
			case 2:
				dismissWaitingDialog();
				Bundle data = msg.getData();
				if(data != null){
					picFilePath = data.getString("imgUrl");
				}
				Bitmap bitmap = (Bitmap) msg.obj;
				// A missing path or frame ends the screen with a toast instead of a result.
				if(StringUtil.isEmptyString(picFilePath) || bitmap == null){
					Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}
				mImageView.setImageBitmap(bitmap);
				break;
			}
		}
	};
}
