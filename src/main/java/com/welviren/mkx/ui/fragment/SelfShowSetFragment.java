/*
 * Lets the user confirm a picked video or picture and enter a positive amount, then returns the
 * amount as the host activity's result. The media paths come from the host activity's intent. A
 * video URL shows a square thumbnail; a picture path pair decodes a downsampled bitmap, turns it
 * per its EXIF orientation and shows it. A background thread then writes a compressed copy to
 * tempFilepath and to the image loader's disc cache, closing the waiting dialog through the
 * handler. A text watcher caps the amount at five digits and highlights it in the reward line. The
 * title bar's right button checks that the amount is above 0 and finishes with RESULT_OK; with
 * neither a video URL nor both picture paths, the screen finishes at once.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.recorder.VideoUtils;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SelfShowSetFragment extends BaseFragment implements View.OnClickListener {

	private String TAG = "SelfShowSetFragment";

	/**
	 * 用于展示缩略图
	 */
	private ImageView videoImg;

	/**
	 * 展示的视频地址
	 */
	private String videoUrl;

	/**
	 * 压缩后的图片保存地址
	 */
	private String tempFilepath;
	/**
	 * 原图片地址
	 */
	private String picFilePath;

	/**
	 * Used only to strip the scheme from videoUrl before the thumbnail is read.
	 */
	public static final String LOCAL_PREFIX_STR = "file://";
	/**
	 * 播放按钮
	 */
	private ImageView videoPlayImage;

	private EditText currencyEtx;
	private TextView rewardView;

	/**
	 * A format string filled with the current amount; initView needs it loaded first, which
	 * onCreateView does just before calling initView.
	 */
	private String rewardStr;

	private void initView(View parent) {
		videoImg = (ImageView) parent.findViewById(R.id.videoImg);
		videoPlayImage = (ImageView) parent.findViewById(R.id.videoPlayImage);
		videoImg.setOnClickListener(this);

		currencyEtx = (EditText) parent.findViewById(R.id.currencyEtx);
		currencyEtx.addTextChangedListener(textWatcher);
		rewardView = (TextView) parent.findViewById(R.id.rewardView);
		// Starts the reward line at amount 0, highlighting one character.
		rewardView.setText(getSpan(String.format(rewardStr, 0), 1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.self_show_set_fragment, container, false);

		initTitleBar(R.string.self_show_set_title, true, 0);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(R.string.self_show_set_send);

		videoUrl = getActivity().getIntent().getStringExtra("videoUrl");
		tempFilepath = getActivity().getIntent().getStringExtra("tempFilepath");
		picFilePath = getActivity().getIntent().getStringExtra("picFilePath");

		rewardStr = getString(R.string.self_show_set_reward);

		initView(view);

		// A video takes priority; a picture needs both the original path and the output path.
		if (!StringUtil.isEmptyString(videoUrl)) {
			initVideoData(view);
		} else if (!StringUtil.isEmptyString(tempFilepath) && !StringUtil.isEmptyString(picFilePath)) {
			initImgData();
		} else {
			getActivity().finish();
		}

		return view;
	}

	private Uri targetUri;
	private ContentResolver mContentResolver;

	/**
	 * Doubled in getBitmap until the downsampled size fits; the field is not reset, so a later
	 * decode starts from the value left here.
	 */
	private int sampleSize = 1;
	private Bitmap mBitmap;
	private int width;
	private int height;
	/**
	 * Set from EXIF by isRotateImage to 90, 180 or 270, and left at 0 otherwise.
	 */
	private int rotateDegrees;

	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;

	private void initImgData() {
		targetUri = Uri.fromFile(new File(picFilePath));
		videoImg.setVisibility(View.VISIBLE);
		mContentResolver = getActivity().getContentResolver();

		boolean isBitmapRotate = false;
		try {
			// Decodes only while no bitmap is held. Reading EXIF must come before getBitmapSize,
			// so width and height are swapped before sampleSize is chosen.
			if (mBitmap == null) {
				String filePath = FileUtil.getFilePath(getActivity(), targetUri);
				isBitmapRotate = isRotateImage(filePath);
				getBitmapSize(isBitmapRotate);
				getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// finish() does not return from this method. The method returns here so that no waiting
		// dialog is shown.
		if (mBitmap == null) {
			getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
			getActivity().finish();
			return;
		}

		try {
			// Any orientation turn happens before encodeImage, so the saved files match what is
			// shown.
			startFaceDetection(isBitmapRotate);
			encodeImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化视频缩略图
	 * 
	 * @param parent
	 */
	private void initVideoData(View parent) {
		videoPlayImage.setVisibility(View.VISIBLE);

		android.widget.FrameLayout.LayoutParams thumbParams = (android.widget.FrameLayout.LayoutParams) videoImg
				.getLayoutParams();
		// Square thumbnail whose side is the screen width minus 40 dp.
		thumbParams.width = Constant.screenWidth - Utils.dip2px(40);
		thumbParams.height = Constant.screenWidth - Utils.dip2px(40);
		videoImg.setLayoutParams(thumbParams);

		// Drops the first LOCAL_PREFIX_STR.length() + 1, that is 8, characters of videoUrl to get
		// the path for the snapshot at time 0.
		videoImg.setImageBitmap(VideoUtils.getSnapShotBitmap(getActivity().getContentResolver(),
				videoUrl.substring(LOCAL_PREFIX_STR.length() + 1), 0));
	}

	/**
	 * Any message closes the waiting dialog that encodeImage opened; encodeImage's worker thread
	 * sends it after both saves. Exceptions are swallowed, for example if the dialog is already
	 * gone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				dismissWaitingDialog();
			} catch (Exception e) {
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			int number;
			try {
				// Empty text counts as 0. Digits too large for an int, such as "12345678901",
				// throw, and an all-digit string becomes 100000 so that it reaches the truncation
				// branch; any other unparsable text counts as 0.
				number = StringUtil.isEmptyString(s.toString()) ? 0 : Integer.parseInt(s.toString());
			} catch (NumberFormatException e) {
				number = s.toString().matches("[0-9]+") ? 100000 : 0;
			}
			if (number > 99999) {
				// For example, "123456" is cut to "12345"; setText fires this watcher again with
				// 12345, which then updates the reward line.
				String temp = s.toString().substring(0, 5);
				currencyEtx.setText(getSpan(String.format(temp, 0), temp.length()));
				currencyEtx.setSelection(temp.length());
				Toast.makeText(getActivity(), "最大只能为99999", Toast.LENGTH_SHORT).show();
			} else {
				// The highlight covers as many characters as were typed, or 1 for empty text where
				// 0 is shown; "250" highlights three characters starting at index 4.
				rewardView.setText(getSpan(String.format(rewardStr, number),
						s.toString().length() != 0 ? s.toString().length() : 1));
			}
		}
	};

	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();

		int currency;
		try {
			// The same parse as the watcher, but any unparsable value, including an overflowing
			// one, counts as 0 and is rejected.
			currency = StringUtil.isEmptyString(currencyEtx.getText().toString()) ? 0 : Integer.parseInt(currencyEtx
					.getText().toString());
		} catch (NumberFormatException e) {
			currency = 0;
		}
		if (currency <= 0) {
			Toast.makeText(getActivity(), "美豆必须大于0哦", Toast.LENGTH_SHORT).show();
			return;
		}
		// For a picture, the bitmap is recycled and tempFilepath is returned with the amount; for
		// a video, only the amount is returned.
		if (!StringUtil.isEmptyString(tempFilepath) && !StringUtil.isEmptyString(picFilePath)) {
			mBitmap.recycle();
			mBitmap = null;

			Intent data = new Intent();
			data.putExtra("tempFilepath", tempFilepath);
			data.putExtra("currency", currency);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else {
			Intent data = new Intent();
			data.putExtra("currency", currency);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.videoImg:
			Intent playIntent = new Intent(getActivity(), PlayVideoUi.class);
			playIntent.putExtra("videoUrl", videoUrl);
			getActivity().startActivity(playIntent);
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
	 * Called by the host on a key press and cancels the result.
	 */
	public void onKeyDown() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	private boolean isRotateImage(String path) {
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int nOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// ORIENTATION_ROTATE_90 and ORIENTATION_ROTATE_270 count as rotated; 180 is only recorded
			// in rotateDegrees. Every other orientation, or an unreadable file, returns false.
			if (nOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotateDegrees = 90;
				return true;
			} else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotateDegrees = 270;
				return true;
			} else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotateDegrees = 180;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private void getBitmapSize(boolean isRotate) {
		InputStream is = null;
		try {
			is = ImageUtil.getInputStream(getActivity(), mContentResolver, targetUri);
			// 只解析图片边沿，获取宽高
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Decodes only the bounds, so no pixel memory is allocated.
			BitmapFactory.decodeStream(is, null, options);
			// Width and height are swapped for a 90° or 270° EXIF rotation, so they describe the image as
			// it will be shown.
			int orgWidth = isRotate ? options.outHeight : options.outWidth;
			int orgHeight = isRotate ? options.outWidth : options.outHeight;

			width = orgWidth;
			height = orgHeight;

			android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) videoImg
					.getLayoutParams();

			params.width = Constant.screenWidth - Utils.dip2px(40);
			// Keeps the aspect ratio at the fixed view width; with a view width of 600 px,
			// 3000×4000 gives a height of 600 × 4000 / 3000 = 800 px.
			params.height = (Constant.screenWidth - Utils.dip2px(40)) * orgHeight / orgWidth;
			videoImg.setLayoutParams(params);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void getBitmap() {
		InputStream is = null;
		try {
			try {
				is = ImageUtil.getInputStream(getActivity(), mContentResolver, targetUri);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 计算适当的比例，避免加载过大的图片造成OOM
			while (width / sampleSize > 1024 || height / sampleSize > 768) {
				sampleSize *= 2;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			mBitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void startFaceDetection(boolean isRotate) {
		// Skips the turn and display once initImgData has already begun finishing the activity.
		if (getActivity().isFinishing()) {
			return;
		}

		// Turns the bitmap for each EXIF turn recorded, including 180, which isRotateImage does
		// not count as rotated.
		if (rotateDegrees != 0) {
			mBitmap = ImageUtil.rotation(mBitmap, rotateDegrees);
		}

		videoImg.setImageBitmap(mBitmap);
	}

	private void encodeImage() {
		showWaitingDialog("图片处理中，请稍后...", false, false);
		new Thread() {
			@Override
			public void run() {
				if (mBitmap != null) {
					// Writes at quality 75 to tempFilepath, which onRightButtonClick later returns
					// to the caller.
					ImageUtil.saveBitmapToCache(mBitmap, tempFilepath, 75, false);
					// The disc-cache key is the current user's ID plus "/" plus the file name
					// after the last '/' of tempFilepath.
					String strImage = tempFilepath.substring(tempFilepath.lastIndexOf("/") + 1);

					String imagePath = imageLoader.getDiscCache().get(
							MbmApplication.getInstance().getUser_2().getUserID() + "/" + strImage).getAbsolutePath();
					ImageUtil.saveBitmapToCache(mBitmap, imagePath, 75, false);

					handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	/**
	 * Colors the characters from index 4 for the given length; for example, length 3 colors
	 * indices 4 to 6. If that range runs past the string's end, no span is set and the text is
	 * returned plain.
	 */
	private SpannableString getSpan(String str, int length) {
		SpannableString spannableString = new SpannableString(str);
		int start = 4;
		int end = start + length;
		if (start >= 0 && end <= str.length()) {
			spannableString.setSpan(new ForegroundColorSpan(0xFFFF6547), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

}
