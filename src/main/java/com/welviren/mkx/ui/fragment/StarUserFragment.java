/*
 * Lets a user apply for star status by recording a video in a dialog, uploading the video and then
 * its cover image, and posting both uploaded names to the server. init hides the apply button for
 * users whose marks already include a star level; otherwise setbuttonState shows it as open or
 * pending, based on the last successful apply time kept per user in preferences. The record
 * buttons in the dialog launch RecordVideoUi, and onActivityResult stores the returned video and
 * cover paths and plays the clip. Confirming chains uploadFile for the video (type 1), then for
 * the cover (type 0), then applyStarUser, and handleNetWorkData saves the apply time when the
 * result code is 0.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StarUserFragment extends BaseFragment {
	private View view;
	private Button replyStarUser;
	/**
	 * Request flag passed to addAsyncTack by applyStarUser, the only request this fragment issues.
	 */
	private static int APPLYSTARUSER = 1;
	private VideoView videoView;
	private SharedPreferences preferences;
	private String videoPath;
	private ImageView addBtn;// 添加按钮
	private View repeatRecord;// 重新录制
	private String videoName; //录像的名字
	private String imgName;  //录像封面的名字 
	private FileUploadTask uploadTask;
	
	private View videoPlayImage;// 视频播放按钮
	// 录像第一帧的图片存放的本地路径
	private String videoImagePath;
	private View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.star_user_layout, container, false);
		init();
		return view;
	}
	
	private void init(){
		initTitleBar(R.string.star_user_title, true, 0);
		preferences = MbmApplication.getInstance().getSettings();
		replyStarUser = (Button) view.findViewById(R.id.replay_xinguser);
		replyStarUser.setOnClickListener(this);
		String[] marks = getUser().getMark();
		List<String> markList = Arrays.asList(marks);
		//如果已经是星用户，则隐藏申请按钮
		if(markList.contains("star_lv1") || markList.contains("star_lv2") || markList.contains("star_lv3")){
			replyStarUser.setVisibility(View.GONE);
		}else{
			setbuttonState();//设置按钮状态
		}
	}
	
	/**
	 * 设置按钮显示的状态
	 */
	private void setbuttonState(){
		// The key includes the user id, so each account on the device keeps its own timestamp; the
		// default 0 means never applied, which always leaves the button open.
		long lastApplyTime = preferences.getLong("staruser_last_appl_time" + getUser().getUserID(), 0);
		// 86400000 ms is 24 hours; for example, an apply saved 10 hours ago gives a difference
		// below the limit, so the button reads pending and ignores clicks.
		if(System.currentTimeMillis() - lastApplyTime > 86400000){
			replyStarUser.setText("申请星用户");
			replyStarUser.setClickable(true);
		}else{
			replyStarUser.setText("审核中~");
			replyStarUser.setClickable(false);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.replay_xinguser:
			showUploadReplayVideo();
			break;
		case R.id.addBtn:
		case R.id.repeatRecord:// 这两个按钮的功能都是录制视频， 只是消失和显示的时机不同
			Intent intent = new Intent(getActivity(), RecordVideoUi.class);
			intent.putExtra("cameraSelection", 1);
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	/**
	 * 显示本地上传申请页面
	 */
	private void showUploadReplayVideo(){
		 // Each apply click inflates a fresh dialog view and reassigns videoView, addBtn,
		 // repeatRecord and videoPlayImage, so those fields point at the latest dialog;
		 // onActivityResult relies on them being set here first.
		 contentView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_replay_video_conentview_layout, null);
		 View videoLayout = contentView.findViewById(R.id.videoLayout);
		 videoView = (VideoView) contentView.findViewById(R.id.videoView);
		 videoView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN toggles playback; returning false lets the touch continue
					// to other handlers, and playback starts only once a recording path exists.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (videoView != null && videoView.isPlaying()) {
							videoView.pause();
							videoPlayImage.setVisibility(View.VISIBLE);
						} else if (videoView != null) {
							if(!StringUtil.isEmptyString(videoPath)){
								videoPlayImage.setVisibility(View.INVISIBLE);
								videoView.start();
							}
						}
					}
					return false;
				}
			});
		 
		 // 动态设置videoLayout的宽度和高度
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			// The video area is a square 85% of the screen width, e.g. 1080 px gives 918 px, and
			// the same width is applied to the dialog window below.
			int dialogWidth = (int) (Constant.screenWidth * 0.85);
			layoutParams.width = dialogWidth;
			layoutParams.height = dialogWidth;
			videoLayout.setLayoutParams(layoutParams);
		 
		 addBtn = (ImageView) contentView.findViewById(R.id.addBtn);
		 repeatRecord = contentView.findViewById(R.id.repeatRecord);
		 videoPlayImage = contentView.findViewById(R.id.videoPlayImage);
		 addBtn.setOnClickListener(this);
		 repeatRecord.setOnClickListener(this);
		 
		 final Dialog dialog = new Dialog(getActivity(), R.style.videoPlayDialog);
		 contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener(){
			 	@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		 });
		 
		 // Uploading starts only when a video was recorded; without one, confirming just closes
		 // the dialog and sends nothing.
		 contentView.findViewById(R.id.ok_button).findViewById(R.id.ok_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(!StringUtil.isEmptyString(videoPath)){
								showWaitingDialog("提交声请中~", false);
								uploadFile(videoPath, 1);
							}
						}
					});
		 dialog.setContentView(contentView);
			dialog.setCanceledOnTouchOutside(false);
			// 设置dialog的宽度
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.width = dialogWidth;
			window.setAttributes(attributes);
			
			dialog.show();
		 
		 
	}
	
	/**
     * 执行文件上传任务
     * 
     * @param filePath 要上传的本地文件路径
     * @param type 1:视频，0:封面图片
     */
    private void uploadFile(final String filePath, final int type) {
        // Cancelling any earlier task keeps one upload in flight; the video-to-cover chain also
        // passes through here, replacing the finished video task.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        uploadTask = new FileUploadTask(new FileUploadTask.FileUploadCb() {
            @Override
            public void publishProgress(long progress, long size) {

            }

            @Override
            public void execFileUploadCb(boolean result, String errStr,
                    String fileName) {
                if (result) {
                    // The part before the first slash is dropped, e.g. a returned "42/name.mp4"
                    // becomes "name.mp4"; a name with no slash is handled as a failed upload and
                    // stops the chain.
                    int index = fileName.indexOf("/");
                    if (-1 != index) {
                        fileName = fileName.substring(index + 1,
                                fileName.length());
                        LogUtil.log(LogUtil.LOG_ENUM.INFO, "文件上传到S3成功");
                    } else {
                        LogUtil.log(LogUtil.LOG_ENUM.ERROR, "文件上传到S3失败");
                        dismissWaitingDialog();
                        showInfoDialog(getString(R.string.apply_desc5));
                        return;
                    }
                    // A video success stores videoName and starts the cover upload; a cover
                    // success stores imgName and posts the application, so the server is asked
                    // only after both uploads succeed.
                    switch (type) {
					case 1:
						videoName = fileName;
						uploadFile(videoImagePath, 0);
						break;
					case 0:
						imgName = fileName;
						applyStarUser();
						break;
					}
                } else {
                	dismissWaitingDialog();
                	showInfoDialog(getString(R.string.apply_desc5), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showWaitingDialog("提交申请中~", false);
							// Retry repeats the step that failed, choosing the cover path for type
							// 0 and the video path otherwise.
							uploadFile(type == 0 ? videoImagePath : videoPath, type);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false);
                    return;
                }
            }
        });
        String postfix = "";
        String url = null;
        File file = null;
        if (type == 1) {
            postfix = ".mp4";
        } else {
            postfix = ".jpg";
        }
        // Remote key is userId/bucket_number plus the extension, using a random UUID hash so
        // repeated uploads get distinct names.
        url = getUser().getUserID() + "/"
                + MbmApplication.LIMIT_SHOW_BUCKET_NAME + "_"
                + Math.abs(UUID.randomUUID().hashCode()) + postfix;
        if (type == 1) {
            // Local target file: the finished-video location for videos, the image loader's disk
            // cache entry for covers, both keyed by the same remote name.
            file = FileUtil.getVideoFinishFile(url);
        } else {
            file = imageLoader.getDiscCache().get(url);
        }

        uploadTask
                .runTask(filePath, url, MbmApplication.LIMIT_SHOW_BUCKET_NAME,
                        file.getAbsolutePath());
    }
    
    private void applyStarUser(){
		// Adds video and img placeholders to the apply endpoint, to be filled by String.format.
		String url = Url.getUri(Url.MARK_APPLE) + "&video=%s&img=%s";
    	url = String.format(url, 1, videoName, imgName);
		addAsyncTack(APPLYSTARUSER, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// If the fragment is no longer attached to an activity, the result is dropped before any
		// UI work.
		if(this.getActivity() == null){
			return;
		}
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			// Saving the time on success makes setbuttonState show the pending state for the next
			// 24 hours, also after the screen is reopened.
			preferences.edit().putLong("staruser_last_appl_time" + getUser().getUserID(), System.currentTimeMillis()).commit();
			setbuttonState();//设置按钮状态
		}else if(resultCode == 67){
			Toast.makeText(getActivity(), "您已经是星用户了哦~", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "申请失败，请重试哦~", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The prepared listener hides the play overlay and starts playback; the completion listener
	 * shows it again so a touch can replay the clip.
	 */
	private void playVideo(String videoPath) {
		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPlayImage.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoPlayImage.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful recording replaces the paths; the add button then gives way to the
		// re-record button and the video view.
		if (resultCode == Activity.RESULT_OK) {
			videoImagePath = data.getStringExtra("videoImagePath");
			videoPath = data.getStringExtra("videoPath");
			addBtn.setVisibility(View.GONE);
			repeatRecord.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			playVideo(videoPath);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
