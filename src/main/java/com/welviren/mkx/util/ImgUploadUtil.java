/*
 * Starts the app's image-picking flows: camera capture, gallery pick, cropping and the
 * time-machine picker. Each goes through startActivityForResult with one of the ACT_RES_ request
 * codes, which the caller's onActivityResult must match. Before a camera or gallery launch,
 * generateImgUri makes a fresh target file and keeps its path both in static fields and in the
 * settings under "getImgPath". That lets getLastCamaraFilePath and getLastCamaraUri still find it
 * after the process is recreated while the other app runs. The dialog methods inflate pic_dialog,
 * size it from Constant.screenWidth and close themselves after launching the chosen source.
 */
package com.welviren.mkx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.CropImgUi;
import com.welviren.mkx.ui.activity.TimeMachineUi;
import com.welviren.mkx.ui.fragment.LiveChatFragment;
import com.welviren.mkx.ui.fragment.MessageFragment;

import java.io.File;

public class ImgUploadUtil {
	/**
	 * Request codes handed back in onActivityResult; they stay distinct from each other so the
	 * result handler can tell the sources apart.
	 */
	public final static int ACT_RES_LOCAL_PHOTOS = 100;
	public final static int ACT_RES_CAMERA_PHOTOS = 101;
	public final static int ACT_RES_CROP_PHOTOS = 102;
	public final static int ACT_RES_TIME_PHOTOS = 103;

	/**
	 * Shared by every caller, and each camera or gallery launch replaces it, so only the latest
	 * target is remembered.
	 */
	private static Uri imgUri = null;

	// 压缩后图片的宽和高,默认是头像的宽和高
	public static int CROP_WIDTH = 320;
	public static int CROP_HEIGHT = 320;
	public static int CROP_WIDTH_MAX = 0;
	public static int CROP_HEIGHT_MAX = 0;

	/**
	 * Path behind imgUri; null after a process restart until it is read back from settings.
	 */
	private static String camarafilepath = null;

	// 生成临时文件及URI
	public static Uri generateImgUri() {
		camarafilepath = FileUtil.generateImgPath();
		imgUri = Uri.fromFile(new File(camarafilepath));

		// commit writes synchronously, so the path is stored before the other app starts and this
		// process may be killed.
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putString("getImgPath", camarafilepath);
		editor.commit();
		LogUtil.log("uri is generateImgUri" + imgUri.toString());
		return imgUri;
	}

	public static String getLastCamaraFilePath() {
		// Falls back to the stored path, which is "" if generateImgUri or setCamaraPath never ran.
		if (camarafilepath == null) {
			camarafilepath = MbmApplication.getInstance().getSettings()
					.getString("getImgPath", "");
		}
		LogUtil.log("uri is getLastCamaraFilePath" + camarafilepath);
		return camarafilepath;

	}

	public static Uri getLastCamaraUri() {
		if (imgUri == null) {

			// Rebuilt from the stored path when the static field was lost.
			imgUri = Uri.fromFile(new File(getLastCamaraFilePath()));

		}
		LogUtil.log("uri is getLastCamaraUri" + imgUri.toString());
		return imgUri;
	}

	public static void setCamaraUri(Uri uri) {
		LogUtil.log("uri is setCamaraUri" + uri.toString());
		// Only the in-memory uri changes; the stored path is untouched.
		imgUri = uri;
	}

	public static void setCamaraPath(String path) {
		// Updates the path and the settings but not imgUri, so getLastCamaraUri keeps returning an
		// earlier uri once one is set.
		camarafilepath = path;
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putString("getImgPath", camarafilepath);
		editor.commit();
	}

