/*
 * Runs the chat input panel shared by chat screens: it switches the input bar between text, emoji,
 * voice and a more-menu grid, records voice clips, opens album, camera and video pickers, and
 * turns their results into chat messages. Every outgoing message goes through sendTotalMessage,
 * which stores it with saveMessage and then either sends it at once through MessageManager or, for
 * file types, first uploads the file with uploadChatFile to the chat bucket. The input bar's mode
 * is held in the tags of rightBtn and switch_keyboard_btn, which the click, text-change and touch
 * handlers read and rewrite. Voice recording runs as press, dialog and recorder start, then one
 * stop triggered by release, cancel, screen off or handler message 13, guarded by voiceState and
 * voiceOutTime. Outside chats of type 0 or 2, actions are gated by a gang-rights number tested for
 * divisibility.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.broadcast.ScreenActionReceiver;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.model.ChatMsg;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.recorder.VideoUtils;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.ChatImgSetUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.SelfShowSetUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.ChatMoreGridAdapter;
import com.welviren.mkx.ui.view.EmojiSlidingTab;
import com.welviren.mkx.ui.view.MyViewPager;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.AudioRecorder;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.RecordAnim;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements ChatMoreGridAdapter.HandMoreSelect, so taps in the more-menu grid arrive in
 * handMoreSelect with one of the TAG_MORE_* keys; saveMessage, initMoreLst and uploadPrivateVideo
 * have no working body in this class, and the sending and video paths call them.
 */
public class MessageBaseFragment extends BaseFragment implements ChatMoreGridAdapter.HandMoreSelect {
	/**
	 * TAG_MORE_* values are the keys handMoreSelect switches on; only photo, video, interesting,
	 * icebreaking, ambiguous and private are handled there, and the rest fall to its default
	 * branch.
	 */
	protected static final int TAG_MORE_PHOTO = 0;
	protected static final int TAG_MORE_GIFT = 1;
	protected static final int TAG_MORE_INTERESTING = 4;
	protected static final int TAG_MORE_ICEBREAKING = 3;
	protected static final int TAG_MORE_VIDEO = 2;
	protected static final int TAG_MORE_AMBIGUOUS = 6;
	protected static final int TAG_MORE_PRIVATE = 7;
	protected static final int TAG_MORE_GANG_TOPIC = 8;
	protected static final int TAG_MORE_GANG_LAMP = 9;
	protected static final int TAG_MORE_CHAT_BG=5;
	/**
	 * RESULT_* values serve as startActivityForResult request codes, so any two handled in the
	 * same onActivityResult switch must differ; RESULT_VIDEO is 4, which gotoRecordUI also passes
	 * as a literal.
	 */
	protected static final int RESULT_GO_CHOOSE_PIC = 8;
	protected static final int RESULT_GO_CAMERA = 9;
	protected static final int RESULT_SEND_GIFT = 3;
	protected static final int RESULT_CAMETA_SELF_SHOW = 12;
	protected static final int RESULT_VIDEO_SELF_SHOW = 13;
	protected static final int RESULT_SET_SELF_IMG = 14;
	protected static final int RESULT_GE_LOCAL_VIDEO = 20;
	protected static final int RESULT_SET_CHAT_BG = 19;
	
	/** 相机 */
	protected static final int RESULT_CAMETA = 1;
	/** 录音 */
	private static final int RESULT_RECORDER = 2;
	protected static final int RESULT_VIDEO = 4;
	protected static final int REQUEST_SEND_VIDEO = 0;
	/**
	 * Passed to uploadPrivateVideo as its request code when the returned video carries a currency
	 * above zero.
	 */
	protected static final int REQUEST_SEND_SELF_SHOW_VIDEO = 6;
	/**
	 * Used as the album request code and as the target the cancel branch retries with; it shares
	 * the value 0 with TAG_MORE_PHOTO, but the two are never compared.
	 */
	private static final int RESULT_PHOTO = 0; // 打开图库
	/**
	 * 类型
	 */
	protected int type = 0;
	protected int videBurn;
	/**
	 * Read from the host activity's intent extra keyID (default 0); every outgoing message is sent
	 * with it, and isLoginUser compares it with the current user's ID.
	 */
	protected int keyID;
	protected EditText message;
	protected View rightBtn;
	protected MessageInfoService messageInfoService;
	protected GridView chatMenuGrid;
	protected ChatMoreGridAdapter chatMoreGridAdapter;
	protected TextView chat_plus_btn;
	protected View switch_keyboard_btn;
	protected View chatToRecordBtn;
	protected EmojiSlidingTab emojiSlidingTab;
	protected MyViewPager emojiPager;
	protected View emojiLayout;
	/**
	 * Set by gotoCamera to the path the camera writes to, then read when the camera result
	 * returns, so it must survive between those two calls.
	 */
	protected String picFilePath = "";
	/**
	 * Null until the emoji panel is first opened; initEmoji uses null as its not-built-yet test
	 * and MyPagerAdapter reads its pages from this list.
	 */
	protected List<EmojiFragment> fragmentPagers = null;
	/**
	 * When set, uploadChatFile posts upload progress (what 4) and completion (what 15) to it; when
	 * null those updates are skipped.
	 */
	protected Handler chatHandler;
	protected List<Map<String, String>> moreList;
	/**
	 * Tag strings stored on switch_keyboard_btn and rightBtn to record their mode; they are
	 * compared with == and !=, so only these same constant fields may be set as tags, never equal
	 * strings built elsewhere.
	 */
	private final String TAG_KEYBOARD = "keyboard";
	protected final String TAG_FACE = "face";
	protected final String TAG_SEND = "send";
	protected final String TAG_RECORD = "record";
	private final String TAG_CANCEL_RECORD = "cancel_record";
	/** 音频存储对象 */
	private AudioRecorder mr;
	/** 录音对话框 */
	private Dialog voiceBuilder;
	/** 录音状态 */
	private Integer voiceState = -1;
	/**
	 * 0 while a recording can still be stopped and -1 once it has been stopped; paired with
	 * voiceState, which is 0 from the press until 500 ms after the stop and -1 when idle.
	 */
	private Integer voiceOutTime = 0;
	/** 上传文件名称 */
	protected String uploadVideoName = "";
	protected String uploadImgName = "";

