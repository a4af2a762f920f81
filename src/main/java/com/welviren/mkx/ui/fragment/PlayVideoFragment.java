package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.VideoDownLoadTask2;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.ui.view.MeituiProgress;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

public class PlayVideoFragment extends BaseFragment implements
		VideoDownLoadTask2.VideoDownloadCb, View.OnTouchListener {
	private ImageView videoImg;
	private VideoView videoView;
	private View tipsView, cancelVideoBtn, publicVideoBtn, playVideoBottomLayout;
	private VideoDownLoadTask2 videoTask;
	private String videoUrl, imgName;
	private MeituiProgress progressBar;
	/**
	 * isPlay becomes true once the player reports prepared; isReleased records that the finger
	 * lifted before the long-press delay ran out; isReading is set when the long press starts
	 * playback.
	 */
	private boolean isLoop = false, isShowBottom = false, isShowBurn = false,
			isPlay = false, isReleased = false, isReading = false;
	private View bgView, burnUpBtn;
	private ImageView burnUpIcon;
	private TextView burnUpTxt;
	/**
	 * isBurn 1 selects press-to-play mode; index and fileUserId default to -1 when the intent
	 * lacks them, and index is echoed back in results.
	 */
	private int isBurn, index, fileUserId;
	private long msgID;
	private SharedPreferences settings;
	private String TAG = "LimitShowPlayVideoFragment";
	/**
	 * Marks videoUrl as a local path; the prefix is stripped before the path reaches the player.
	 */
	public static final String LOCAL_PREFIX_STR = "file://";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Preferences are kept per user, named after the user ID, and hold the no-Wi-Fi notice
		// flag.
		settings = getActivity().getSharedPreferences(
				getUser().getUserID() + "", Activity.MODE_PRIVATE);
		isBurn = getActivity().getIntent().getIntExtra("isBurn", 0);
		msgID = getActivity().getIntent().getLongExtra("msgID", -1);
		index = getActivity().getIntent().getIntExtra("index", -1);
		imgName = getActivity().getIntent().getStringExtra("imgName");
		fileUserId = getActivity().getIntent().getIntExtra("fileUserId", -1);
		View view = inflater.inflate(R.layout.limit_show_play_video_fragment,
				container, false);
		initTitleBar(R.string.limitShowPlayVideoTitle, true, 0);
		bgView = view.findViewById(R.id.bgView);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		videoImg = (ImageView) view.findViewById(R.id.videoImg);
		videoImg.setVisibility(View.GONE);
		burnUpBtn = view.findViewById(R.id.burnUpBtn);
		burnUpBtn.setSelected(false);
		burnUpBtn.setOnClickListener(this);
		burnUpIcon = (ImageView) view.findViewById(R.id.burnUpIcon);

		burnUpTxt = (TextView) view.findViewById(R.id.burnUpTxt);
		progressBar = (MeituiProgress) view.findViewById(R.id.progressBar);
		playVideoBottomLayout = view
				.findViewById(R.id.playVideoBottomLayout);
		cancelVideoBtn = view.findViewById(R.id.cancelVideoBtn);
		publicVideoBtn = view.findViewById(R.id.publicVideoBtn);
		tipsView = view.findViewById(R.id.tipsView);
		cancelVideoBtn.setOnClickListener(this);
		publicVideoBtn.setOnClickListener(this);
		Intent intent = getActivity().getIntent();
		videoUrl = intent.getStringExtra("videoUrl");
		isLoop = intent.getBooleanExtra("isLoop", false);
		isShowBottom = intent.getBooleanExtra("isShowBottom", false);
		isShowBurn = intent.getBooleanExtra("isShowBurn", false);
		// loadImg runs before the empty-URL check, so a cover image may start loading even when
		// the activity is about to close.
		loadImg();
		if (StringUtil.isEmptyString(videoUrl)) {
			// With no URL there is nothing to play, so the activity is closed, though the inflated
			// view is still returned.
			getActivity().finish();
		} else {
			initData();
		}
		return view;
	}

	private void initData() {
		if (videoUrl.startsWith(LOCAL_PREFIX_STR)) {
			String videoPath = videoUrl.substring(LOCAL_PREFIX_STR.length());
			showView(videoPath);
		} else {
			boolean isVideoExist = FileUtil.isVideoExist(videoUrl);
			if (isVideoExist) {
				showView(FileUtil.getVideoFinishFile(videoUrl)
						.getAbsolutePath());
			} else if (Utils.getNetworkState(getActivity()) != 1
					&& settings.getBoolean("video.show.nowifi.notice", true))
				showNoticeDialog();
			else
				startDownload();
		}
		// Bottom bar and burn toggle visibility come from intent flags and are set whichever
		// source was chosen.
		playVideoBottomLayout
				.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
		burnUpBtn.setVisibility(isShowBurn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Makes the cover a screen-width square before loading it, matching the square that
	 * setSquareView gives the video view.
	 */
	private void loadImg() {
		if (!StringUtil.isEmptyString(imgName)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoImg
					.getLayoutParams();
			layoutParams.width = Constant.screenWidth;
			layoutParams.height = Constant.screenWidth;
			videoImg.setLayoutParams(layoutParams);
			imageLoader.displayImage(imgName, videoImg,
					getDisplayImageOptions(), null);
		}
	}

	/**
	 * Hides video and cover behind the progress view; the task is given this fragment as its
	 * callback for progress and result.
	 */
	private void startDownload() {
		showProgressView();
		videoTask = new VideoDownLoadTask2(this);
		videoTask.execute(new String[] { videoUrl });
	}

	/**
	 * The dialog cannot be cancelled. Confirming starts the download and, if the box is ticked,
	 * stores false under the notice key so initData skips the dialog next time. Declining finishes
	 * the activity.
	 */
	private void showNoticeDialog() {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View view = factory.inflate(
				R.layout.play_video_notice_no_wifi_dialog, null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		new AlertDialog.Builder(getActivity())
				.setTitle("提醒")
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.suredesc,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								startDownload();
								if (checkBox.isChecked()) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean(
											"video.show.nowifi.notice", false);
									editor.commit();
								}
							}
						})
				.setNegativeButton(R.string.exitdesc,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								getActivity().finish();
							}
						}).show();
	}

	/**
	 * Sets the view's height to its width on the first layout pass; isFirst stops the layout this
	 * triggers from repeating the work, though the listener stays registered.
	 */
	private void setSquareView(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							ViewGroup.LayoutParams lp = view.getLayoutParams();
							lp.height = view.getWidth();
							view.setLayoutParams(lp);
						}
					}
				});
	}

	/**
	 * The listeners are attached right after start; onPrepared calls start again and hides the
	 * cover once the player is ready.
	 */
	private void playVideo(String videoPath) {
		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// Deletes the cached file so a retry downloads it afresh. If the player never
			// prepared, the listeners are cleared and a dialog offers re-download or exit with
			// result 0; otherwise the activity just finishes. Returning true tells VideoView the
			// error is handled, so it shows no dialog of its own.
			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				// 弹出提示框提示失败
				LogUtil.i(TAG, "ERROR HERE arg1=" + arg1 + " arg2=" + arg2);
				videoView.stopPlayback();
				FileUtil.delFile(FileUtil.getVideoFinishFile(videoUrl)
						.getAbsolutePath());
				if (!isPlay) {
					isPlay = false;
					videoView.setOnErrorListener(null);
					videoView.setOnPreparedListener(null);
					videoView.setOnClickListener(null);
					videoView.setVisibility(View.GONE);
					showInfoDialog("",
							"该视频无法播放,是否重新下载?",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									startDownload();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									if (getActivity() != null) {
										getActivity().setResult(0);
										getActivity().finish();
									}
								}
							}, null, null, false);
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				isPlay = true;
				videoImg.setVisibility(View.GONE);
				Log.d(TAG, "vide prepared here");
			}
		});
		// With isLoop set the video restarts. Otherwise, when isBurn is 1 and getBurnVideoTimes
		// returns 0, the video replays and the activity stays open. Any other count marks the
		// message burned, deletes the cached file and returns RESULT_OK with index and isBurn 1
		// before finishing.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isLoop) {
					Log.d(TAG, "vide play again");
					videoView.start();
				} else {
					if (getActivity() != null) {
						if (isBurn == 1) {
							if (LoginRegResponseUtil.getInstance().getBurnVideoTimes() == 0) {
								videoView.start();
								return;
							} else {
								MessageInfoService.getInstance().updateHasBurned(
										msgID, 1);
								FileUtil.delFile(FileUtil.getVideoFinishFile(videoUrl)
										.getAbsolutePath());
								Intent intent = new Intent();
								intent.putExtra("index", index);
								intent.putExtra("isBurn", 1);
								getActivity().setResult(Activity.RESULT_OK, intent);
							}
						}
						getActivity().finish();
					}
				}
			}
		});
	}

	private void showProgressView() {
		videoView.setVisibility(View.GONE);
		videoImg.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The cover is shown only when an image name was given; onPrepared hides it again once
	 * playback begins.
	 */
	private void showVideoView() {
		setSquareView(videoView);
		progressBar.setVisibility(View.GONE);
		if (!StringUtil.isEmptyString(imgName)) {
			videoImg.setVisibility(View.VISIBLE);
		}
		videoView.setVisibility(View.VISIBLE);
	}

	private void showTipsView() {
		progressBar.setVisibility(View.GONE);
		tipsView.setVisibility(View.VISIBLE);
	}

	/**
	 * The parameter shadows the field: the resolved local path plays here while the field keeps
	 * the original URL for cache lookups. In burn mode the background takes touches and the tip is
	 * shown, and playback waits for longPressRunnable.
	 */
	private void showView(String videoUrl) {
		if (isBurn == 1) {
			bgView.setOnTouchListener(this);
			showTipsView();
			showVideoView();
		} else {
			showVideoView();
			playVideo(videoUrl);
		}
	}

	/**
	 * Cancel stops and suspends playback and returns RESULT_CANCELED. Publish returns RESULT_OK
	 * with isBurn set to 1 if the toggle is selected, else 0. The toggle flips its selected state
	 * and swaps icon and label to match.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancelVideoBtn:
			videoView.stopPlayback();
			videoView.suspend();
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			break;
		case R.id.publicVideoBtn:
			int burnFlag = burnUpBtn.isSelected() ? 1 : 0;
			Intent intent = new Intent();
			intent.putExtra("isBurn", burnFlag);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		case R.id.burnUpBtn:
			if (burnUpBtn.isSelected()) {
				burnUpBtn.setSelected(false);
				burnUpIcon.setImageResource(R.drawable.msg_burn_off);
				burnUpTxt.setText(R.string.msg_burn_set_btn_off);
			} else {
				burnUpBtn.setSelected(true);
				burnUpIcon.setImageResource(R.drawable.msg_burn_on);
				burnUpTxt.setText(R.string.msg_burn_set_btn_on);
			}
			break;
		}
	}

	/**
	 * Called by the download task when it ends. showVideoView first hides the progress view either
	 * way. Success plays from the cache file through showView; failure shows retMeg in a dialog
	 * whose button finishes the activity.
	 */
	@Override
	public void downloadResult(boolean result, String retMeg, String fileName) {
		showVideoView();
		if (result) {
			showView(FileUtil.getVideoFinishFile(videoUrl).getAbsolutePath());
		} else {
			showInfoDialog(retMeg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					getActivity().finish();
				}
			}, false, false);
		}
	}

	/**
	 * Progress is posted as text, for example 42 becomes "42%", so the view changes on the thread
	 * that created handler, whichever thread reports progress.
	 */
	@Override
	public void downloadProgress(int progress) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = progress + "%";
		handler.sendMessage(msg);
	}

	/**
	 * Only what 0 is handled; it writes the text into the progress view.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.setText(msg.obj + "");
				break;

			}
		}

	};

	/**
	 * Cancels any download still running once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (videoTask != null)
			videoTask.cancel();
	}

	/**
	 * Back-key hook for the host; leaves with RESULT_CANCELED.
	 */
	public void onKeyDown() {

		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	/**
	 * A press schedules longPressRunnable 1000 ms later, replacing any pending one. Lifting after
	 * the player has prepared marks the message burned, deletes the cached file and returns
	 * RESULT_OK with index. Lifting earlier only sets isReleased, so the pending runnable does
	 * nothing. Returning true keeps the rest of the gesture coming to the background.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isReleased = false;
			videoView.removeCallbacks(longPressRunnable);
			videoView.postDelayed(longPressRunnable, 1000);
			break;
		case MotionEvent.ACTION_UP:
			if (isPlay) {
				MessageInfoService.getInstance().updateHasBurned(msgID, 1);
				FileUtil.delFile(FileUtil.getVideoFinishFile(videoUrl).getAbsolutePath());
				Intent intent = new Intent();
				intent.putExtra("index", index);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
			else {
				isReleased = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}
	
	/**
	 * Runs on the video view's queue one second after a press. If the finger is still down, it
	 * resolves the path the way initData does (prefix stripped, else the cache file), starts
	 * playback and hides the tip.
	 */
	private Runnable longPressRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isReleased) {
				isReading = true;
				playVideo(videoUrl.startsWith(LOCAL_PREFIX_STR) ? videoUrl.substring(LOCAL_PREFIX_STR.length())
						: FileUtil.getVideoFinishFile(videoUrl).getAbsolutePath());
				tipsView.setVisibility(View.GONE);
			}
		}
	};

}