	/**
	 * 照相
	 * */
	public static void takePhoto(Fragment fragment) {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// return-data false together with EXTRA_OUTPUT asks the camera to write the full image to
		// the generated file instead of returning a thumbnail in the result.
		getImageByCamera.putExtra("return-data", false);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, generateImgUri());
		fragment.startActivityForResult(getImageByCamera, ACT_RES_CAMERA_PHOTOS);
	}

	public static void takePhoto(Activity activity) {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra("return-data", false);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, generateImgUri());
		activity.startActivityForResult(getImageByCamera,
				ACT_RES_CAMERA_PHOTOS);
	}

	/**
	 * 本地图库照片
	 * */
	public static void getLocalPictures(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");// 相片类型
		intent.putExtra("return-data", false);
		// A fresh target uri is generated here too, so a gallery pick also replaces the remembered
		// camera path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, generateImgUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		fragment.startActivityForResult(
				Intent.createChooser(intent, "本地照片"), ACT_RES_LOCAL_PHOTOS);
	}

	public static void getLocalPictures(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");// 相片类型
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, generateImgUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(
				Intent.createChooser(intent, "本地照片"), ACT_RES_LOCAL_PHOTOS);
	}

	public static void showCropImage(Fragment fragment, boolean isAddIcon) {
		Intent intent = new Intent(fragment.getActivity(), CropImgUi.class);
		// comeFrom is set to 1 only for the two chat fragments; other callers send no comeFrom
		// extra.
		if (fragment instanceof MessageFragment
				|| fragment instanceof LiveChatFragment) {
			intent.putExtra("comeFrom", 1);
		}
		intent.putExtra("isAddIcon", isAddIcon);
		fragment.startActivityForResult(intent, ACT_RES_CROP_PHOTOS);

	}

	/**
	 * The shorter overloads fill in an empty message, which shows the default
	 * system_dialog_content text, and isSelectPhoto true.
	 */
	public static void showImgSourceDialog(final Fragment fragment, int type) {
		showImgSourceDialog(fragment, type, "");
	}

	public static void showImgSourceDialog(final Fragment fragment, int type,
			String message) {
		showImgSourceDialog(fragment, type, message, true);
	}

	public static void showImgSourceDialog(final Fragment fragment, int type,
			String message, boolean isSelectPhoto) {

		View view = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.pic_dialog, null);
		LinearLayout menuLayout = (LinearLayout) view
				.findViewById(R.id.menuLayout);
		TextView contentView = (TextView) view.findViewById(R.id.message);
		TextView picImage = (TextView) view.findViewById(R.id.picView);
		View picViewLine = (View) view.findViewById(R.id.picViewLine);

		TextView cameraView = (TextView) view.findViewById(R.id.cameraView);
		TextView timeMachineView = (TextView) view
				.findViewById(R.id.timeMachineView);
		TextView topLineView = (TextView) view.findViewById(R.id.topLine);

		// Without photo selection the gallery entry and its divider are hidden, leaving the camera
		// and, for the time-machine type, the time machine.
		if (!isSelectPhoto) {
			picImage.setVisibility(View.GONE);
			picViewLine.setVisibility(View.GONE);
		}

		if (type == Constant.isTimeMachineType) {
			timeMachineView.setVisibility(View.VISIBLE);
			topLineView.setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isEmptyString(message)) {
			contentView.setText(message);
		} else {
			contentView.setText(fragment.getActivity().getString(
					R.string.system_dialog_content));
		}

		final Dialog signDialog = new Dialog(fragment.getActivity(),
				R.style.MyDialog);
		signDialog.setContentView(view);
		Window dialogWindow = signDialog.getWindow();

		// 按屏幕宽度调整对话框高度
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is made at least a fraction of the screen width tall: 0.68 when both the
		// time-machine row and the gallery entry show, 0.55 otherwise, so 734px or 594px on a
		// 1080px screen. Math.max keeps a larger fixed height, while a negative layout flag such
		// as MATCH_PARENT loses to the screen value.
		if (type == Constant.isTimeMachineType && isSelectPhoto) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					ExpressionUtil.dip2px(MbmApplication.getInstance(), 120));
			menuLayout.setLayoutParams(layoutParams);
			lp.height = Math.max(lp.height,
					(int) (Constant.screenWidth * 0.68));
		} else {
			lp.height = Math.max(lp.height,
					(int) (Constant.screenWidth * 0.55));
		}

		dialogWindow.setAttributes(lp);
		signDialog.setCancelable(true);
		signDialog.show();

		// Each option launches its source first and then closes the dialog; the result goes to the
		// fragment's onActivityResult.
		picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocalPictures(fragment);
				signDialog.dismiss();
				signDialog.cancel();
			}
		});

		timeMachineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(),
						TimeMachineUi.class);
				// The upload flag goes to TimeMachineUi, and its result comes back under
				// ACT_RES_TIME_PHOTOS.
				intent.putExtra("upload", true);
				fragment.startActivityForResult(intent, ACT_RES_TIME_PHOTOS);
				signDialog.dismiss();
				signDialog.cancel();
			}
		});

		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto(fragment);
				signDialog.dismiss();
				signDialog.cancel();

			}
		});

	}

	/**
	 * A two-option dialog with no message, 85% of the screen width wide and at least 45% of it
	 * tall, so 918 by 486px on a 1080px screen. The time-machine entry keeps the visibility the
	 * layout gives it.
	 */
	public static void showImgSourceMemberDialog(final Fragment fragment) {

		View view = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.pic_dialog, null);
		TextView contentView = (TextView) view.findViewById(R.id.message);
		TextView picImage = (TextView) view.findViewById(R.id.picView);
		TextView cameraView = (TextView) view.findViewById(R.id.cameraView);
		contentView.setVisibility(View.GONE);

		final Dialog signDialog = new Dialog(fragment.getActivity(),
				R.style.MyDialog);
		signDialog.setContentView(view);
		Window dialogWindow = signDialog.getWindow();

		// 按屏幕宽度调整对话框宽高
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (Constant.screenWidth * 0.85);
		lp.height = Math.max(lp.height, (int) (Constant.screenWidth * 0.45));

		dialogWindow.setAttributes(lp);
		signDialog.setCancelable(true);
		signDialog.show();

		picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocalPictures(fragment);
				signDialog.dismiss();
				signDialog.cancel();
			}
		});

		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto(fragment);
				signDialog.dismiss();
				signDialog.cancel();

			}
		});

	}

	/**
	 * Activity version of the member dialog: picks and captures report to the activity's
	 * onActivityResult rather than a fragment's.
	 */
	public static void showImgSourceDialog(final Activity activity) {

		View view = LayoutInflater.from(activity).inflate(R.layout.pic_dialog,
				null);
		TextView contentView = (TextView) view.findViewById(R.id.message);
		TextView picImage = (TextView) view.findViewById(R.id.picView);
		TextView cameraView = (TextView) view.findViewById(R.id.cameraView);
		contentView.setVisibility(View.GONE);

		final Dialog signDialog = new Dialog(activity, R.style.MyDialog);
		signDialog.setContentView(view);
		Window dialogWindow = signDialog.getWindow();

		// 按屏幕宽度调整对话框宽高
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (Constant.screenWidth * 0.85);
		lp.height = Math.max(lp.height, (int) (Constant.screenWidth * 0.45));

		dialogWindow.setAttributes(lp);
		signDialog.setCancelable(true);
		signDialog.show();

		picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocalPictures(activity);
				signDialog.dismiss();
				signDialog.cancel();
			}
		});

		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto(activity);
				signDialog.dismiss();
				signDialog.cancel();

			}
		});

	}

}