	/** 按下时收起键盘、表情和更多菜单 */
	protected View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Util.hideIM(message);
				emojiLayout.setVisibility(View.GONE);
				chatMenuGrid.setVisibility(View.GONE);
				switch_keyboard_btn.setTag(TAG_FACE);
				switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
			}
			// Returning false leaves the event to the touched view, so it still receives and
			// handles the touch after the panels close.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData runs before super.onCreateView, so type, keyID and messageInfoService are set
		// before any view code that reads them.
		initData();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initData() {
		Intent intent = getActivity().getIntent();
		// A missing extra gives 0, which isUserType treats like 2, so the gang-rights checks are
		// then skipped.
		type = intent.getIntExtra("type", 0);
		keyID = intent.getIntExtra("keyID", 0);
		messageInfoService = MessageInfoService.getInstance();
	}

	protected void initView(View view) {
		chat_plus_btn = (TextView) view.findViewById(R.id.chat_plus_btn);
		chat_plus_btn.setOnClickListener(this);
		switch_keyboard_btn = view.findViewById(R.id.switch_keyboard_btn);
		switch_keyboard_btn.setOnClickListener(this);
		chatToRecordBtn = view.findViewById(R.id.chat_torecord_btn);
		rightBtn = view.findViewById(R.id.rightBtn);
		// The button starts in record mode; afterTextChanged flips it to send whenever the text is
		// not empty.
		rightBtn.setTag(TAG_RECORD);
		rightBtn.setOnClickListener(this);
		chatMenuGrid = (GridView) view.findViewById(R.id.chatMenuGrid);
		message = (EditText) view.findViewById(R.id.message);
		message.addTextChangedListener(new TextWatcher() {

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
				// The tag and background are rewritten only when the mode actually changes, so
				// typing further characters does not reset the drawable each time.
				if (!StringUtil.isEmptyString(s.toString())) {
					if (rightBtn.getTag() != TAG_SEND) {
						rightBtn.setTag(TAG_SEND);
						rightBtn.setBackgroundResource(R.drawable.btn_chat_sent_bg);
					}
				} else {
					if (rightBtn.getTag() != TAG_RECORD) {
						rightBtn.setTag(TAG_RECORD);
						rightBtn.setBackgroundResource(R.drawable.btn_voice_selector);
					}
				}

			}
		});
		// The listeners installed here read emojiLayout only when an event fires, after initView
		// has finished, so it can be looked up below them.
		setRecordBtnEvent();
		clickInputMessage();
		emojiSlidingTab = (EmojiSlidingTab) view.findViewById(R.id.emojiTabs);
		emojiPager = (MyViewPager) view.findViewById(R.id.emojiPager);
		emojiLayout = view.findViewById(R.id.emojiLayout);
	}

	@Override
	public boolean onBackPressed() {
		// Closes one panel per press, emoji first, and returns true to mark the back press
		// consumed; false lets the host handle it as usual.
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			emojiLayout.setVisibility(View.GONE);
			switch_keyboard_btn.setTag(TAG_FACE);
			switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
			return true;
		}
		if (chatMenuGrid.getVisibility() == View.VISIBLE) {
			chatMenuGrid.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setRecordBtnEvent() {
		chatToRecordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean onEvent = false;
				// Outside types 0 and 2, voice needs the rights value to be a multiple of 7:
				// rights 30 (2*3*5) blocks it while 210 allows it. The check runs on every touch
				// event, so a blocked user's down and up both return false.
				if (!isUserType()) {
					int right = getUser().getGangRights();
					if (right % 7 != 0) {
						Toast.makeText(getActivity(), "请向帮主申请开通此权限哦",
								Toast.LENGTH_SHORT).show();
						return onEvent;
					}
				}
				switch (event.getAction()) {
				// 按下按钮开始录音
				case MotionEvent.ACTION_DOWN:
					// voiceState 0 means a recording is running or was stopped less than 500 ms
					// ago, so a second press in that window is ignored.
					if (voiceState != 0) {
						if (!FileUtil.isHasSdcard()) {
							Toast.makeText(getActivity(), "内存卡暂时无法使用",
									Toast.LENGTH_SHORT).show();
							break;
						}
						// The screen listener is registered before recording starts so that
						// turning the screen off ends this recording through stopRecordEvent.
						ScreenActionReceiver
								.addScreenListener(onScreenListener);
						voiceState = 0;
						voiceOutTime = 0;
						// Only a started recording returns true and claims the gesture, so the up
						// or cancel event that ends it reaches this listener.
						onEvent = true;
						Constant.ANIM_PLAYING = true;
						showVoiceDialog();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				// 松开按钮结束录音
				case MotionEvent.ACTION_UP:
					// Cancel is handled like release; voiceState -1 means nothing was started, for
					// example when the SD card check failed.
					if (voiceState != -1) {
						stopRecordEvent();
					}
					break;
				default:
					break;
				}
				return onEvent;
			}
		});

	}

	/** 显示录音对话框 */
	private void showVoiceDialog() {
		voiceBuilder = new Dialog(getActivity(), R.style.showDialog);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View faceEntryView = inflater.inflate(R.layout.voice_dialog, null);
		ImageButton voiceViews = (ImageButton) faceEntryView.findViewById(R.id.loadVoice);
		voiceBuilder.setContentView(faceEntryView);
		Window dialogWindow = voiceBuilder.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The dialog is a square 55% of the shorter screen side: on a 1080 by 1920 screen the
		// minimum is 1080 and the side is 594 pixels.
		int width = (int) (Math.min(Constant.screenWidth,Constant.screenHeight) * 0.55);
		p.height = width;
		p.width = width;
		dialogWindow.setAttributes(p);
		voiceBuilder.show();
            try {
                // The absolute hash of a random UUID gives the recording its base name, and
                // baseMsgHandler is handed to the recorder along with it.
                int uuid = Math.abs(UUID.randomUUID().hashCode());
                mr = new AudioRecorder(uuid+"", baseMsgHandler);
                mr.start();
                RecordAnim dynamicAnim = new RecordAnim(mr.getRecorder(), voiceViews);
                dynamicAnim.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

	}
	
	private void stopRecordEvent(){
		// Removing the listener first means a screen-off event after this point can no longer
		// reach this method again.
		ScreenActionReceiver.removeScreenListener(onScreenListener);
		if (FileUtil.isHasSdcard()) {
		    	Constant.ANIM_PLAYING = false;
				// voiceOutTime becomes -1 once the recording has already been stopped, here or by
				// handler message 13. This skips a second stop and send.
				if (voiceOutTime == 0) {
					mr.stop();
					voiceOutTime = -1;
					voiceBuilder.dismiss();
					if (voiceState == 0) {
						// Clips whose getVoiceLength is under 1000 are dropped with a toast
						// instead of sent; either way voiceState returns to -1 only after 500 ms,
						// which blocks an immediate new press.
						if (mr.getVoiceLength() < 1000) {
							Toast.makeText(getActivity(), "录音时间太短，请重录",
									Toast.LENGTH_SHORT).show();
						} else {
							sendVoiceFile(mr.path);
						}
						baseMsgHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								voiceState = -1;
							}
						}, 500);

					}
				}
			}
	}
	private Handler baseMsgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 13 ends the recording like stopRecordEvent but without the minimum-length
			// check, so the clip is sent whatever its length; voiceOutTime -1 then turns a later
			// release into a no-op.
			case 13:
				ScreenActionReceiver.removeScreenListener(onScreenListener);
				Constant.ANIM_PLAYING = false;
				if (voiceOutTime == 0) {
					mr.stop();
					voiceBuilder.dismiss();
					if (voiceState == 0) {
						sendVoiceFile(mr.path);
						voiceState = -1;
					}
					voiceOutTime = -1;
				}
				break;
			default:
				break;
			}
		}

	};
	private void sendVoiceFile(String path) {
		User user = getUser();
        File file=new File(path);
        
        // MediaPlayer is used only to read the clip's duration; on any failure it is released, the
        // stream closed, and nothing is sent.
        MediaPlayer player = new MediaPlayer();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            player.setDataSource(fis.getFD());
            player.prepare();
            if(fis != null){
            	fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        String time= ExpressionUtil.countVoiceTime(player.getDuration());
        player.release();
        // The upload name joins the chat bucket, the recorded name before its first dot and the
        // duration string: bucket b, file 123.amr and a time string of 5 give b_123_5.amr.
        String filename = MbmApplication.getInstance().getS3ChatBucket()+"_"+file.getName().split("\\.")[0]+"_"+time+".amr";//获取文件名称

        String NewFilePath = FileUtil.getImageCachePath().getAbsolutePath()+File.separator+filename;
        // The clip is moved into the image cache under the new name because uploadChatFile looks
        // the file up there by the part of the key after the last slash.
        file.renameTo(new File(NewFilePath));
        // The content is userID/filename, e.g. 42/b_123_5.amr; type 3 is one of sendTotalMessage's
        // file types, so it is uploaded before sending.
        String s3FileName = user.getUserID() + File.separator + filename;
        // 语音消息
        sendTotalMessage(keyID, type, 3, s3FileName, 0);
	  
	}

	private void clickInputMessage() {
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ParserError")
			public void onClick(View view) {
				// Outside types 0 and 2 text needs an even rights value; a blocked tap only shows
				// a toast and leaves the panels as they are.
				if (!isUserType() && getUser().getGangRights() % 2 != 0) {
					Toast.makeText(getActivity(), "请向帮主申请开通发送文字权限哦",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						if (emojiLayout.getVisibility() == View.VISIBLE) {
							emojiLayout.setVisibility(View.GONE);
							switch_keyboard_btn.setTag(TAG_FACE);
							switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
						}
						if (chatMenuGrid.getVisibility() == View.VISIBLE) {
							chatMenuGrid.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Focus gained by any means, not only a tap, closes the emoji and more panels so they do
		// not stay open beside the keyboard.
		message.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (emojiLayout.getVisibility() == View.VISIBLE) {
						emojiLayout.setVisibility(View.GONE);
						switch_keyboard_btn.setTag(TAG_FACE);
						switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
					}
					if (chatMenuGrid.getVisibility() == View.VISIBLE) {
						chatMenuGrid.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Runs each time chat_plus_btn opens the more grid; the body here is empty.
	 */
	protected void initMoreLst() {
		
	}

	protected boolean isUserType() {
		// Types 0 and 2 skip every gang-rights check in this class; any other type goes through
		// them.
		return type == 0 || type == 2;
	}

	protected boolean isLoginUser() {
		// True only for a type 0 or 2 chat whose keyID is the logged-in user's own ID.
		return isUserType() && keyID == getUser().getUserID();
	}

	/**
	 * type 1 turns the two-option dialog into a video chooser (record or local file); any other
	 * value gives album or camera, and albumRseult is used only on the album branch.
	 */
	private void photosClick(final int albumRseult, final int type) {
		if (!FileUtil.isHasSdcard()) {
			Toast.makeText(getActivity(), "内存卡暂时无法使用", Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater inflaters = LayoutInflater.from(getActivity());
			View view = inflaters.inflate(R.layout.pic_dialog, null);
			TextView contentView = (TextView) view.findViewById(R.id.message);
			TextView picImage = (TextView) view.findViewById(R.id.picView);
			TextView cameraView = (TextView) view.findViewById(R.id.cameraView);
			if (type == 1) {
				picImage.setText(R.string.video_shoot);
				cameraView.setText(R.string.video_local);
			}
			contentView.setVisibility(View.GONE);
			final Dialog signDialog = new Dialog(getActivity(), R.style.MyDialog);
			signDialog.setContentView(view);
			Window dialogWindow = signDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width is 85% of the screen width and height at least half of it: with a 1080-pixel
			// width that is 918 wide and, for a wrap-content height (a negative constant), 540
			// high.
			lp.width =(int)(Constant.screenWidth * 0.85);
			lp.height = lp.height > (int)(Constant.screenWidth * 0.5) ? lp.height
					: (int)(Constant.screenWidth * 0.5);
			dialogWindow.setAttributes(lp);
			signDialog.setCancelable(true);
			signDialog.setCanceledOnTouchOutside(true);
			signDialog.show();

			picImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 1) {
						gotoRecordUI();
					}else{
						gotoAlbum(albumRseult);
					}
					// The dialog is closed after the next activity has been started, on both
					// branches.
					signDialog.dismiss();
					signDialog.cancel();
				}
			});
			cameraView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 1) {
						getLoacalVideo();
					}else{		
						gotoCamera(RESULT_CAMETA);
					}
					signDialog.dismiss();
					signDialog.cancel();
				}
			});
		}

	}

	private void gotoRecordUI() {
		// Request code 4 equals RESULT_VIDEO, so the recorder's result lands in that case of
		// onActivityResult, which reads videoImagePath, videoPath and the other extras.
		int videoLength = LoginRegResponseUtil.getInstance().getVideoLength();
		Intent intent = new Intent(getActivity(), RecordVideoUi.class);
		intent.putExtra("maxRecordTime", videoLength);
		intent.putExtra("isShowBurn", true);
		intent.putExtra("videoType", 1);
		startActivityForResult(intent, 4);
	}

	/**
	 * 相册选取
	 */
	protected void gotoAlbum(int albumRseult) {
		((BaseActivity) getActivity()).setDisconnectSocketOnBg(false);
		// 以下是关键，action为ACTION_GET_CONTENT，并设置类型为image/*
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		getImage.putExtra("outputFormat", ".jpg");
		// A new camera path, as ImgUploadUtil.getLocalPictures makes: the crop writes the picture there.
		getImage.putExtra(MediaStore.EXTRA_OUTPUT, ImgUploadUtil.generateImgUri());
		// The flag set to false above is set back to true by the RESULT_PHOTO case of
		// onActivityResult when the picker returns a non-cancel result.
		startActivityForResult(getImage, albumRseult);
	}

	private void getLoacalVideo() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The chosen video returns under RESULT_GE_LOCAL_VIDEO, where its URI is turned into a
		// path and handed to ChatImgSetUi.
		intent.setType("video/*");
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", ".mp4");
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(Intent.createChooser(intent,"本地视频"), RESULT_GE_LOCAL_VIDEO);
	}

	/**
	 * 拍照发送
	 */
	protected void gotoCamera(int resultCode) {
		((BaseActivity) getActivity()).setDisconnectSocketOnBg(false);
		// Each call makes a fresh path and replaces the one kept from an earlier call; the camera
		// writes there and the result case passes it on.
		picFilePath = FileUtil.getChatFilePath(".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2); // 调用前置摄像头
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picFilePath)));
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false); // 全屏
		intent.putExtra("return-data", true);
		// resultCode is used as the request code: RESULT_CAMETA for chat pictures and
		// RESULT_CAMETA_SELF_SHOW for self-show, which lead to different edit screens.
		startActivityForResult(intent, resultCode);
	}

	public void sendTopic(int topic, int type, long msgID) {
		// The topic goes out as a JSON message of type 29, e.g. sendTopic(1, 0, 0) sends
		// {"topic":1,"type":0,"msgID":0}; the type parameter shadows the field, and the chat type
		// passed on is 1 for topic 5 and 0 otherwise.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("topic", topic);
		jsonObject.put("type", type);
		jsonObject.put("msgID", msgID);
		String msgStr = jsonObject.toJSONString();
		sendTotalMessage(keyID, topic == 5 ? 1 : 0,
				29, msgStr, 0);
	}

	public MessageInfo saveMessage(final String msg, int keyID, int msgUserType,
			int type, int sendFileState, int isBurn) {
		// Returns null in this class; sendTotalMessage reads the content from what this returns,
		// and uploadChatFile reads its id, content, types and burn flag.
		return null;
	}

	protected void uploadChatFile(final MessageInfo messageInfo) {
		final long id = messageInfo.getId();
		final String msgContent = messageInfo.getMsg();
		final int msgType = messageInfo.getMsgType();
		// The stored send state picks which half of a video message to upload; it is read once,
		// before the upload, and the callback compares against that value.
		final int sendState = MessageInfoService.getInstance().getSendFileState(id);
		String fileName = msgContent;
		// For a video, state 2 or 3 uploads index 0 and any other state index 1. Starting from
		// state 0, index 1 (the video name, as sendVideoMessage builds it) goes first, success
		// writes state 3 and recurses, and the second pass uploads index 0 and then sends.
		if (msgType == 12) {
			// 视频消息内容为 "封面@@视频"
			String[] fileNames = msgContent.split("@@");
			// Content without the separator has fewer than two parts and is neither uploaded nor
			// sent.
			if (fileNames == null || fileNames.length < 2) {
				return;
			}
			if (sendState == 3
					|| sendState == 2) {
				fileName = fileNames[0];
			} else {
				fileName = fileNames[1];
			}
		} else if (msgType == 14
				|| 30 == msgType
				|| (messageInfo.getMsgUserType() == 2 && msgType == 2)) {
			// For these types the content is JSON and only its img value is the file key.
			JSONObject object = JSON.parseObject(fileName);
			fileName = (String) object.get("img");
		} else if (messageInfo.getMsgUserType() == 2
				&& msgType == 3) {
			JSONObject object = JSON.parseObject(fileName);
			fileName = (String) object.get("voice");
		}
		// Only the part after the last slash locates the local file in the image cache, so key
		// 42/b_123_5.amr maps to b_123_5.amr in that folder.
		String filePath = FileUtil.getImageCachePath().getAbsolutePath() + File.separator + fileName.substring(fileName.lastIndexOf("/")+1);
		new FileUploadTask(new FileUploadTask.FileUploadCb() {

			@Override
			public void execFileUploadCb(boolean result, String errStr, String fileName) {
				// Inside this callback fileName is the callback's own parameter, which shadows the
				// local chosen above; the send payload and the what-15 message use that parameter.
				if (result) {
					if (msgType == 12
							&& sendState != 3) {
						MessageInfoService.getInstance().updateSendFileState(id,
								"3");

						uploadChatFile(messageInfo);
					} else {
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "文件消息进入发送队列");
						String resultMsg = null;
						// These types send the full stored content (the JSON or the cover@@video
						// text); all others send just the uploaded file name.
						if (msgType == 14
								|| 30 == msgType
								|| (messageInfo.getMsgUserType() == 2 && (msgType == 12
										|| msgType == 3 || msgType == 2))) {
							resultMsg = ExpressionUtil
									.returnSendMsg(keyID, type, msgType,
											msgContent, 0, messageInfo.getIsBurn());
						} else {
							resultMsg = ExpressionUtil.returnSendMsg(
									keyID, type, msgType, fileName, 0, messageInfo.getIsBurn());
						}

						ChatMsg chatMsg = new ChatMsg();
						chatMsg.setMsg(messageInfo);
						chatMsg.setJsonMsg(resultMsg);
						MessageManager.getInstance().sendOnlineMsg(chatMsg);
						// State 1 is written after the message has been handed to MessageManager.
						MessageInfoService.getInstance().updateSendFileState(id,
								"1");
					}
				} else {
					LogUtil.log(LogUtil.LOG_ENUM.INFO, "文件上传失败");
					// A failed first stage of a video writes 4 and any other failure writes 2; a
					// later call with state 4 retries index 1, and with state 2 retries index 0.
					if (msgType == 12
							&& sendState != 3) {
						MessageInfoService.getInstance().updateSendFileState(id,
								"4");
					} else {
						MessageInfoService.getInstance().updateSendFileState(id,
								"2");
					}
				}

				// fileState is 1 on success and 2 on failure; it matches the state written above
				// except for a video's first stage, which wrote 3 or 4.
				if (chatHandler != null) {
					android.os.Message msg = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileName);
					bundle.putInt("fileState", result ? 1 : 2);
					msg.setData(bundle);
					msg.what = 15;
					chatHandler.sendMessage(msg);
				}
			}

			@Override
			public void publishProgress(long progress, long totalSize) {
				if (chatHandler != null) {
					android.os.Message msg = new android.os.Message();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putLong("progress", progress);
					bundle.putLong("totalSize", totalSize);
					// Progress reports carry the whole stored content, not the file name being
					// uploaded.
					bundle.putString("msgContent", msgContent);
					msg.setData(bundle);
					chatHandler.sendMessage(msg);
				}
			}
		}).runTask(filePath, fileName, MbmApplication.getInstance()
				.getS3ChatBucket());
	}

	protected void sendTotalMessage(int keyID, int type, int msgType, String msgContent,
			int isBurn) {
		try {
			// Every type outside this list is sent at once with the stored message's content and
			// no upload.
			boolean isFile = false;
			// 需要先上传文件的消息类型
			if (2 == msgType
					|| 3 == msgType
					|| 14 == msgType
					|| 30 == msgType) {
				isFile = true;
			}
			// The message is stored first, with send state 0, so uploadChatFile can look up its
			// state by id.
			MessageInfo messageInfo = saveMessage(msgContent, keyID, type, msgType,
					0, isBurn);
			if (isFile) {
				uploadChatFile(messageInfo);
			} else {
				String resultMsg = ExpressionUtil.returnSendMsg(keyID, type, msgType,
						messageInfo.getMsg(), 0, isBurn);
				ChatMsg chatMsg = new ChatMsg();
				chatMsg.setMsg(messageInfo);
				chatMsg.setJsonMsg(resultMsg);
				MessageManager.getInstance().sendOnlineMsg(chatMsg);
			}
		} catch (Exception e) {
			// Any exception, from storing, uploading or sending, is only printed; the caller gets
			// no signal.
			e.printStackTrace();
		}
	}

	@Override
	public void handMoreSelect(int key) {
		switch (key) {
		case TAG_MORE_PHOTO:// 相册
			// Outside types 0 and 2, photos need a rights value divisible by 3: 6 allows them and
			// 10 does not.
			int right = getUser().getGangRights();
			if (!isUserType()) {
				if (right % 3 == 0) {
					photosClick(RESULT_PHOTO, 0);
				} else {
					Toast.makeText(getActivity(), "请向帮主申请开通此权限哦", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				photosClick(RESULT_PHOTO, 0);
			}
			break;
		case TAG_MORE_INTERESTING:
			sendTopic(1, 0, 0);
			break;
		case TAG_MORE_ICEBREAKING:
			sendTopic(4, 0, 0);
			break;
		case TAG_MORE_VIDEO:// 视频
			if (!isUserType()) {
				int right1 = getUser().getGangRights();
				// Video needs divisibility by 5: 10 allows it and 6 does not.
				if (right1 % 5 != 0) {
					Toast.makeText(getActivity(), "请向帮主申请开通此权限哦", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			User mUser = getUser();
			// Only sex 1 goes through the cost check; any other value opens the video chooser
			// directly.
			if (mUser.getSex() == 1) {
				int cost;

				if (isUserType()) {
					// isUserType chooses between the private-video cost and the group-video cost,
					// and the tip text follows the same choice.
					cost = LoginRegResponseUtil.getInstance().getSendPrivateVideoCost();
				} else {
					cost = LoginRegResponseUtil.getInstance().getCostGroupVideo();
				}

				// A missing VIP record counts as not enough currency, so the recharge dialog is
				// shown.
				if (mUser.getVip() != null && mUser.getVip().getCurrency() >= cost) {
					String tip;
					if (isUserType()) {

						tip = "发送专属秀需要" + cost + "美豆，是否要发专属秀?";
					} else {
						tip = "发送视频需要" + cost + "美豆，是否要发视频?";
					}
					showInfoDialog(tip, sendVideoOkListen, true, true);
				} else {
					String tip;
					if (isUserType()) {

						tip = "发送专属秀需要" + cost + "美豆，您的美豆不足，是否要去充值?";
					} else {
						tip = "发送视频需要" + cost + "美豆，您的美豆不足，是否要去充值?";
					}
					showInfoDialog(tip, noCurrencyOkListen, true, true);
				}
			} else {
				photosClick(RESULT_VIDEO, 1);
			}
			break;
		case TAG_MORE_AMBIGUOUS:
			sendTopic(2, 0, 0);
			break;
		case TAG_MORE_PRIVATE:
			sendTopic(3, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming the low-currency dialog opens TicketUi.
	 */
	private DialogInterface.OnClickListener noCurrencyOkListen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent(getActivity(), TicketUi.class);
			startActivity(intent);
		}
	};

	private DialogInterface.OnClickListener sendVideoOkListen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Confirming the cost opens the same video chooser the cost-free path uses.
			photosClick(RESULT_VIDEO, 1);
		}
	};

	private void initEmoji() {
		// Pages are built once and reused; later openings only show the panel again.
		if (fragmentPagers == null) {
			fragmentPagers = new ArrayList<EmojiFragment>();
			fragmentPagers.add(new EmojiFragment(message, keyID, type, this, 0));
			fragmentPagers.add(new EmojiFragment(message, keyID, type, this, 1));
			fragmentPagers.add(new EmojiFragment(message, keyID, type, this, 2));
			MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
			emojiPager.setAdapter(adapter);
			// An offscreen limit of size - 1 (2 for three pages) keeps every emoji page alive
			// while swiping.
			emojiPager.setOffscreenPageLimit(fragmentPagers.size() - 1);
			emojiSlidingTab.setViewPager(emojiPager);
			emojiLayout.setVisibility(View.VISIBLE);
		} else {
			emojiLayout.setVisibility(View.VISIBLE);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.switch_keyboard_btn:
			// Outside types 0 and 2 an odd rights value blocks the emoji and keyboard toggle with
			// the text-permission toast.
			if (!isUserType()) {
				int right1 = getUser().getGangRights();
				if (right1 % 2 != 0) {
					Toast.makeText(getActivity(), "请向帮主申请开通发送文字权限哦",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			try {
				if (chatMenuGrid.getVisibility() == View.VISIBLE) {
					chatMenuGrid.setVisibility(View.GONE);
				}
				// TAG_KEYBOARD means the emoji panel is showing, so the tap goes back to the
				// keyboard; any other tag opens the emoji panel and also shows message and hides
				// chatToRecordBtn.
				if (switch_keyboard_btn.getTag() == TAG_KEYBOARD) {
					if (emojiLayout.getVisibility() == View.VISIBLE) {// 展示表情
						emojiLayout.setVisibility(View.GONE);
					}
					message.requestFocus();
					Util.showIM(message);
					switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
					switch_keyboard_btn.setTag(TAG_FACE);
				} else {
					Util.hideIM(message);
					message.setVisibility(View.VISIBLE);
					chatToRecordBtn.setVisibility(View.GONE);
					initEmoji();
					switch_keyboard_btn.setBackgroundResource(R.drawable.btn_keyborad_selector);
					switch_keyboard_btn.setTag(TAG_KEYBOARD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.chat_plus_btn:
			// The keyboard and emoji panel are closed before toggling the more grid, so the grid
			// does not open beside them.
			Util.hideIM(message);
			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
			}
			if (chatMenuGrid.getVisibility() == View.VISIBLE) {
				chatMenuGrid.setVisibility(View.GONE);
			} else {
				initMoreLst();
				chatMenuGrid.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rightBtn:
			// rightBtn cycles through three modes held in its tag: send text, switch to voice, and
			// cancel voice.
			if (rightBtn.getTag() == TAG_SEND) {
				try {
					String msgs = message.getText().toString().trim();
					// The trimmed text must be 1 to 250 characters, so 300 characters or only
					// spaces are refused; the untrimmed text is what gets sent.
					if (StringUtil.isEmptyString(msgs)||msgs.length()>250) {
						Toast.makeText(getActivity(), "输入的范围只能是0-250个字",Toast.LENGTH_SHORT).show();
						break;
					}
					// 文字消息
					sendTotalMessage(keyID, type, 1,
								message.getText().toString(), 0);
					message.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Record mode is restored whether or not the send threw.
				rightBtn.setTag(TAG_RECORD);
				rightBtn.setBackgroundResource(R.drawable.btn_voice_selector);
			} else if (rightBtn.getTag() == TAG_RECORD) {
				// Record mode hides the text field, the emoji toggle and both panels and shows the
				// hold-to-record button.
				message.setVisibility(View.GONE);
				chatToRecordBtn.setVisibility(View.VISIBLE);
				switch_keyboard_btn.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				chatMenuGrid.setVisibility(View.GONE);
				Util.hideIM(message);
				rightBtn.setTag(TAG_CANCEL_RECORD);
				rightBtn.setBackgroundResource(R.drawable.btn_chat_cancel_bg);
			} else if (rightBtn.getTag() == TAG_CANCEL_RECORD) {
				message.setVisibility(View.VISIBLE);
				chatToRecordBtn.setVisibility(View.GONE);
				switch_keyboard_btn.setVisibility(View.VISIBLE);
				switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
				switch_keyboard_btn.setTag(TAG_FACE);
				// Leaving record mode picks send or record from whatever text is still in the
				// field.
				if (StringUtil.isEmptyString(message.getText().toString())) {
					rightBtn.setTag(TAG_RECORD);
					rightBtn.setBackgroundResource(R.drawable.btn_voice_selector);
				} else {
					rightBtn.setTag(TAG_SEND);
					rightBtn.setBackgroundResource(R.drawable.btn_chat_sent_bg);
				}
			}
			break;
		}

	}

	private void sendVideoMessage(String path) {
		try {
			// A thumbnail is written to a fresh chat path first; without it the message is not
			// built.
			String snapShotPath = FileUtil.getChatFilePath(".jpg");
			boolean videoThumb = VideoUtils.getSnapShotFile(getActivity().getContentResolver(),path,snapShotPath,0);
			if(!videoThumb){
				Toast.makeText(getActivity(), "获取不到视频缩略图，无法发送", Toast.LENGTH_SHORT).show();
			}else{
				// Names are userID/base name with a fixed extension: /x/abc.jpg and /x/def.mp4 for
				// user 42 give 42/abc.jpg@@42/def.mp4, the cover@@video form that uploadChatFile
				// splits.
				String picUniqueid = snapShotPath.substring(snapShotPath.lastIndexOf("/")+1, snapShotPath.lastIndexOf("."));
				String picName = getUser().getUserID() + File.separator + picUniqueid +".jpg";
				String videoUniqueid = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
				String videoName = getUser().getUserID() + File.separator + videoUniqueid +".mp4";
				String msgContent = picName +"@@"+ videoName;
				sendTotalMessage(keyID, type, 12, msgContent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
    /**
     * The body here is empty; the RESULT_VIDEO cases call it after showing the waiting dialog.
     */
    protected void uploadPrivateVideo(String imgPath, String videoPath,int isBurn,int requestCode,int currency,int videoType) {

	}
	protected void sendPicMessage(String fileName, int isBurn,int msgType) {
		try {
			sendTotalMessage(keyID, type, msgType, fileName, isBurn);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private ScreenActionReceiver.OnScreenListener onScreenListener =  new ScreenActionReceiver.OnScreenListener() {
		
		@Override
		public void screenStateChanged(boolean isOn) {
			// The listener is registered only from the record press until the stop, so only a
			// screen-off during recording reaches here.
			if(!isOn){
				stopRecordEvent();
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results can arrive after the fragment has left its activity; they are then dropped.
		if (getActivity() == null) {
			return;
		}
		// Any result code other than RESULT_CANCELED is handled as a success, including custom
		// codes.
		if (resultCode != getActivity().RESULT_CANCELED) {
			switch (requestCode) {
			case RESULT_GE_LOCAL_VIDEO:
				if(intent != null && intent.getData() != null){
					intent.getData().toString();

					// A URI that FileUtil.getPath cannot resolve ends with a toast; otherwise
					// ChatImgSetUi gets the path and its result returns as RESULT_VIDEO.
					String url = FileUtil.getPath(getActivity(), intent.getData());
					if (url == null) {
						Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent2 = new Intent(getActivity(), ChatImgSetUi.class);
					intent2.putExtra("videoUrl", url);
					intent2.putExtra("videoType", 1);
					startActivityForResult(intent2, RESULT_VIDEO);
				}else{
					Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_PHOTO: // 本地图片
				((BaseActivity) getActivity()).setDisconnectSocketOnBg(true);
				// With data, the picked URI replaces the one ImgUploadUtil holds before the crop
				// starts; with no intent nothing happens.
				if (intent != null) {
					if (intent.getData() != null) {
						ImgUploadUtil.setCamaraUri(intent.getData());
					}	
					ImgUploadUtil.showCropImage(MessageBaseFragment.this, false);	
				}
				break;
			case RESULT_CAMETA: { // 相机拍摄
				((BaseActivity)getActivity()).setDisconnectSocketOnBg(true);
				// A new temp path is made for the edit screen, while the photo itself is the
				// picFilePath set by gotoCamera; cancelling that screen returns as
				// RESULT_GO_CAMERA and reopens the camera.
				String tempFilepath = FileUtil.getChatFilePath(".jpg");
				Intent intent2 = new Intent(getActivity(), ChatImgSetUi.class);
				intent2.putExtra("picFilePath", picFilePath);
				intent2.putExtra("tempFilepath", tempFilepath);
				intent2.putExtra("isAddIcon", true);
				startActivityForResult(intent2, RESULT_GO_CAMERA);
				chatMenuGrid.setVisibility(View.GONE);
				break;
			}
			case RESULT_RECORDER: {
				String videoPath = FileUtil.getFilePath(getActivity(), intent.getData());
				if (StringUtil.isEmptyString(videoPath)) {
					Toast.makeText(getActivity(), "找不到视频路径", Toast.LENGTH_SHORT).show();
					break;
				}
				sendVideoMessage(videoPath);
				break;
			}
			case 102:
				if (intent != null ) {
					// Case 102 reads the URI last stored in ImgUploadUtil rather than the intent's
					// data and hands its path to ChatImgSetUi as a chosen picture.
					Uri uri = ImgUploadUtil.getLastCamaraUri();
					String tempFilepath = FileUtil.getFilePath(getActivity(),uri);
					String tempFilepath1 = FileUtil.getChatFilePath(".jpg");
					Intent intent2 = new Intent(getActivity(), ChatImgSetUi.class);
					intent2.putExtra("picFilePath", tempFilepath);
					intent2.putExtra("tempFilepath", tempFilepath1);
					startActivityForResult(intent2, RESULT_GO_CHOOSE_PIC);
			}
			
				chatMenuGrid.setVisibility(View.GONE);
				break;
			case RESULT_CAMETA_SELF_SHOW: { // 相机拍摄
				((BaseActivity) getActivity()).setDisconnectSocketOnBg(true);
				// Same as the camera case, but the edit screen is SelfShowSetUi and a cancel comes
				// back as RESULT_SET_SELF_IMG.
				String tempFilepath1 = FileUtil.getChatFilePath(".jpg");
				Intent intent3 = new Intent(getActivity(), SelfShowSetUi.class);
				intent3.putExtra("picFilePath", picFilePath);
				intent3.putExtra("tempFilepath", tempFilepath1);
				startActivityForResult(intent3, RESULT_SET_SELF_IMG);
				chatMenuGrid.setVisibility(View.GONE);
				break;
			}
			case RESULT_VIDEO:
			case RESULT_VIDEO_SELF_SHOW: {
				String videoImagePath = intent.getStringExtra("videoImagePath");
				String privateVideoPath = intent.getStringExtra("videoPath");
				int videoType = intent.getIntExtra("videoType", 0);
				int isBurn = intent.getIntExtra("isBurn", 0);
				int currency = intent.getIntExtra("currency", 0);
				// Both the video and its cover path are needed; if either is empty a toast is
				// shown and nothing is uploaded.
				if (StringUtil.isEmptyString(privateVideoPath)|| StringUtil.isEmptyString(videoImagePath)) {
					Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
				} else {
					showWaitingDialog("发送视频中，请稍候", true);
					// A currency above 0 uploads as a paid self-show with
					// REQUEST_SEND_SELF_SHOW_VIDEO; otherwise request code and currency are both
					// 0.
					if (currency > 0) {
						uploadPrivateVideo(videoImagePath, privateVideoPath, isBurn,
								REQUEST_SEND_SELF_SHOW_VIDEO,currency,videoType);
					}else{
						uploadPrivateVideo(videoImagePath, privateVideoPath, isBurn, 0,
								0,videoType);
					}
				}
				
				chatMenuGrid.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		} else {
			// 取消编辑后重新选择
			switch (requestCode) {
			// Only these three request codes retry; cancelling any other activity, such as the
			// pickers themselves, does nothing.
			case RESULT_GO_CHOOSE_PIC:
				gotoAlbum(RESULT_PHOTO);
				break;
			case RESULT_GO_CAMERA:
				gotoCamera(RESULT_CAMETA);
				break;
			case RESULT_SET_SELF_IMG:
				gotoCamera(RESULT_CAMETA_SELF_SHOW);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Serves the emoji pages from fragmentPagers, so it may only be created after that list is
	 * filled, as initEmoji does.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentPagers.get(position);
		}

		@Override
		public int getCount() {
			return fragmentPagers.size();
		}
	}

}
