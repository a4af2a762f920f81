/*
 * Runs the screen that publishes a body-show post, or publishes or edits a chat listing. It reads
 * the launch intent, uploads the local video and/or image, and then posts the text, the uploaded
 * names and the chat prices to the server. Upload callbacks fill uploadImageName and
 * uploadVideoName and set isUploadSucessed, which the publish button checks before
 * publishWonderfulChat or publicLimitShow sends a request. handleNetWorkData handles the reply. On
 * success, sharePlatform shares to the queued platforms one at a time, each result coming back
 * through handler, and once none are left publicSuccess opens MainUi.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserShareInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ChooseTagUI;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.view.SwitchButton;
import com.welviren.mkx.ui.widget.ArrayWheelAdapter;
import com.welviren.mkx.ui.view.cityselectview.OnWheelChangedListener;
import com.welviren.mkx.ui.view.cityselectview.WheelView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 身材秀、美聊发布
 */
public class LimitShowUploadFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Read from the launch intent in initView: 0 uploads only the image, 1 uploads the video first
	 * and then the image. The field is static, so every instance sees the value the most recent
	 * initView read.
	 */
	private static int publicType = 0;
	private String imagePath;
	private String videoPath;
	private EditText contentEditText;
	private TextView contentCounter;
	private ImageView contentImage;
	private View loadingView;
	/**
	 * Request codes: the first two tag addAsyncTack calls and are matched again in
	 * handleNetWorkData; REQUESTCODE_CHOOSE_TAG is matched in onActivityResult.
	 */
	private final int REQUEST_PUBLIC_LIMIT_SHOW = 0;
	private final int REQUEST_PUBLISH_WONDERFUL_CHAT = 1;
	private final int REQUESTCODE_CHOOSE_TAG = 3;
	/**
	 * Name of the uploaded image without its user-ID prefix. uploadFile sets it to null when an
	 * upload starts, so both publish methods refuse to send until the image upload has finished.
	 */
	private String uploadImageName = "";
	private String uploadVideoName = "";
	/**
	 * Disc-cache file that uploadFile passes as the image upload's local target; the image preview
	 * in onClick opens it.
	 */
	private File imgCacheFile;

	/**
	 * Set true only when the image name is known, either from an http image path or after a
	 * successful image upload; publish_ok refuses to publish while it is false.
	 */
	private boolean isUploadSucessed;

	/**
	 * Stays 0 in this class, so every successful body-show publish marks the user's config as
	 * having shared.
	 */
	private int isFirstShareDone = 0;

	/**
	 * Shared by the input length filter and the counter text, so the counter can never pass its
	 * own limit.
	 */
	private int contentMaxLenght = 100;
	/**
	 * 5 publishes a chat, 6 edits an existing chat, and any other value (default -1) shows the
	 * body-show screen.
	 */
	private int videoType = -1;
	/**
	 * Per-minute prices sent with a chat. They default to 1 and are replaced by the edit extras or
	 * by the price dialog.
	 */
	private int video_value = 1;
	private int voice_value = 1;

	private LinearLayout publish_wonderful_chat, sel_voice_layout,
			sel_video_layout;

	private ImageView pulish_video_value_btn, pulish_voice_value_btn;
	private SwitchButton button_sel_voice, button_sel_video;

	private TextView pulish_voice_value, pulish_video_value;
	/**
	 * Mirror the two switches through onCheckedChanged; they decide whether the price dialogs open
	 * and are sent as allowVideo/allowAudio.
	 */
	private Boolean isSelectedVideo = false, isSelectedVoice = false;

	private ProgressDialog progressDialog;
	private FileUploadTask uploadTask;

	/**
	 * Digit strings for the hundreds and tens wheels in showSelectDialog; the saved price is read
	 * only from mNumGe.
	 */
	private String[] mNumVoiceShi = { "0", "1", "0", "1" };
	private String[] mNumVideoShi = { "0", "1", "2" };
	private String[] mNumVoiceBai = { "0", "0", "0" };
	private String[] mNumVideoBai = { "0", "0", "0", "0", "0", "0" };

	/**
	 * Units wheel values. Its position is the only one read when a price is confirmed, so prices
	 * range from 1 to 10.
	 */
	private String[] mNumGe = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10" };

	/**
	 * Indexed by the title argument of showSelectDialog: 0 is video, 1 is audio.
	 */
	private String[] mTitle = { "视频价格/分钟", "音频价格/分钟" };

	private Button publish_ok;

	private DialogInterface.OnClickListener mNegativeButton;
	private DialogInterface.OnClickListener mPositiveButton;

	private ImageView wechat_publish, wechatfriend_publish, weibo_publish,
			qq_publish;

	private TextView publish_warn_notice;

	/**
	 * Platform names queued for sharing after a successful publish. sharePlatform removes each one
	 * after its share result arrives.
	 */
	private Set<String> publishList = new HashSet<String>();

	/****************** 修改美聊时传入的原数据 ********************/
	private boolean updataAllowVideo;
	private boolean updataAllowAudio;
	private int updataVideoCostPerMinute;
	private int updataAudioCostPerMinute;
	/**
	 * Key of the chat being edited, sent as "key" to the update URL.
	 */
	private String updataKey;
	private String updataContent;
	/****************** 修改美聊时传入的原数据 ********************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData uses the paths read from the intent
		// and the views found in initView.
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.limit_show_upload_fragment,
				container, false);
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {

		initTitleBar(0, true, 0);
		// Every launch reads these extras; imagePath may be an http URL (already on the server) or
		// a local file path.
		publicType = getActivity().getIntent().getIntExtra("publicType", 0);
		imagePath = getActivity().getIntent().getStringExtra("videoImagePath");
		videoPath = getActivity().getIntent().getStringExtra("videoPath");
		videoType = getActivity().getIntent().getIntExtra("videoType", -1);

		/***************** 修改美聊 **************/
		if (6 == videoType) {
			// Extras used only when editing. Missing prices come back as -1 and are then shown and
			// sent as -1.
			updataKey = getActivity().getIntent().getStringExtra("key");
			updataContent = getActivity().getIntent().getStringExtra("content");
			updataAllowVideo = getActivity().getIntent().getBooleanExtra(
					"allowVideo", false);
			updataAllowAudio = getActivity().getIntent().getBooleanExtra(
					"allowAudio", false);
			updataVideoCostPerMinute = getActivity().getIntent().getIntExtra(
					"videoCostPerMinute", -1);
			updataAudioCostPerMinute = getActivity().getIntent().getIntExtra(
					"audioCostPerMinute", -1);
		}

		// The base class's right-hand title button is not used on this screen.
		baseBtn.setVisibility(View.GONE);

		publish_ok = (Button) v.findViewById(R.id.publish_ok);
		contentEditText = (EditText) v.findViewById(R.id.contentEditText);
		contentImage = (ImageView) v.findViewById(R.id.contentImage);
		loadingView = v.findViewById(R.id.loadingView);
		publish_wonderful_chat = (LinearLayout) v
				.findViewById(R.id.publish_wonderful_chat);

		sel_voice_layout = (LinearLayout) v.findViewById(R.id.sel_voice_layout);
		sel_video_layout = (LinearLayout) v.findViewById(R.id.sel_video_layout);

		pulish_video_value = (TextView) v.findViewById(R.id.pulish_video_value);

		button_sel_voice = (SwitchButton) v.findViewById(R.id.button_sel_voice);
		button_sel_video = (SwitchButton) v.findViewById(R.id.button_sel_video);

		pulish_voice_value = (TextView) v.findViewById(R.id.pulish_voice_value);
		pulish_video_value_btn = (ImageView) v
				.findViewById(R.id.pulish_video_value_btn);
		pulish_voice_value_btn = (ImageView) v
				.findViewById(R.id.pulish_voice_value_btn);

		wechatfriend_publish = (ImageView) v
				.findViewById(R.id.wechatfriend_publish);
		wechat_publish = (ImageView) v.findViewById(R.id.wechat_publish);
		weibo_publish = (ImageView) v.findViewById(R.id.weibo_publish);
		qq_publish = (ImageView) v.findViewById(R.id.qq_publish);

		// All four share icons start selected, and a selected icon means its platform is not
		// queued, so publishList starts empty.
		wechatfriend_publish.setSelected(true);
		wechat_publish.setSelected(true);
		weibo_publish.setSelected(true);
		qq_publish.setSelected(true);

		publish_warn_notice = ((TextView) v
				.findViewById(R.id.publish_warn_notice));

		// One-shot timer that hides the warning notice after 3000 ms. cancel() ends the timer
		// thread once the task runs. The view change is posted with runOnUiThread because the task
		// runs on the timer's thread. The null check covers a fragment that has already detached.
		final Timer tr = new Timer();
		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				tr.cancel();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							publish_warn_notice.setVisibility(View.GONE);
						}

					});
				}
			}

		};
		tr.schedule(mTask, 3000);

		wechatfriend_publish.setOnClickListener(this);
		wechat_publish.setOnClickListener(this);
		weibo_publish.setOnClickListener(this);
		qq_publish.setOnClickListener(this);

		button_sel_voice.setOnClickListener(this);
		button_sel_video.setOnClickListener(this);

		// Listeners are set before setChecked(true), so the checked-change callbacks set both
		// isSelectedVideo and isSelectedVoice to true. Edit mode later overwrites these flags from
		// the intent.
		button_sel_voice.setOnCheckedChangeListener(this);
		button_sel_video.setOnCheckedChangeListener(this);

		button_sel_voice.setChecked(true);
		button_sel_video.setChecked(true);

		sel_video_layout.setOnClickListener(this);
		sel_voice_layout.setOnClickListener(this);

		pulish_video_value_btn.setOnClickListener(this);
		pulish_voice_value_btn.setOnClickListener(this);

		publish_ok.setOnClickListener(this);
		contentCounter = (TextView) v.findViewById(R.id.contentCounter);
		v.findViewById(R.id.chooseTag).setOnClickListener(this);

		contentImage.setOnClickListener(this);
		// Caps typed and pasted text at contentMaxLenght characters.
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				contentMaxLenght) });
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int lenght = 0;
				if (s != null) {
					lenght = s.length();
				}
				// Shows the current length against the cap, e.g. 37 characters give "37/100".
				contentCounter.setText(new StringBuilder().append(lenght)
						.append("/").append(contentMaxLenght).toString());
			}
		});
		// The title text and whether the chat price section is shown both follow videoType.
		if (videoType == 5) {
			titleView.setText("发布美聊");
			publish_wonderful_chat.setVisibility(View.VISIBLE);
		} else if (6 == videoType) {
			titleView.setText("修改美聊");
			publish_wonderful_chat.setVisibility(View.VISIBLE);
			if (updataContent != null) {
				contentEditText.setText(updataContent);
			}

			// In edit mode the stored prices are both displayed and copied into the fields that
			// publishWonderfulChat sends.
			if (updataAllowVideo) {
				isSelectedVideo = true;
				pulish_video_value.setText(updataVideoCostPerMinute + "");
				video_value = updataVideoCostPerMinute;
			} else {
				isSelectedVideo = false;
			}

			if (updataAllowAudio) {
				isSelectedVoice = true;
				pulish_voice_value.setText(updataAudioCostPerMinute + "");
				voice_value = updataAudioCostPerMinute;
			} else {
				isSelectedVoice = false;
			}

		} else {
			titleView.setText("编辑身材秀");
			publish_wonderful_chat.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initData() {
		// An http image is already on the server, so it is only displayed and its last path
		// segment is taken as the upload name. A local file is displayed and uploaded.
		if (StringUtil.isHttpUrl(imagePath)) {
			imageLoader.displayImage(imagePath, contentImage,
					getDisplayImageOptions(), new ImageCallBack(false));
			// Keeps the part after the last slash, e.g. ".../img/a_5.jpg" gives "a_5.jpg".
			uploadImageName = imagePath
					.substring(imagePath.lastIndexOf("/") + 1);
			isUploadSucessed = true;
		} else {
			imageLoader.displayImage("file://" + imagePath, contentImage);
			// For publicType 1 the video goes first; its success callback then uploads the image.
			if (publicType == 0) {
				uploadFile(imagePath, 0);
			} else {
				uploadFile(videoPath, 1);
			}
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param filePath
	 * @param type
	 *            0图片 1 视频
	 */
	private void uploadFile(final String filePath, final int type) {
		// Clearing the image name blocks publishing until this upload, or the chained image
		// upload, reports success.
		uploadImageName = null;
		loadingView.setVisibility(View.VISIBLE);
		// Only one upload runs at a time; a retry or the chained image upload replaces the
		// previous task.
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
		uploadTask = new FileUploadTask(new FileUploadTask.FileUploadCb() {

			@Override
			public void publishProgress(long Progress, long TotalSize) {
			}

			@Override
			public void execFileUploadCb(boolean result, String errStr,
					final String fileName) {
				LogUtil.log("fileName:" + fileName);
				if (result) {
					// The returned name is expected to carry a prefix before the first slash; only
					// the rest is kept, e.g. "42/x_7.jpg" gives "x_7.jpg". A name without a slash
					// is treated as a failure.
					int index = fileName.indexOf("/");
					if (-1 != index) {
						String imgFileName = fileName.substring(index + 1);
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "文件上传到S3成功");
						// A finished video upload starts the image upload with type 0. loadingView
						// therefore stays visible, and isUploadSucessed stays false, until both
						// are done.
						if (type == 1) {
							uploadVideoName = imgFileName;
							uploadFile(imagePath, 0);
						} else {
							uploadImageName = imgFileName;
							isUploadSucessed = true;
							loadingView.setVisibility(View.GONE);
						}
					} else {
						LogUtil.log(LogUtil.LOG_ENUM.ERROR, "文件上传到S3失败");
						// This failure dialog has no retry. For a video, the name is cleared so
						// the video check keeps publishing blocked.
						showInfoDialog(getString(R.string.apply_desc5));
						if (type == 1) {
							uploadVideoName = "";
						}
					}
				} else {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "文件上传到S3失败");
					// Positive button retries the same type with the same source path; negative
					// button gives up and clears the video name.
					showInfoDialog(getString(R.string.apply_desc5),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									uploadFile(
											type == 0 ? imagePath : videoPath,
											type);
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (type == 1) {
										uploadVideoName = "";
									}
								}
							}, false);
				}
			}

		});
		// Upload key is user ID, "/", bucket name, "_", the absolute hash of a random UUID, and a
		// .mp4 or .jpg suffix.
		String postfix = type == 1 ? ".mp4" : ".jpg";
		String fileName = new StringBuilder()
				.append(getUser().getUserID())
				.append("/")
				.append(MbmApplication.LIMIT_SHOW_BUCKET_NAME)
				.append("_")
				.append(Math.abs(UUID.randomUUID().hashCode()))
				.append(postfix)
				.toString();
		// Video uploads target the file FileUtil returns for this name. Image uploads target the
		// disc-cache entry, which is also kept in imgCacheFile for the preview.
		File videoFinishFile = type == 1 ? FileUtil.getVideoFinishFile(fileName)
				: (imgCacheFile = imageLoader.getDiscCache().get(fileName));

		uploadTask.setIsCopy(true);
		// Source path, key, bucket and local target path go to the task; the outcome arrives in
		// execFileUploadCb above.
		uploadTask.runTask(filePath, fileName,
				MbmApplication.LIMIT_SHOW_BUCKET_NAME,
				videoFinishFile.getAbsolutePath());

	}

	/**
	 * Every exit from this screen goes through here; it calls gotoMain(0).
	 */
	public void setResultOkFinish() {
		gotoMain(0);
	}

	/**
	 * Shows loadingView while a remote image loads and hides it on completion. Failure and cancel
	 * leave loadingView as it is, which keeps the image preview disabled.
	 */
	private class ImageCallBack implements ImageLoadingListener {

		public ImageCallBack(boolean isBlur) {

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			loadingView.setVisibility(View.GONE);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage, String path) {
		}
	}

	/**
	 * Rechecks the upload names and the text because the upload state can change after the publish
	 * tap. On refusal it makes publish_ok clickable again, since onClick has just made it
	 * unclickable.
	 */
	private void publicLimitShow() {

		if (StringUtil.isEmptyString(uploadImageName)
				|| (publicType == 1 && StringUtil
						.isEmptyString(uploadVideoName))
				|| StringUtil.isEmptyString(contentEditText.getText()
						.toString())) {
			publish_ok.setClickable(true);
			return;
		}
		// The progress dialog cannot be dismissed by the user; it is dismissed in
		// handleNetWorkData when the reply arrives.
		progressDialog = ProgressDialog.show(getActivity(), "", "发布中，请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		String url = Url.getUri(Url.UPLOAD_LIMIT_SHOW_URL, Url.PORT);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("publishType", publicType + ""));
		parameters.add(new BasicNameValuePair("img", uploadImageName + ""));
		parameters.add(new BasicNameValuePair("content", contentEditText
				.getText().toString()));
		parameters.add(new BasicNameValuePair("video", uploadVideoName));
		// Position comes from the last known location, converted to text.
		parameters.add(new BasicNameValuePair("lat", LocationUtil
				.getLastKnowLat() + ""));
		parameters.add(new BasicNameValuePair("lon", LocationUtil
				.getLastKnowLon() + ""));
		parameters.add(new BasicNameValuePair("city", LocationUtil.getInstance()
				.getCity()));
		addAsyncTack(REQUEST_PUBLIC_LIMIT_SHOW, url, parameters,
				RestfulHelper.RequestMethod.POST);
	}

	/**
	 * When editing (videoType 6) the emptiness checks are skipped, so an edit can be sent with the
	 * existing content.
	 */
	private void publishWonderfulChat() {
		if (6 != videoType) {
			if (StringUtil.isEmptyString(uploadImageName)
					|| (publicType == 1 && StringUtil
							.isEmptyString(uploadVideoName))
					|| StringUtil.isEmptyString(contentEditText.getText()
							.toString())) {
				publish_ok.setClickable(true);
				return;
			}
		}
		progressDialog = ProgressDialog.show(getActivity(), "", "发布中，请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		String url = Url.getUri(Url.UPLOAD_WONDERFUL_CHAT_URL, Url.PORT);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Editing switches to the update URL and adds the chat key. Both branches send
		// publishType.
		if (6 == videoType) {
			url = Url.getUri(Url.UPDATA_WONDERFUL_CHAT_URL, Url.PORT);
			parameters
					.add(new BasicNameValuePair("publishType", publicType + ""));
			parameters.add(new BasicNameValuePair("key", updataKey));
		} else {
			parameters
					.add(new BasicNameValuePair("publishType", publicType + ""));
		}

		parameters.add(new BasicNameValuePair("img", uploadImageName));
		parameters.add(new BasicNameValuePair("video", uploadVideoName + ""));
		parameters.add(new BasicNameValuePair("content", contentEditText
				.getText().toString()));
		parameters.add(new BasicNameValuePair("lat", "55"));
		parameters.add(new BasicNameValuePair("lon", "55"));
		parameters.add(new BasicNameValuePair("city", LocationUtil.getInstance()
				.getCity()));
		// Booleans and prices are sent as text, e.g. "true" and "5".
		parameters.add(new BasicNameValuePair("allowVideo", isSelectedVideo
				+ ""));
		parameters.add(new BasicNameValuePair("allowAudio", isSelectedVoice
				+ ""));
		parameters.add(new BasicNameValuePair("audioCostPerMinute", voice_value
				+ ""));
		parameters.add(new BasicNameValuePair("videoCostPerMinute", video_value
				+ ""));

		LogUtil.log("parameters is " + parameters.toString());

		addAsyncTack(REQUEST_PUBLISH_WONDERFUL_CHAT, url, parameters,
				RestfulHelper.RequestMethod.POST);
	}

	/**
	 * Asks whether to sync to Weibo. Yes starts the Weibo share; no leaves the screen through
	 * setResultOkFinish.
	 */
	private void showPublicWeiboDialog(final String content, final String url) {
		showInfoDialog("是否同步到微博?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				publicLimitShowToWeibo(content, url);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResultOkFinish();
			}
		}, false);
	}

	/**
	 * A status of 2 tells MainUi not to refresh. The "type" extra is 0 for videoType 0 and 5 for
	 * videoType 5 or 6; any other value, such as the default -1, adds no type extra.
	 */
	private void publicSuccess(int status, int index) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.public_limitshow_success),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getActivity(), MainUi.class);
			if (status == 2) {
				intent.putExtra("needRefresh", false);
			} else {
				intent.putExtra("needRefresh", true);
			}

			if (videoType == 0) {
				intent.putExtra("type", 0);
			} else if (5 == videoType || 6 == videoType) {
				intent.putExtra("type", 5);
			}

			intent.putExtra("index", index);
			getActivity().startActivity(intent);

		}
	}

	private void publicLimitShowToWeibo(String content, String url) {
		// Without both text and a link nothing is shared, and the activity closes.
		if (StringUtil.isEmptyString(url) || StringUtil.isEmptyString(content)) {
			getActivity().finish();
			return;
		}
		try {
			Platform platformSina = ShareSDK.getPlatform(getActivity(),
					SinaWeibo.NAME);
			// If the Weibo account is not authorized, a chooser dialog is shown instead of sharing
			// directly.
			if (!platformSina.isValid()) {
				showChooseOauthDialog(content, url);
			} else {
				progressDialog = ProgressDialog.show(getActivity(), "",
						"同步到微博中，请稍候...");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);

				Platform.ShareParams shareParams = new Platform.ShareParams();
				// The share text is the string resource filled with the content and the link, in
				// that order.
				shareParams.text = String.format(
						getString(R.string.limitShowWeiboContent), content,
						url);

				// The blurred copy is attached only if a path came back and the file exists;
				// otherwise the share is text only.
				String blurPath = getBlurImgPath();
				if (!StringUtil.isEmptyString(blurPath)
						&& new File(blurPath).exists()) {
					shareParams.imagePath = blurPath;
				}
				if (platformSina.isValid()) {
					platformSina.setPlatformActionListener(new WeiboResultListener());
					platformSina.share(shareParams);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Lets the user share to Weibo or cancel. Cancel and dialog dismissal both leave the screen.
	 */
	private void showChooseOauthDialog(final String content, final String url) {
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.choose_weibo_dialog, null);
		final View sinaBtn = layout.findViewById(R.id.sinaBtn);
		View cancelBtn = layout.findViewById(R.id.cancelBtn);

		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		View.OnClickListener onClickEvent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancelBtn:
					setResultOkFinish();
					break;
				case R.id.sinaBtn:
					try {
						Platform platformSina = ShareSDK.getPlatform(
								getActivity(), SinaWeibo.NAME);
						Platform.ShareParams shareParams = new Platform.ShareParams();
						shareParams.text = String.format(
								getString(R.string.limitShowWeiboContent),
								content, url);
						String blurPath = getBlurImgPath();
						if (!StringUtil.isEmptyString(blurPath)
								&& new File(blurPath).exists()) {
							shareParams.imagePath = blurPath;
						}
						platformSina
								.setPlatformActionListener(new WeiboResultListener());
						platformSina.share(shareParams);
					} catch (Exception e) {
					}
					break;
				}
				// Both buttons close the dialog after their action.
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		};

		// Back press or a touch outside cancels the dialog, which leaves the screen the same way
		// as the cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResultOkFinish();
			}
		});

		sinaBtn.setOnClickListener(onClickEvent);
		cancelBtn.setOnClickListener(onClickEvent);
	}

	/**
	 * Decodes the uploaded image from the disc cache, blurs it, saves it at quality 80 to a new
	 * path and recycles the bitmap. Returns "" if no bitmap was produced.
	 */
	private String getBlurImgPath() {
		String path = "";
		Bitmap mBitmap = GaussianBlur.bitmapBlurFilter(
				BitmapFactory.decodeFile(imageLoader.getDiscCache().get(
						"/" + uploadImageName).toString()), false);
		if (null != mBitmap && !mBitmap.isRecycled()) {
			path = FileUtil.generateImgPath();
			ImageUtil.saveBitmapToCache(mBitmap, path, 80, false);
			mBitmap.recycle();
		}
		return path;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contentImage:
			// The preview opens only after loading or uploading has finished.
			if (loadingView.getVisibility() == View.GONE) {
				if (publicType == 0) {
					ArrayList<String> list = new ArrayList<String>();
					// The image preview reads the cached upload copy; a video preview plays the
					// local video file for the uploaded video name.
					list.add("file://" + imgCacheFile);
					Intent intent = new Intent(getActivity(), ShowImgUi.class);
					intent.putStringArrayListExtra("fileNameList", list);
					intent.putExtra("isShare", 0);
					intent.putExtra("loginUser", 1);
					intent.putExtra("index", 0);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), PlayVideoUi.class);
					intent.putExtra("videoUrl", "file://"
							+ FileUtil.getVideoFinishFile("/" + uploadVideoName));
					startActivity(intent);
				}

			}
			break;
		case R.id.chooseTag:
			startActivityForResult(
					new Intent(getActivity(), ChooseTagUI.class),
					REQUESTCODE_CHOOSE_TAG);
			break;
		// Tapping a selected icon unselects it and queues its platform; tapping again selects it
		// and removes it from the queue. The other three icons behave the same way.
		case R.id.wechatfriend_publish:
			if (wechatfriend_publish.isSelected()) {
				wechatfriend_publish.setSelected(false);
				publishList.add(WechatMoments.NAME);
			} else {
				wechatfriend_publish.setSelected(true);
				if (publishList.contains(WechatMoments.NAME)) {
					publishList.remove(WechatMoments.NAME);
				}
			}
			break;

		case R.id.wechat_publish:
			if (wechat_publish.isSelected()) {
				wechat_publish.setSelected(false);
				publishList.add(Wechat.NAME);
			} else {
				wechat_publish.setSelected(true);
				if (publishList.contains(Wechat.NAME)) {
					publishList.remove(Wechat.NAME);
				}
			}
			break;
		case R.id.qq_publish:
			if (qq_publish.isSelected()) {
				qq_publish.setSelected(false);
				publishList.add(QQ.NAME);
			} else {
				qq_publish.setSelected(true);
				if (publishList.contains(QQ.NAME)) {
					publishList.remove(QQ.NAME);
				}
			}
			break;
		case R.id.weibo_publish:
			if (weibo_publish.isSelected()) {
				weibo_publish.setSelected(false);
				publishList.add(SinaWeibo.NAME);
			} else {
				weibo_publish.setSelected(true);
				if (publishList.contains(SinaWeibo.NAME)) {
					publishList.remove(SinaWeibo.NAME);
				}
			}
			break;

		// The price dialogs open only while the matching switch is on.
		case R.id.sel_video_layout:
			if (isSelectedVideo) {
				showSelectDialog(getActivity(), 0);
			}
			break;

		case R.id.sel_voice_layout:
			if (isSelectedVoice) {
				showSelectDialog(getActivity(), 1);
			}
			break;
		// Checks run in this order: text present, image uploaded, then the clickable guard. The
		// first two return without touching clickable.
		case R.id.publish_ok:
			StatService.onEvent(getActivity(), "LimitShowTab", "身材秀发布->发布");
			if (StringUtil.isEmptyString(contentEditText.getText().toString())) {
				Toast.makeText(getActivity(), "请填写文字后再发布~",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!isUploadSucessed) {
				Toast.makeText(getActivity(), "请上传图片后再发布",
						Toast.LENGTH_SHORT).show();

				return;
			}

			// Making publish_ok unclickable blocks a second request while one is pending. It
			// becomes clickable again on refusal, on a reply, or on some failures.
			if (publish_ok.isClickable()) {
				publish_ok.setClickable(false);
			} else {
				return;
			}

			// Both chat modes use publishWonderfulChat; every other videoType uses
			// publicLimitShow.
			if (videoType == 5 || videoType == 6) {
				publishWonderfulChat();

			} else {
				publicLimitShow();
			}

			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		// The left title button behaves like back.
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		// Returning true means back is consumed here and always goes through setResultOkFinish.
		setResultOkFinish();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only non-cancelled results are used. A picked tag is appended in hashes, e.g. a tag
		// named "fit" adds "#fit#".
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUESTCODE_CHOOSE_TAG:
				ShareTag tag = data.getParcelableExtra("tag");
				contentEditText.append(String.format("#%s#", tag.name));
				break;
			}
		}
	}

	/**
	 * Review status from the last successful reply. 0 stays if parsing fails; sharePlatform checks
	 * it for 2.
	 */
	private Integer reviewedStatus = 0;

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case REQUEST_PUBLIC_LIMIT_SHOW:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					publish_ok.setClickable(true);
				}
				JsonUtil.getString(result, "url");
				// Amounts the server reports for this publish, applied below to the locally cached
				// user.
				int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
				int addglamour = JsonUtil.getInt(result, "glamour");
				int addcurrency = JsonUtil.getInt(result, "currency");

				User user = getUser();
				UserShareInfo userShareInfo = user.getShare();
				UserGiftInfo userGiftInfo = user.getGift();

				// Only the glamour increase is dropped when it would make the total negative, e.g.
				// glamour 3 with a change of -5 stays 3.
				if ((userGiftInfo.getGlamour() + addglamour) < 0) {
					addglamour = 0;
				}
				userGiftInfo.setGlamour(userGiftInfo.getGlamour() + addglamour);

				UserVipInfo userVipInfo = user.getVip();

				int shareCount = 0, currency = 0;
				if (userShareInfo != null) {
					shareCount = userShareInfo.getShareCount();
				} else {
					userShareInfo = new UserShareInfo();
				}
				if (userVipInfo != null) {
					currency = userVipInfo.getCurrency();
				} else {
					userVipInfo = new UserVipInfo();
				}
				// New currency is old minus cost plus reward, floored at 0, e.g. 10 - 15 + 2 = -3,
				// saved as 0.
				currency = currency - delCurrency + addcurrency;
				if (currency < 0) {
					currency = 0;
				}
				// Missing share and VIP objects are created so the counts can still be stored.
				userShareInfo.setShareCount(shareCount + 1);
				user.setShare(userShareInfo);
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				user.setGift(userGiftInfo);
				// The config comes from the application's user model (getUser_2), is created if
				// missing, and is then set on this user.
				if (isFirstShareDone == 0) {
					UserConfig userConfig = MbmApplication.getInstance()
							.getUser_2().getConfig();
					if (userConfig == null) {
						userConfig = new UserConfig();
					}
					userConfig.setIsFirstShareDone(1);
					user.setConfig(userConfig);
				}
				// Stores the updated user in the application model.
				MbmApplication.getInstance().setUser(user, null);

				try {
					reviewedStatus = JsonUtil.getInt(result, "status");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty name removes nothing and starts the share chain with the first queued
				// platform.
				sharePlatform("");
				break;

			case REQUEST_PUBLISH_WONDERFUL_CHAT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				JsonUtil.getString(result, "url");
				try {
					reviewedStatus = JsonUtil.getInt(result, "status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An edit leaves the screen at once; the share chain still starts.
				if (videoType == 6) {
					setResultOkFinish();
				}
				sharePlatform("");

				publish_ok.setClickable(true);
				break;
			}
		} else {

			// For a body-show failure, 30 is a publishing ban and 31 is a used-up daily count;
			// both close the activity when acknowledged. 16 offers the VIP purchase screen and 25
			// offers buying beans. Any other code shows a retry toast.
			if (requestFlag == REQUEST_PUBLIC_LIMIT_SHOW) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (resultCode == 30) { // 禁止发布
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					};
					showInfoDialog("您发布身材秀的权限已被禁止", listener, false, false);
				} else if (resultCode == 31) { // 次数已用完
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					};
					showInfoDialog("今天您发布身材秀的次数已用完了~", listener, false, true);
				} else if (resultCode == 16) {
					showInfoDialog(
							"",
							"成为VIP即可发布身材秀被更多女生关注\n是否要成为VIP?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(getActivity(),
											BuyServiceUi.class));
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, "购买VIP", "稍后", true);
				} else if (resultCode == 25) {
					showInfoDialog("美豆不足，是否前往购买?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(getActivity(),
											BuyServiceUi.class));
									dialog.dismiss();
								}
							}, true, true);
				} else {
					Toast.makeText(getActivity(), "发布失败，请重试",
							Toast.LENGTH_SHORT).show();
					publish_ok.setClickable(true);
				}

			} else if (requestFlag == REQUEST_PUBLISH_WONDERFUL_CHAT) {
				// Chat failures map the same codes to the same dialogs with chat wording.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					publish_ok.setClickable(true);
				}
				if (resultCode == 30) { // 禁止发布
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					};
					showInfoDialog("您发布趣播的权限已被禁止", listener, false, false);
				} else if (resultCode == 31) { // 次数已用完
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					};
					showInfoDialog("今天您发布趣播的次数已用完了~", listener, false, true);
				} else if (resultCode == 16) {
					showInfoDialog(
							"",
							"成为VIP即可发布趣播被更多女生关注\n是否要成为VIP?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(getActivity(),
											BuyServiceUi.class));
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, "购买VIP", "稍后", true);
				} else if (resultCode == 25) {
					showInfoDialog("美豆不足，是否前往购买?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(getActivity(),
											BuyServiceUi.class));
									dialog.dismiss();
								}
							}, true, true);
				} else {
					Toast.makeText(getActivity(), "发布失败，请重试",
							Toast.LENGTH_SHORT).show();
					baseBtn.setClickable(true);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops an unfinished upload so its callback does not touch this fragment after it is
		// destroyed.
		super.onDestroy();
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
	}

	/**
	 * Builds the price picker. title 0 sets video_value and 1 sets voice_value.
	 */
	private void showSelectDialog(Context context, final int title) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(mTitle[title]);
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		llContent.setGravity(Gravity.CENTER);

		// The hundreds and tens wheels get adapters but only wheelGe is added to the layout, so
		// only the units wheel is shown.
		final WheelView wheelBai = new WheelView(context);
		wheelBai.setVisibleItems(3);
		wheelBai.setCyclic(true);
		if (title == 0) {
			wheelBai.setAdapter(new ArrayWheelAdapter<String>(mNumVideoBai));
		} else {
			wheelBai.setAdapter(new ArrayWheelAdapter<String>(mNumVoiceBai));
		}

		final WheelView wheelShi = new WheelView(context);
		wheelShi.setVisibleItems(3);
		wheelShi.setCyclic(true);
		if (title == 0) {
			wheelShi.setAdapter(new ArrayWheelAdapter<String>(mNumVideoShi));
		} else {
			wheelShi.setAdapter(new ArrayWheelAdapter<String>(mNumVoiceShi));
		}

		final WheelView wheelGe = new WheelView(context);
		wheelGe.setVisibleItems(3);
		wheelGe.setCyclic(true);
		wheelGe.setAdapter(new ArrayWheelAdapter<String>(mNumGe));

		// Width and height are in pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1000, 400);
		params.gravity = Gravity.CENTER;
		llContent.addView(wheelGe, params);

		wheelGe.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		mPositiveButton = new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The units position picks the price, e.g. position 4 gives "5", which sets both
				// the label and the stored value.
				int gePosition = wheelGe.getCurrentItem();
				String valua = null;
				if (title == 0) {
					valua = mNumGe[gePosition] + "";
					pulish_video_value.setText((Integer.parseInt(valua)) + "");
					video_value = Integer.parseInt(valua);
				} else {
					valua = mNumGe[gePosition] + "";
					pulish_voice_value.setText((Integer.parseInt(valua)) + "");
					voice_value = Integer.parseInt(valua);
				}
				dialog.dismiss();
			}
		};

		dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", mPositiveButton);

		mNegativeButton = new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", mNegativeButton);
		dialog.setView(llContent);

		if (!dialog.isShowing())
			dialog.show();
		// AlertDialog buttons exist only after show(), so they are enabled here.
		dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
	}

	/**
	 * Result listener used for all four platforms. Each callback posts the platform name with an
	 * outcome code to handler, which does the UI work and continues the share chain.
	 */
	class WeiboResultListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int arg1, Throwable arg2) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享失败");

			Message m = new Message();
			m.what = WEIBO_RESULT_ERROR;
			m.obj = platform.getName();
			handler.sendMessage(m);
		}

		@Override
		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享成功");
			Message m = new Message();
			m.what = WEIBO_RESULT_COMPLETE;
			m.obj = platform.getName();
			handler.sendMessage(m);
		}

		@Override
		public void onCancel(Platform platform, int arg1) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "分享取消");
			Message m = new Message();
			m.what = WEIBO_RESULT_CANCEL;
			m.obj = platform.getName();
			handler.sendMessage(m);
		}
	}

	private final int WEIBO_RESULT_ERROR = 0;
	private final int WEIBO_RESULT_COMPLETE = 1;
	private final int WEIBO_RESULT_CANCEL = 2;
	/**
	 * Dismisses any progress dialog and toasts the outcome, then passes the platform name to
	 * sharePlatform. That call removes the platform from the queue and starts the next share. If
	 * the activity is gone, it returns before the chain continues.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case WEIBO_RESULT_ERROR:
				Toast.makeText(getActivity(), (String) msg.obj + "分享失败",
						Toast.LENGTH_SHORT).show();
				break;
			case WEIBO_RESULT_COMPLETE:
				Toast.makeText(getActivity(), (String) msg.obj + "分享成功",
						Toast.LENGTH_SHORT).show();
				break;
			case WEIBO_RESULT_CANCEL:
				Toast.makeText(getActivity(), (String) msg.obj + "分享取消",
						Toast.LENGTH_SHORT).show();
				break;
			}
			sharePlatform((String) msg.obj);
		}
	};

	/**
	 * Shares the text with the disc-cache copy of imagePath; the other three share methods use the
	 * same image source.
	 */
	private void shareSina(String txt) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(txt);
		sp.setImagePath(imageLoader.getDiscCache().get(imagePath)
				.getPath());

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new WeiboResultListener());

		weibo.share(sp);
	}

	private void shareWeixinFriend(String txt) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// WeChat and Moments shares are sent as image shares.
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setText(txt);
		sp.setImagePath(imageLoader.getDiscCache().get(imagePath)
				.getPath());

		Platform WeChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);

		WeChatMoment.setPlatformActionListener(new WeiboResultListener());
		WeChatMoment.share(sp);
	}

	private void shareQQ(String txt) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(txt);
		sp.setImagePath(imageLoader.getDiscCache().get(imagePath)
				.getPath());

		Platform qq = ShareSDK.getPlatform(QQ.NAME);

		qq.setPlatformActionListener(new WeiboResultListener());
		qq.share(sp);
	}

	private void shareWeixin(String txt) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setText(txt);
		sp.setImagePath(imageLoader.getDiscCache().get(imagePath)
				.getPath());

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

		wechat.setPlatformActionListener(new WeiboResultListener());
		wechat.share(sp);
	}

	/**
	 * Removes the platform that just reported a result, then shares to one remaining platform.
	 * HashSet order is unspecified, so platforms need not go in tap order. With nothing left it
	 * calls publicSuccess, passing 2 only when the server's status was 2.
	 */
	private void sharePlatform(String Platform) {
		LogUtil.log("Platform is" + Platform);

		if (!StringUtil.isEmptyString(Platform)) {
			publishList.remove(Platform);
		}
		Iterator<String> it = publishList.iterator();

		if (it.hasNext()) {
			String p = it.next();

			if (p.equals(Wechat.NAME)) {
				shareWeixin(contentEditText.getText().toString());
			} else if (p.equals(QQ.NAME)) {
				shareQQ(contentEditText.getText().toString());
			} else if (p.equals(WechatMoments.NAME)) {
				shareWeixinFriend(contentEditText.getText().toString());
			} else if (p.equals(SinaWeibo.NAME)) {
				shareSina(contentEditText.getText().toString());
			}

		} else {
			if (reviewedStatus == 2) {
				publicSuccess(2, 0);
			} else {
				publicSuccess(0, 0);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the selection flags in step with each switch's checked state.
		switch (buttonView.getId()) {
		case R.id.button_sel_video:
			if (isChecked) {
				isSelectedVideo = true;
			} else {
				isSelectedVideo = false;
			}
			break;
		case R.id.button_sel_voice:
			if (isChecked) {
				isSelectedVoice = true;
			} else {
				isSelectedVoice = false;
			}
			break;
		}
	}

}
