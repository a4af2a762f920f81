/*
 * Runs the screen for a paid one-to-one voice or video call. It checks the caller's balance, dials
 * or rings, then switches to an in-call view with a running timer, a cost or earnings figure and
 * call controls. The entry mode comes from the activity intent's chatType and is kept in
 * currentStutas, which moves from a waiting code (1–4) to a chatting code (5–8) when the call is
 * answered; layout refreshes, broadcast handling and lifecycle cleanup all branch on it. Outgoing
 * calls fetch the callee's record over HTTP and dial its UCS account from handleNetWorkData. Call
 * progress arrives as broadcasts on br, and Timer ticks reach the views through mHandler on the
 * main thread.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gl.softphone.VideoDecParam;
import com.gl.softphone.VideoEncParam;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.Bill;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ucs.UIDfineAction;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.adapter.BuyGiftAdapter;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.ui.view.SceneAnimation;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.SoundPlayer;
import com.welviren.mkx.util.StringUtil;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;
import com.yzx.api.UCSService;
import com.yzx.tools.CustomLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额检测与接通中页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CheckBalanceFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Status codes held in currentStutas: 1–4 are the waiting states set from the intent, and
	 * changeToChatStatus maps them to the answered states 5–8 (1→7, 2→5, 3→8, 4→6).
	 */
	private final static int VOICE_CALL_OUT = 2;// 音频通话
	private final static int VIDEO_CALL_OUT = 1;// 视频聊天
	private final static int VOICE_CALL_IN = 4;// 音频通话
	private final static int VIDEO_CALL_IN = 3;// 视频聊天
	private final static int CALLER_VOICEING = 5;//主叫方通话中 ---语音
	private final static int CALLER_VIDEOING = 7;//主叫方通话中 ---视频
	private final static int CALLEDER_VOICEING = 6;//被叫方通话中 ---语音
	private final static int CALLEDER_VIDEOING = 8;//被叫方通话中 ---视频
	/**
	 * Message codes for mHandler. They share its switch, so they must stay distinct from each
	 * other and from the status codes posted to it.
	 */
	private final static int REFRESH_TIME = 9;
	private final static int REFRESH_UI = 10;
	private final static int ONRESUME_VIDEO = 11;
	private final static int ONPAUSE_VIDEO = 12;
	/**
	 * Although it sits among the handler codes, this value is passed to addAsyncTack and matched
	 * against requestFlag in handleNetWorkData.
	 */
	private final static int GET_USERDATA_BYUCS = 13;//通过ucs_account获取用户信息
	private int currentStutas = -1; // 头像显示界面表现的状态，即当前用户通过何种方式进入本界面  2:音频主叫,1:视频主叫,4:音频被叫，3:视频被叫 5:语音通话进行中，7：视频通话进行中 6:语音被叫通话中
	private FileInputStream in;
	private FileOutputStream out;
	private SoundPlayer mSoundPlayer;//铃声
	/**
	 * Request flags handed to addAsyncTack and echoed back as requestFlag in handleNetWorkData.
	 * Some equal status codes numerically (GET_USER_DATA and VIDEO_CALL_OUT are both 1). That
	 * causes no clash because each group is compared only with its own variable.
	 */
	private final static int GET_USER_DATA = 1;
	private final static int GET_WONDERFUL_CHAT_BILL_RECORD = 2;
	private final static int SEND_GIFT  = 3;
	private final static int GET_DEAL_TO_USER  = 15;
	private final static int REQUEST_MEDIA = 14;
	private User otherUser = null;
	private Bill mBill;//账单
	private File mBillFile;
	/**
	 * Starts empty and is filled from the intent's userID extra or from a GET_USERDATA_BYUCS
	 * reply. getUserDataByUid and sendGift pass it to Integer.parseInt, so it must hold a decimal
	 * integer by the time either runs.
	 */
	private String mUid = "";// 对方的用户id
	/**
	 * Set from the callee record in the GET_USER_DATA reply and used as the dial target for
	 * outgoing calls.
	 */
	private String mUcsId = "";// 对方的ucsid
	private String TAG = "CheckBalanceFragment";// 打印标签
	private String UcsTAG = "ucs";// 打印标签
	private String otherImageUrl,otherUserName;// 对方头像,名称
	private LayoutInflater inflater;
	/**
	 * Intent-supplied key sent with gift, bill and dealToUser requests. It stays empty when the
	 * extra is absent.
	 */
	private String key = "";

	private LinearLayout banlance_opt,wonderful_info_opt;
	private TextView live_giftbtn;
	private RelativeLayout live_play;
	private LinearLayout live_other;// 对方
	private RelativeLayout banlance_other_head_call;
	private LinearLayout live_self;// 自己
	private LinearLayout live_opt, live_opt_silence, live_opt_camera_change,
			live_opt_free_hands, live_opt_over;// 操作
	private ImageView live_opt_silence_iv, live_opt_camera_change_iv,
			live_opt_free_hands_iv;
	private TextView live_opt_silence_txt, live_opt_camera_change_txt,
			live_opt_free_hands_txt, live_opt_over_txt;
	private LinearLayout balance_voice_layout, balance_not_enough_opt;
	private RoundedImageView banlance_other_head_image;
	private TextView banlance_other_name;
	private TextView banlance_tip, banlance_value, banlance_mb_tip, video_info_time,
			video_info_tip, video_info_value, banlance_accept_tip, refuse_or_over_text,voice_info_txt;
	private ImageView refuse_or_over ,banlance_accpet_image;// 拒绝或结束,接听图标
	private LinearLayout banlance_other,video_info_lin,voice_info_lin,check_banlance_info;
	private LinearLayout banlance_accpet;//接通等待界面的语音操作----接听
	
	private LinearLayout voice_chat_opt;// 音频聊天操作
	private ImageView voice_chat_opt_silence;
	private ImageView voice_chat_opt_handsfree;
	private ImageView voice_chat_opt_finish;
	private TextView voice_chat_opt_silence_txt,voice_info_recharge,wonderful_info_recharge;
	private TextView voice_chat_opt_handsfree_txt;
	private TextView voice_chat_opt_finish_txt;

	private Button balance_not_enough_back;//余额不足后返回
	private Button balance_not_enough_recharge;//余额不足后充值
	/**
	 * Per-minute prices. getIntentValue reads only the one that matches the call type, giving -1
	 * if the extra is missing; the other price stays 0.
	 */
	private int videoValue = 0, voiceValue = 0;

	private SceneAnimation mSceneAnimation;
	private boolean isCameraFront = false;
	private Timer mTimer;

	private TimerTask mTask;
	/**
	 * timeStart is set each time startTimer runs. timeOver is fixed by the first endTimer call; 0
	 * means the call has not ended yet.
	 */
	private long timeStart = 0L, timeOver = 0;
	private GridView pop_gridView;
	private BuyGiftAdapter mBuyGiftAdapter;
	private List<GiftInfo> giftList;
	private int currVolume = 0;// 当前音量
	private PopupWindow popupWindow;
	/**
	 * isSelfHandUp marks a local hang-up. open_headset turns true only after an answer broadcast,
	 * so headset plug events are ignored while still ringing.
	 */
	private boolean isSelfHandUp = false;
	private boolean open_headset = false;
	/**
	 * Speakerphone state saved when a headset is plugged in, so unplugging can turn the speaker
	 * back on only if it was on before.
	 */
	private boolean speakerPhoneState = false;
	/**
	 * Runs on the main thread. It receives the Timer's REFRESH_TIME ticks, REFRESH_UI requests
	 * from the receiver and clicks, and the delayed camera open/close messages from the lifecycle
	 * methods.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIME:
				// Voice calls show elapsed time in banlance_tip; video calls use video_info_time
				// in the branch below.
				if (currentStutas == CALLEDER_VOICEING || currentStutas == CALLER_VOICEING) {
					setTime(banlance_tip, (int) (System.currentTimeMillis() - timeStart));// 设置经过的时间
					// If a bill output stream and a bill both exist, every tick stamps the bill's
					// end time with now and writes its JSON to the stream.
					if (out != null) {
						if (mBill != null) {
							mBill.setEndTime(System.currentTimeMillis());
							try {
								out.write(mBill.toJson().toString().getBytes(),
										0, mBill.toJson().toString().getBytes().length);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Only the paying caller is checked. Whole elapsed minutes come from long
					// division, and one more minute is added. Example: 125000 ms gives 125000 /
					// 60000 = 2, so the call drops once the balance is below 3 × voiceValue; at
					// voiceValue 10, a balance of 25 ends it.
					if(currentStutas == CALLER_VOICEING) {
						//如果在通话过程中,发现余额不足,则主动掉线
						if (getUser().getVip().getCurrency() < (Math.ceil( (System.currentTimeMillis() - timeStart) / 60000L) + 1) * voiceValue) {
							releaseDiDiTalk();
							if(getActivity() != null)
								Toast.makeText(getActivity(), "余额不足！", Toast.LENGTH_SHORT).show();
						} else {
							// Shows the balance minus the whole minutes already used. At 125000
							// ms, price 10 and balance 100 this reads 100 − 2×10 = 80.
							banlance_mb_tip.setText("当前美豆："+(int)(getUser().getVip().getCurrency() - Math.ceil( (System.currentTimeMillis() - timeStart) / 60000L) * voiceValue));
						}
					}
				}else if (currentStutas == CALLER_VIDEOING || currentStutas == CALLEDER_VIDEOING) {
					setTime(video_info_time, (int) (System.currentTimeMillis() - timeStart));// 设置经过的时间
					// The callee sees earnings as whole minutes times videoValue. At 185000 ms and
					// price 20 that is 3 × 20 = 60.
					if (currentStutas == CALLEDER_VIDEOING) {
						video_info_value.setText((int) Math.ceil((System.currentTimeMillis() - timeStart) / 60000L) * videoValue + "");
					} else {
						// Same rule as the voice caller: hang up when the balance cannot cover the
						// minutes used plus the next one.
						if (getUser().getVip().getCurrency() < (Math.ceil( (System.currentTimeMillis() - timeStart) / 60000L ) + 1) * videoValue) {
							releaseDiDiTalk();
							Toast.makeText(getActivity(), "余额不足！", Toast.LENGTH_SHORT).show();
						} else {
							video_info_value.setText((int)(getUser().getVip().getCurrency() - Math.ceil( (System.currentTimeMillis() - timeStart) / 60000L) * videoValue) + "");
						}
					}
				}
				break;
			case REFRESH_UI:
				// Redraws the layout for whatever currentStutas holds when the message is handled.
				// Posting it lets receiver callbacks and clicks share one redraw path.
				refreshLayout(currentStutas);
				break;
			case ONRESUME_VIDEO:
				// Reached 1 s after onResume, or after an answer when the preview is not running,
				// so the camera is reopened once the views are attached.
				UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);//打开摄像头
				
				LogUtil.i(UcsTAG, "Video status refresh ....");
				break;
			case ONPAUSE_VIDEO:
				UCSCall.closeCamera(UCSCameraType.ALL);//关闭摄像头
				LogUtil.i(UcsTAG, "Video status close ....");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for initGiftPop, which inflates the gift popup layout after initView.
		this.inflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.check_banlance_ui, container,
				false);
		view.setBackgroundDrawable(ImageUtil.getDrawableFromId(getActivity(),
				R.drawable.wonderful_chat_bg));
		
		// Keeps the display on for the whole call while this fragment's activity is in front.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不锁屏
		// Must run before initView, because initView branches on currentStutas and the prices read
		// here.
		getIntentValue();
		initView(view);
		initGiftPop();

		return view;
	}
	
	//获取上一个Intent传过来的值
	private void getIntentValue() {
		// A missing chatType leaves -1. The initView switch then does nothing, and releaseDiDiTalk
		// and onBackPressed skip the hang-up.
		currentStutas = getActivity().getIntent().getIntExtra("chatType", -1);
		if(getActivity().getIntent().getStringExtra("userID") != null) mUid = getActivity().getIntent().getStringExtra("userID");
		if(getActivity().getIntent().getStringExtra("key") != null) key = getActivity().getIntent().getStringExtra("key");
		
		if(currentStutas == VIDEO_CALL_OUT || currentStutas == VIDEO_CALL_IN) {//视频通话
			videoValue = getActivity().getIntent().getIntExtra("videoValue", -1);
		} else if(currentStutas == VOICE_CALL_IN || currentStutas == VOICE_CALL_OUT) {//语音通话
			voiceValue = getActivity().getIntent().getIntExtra("voiceValue", -1);
		}
		
		// Incoming calls carry the caller's name and image in the intent. Outgoing calls load the
		// callee's from the server in handleNetWorkData.
		if (currentStutas == VOICE_CALL_IN || currentStutas == VIDEO_CALL_IN) {//通话被叫情况下
			otherImageUrl = getActivity().getIntent().getStringExtra("img");
			otherUserName = getActivity().getIntent().getStringExtra("uname");
		}
	}

	@Override
	public void onResume() {
		// For voice states, if the UCS service has lost its connection, ringing stops and the
		// activity closes immediately.
		if (currentStutas == VOICE_CALL_OUT || currentStutas == VOICE_CALL_IN || currentStutas == CALLER_VOICEING || currentStutas == CALLEDER_VOICEING) {
			super.onResume();
			if(!UCSService.isConnected()){
				CustomLog.v("掉线 连接...");
				UCSCall.stopRinging();
				getActivity().finish();
			}
		}else if (currentStutas == VIDEO_CALL_OUT || currentStutas == VIDEO_CALL_IN || currentStutas == CALLER_VIDEOING || currentStutas == CALLEDER_VIDEOING) {
			// Video states reopen the camera 1 s later through mHandler instead of calling UCSCall
			// here directly.
			mHandler.sendEmptyMessageDelayed(ONRESUME_VIDEO, 1000);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if (currentStutas == VIDEO_CALL_OUT || currentStutas == VIDEO_CALL_IN || currentStutas == CALLER_VIDEOING || currentStutas == CALLEDER_VIDEOING) {
			// The camera is closed 1 s later through the same handler, matching the delayed reopen
			// in onResume.
			mHandler.sendEmptyMessageDelayed(ONPAUSE_VIDEO, 1000);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Posts dealToUser with type 1 every time the view is torn down, whatever the call state.
		dealToUser(1);
		
		// mSoundPlayer is created in initView, so it exists here whenever onCreateView has run.
		mSoundPlayer.release();
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		// Cancelling the Timer and removing queued REFRESH_TIME messages stops tick handlers from
		// touching views after destruction.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeMessages(REFRESH_TIME);
		// br is registered in initView only for the four waiting states. Status moves only to the
		// four chatting states, so these two branches unregister in every case where it was
		// registered. With chatType -1 neither branch runs.
		if (currentStutas == VIDEO_CALL_OUT || currentStutas == VIDEO_CALL_IN || currentStutas == CALLER_VIDEOING  || currentStutas == CALLEDER_VIDEOING) {
			// The camera close is posted with a 100 ms delay. Both the ringtone and the ringback
			// tone are stopped before the receiver is unregistered.
			mHandler.sendEmptyMessageDelayed(ONPAUSE_VIDEO, 100);
			UCSCall.stopRinging();
			UCSCall.stopCallRinging();
			getActivity().unregisterReceiver(br);
		} else if (currentStutas == VOICE_CALL_OUT || currentStutas == VOICE_CALL_IN || currentStutas == CALLER_VOICEING  || currentStutas == CALLEDER_VOICEING) {
			getActivity().unregisterReceiver(br);
			UcsStopCallRing();
		}
		super.onDestroy();
	}

	private void initView(View view) {
		live_play = (RelativeLayout) view.findViewById(R.id.live_play);
		live_other = (LinearLayout) view.findViewById(R.id.live_other);
		live_self = (LinearLayout) view.findViewById(R.id.live_self);
		live_opt = (LinearLayout) view.findViewById(R.id.live_opt);
		live_opt_silence = (LinearLayout) view
				.findViewById(R.id.live_opt_silence);
		live_opt_camera_change = (LinearLayout) view
				.findViewById(R.id.live_opt_camera_change);
		live_opt_free_hands = (LinearLayout) view
				.findViewById(R.id.live_opt_free_hands);
		live_opt_over = (LinearLayout) view.findViewById(R.id.live_opt_over);
		live_opt_silence_iv = (ImageView) view
				.findViewById(R.id.live_opt_silence_iv);
		live_opt_silence_txt = (TextView) view
				.findViewById(R.id.live_opt_silence_txt);
		live_opt_camera_change_iv = (ImageView) view
				.findViewById(R.id.live_opt_camera_change_iv);
		live_opt_camera_change_txt = (TextView) view
				.findViewById(R.id.live_opt_camera_change_txt);
		live_opt_free_hands_iv = (ImageView) view
				.findViewById(R.id.live_opt_free_hands_iv);
		live_opt_free_hands_txt = (TextView) view
				.findViewById(R.id.live_opt_free_hands_txt);
		live_opt_over_txt = (TextView) view
				.findViewById(R.id.live_opt_over_txt);
		banlance_other_head_call = (RelativeLayout) view.findViewById(R.id.banlance_other_head_call);
		live_giftbtn = (TextView) view.findViewById(R.id.live_giftbtn);

		live_opt_free_hands.setOnClickListener(this);
		live_opt_silence.setOnClickListener(this);
		live_opt_camera_change.setOnClickListener(this);
		live_opt_over.setOnClickListener(this);
		live_play.setOnClickListener(this);
		live_giftbtn.setOnClickListener(this);

		balance_voice_layout = (LinearLayout) view
				.findViewById(R.id.balance_voice_layout);

		banlance_other_head_image = (RoundedImageView) view
				.findViewById(R.id.banlance_other_head_image);
		banlance_other_name = (TextView) view
				.findViewById(R.id.banlance_other_name);
		banlance_tip = (TextView) view.findViewById(R.id.banlance_tip);
		banlance_value = (TextView) view.findViewById(R.id.banlance_value);
		banlance_mb_tip = (TextView) view.findViewById(R.id.banlance_mb_tip);
		banlance_other = (LinearLayout) view.findViewById(R.id.banlance_other);
		
		banlance_opt = (LinearLayout) view.findViewById(R.id.banlance_opt);
		refuse_or_over = (ImageView) view.findViewById(R.id.refuse_or_over);
		refuse_or_over_text = (TextView) view.findViewById(R.id.refuse_or_over_text);
		voice_info_lin = (LinearLayout) view.findViewById(R.id.voice_info_lin);
		voice_info_txt = (TextView) view.findViewById(R.id.voice_info_txt);
		voice_info_recharge = (TextView) view.findViewById(R.id.voice_info_recharge);
		video_info_lin = (LinearLayout) view.findViewById(R.id.video_info_lin);
		video_info_time = (TextView) view.findViewById(R.id.video_info_time);
		video_info_tip = (TextView) view.findViewById(R.id.video_info_tip);
		video_info_value = (TextView) view.findViewById(R.id.video_info_value);
		
		wonderful_info_recharge = (TextView) view.findViewById(R.id.wonderful_info_recharge);
		
		check_banlance_info = (LinearLayout) view.findViewById(R.id.check_banlance_info);
		banlance_accpet = (LinearLayout) view.findViewById(R.id.banlance_accpet);
		banlance_accpet_image = (ImageView) view.findViewById(R.id.banlance_accpet_image);
		banlance_accept_tip = (TextView) view.findViewById(R.id.banlance_accept_tip);
		
		// Created before the entry switch because every entry branch below plays R.raw.call
		// through it.
		mSoundPlayer = new SoundPlayer(getActivity());

		voice_chat_opt = (LinearLayout) view.findViewById(R.id.voice_chat_opt);
		voice_chat_opt_finish = (ImageView) view
				.findViewById(R.id.voice_chat_opt_finish);
		voice_chat_opt_finish_txt = (TextView) view
				.findViewById(R.id.voice_chat_opt_finish_txt);
		voice_chat_opt_handsfree = (ImageView) view
				.findViewById(R.id.voice_chat_opt_handsfree);
		voice_chat_opt_handsfree_txt = (TextView) view
				.findViewById(R.id.voice_chat_opt_handsfree_txt);
		voice_chat_opt_silence = (ImageView) view
				.findViewById(R.id.voice_chat_opt_silence);
		voice_chat_opt_silence_txt = (TextView) view
				.findViewById(R.id.voice_chat_opt_silence_txt);

		voice_chat_opt_finish.setOnClickListener(this);
		voice_chat_opt_handsfree.setOnClickListener(this);
		voice_chat_opt_silence.setOnClickListener(this);
		refuse_or_over.setOnClickListener(this);
		
		banlance_accpet.setOnClickListener(this);


        wonderful_info_recharge.setOnClickListener(this);
        voice_info_recharge.setOnClickListener(this);
        
		balance_not_enough_opt = (LinearLayout) view
				.findViewById(R.id.balance_not_enough_opt);
		balance_not_enough_back = (Button) view
				.findViewById(R.id.balance_not_enough_back);
		balance_not_enough_recharge = (Button) view
				.findViewById(R.id.balance_not_enough_recharge);

		balance_not_enough_back.setOnClickListener(this);
		balance_not_enough_recharge.setOnClickListener(this);


		// 按进入方式初始化界面
		switch (currentStutas) {
		// Outgoing video: the receiver is registered first so no dial-state broadcast is missed. A
		// balance below one minute's videoValue shows the insufficient-balance controls and closes
		// the activity. Otherwise the camera is set up and the callee lookup starts.
		case VIDEO_CALL_OUT:
			UcsRigsterVideoBoardCast();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			if (getUser().getVip() != null) {
				//余额不足
				if (getUser().getVip().getCurrency() < videoValue) {
					banlance_tip.setText("你的美豆余额不足");
					banlance_value.setText(getUser().getVip().getCurrency()+"");
					banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
					banlance_opt.setVisibility(View.GONE);
					balance_not_enough_opt.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "你的美豆余额不足！",
							Toast.LENGTH_SHORT).show();
					if (mSceneAnimation != null)
						mSceneAnimation.stop();
					getActivity().finish();

				} else {
					//余额充足
					live_play.setVisibility(View.INVISIBLE);
					UcsVideoInit();
					LogUtil.i("UcsVideoInit", "UcsVideoInit ok!");
					
					// Starts the dial chain: the GET_USER_DATA reply in handleNetWorkData reads
					// the callee's UCS account and calls UcsCallVideo.
					getUserDataByUid(mUid);
					LogUtil.i("DiDiTalk", "DiDiTalk_call!");
					balance_not_enough_opt.setVisibility(View.GONE);
					banlance_tip.setText("正在接通中....");
					banlance_value.setText("支付"+videoValue+"美豆/分钟");
					banlance_other.setVisibility(View.VISIBLE);
					banlance_mb_tip.setVisibility(View.GONE);
					banlance_opt.setVisibility(View.VISIBLE);
					voice_chat_opt.setVisibility(View.GONE);
					banlance_accpet.setVisibility(View.GONE);
					refuse_or_over_text.setText("结束");
					// Restarting on completion loops the ringback sound until refreshLayout or the
					// accept click releases the player.
					mSoundPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								// 播放结束回调方法
								public void onCompletion(MediaPlayer mp) {
									mp.start();
								}
							});
					mSoundPlayer.playSound(R.raw.call);
				}
			}
			break;
		// Outgoing voice follows the same balance rule with voiceValue and the same
		// lookup-then-dial chain, without camera setup.
		case VOICE_CALL_OUT:
			UcsRigsterVoiceBoardCast();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			if (getUser().getVip() != null) {
				if (getUser().getVip().getCurrency() < voiceValue) {
					banlance_tip.setText("你的美豆余额不足");
					banlance_value.setText(getUser().getVip().getCurrency()+"");
					banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
					balance_not_enough_opt.setVisibility(View.VISIBLE);
					banlance_opt.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "你的美豆余额不足！",
							Toast.LENGTH_SHORT).show();
					if (mSceneAnimation != null) {
						mSceneAnimation.stop();
					}
					getActivity().finish();
				} else {
					getUserDataByUid(mUid);
					banlance_tip.setText("正在接通中...");
					banlance_value.setText("支付"+voiceValue+"美豆/分钟");
					banlance_opt.setVisibility(View.VISIBLE);
					refuse_or_over.setVisibility(View.VISIBLE);
					refuse_or_over_text.setText("结束");
					balance_not_enough_opt.setVisibility(View.GONE);
					banlance_mb_tip.setVisibility(View.GONE);
					banlance_accpet.setVisibility(View.GONE);
					mSoundPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								// 播放结束回调方法
								public void onCompletion(MediaPlayer mp) {
									mp.start();
								}
							});
					mSoundPlayer.playSound(R.raw.call);
				}
			}
			break;
		// Incoming video: the caller's head image is loaded from mUid/img with 2 passed for sex.
		// The camera is configured and encoder limits set, then the speaker is turned on and the
		// SDK ringing starts, all before the user answers.
		case VIDEO_CALL_IN:
			if (!StringUtil.isEmptyString(otherUserName))
				banlance_other_name.setText(otherUserName);
			if (!StringUtil.isEmptyString(otherImageUrl)) loadHeadImage(mUid + File.separator + otherImageUrl, banlance_other_head_image, 2);

			UcsRigsterVideoBoardCast();
			UcsVideoInit();
			UcsSetVideoAttr();
			UcsVideoCalled();
			
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			banlance_tip.setText("请求视频聊天");
			banlance_value.setText("赚取"+videoValue+"美豆/分钟");
			banlance_mb_tip.setVisibility(View.GONE);
			banlance_opt.setVisibility(View.VISIBLE);
			banlance_accpet.setVisibility(View.VISIBLE);
			banlance_accept_tip.setText("接听");
			refuse_or_over_text.setText("拒绝");
			mSoundPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放结束回调方法
						public void onCompletion(MediaPlayer mp) {
							mp.start();
						}
					});
			mSoundPlayer.playSound(R.raw.call);
			break;
		// Incoming voice needs no camera; it only registers the voice receiver and builds the wave
		// animation around the caller's head.
		case VOICE_CALL_IN:
			if(!StringUtil.isEmptyString(otherUserName))banlance_other_name.setText(otherUserName);
			if(!StringUtil.isEmptyString(otherImageUrl)) loadHeadImage(mUid + File.separator + otherImageUrl, banlance_other_head_image, 2);

			
			UcsRigsterVoiceBoardCast();

			callingAnimation();

			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			banlance_tip.setText("请求语音聊天");
			banlance_value.setText("赚取"+voiceValue+"美豆/分钟");
			banlance_mb_tip.setVisibility(View.GONE);
			banlance_opt.setVisibility(View.VISIBLE);
			banlance_accpet.setVisibility(View.VISIBLE);
			banlance_accept_tip.setText("接听");
			refuse_or_over_text.setText("拒绝");
			mSoundPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放结束回调方法
						public void onCompletion(MediaPlayer mp) {
							mp.start();
						}
					});
			mSoundPlayer.playSound(R.raw.call);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_play:
			// Tapping the video area shows or hides the in-call control bar.
			if (live_opt.getVisibility() == View.GONE) {
				live_opt.setVisibility(View.VISIBLE);
			} else {
				live_opt.setVisibility(View.GONE);
			}
			break;
		case R.id.live_giftbtn:
			showPop(live_play, 0, 0);
			break;
		case R.id.live_opt_silence://静音
			// The icon is chosen from the mute state before UcsSetMute flips it. If the mic is
			// muted now, the unmuted grey icon is shown because the toggle is about to unmute.
			if(UCSCall.isMicMute()) {
				live_opt_silence_iv.setImageResource(R.drawable.silence_icon);
				live_opt_silence_txt.setTextColor(Color.parseColor("#95949c"));
			} else {
				live_opt_silence_iv.setImageResource(R.drawable.silenced_icon);
				live_opt_silence_txt.setTextColor(Color.WHITE);
			}
			UcsSetMute();
			break;
		case R.id.live_opt_camera_change://切换摄像头
			UcsVideoChangeCamera();
			break;
		case R.id.live_opt_free_hands://免提
			// Same pattern as mute: the icon reflects the speaker state after the toggle that
			// follows.
			if(UCSCall.isSpeakerphoneOn()) {
				live_opt_free_hands_iv.setImageResource(R.drawable.free_hands_icon);
				live_opt_free_hands_txt.setTextColor(Color.parseColor("#95949c"));
			} else {
				live_opt_free_hands_iv.setImageResource(R.drawable.free_handsed_icon);
				live_opt_free_hands_txt.setTextColor(Color.WHITE);
			}
			UcsSetSpeakerOn();
			break;
		case R.id.live_opt_over://结束
			isSelfHandUp = true;
			releaseDiDiTalk();
			break;
		case R.id.refuse_or_over://拒绝或结束
			// In the two incoming waiting states the button rejects the call; in any other state
			// it is a local hang-up that also stops the timer.
			if(currentStutas != VIDEO_CALL_IN && currentStutas != VOICE_CALL_IN) {
				isSelfHandUp = true;
				releaseDiDiTalk();
			}else {//拒绝
				if(currentStutas == VIDEO_CALL_IN) {
					UcsHandUpOnRequest();
				} else if(currentStutas == VOICE_CALL_IN) {
					UcsHandUpOnRequest();
				}
				LogUtil.i("DiDiTalk", "DiDiTalk_answer DIDITALK_ANSWER_REJECT!");
			}
			break;
		case R.id.banlance_accpet://接听
			// Answering releases the ringtone player. A later refreshLayout calls release again
			// for chatting states.
			mSoundPlayer.release();
			// For video, currentStutas changes only when the ACTION_ANSWER broadcast reaches
			// changeToChatStatus. Voice switches to CALLEDER_VOICEING here and redraws at once.
			if(currentStutas == VIDEO_CALL_IN) {
				UcsAnswer();
				LogUtil.i("DiDiTalk", "DiDiTalk_answer DIDITALK_ANSWER_NOW!");
				live_play.setVisibility(View.VISIBLE);
				balance_voice_layout.setVisibility(View.GONE);
			} else if(currentStutas == VOICE_CALL_IN) {
				UcsAnswer();
				LogUtil.i("DiDiTalk", "DiDiTalk_answer DIDITALK_ANSWER_NOW!");
				check_banlance_info.setVisibility(View.VISIBLE);
				voice_chat_opt.setVisibility(View.VISIBLE);
				banlance_tip.setVisibility(View.GONE);
				banlance_value.setVisibility(View.GONE);
				banlance_mb_tip.setVisibility(View.GONE);
				banlance_opt.setVisibility(View.GONE);
				currentStutas = CALLEDER_VOICEING;
				mHandler.sendEmptyMessage(REFRESH_UI);
			}
			// Creates an empty bill file under the app's root path if none exists. An IOException
			// is only printed, and mBillFile stays set either way.
			mBillFile = new File(FileUtil.getValidRootPath(getActivity())
					+ File.separator + "bill");
			if (!mBillFile.exists()) {
				try {
					mBillFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.voice_chat_opt_silence://静音
			if(UCSCall.isMicMute()) {
				voice_chat_opt_silence.setImageResource(R.drawable.silence_icon);
				voice_chat_opt_silence_txt.setTextColor(Color.parseColor("#95949c"));
			} else {
				voice_chat_opt_silence.setImageResource(R.drawable.silenced_icon);
				voice_chat_opt_silence_txt.setTextColor(Color.WHITE);
			}
			UcsSetMute();
			break;
		case R.id.voice_chat_opt_handsfree://免提
			if(UCSCall.isSpeakerphoneOn()) {
				voice_chat_opt_handsfree.setImageResource(R.drawable.free_hands_icon);
				voice_chat_opt_handsfree_txt.setTextColor(Color.parseColor("#95949c"));
			} else {
				voice_chat_opt_handsfree.setImageResource(R.drawable.free_handsed_icon);
				voice_chat_opt_handsfree_txt.setTextColor(Color.WHITE);
			}
			UcsSetSpeakerOn();
			break;
		case R.id.voice_chat_opt_finish://挂断
			isSelfHandUp = true;
			releaseDiDiTalk();
			break;
		case R.id.balance_not_enough_back://余额不足时返回
			if (mSceneAnimation != null) {
				mSceneAnimation.stop();
			}
			getActivity().finish();
			break;
		case R.id.balance_not_enough_recharge:
			// Logs a statistics event for outgoing video or voice before opening TicketUi; other
			// states open it without an event.
			if(currentStutas == VIDEO_CALL_OUT) {
				StatService.onEvent(getActivity(), "CheckBalanceFragment", "直播视频->余额不足->充值");
			} else if(currentStutas == VOICE_CALL_OUT) {
				StatService.onEvent(getActivity(), "CheckBalanceFragment", "音频通话->余额不足->充值");
			}
			Intent intent = new Intent(getActivity(), TicketUi.class);
			startActivity(intent);
			break;
		case R.id.voice_info_recharge:
			Intent i = new Intent(getActivity(),TicketUi.class);
			startActivity(i);
			break;
		// Last case, so no break is needed before the shared super.onClick call.
		case R.id.wonderful_info_recharge:
			Intent j = new Intent(getActivity(),TicketUi.class);
			startActivity(j);
		}
		super.onClick(v);
	}

	/**
	 * Waiting states 1–4 repeat initView's layout and start a new wave animation. Chatting states
	 * 5–8 start the timer, release the ringtone and switch to the in-call panels.
	 */
	private void refreshLayout(int enterType) {
		switch (enterType) {
		case VIDEO_CALL_OUT:
			callingAnimation();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			if (getUser().getVip() != null) {
				// Same threshold as initView: balance below one minute's price closes the
				// activity.
				if (getUser().getVip().getCurrency() < videoValue) {
					banlance_tip.setText("你的美豆余额不足");
					banlance_value.setText(getUser().getVip().getCurrency()+"");
					banlance_mb_tip.setText("当前美豆：");
					banlance_opt.setVisibility(View.GONE);
					balance_not_enough_opt.setVisibility(View.VISIBLE);
					
					Toast.makeText(getActivity(), "你的美豆余额不足！",
							Toast.LENGTH_SHORT).show();
					if (mSceneAnimation != null)
						mSceneAnimation.stop();
					getActivity().finish();
				} else {
					balance_not_enough_opt.setVisibility(View.GONE);
					banlance_tip.setText("正在接通中....");
					banlance_value.setText(videoValue+"美豆/分钟");
					banlance_mb_tip.setText("支付：");
					banlance_other.setVisibility(View.VISIBLE);
					banlance_opt.setVisibility(View.VISIBLE);
					voice_chat_opt.setVisibility(View.GONE);
					banlance_accpet.setVisibility(View.GONE);
					refuse_or_over_text.setText("结束");
				}
			}
			break;
		case VOICE_CALL_OUT:
			callingAnimation();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			if (getUser().getVip() != null) {
				if (getUser().getVip().getCurrency() < voiceValue) {
					banlance_tip.setText("你的美豆余额不足");
					banlance_value.setText(getUser().getVip().getCurrency()+"");
					banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
					balance_not_enough_opt.setVisibility(View.VISIBLE);
					banlance_opt.setVisibility(View.GONE);
					
					Toast.makeText(getActivity(), "你的美豆余额不足！",
							Toast.LENGTH_SHORT).show();
					if (mSceneAnimation != null) {
						mSceneAnimation.stop();
					}
					getActivity().finish();
				} else {
					banlance_tip.setText("正在接通中...");
					banlance_value.setText(voiceValue+"美豆/分钟");
					banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
					banlance_opt.setVisibility(View.VISIBLE);
					refuse_or_over.setVisibility(View.VISIBLE);
					refuse_or_over_text.setText("结束");
					balance_not_enough_opt.setVisibility(View.GONE);
					banlance_accpet.setVisibility(View.GONE);
				}
			}
			break;
		case VIDEO_CALL_IN:
			callingAnimation();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			banlance_tip.setText("请求视频聊天");
			banlance_mb_tip.setText("收入：");
			banlance_opt.setVisibility(View.VISIBLE);
			banlance_accpet.setVisibility(View.VISIBLE);
			banlance_accept_tip.setText("接听");
			refuse_or_over_text.setText("拒绝");
			mSoundPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放结束回调方法
						public void onCompletion(MediaPlayer mp) {
							mp.start();
						}
					});
			mSoundPlayer.playSound(R.raw.call);
			break;
		case VOICE_CALL_IN:
			callingAnimation();
			live_play.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.VISIBLE);
			banlance_tip.setText("请求语音聊天");
			banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
			banlance_opt.setVisibility(View.VISIBLE);
			banlance_accpet.setVisibility(View.VISIBLE);
			banlance_accept_tip.setText("接听");
			refuse_or_over_text.setText("拒绝");
			mSoundPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放结束回调方法
						public void onCompletion(MediaPlayer mp) {
							mp.start();
						}
					});
			mSoundPlayer.playSound(R.raw.call);
			break;
		// startTimer resets timeStart here, so elapsed time and cost count from the moment the
		// chatting state is drawn.
		case CALLER_VOICEING:
			startTimer();
			mSoundPlayer.release();
			check_banlance_info.setVisibility(View.VISIBLE);
			voice_info_lin.setVisibility(View.VISIBLE);
			video_info_lin.setVisibility(View.GONE);
			voice_info_txt.setText("支付："+voiceValue+"美豆/分钟");
			voice_chat_opt.setVisibility(View.VISIBLE);
			banlance_tip.setVisibility(View.VISIBLE);
			banlance_tip.setText("00:00:00");
			banlance_value.setVisibility(View.GONE);
			banlance_mb_tip.setVisibility(View.VISIBLE);
			
			
			banlance_mb_tip.setText("当前美豆："+getUser().getVip().getCurrency());
			banlance_opt.setVisibility(View.GONE);
			break;
		case CALLEDER_VOICEING:
			startTimer();
			mSoundPlayer.release();
			check_banlance_info.setVisibility(View.VISIBLE);
			voice_info_lin.setVisibility(View.VISIBLE);
			video_info_lin.setVisibility(View.GONE);
			// The per-minute earnings are formatted into the string resource with voiceValue as
			// its single argument.
			voice_info_txt.setText(String.format(getResources().getString(R.string.wonderful_voice_info_called), voiceValue));
			voice_chat_opt.setVisibility(View.VISIBLE);
			banlance_tip.setVisibility(View.VISIBLE);
			banlance_tip.setText("00:00:00");
			banlance_value.setVisibility(View.GONE);
			banlance_mb_tip.setVisibility(View.GONE);
			banlance_opt.setVisibility(View.GONE);
			break;
		// Caller video shows the remaining balance and callee video shows earnings. The labels are
		// set here, and REFRESH_TIME fills video_info_value on each tick.
		case CALLER_VIDEOING:
			startTimer();
			live_play.setVisibility(View.VISIBLE);
			voice_info_lin.setVisibility(View.GONE);
			video_info_lin.setVisibility(View.VISIBLE);
			
			mSoundPlayer.release();
			live_opt.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.GONE);
			video_info_tip.setText("剩余");
			break;
		case CALLEDER_VIDEOING:
			startTimer();
			live_play.setVisibility(View.VISIBLE);
			// Only the callee hides live_other in the chatting layout.
			live_other.setVisibility(View.GONE);
			voice_info_lin.setVisibility(View.GONE);
			video_info_lin.setVisibility(View.VISIBLE);
			
			mSoundPlayer.release();
			live_opt.setVisibility(View.GONE);
			balance_voice_layout.setVisibility(View.GONE);
			video_info_tip.setText("赚取");
			
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Any known state hangs up before the default back handling runs.
		if (currentStutas != -1) {
			isSelfHandUp = true;
			releaseDiDiTalk();
		}
		return super.onBackPressed();
	}

	private void releaseDiDiTalk() {
		// Stops the timer, writing the bill end time, then hangs up. UcsHangUpOnChat closes the
		// activity 1.5 s later.
		if (currentStutas != -1) {
			endTimer();
			UcsHangUpOnChat();
			LogUtil.i("DiDiTalk", "DiDiTalk_hangUp!");
		}
	}

	/**
	 * Builds a SceneAnimation over the head-call container cycling four wave drawables, with 300
	 * passed as its third argument. Each call replaces the previous reference, and the
	 * insufficient-balance paths stop the current one.
	 */
	public void callingAnimation() {
		int[] AniDrawResource = { R.drawable.wave1, R.drawable.wave2,
				R.drawable.wave3, R.drawable.wave4 };
		mSceneAnimation = new SceneAnimation(banlance_other_head_call,
				AniDrawResource, 300);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag, String flagStr) {
		super.handleNetWorkData(result, requestFlag, flagStr);
		// Empty replies are ignored, and so are replies that arrive after the fragment is detached
		// from its activity. A code of 0 is success.
		if (!StringUtil.isEmptyString(result)) {
			if (getActivity() == null) return;
			if(requestFlag == REQUEST_MEDIA && JsonUtil.getString(result, MbmApplication.getInstance().getUser_2().getUserID()+"") == null) {
				JsonUtil.getCode(result);
			}
			int resultCode = JsonUtil.getCode(result);
			if (resultCode == 0) {
				// Parses the callee, shows the head image and name, then dials the UCS account
				// according to the outgoing call type. If parsing yields null, no call is placed.
				if (requestFlag == GET_USER_DATA) {
					String dataString = JsonUtil.getString(result, "user");
					Object resultObject = JsonUtil.json2bean(dataString, User.class);
					if (resultObject != null) {
						otherUser = (User) resultObject;
						otherUser.setJsonStr(dataString);
						loadHeadImage(otherUser.getUserID() + File.separator
								+ otherUser.getImg(), banlance_other_head_image,
								otherUser.getSex());
						banlance_other_name.setText(otherUser.getUname());
						mUcsId = otherUser.getUcsAccount();
						if (currentStutas == VIDEO_CALL_OUT) {
							UcsCallVideo(mUcsId);
						} else if (currentStutas == VOICE_CALL_OUT) {
							UcsCallVoice(mUcsId);
						}
					}
				} else if (requestFlag == GET_WONDERFUL_CHAT_BILL_RECORD) {
					// Once the server accepts the bill record, the local bill file is deleted.
					if(mBillFile != null)
						mBillFile.delete();
				} else if(requestFlag == SEND_GIFT) {
					if(getActivity() != null) Toast.makeText(getActivity(), "送礼成功", Toast.LENGTH_SHORT).show();
				} else if(requestFlag == GET_USERDATA_BYUCS) {
					String userInfo = JsonUtil.getString(result, "userInfo");
					mUid = JsonUtil.getString(userInfo, "userID");
					String uname = JsonUtil.getString(userInfo, "uname");
					if (!StringUtil.isEmptyString(uname)) {
						banlance_other_name.setText(uname);
					}
					String img = JsonUtil.getString(userInfo, "img");
					if (!StringUtil.isEmptyString(img)) {
						loadHeadImage(mUid + File.separator + img, banlance_other_head_image, 2);
					}
				}
			} else {
				// Only gift requests report failure to the user; other failed requests are
				// ignored.
				if(requestFlag == SEND_GIFT) {
					if(getActivity() != null) Toast.makeText(getActivity(), "送礼失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Formats elapsed milliseconds as HH:mm:ss. Subtracting the zone's raw offset cancels the
	 * GMT+08:00 shift, so 3725000 ms shows 01:02:05. Durations of 24 hours or more wrap around.
	 */
	private void setTime(TextView tv, int time) {

		SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss");
		dateformat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		tv.setText(dateformat.format(time - dateformat.getTimeZone().getRawOffset()));
	}

	private void startTimer() {
		// Cancelling the previous task keeps only one task posting ticks when refreshLayout runs
		// again for a chatting state.
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = REFRESH_TIME;
				// The task runs on the Timer's own thread. It only posts REFRESH_TIME, so views
				// are updated on the main thread.
				mHandler.sendMessage(msg);
			}
		};
		timeStart = System.currentTimeMillis();
		LogUtil.log("timeStart is " + timeStart);
		mTimer = new Timer();
		// The first tick comes after 200 ms and then every 500 ms, so the clock updates twice per
		// second.
		mTimer.schedule(mTask, 200, 500);
	}

	private int endTimer() {
		// timeOver is fixed on the first call, so repeated hang-ups keep the first end time for
		// the bill and the returned duration.
		if (timeOver == 0) {
			timeOver = System.currentTimeMillis();
		}
		if (out != null) {
			if (mBill != null) {
				mBill.setEndTime(timeOver);
				try {
					out.write(mBill.toJson().toString().getBytes(), 0, mBill
							.toJson().toString().getBytes().length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (mTask != null) {
			mTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		// Returns the call length in milliseconds, truncated to int.
		return (int) (timeOver - timeStart);
	}

	
	/**
	 * 向FsServer发送呼叫转接请求
	 */
	public void requestFsServer(String uid) {
		// Builds a JSON body with msgType "1" and the local and remote user IDs. A JSONException
		// is only printed, and the body built so far is still posted under REQUEST_MEDIA.
		JSONObject parameters = new JSONObject();
        try {
        	parameters.put("msgType", "1");
			parameters.put("localUserID",MbmApplication.getInstance().getUser_2().getUserID()+"");
			parameters.put("remoteUserID", uid+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        addAsyncTack(REQUEST_MEDIA, "http://sip.example:8089/SipCall/CallTransfer", (Object)parameters.toString(), RestfulHelper.RequestMethod.POST);
	}

	/**
	 * 通过用户的userId获得Ucsid
	 */
	private void getUserDataByUid(String uid) {
			// The URL template takes the user ID as an int. Integer.parseInt throws
			// NumberFormatException for an empty or non-numeric uid.
			String url = Url.getUri(Url.USERINFO_URI);
			url = String.format(url, Integer.parseInt(uid));
			addAsyncTack(GET_USER_DATA, url, RestfulHelper.RequestMethod.GET);
	}
	
	/**
	 * 通过用户的UcsId获得用户信息
	 */
	private void getUserDataByUcsid(String ucsid) {
			// Looks a user up by UCS account through a POST form field; the reply is handled under
			// GET_USERDATA_BYUCS.
			String url = Url.getUri(Url.GET_USERDATA_BY_UCSID);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("ucs_account", ucsid));
			addAsyncTack(GET_USERDATA_BYUCS, url, parameters, RestfulHelper.RequestMethod.POST);
	}

	/**
	 * 添加账单记录
	 */
	private void addBillRecord(long startTime, long endTime, int chatType) {
		// Sends a record only when both times are non-zero and they differ by more than 30 in the
		// timestamps' own units. The success reply deletes the local bill file.
		if (endTime - startTime > 30 && startTime != 0 && endTime != 0) {
			String url = Url.getUri(Url.BILL_RECORD_WONDERFUL_CHAT,Url.PORT);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("key", key));
			parameters.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
			parameters.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));
			parameters.add(new BasicNameValuePair("chatType", String.valueOf(chatType)));
			addAsyncTack(GET_WONDERFUL_CHAT_BILL_RECORD, url, parameters, RestfulHelper.RequestMethod.POST);
		}
	}

	/**
	 * 初始化送礼物的弹窗，设置适配器和点击监听
	 */
	private void initGiftPop() {
		// The popup is fixed at 600 by 700 pixels. The adapter is attached once here, and showPop
		// refills it on each display.
		View popView = inflater.inflate(R.layout.gift_popwindows_layout, null);
		popupWindow = new PopupWindow(popView, 600, 700);// 对话框
		pop_gridView = (GridView) popView.findViewById(R.id.pop_gridView);
		pop_gridView.setOnItemClickListener(this);
		mBuyGiftAdapter = new BuyGiftAdapter(getActivity());
		pop_gridView.setAdapter(mBuyGiftAdapter);
	}

	/**
	 * 
	 * @param parent 
	 *             弹窗所依附的view，弹窗居中显示
	 * @param x
	 *             x偏移量
	 * @param y
	 *             y偏移量
	 */
	private void showPop(View parent, int x, int y) {
		// The gift list is re-read on every show. A null list leaves the adapter with whatever it
		// showed before.
		giftList = LoginRegResponseUtil.getInstance().getSaleGiftList();
		if(giftList != null) {
		    mBuyGiftAdapter.refreshListView(giftList);
		}
		popupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
		// Focusable and outside-touch are set after showAtLocation; update() applies them to the
		// window already shown.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match giftList because showPop filled the adapter from this same list just
		// before the popup appeared.
		GiftInfo giftInfo = giftList.get(position);
		int giftId = giftInfo.getGiftID();
		sendGift(giftId);
		popupWindow.dismiss();
	}

	/**
	 * 送礼物
	 */
	private void sendGift(int giftId) {
		String url = Url.getUri(Url.LIMIT_SHOW_SEND_GIFT);
		// The template is filled with the numeric receiver ID, the key, the gift ID and a fixed 1.
		url = String.format(url, Integer.parseInt(mUid), key, giftId, 1);
		addAsyncTack(SEND_GIFT, url, RestfulHelper.RequestMethod.GET);
	}

	private void changeToChatStatus() {
		// Maps each waiting state to its chatting state; a state that is already chatting stays
		// unchanged.
		if(currentStutas == VIDEO_CALL_OUT) {
			currentStutas = CALLER_VIDEOING;
		} else if(currentStutas == VOICE_CALL_OUT) {
			currentStutas = CALLER_VOICEING;
		} else if(currentStutas == VIDEO_CALL_IN) {
			currentStutas = CALLEDER_VIDEOING;
		} else if(currentStutas == VOICE_CALL_IN) {
			currentStutas = CALLEDER_VOICEING;
		}
		// REFRESH_UI is sent even when the state did not change, so refreshLayout runs again and
		// startTimer resets timeStart.
		mHandler.sendEmptyMessage(REFRESH_UI);
	}
	
	private void UcsRigsterVoiceBoardCast() {
		// The voice filter adds the callback and local-hangup actions. The video filter below adds
		// network state instead. Each filter decides which branches of br can fire.
		IntentFilter ift = new IntentFilter();
		ift.addAction(UIDfineAction.ACTION_DIAL_STATE);
		ift.addAction(UIDfineAction.ACTION_CALL_BACK);
		ift.addAction(UIDfineAction.ACTION_ANSWER);
		ift.addAction(UIDfineAction.ACTION_CALL_TIME);
		ift.addAction(UIDfineAction.ACTION_DIAL_HANGUP);
		ift.addAction(Intent.ACTION_HEADSET_PLUG);
		getActivity().registerReceiver(br, ift);
	}
	private void UcsRigsterVideoBoardCast() {
		IntentFilter ift = new IntentFilter();
		ift.addAction(UIDfineAction.ACTION_DIAL_STATE);
		ift.addAction(UIDfineAction.ACTION_ANSWER);
		ift.addAction(UIDfineAction.ACTION_CALL_TIME);
		ift.addAction(UIDfineAction.ACTION_NETWORK_STATE);
		ift.addAction(Intent.ACTION_HEADSET_PLUG);
		getActivity().registerReceiver(br, ift);
	}
	private void UcsVideoInit() {
		// Sets rotation, binds the remote and self preview containers, then selects camera index
		// 1.
		monitorRoation();
		UCSCall.initCameraConfig(getActivity(), live_other, live_self);
		UCSCall.switchCameraDevice(1,RotateType.DEFAULT);
	}
	private void UcsVideoChangeCamera() {
		// Toggles between camera indexes 0 and 1: 0 goes to 1, and anything else goes to 0.
		if(UCSCall.getCurrentCameraIndex() == 0) {
			UCSCall.switchCameraDevice(1,RotateType.DEFAULT);
		} else {
			UCSCall.switchCameraDevice(0,RotateType.DEFAULT);
		}
	}
	//被叫时打开扬声器并响铃
	private void UcsVideoCalled() {
		UCSCall.setSpeakerphone(true);
		UCSCall.startRinging(true);
	}
	private void UcsCallVideo(String calledUid) {
		// Turns the speaker off and asks the call service by broadcast to dial the callee's UCS
		// account with type 3. The userdata is "ownID-price"; user 1024 at videoValue 20 sends
		// "1024-20".
		UCSCall.setSpeakerphone(false);
		Intent intent = new Intent(UIDfineAction.ACTION_DIAL);
		String userData = getUser().getUserID()+"-"+ videoValue;
		getActivity().sendBroadcast(intent.putExtra("call_uid", calledUid).putExtra("type", 3).putExtra("userdata", userData));
	}
	private void UcsCallVoice(String calledUid) {
		UCSCall.setSpeakerphone(false);
		Intent intent = new Intent(UIDfineAction.ACTION_DIAL);
		// Same as the video dial, but with type 1 and voiceValue.
		String userData = getUser().getUserID()+"-"+ voiceValue;
		getActivity().sendBroadcast(intent.putExtra("call_uid", calledUid).putExtra("type", 1).putExtra("userdata", userData));
	}
	private void UcsHandUpOnRequest() {
		// Rejects an incoming call: stops the ringtone, hangs up, and closes the activity after
		// 1500 ms. The getActivity() check skips the finish if the fragment has detached by then.
		UCSCall.stopRinging();
		UCSCall.hangUp("");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null)
					getActivity().finish();
			}
		},1500);
	}
	private void UcsHangUpOnChat() {
		UCSCall.stopRinging();
		// Also turns the speaker off before hanging up. The activity closes after the same 1.5 s
		// delay.
		UCSCall.setSpeakerphone(false);
		UCSCall.hangUp("");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null)
					getActivity().finish();
			}
		},1500);
	}
	private void UcsSetMute() {
		// Reads the current mute state and sets the opposite; the speaker toggle below works the
		// same way.
		UCSCall.setMicMute(!UCSCall.isMicMute());
	}
	private void UcsSetSpeakerOn() {
		UCSCall.setSpeakerphone(!UCSCall.isSpeakerphoneOn());
	}
	private void UcsStopCallRing() {//关闭回铃音
		UCSCall.stopCallRinging();
	}
	private void UcsAnswer() {
		UCSCall.stopRinging();
		// Answers with the speaker off. For video, the ACTION_ANSWER broadcast later turns the
		// speaker back on.
		UCSCall.answer("");
		UCSCall.setSpeakerphone(false);
	}

	private void UcsSetVideoAttr() {
		// The decoder is capped at 15 fps and the encoder at 640×640 and 12 fps. In this fragment
		// only the incoming video path sets these, before ringing.
		VideoDecParam vdp=new VideoDecParam();
		vdp.ucmaxFramerate = 15;
		VideoEncParam vep=new VideoEncParam();
		vep.usHeight = 640;
		vep.usWidth = 640;
		vep.ucmaxFramerate = 12;
		LogUtil.i("UcsVideoInit", "UcsSetVideoAttr");
		UCSCall.setVideoAttr(vdp, vep);
	}

	private void monitorRoation() {
		UCSCall.videoSetSendReciveRotation(0, 0);
	}


	private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Voice and video states are handled in separate branches. A broadcast that arrives
            // while currentStutas is -1 is ignored.
            if(currentStutas == VOICE_CALL_OUT || currentStutas == VOICE_CALL_IN 
					|| currentStutas == CALLER_VOICEING || currentStutas == CALLEDER_VOICEING) {
            	if(intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {
            		int state = intent.getIntExtra("state", 0);
            		LogUtil.i(UcsTAG, "AUDIO_CALL_STATE:"+state);
            		if(UIDfineAction.dialState.keySet().contains(state)) {
            			LogUtil.i(UcsTAG, state+UIDfineAction.dialState.get(state));
            		} else {
            			if(state >= 300233 && state <= 300243) {
            				switch (state) {
								case 300211:
									LogUtil.i(UcsTAG, "余额不足");
									break;
								default:
									break;
							}
            			}
            		}
            		
					// State 300247 on an unanswered incoming voice call stops both the ringback
					// tone and the ringtone.
					if(currentStutas == VOICE_CALL_IN && state == 300247) {
						UcsStopCallRing();//关闭回铃音
						UCSCall.stopRinging();//关闭电话铃
            		}
					// 挂断类状态，1.5秒后退出
					if (state == 300213
							|| state == 300225
							|| state == 300226
							|| state == 300248) {
						LogUtil.i(UcsTAG, "收到挂断信息");
						UCSCall.stopRinging();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null)
									getActivity().finish();
							}
						}, 1500);
					} else if(state >= 300210 && state <= 300249 
								&& state != 300221 
								&& state != 300222
								&& state != 300247
								|| state == 300221) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null)
									getActivity().finish();
							}
						}, 3000);
					}
            	} else if(intent.getAction().equals(UIDfineAction.ACTION_CALL_BACK)) {
            		// After a successful callback, both tones stop and the activity closes after
            		// 1.5 s.
            		LogUtil.i(UcsTAG, "回拨成功后关闭回铃音，1.5秒后推出Activity，等待回拨电话");
            		UcsStopCallRing();
					UCSCall.stopRinging();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null)
								getActivity().finish();
						}
					}, 1500);
            	} else if(intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {//接通
            		// On answer: stop the ringback tone, use the earpiece, switch to the chatting
            		// state, and start honouring headset events.
            		UcsStopCallRing();
            		UCSCall.setSpeakerphone(false);
					changeToChatStatus();
					open_headset = true;
            	}else if(intent.getAction().equals(UIDfineAction.ACTION_DIAL_HANGUP)) {//点击本端挂断通知
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null)
								getActivity().finish();
						}
					}, 1500);
            	}else if(intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
            		// 计时广播不做处理
            	}else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {//线控操作
        			// Plugging in a headset saves the speaker state and forces the earpiece.
        			// Unplugging restores the speaker only if it was on when the headset went in.
        			if(intent.getIntExtra("state", 0) == 1 && open_headset) {//插入状态,耳机
        				LogUtil.i(UcsTAG, "Speaker false");
        				speakerPhoneState = UCSCall.isSpeakerphoneOn();
        				UCSCall.setSpeakerphone(false);
        			} else if(intent.getIntExtra("state", 0) == 0 && open_headset) {//拔出状态，喇叭
        				if(speakerPhoneState)
							UCSCall.setSpeakerphone(true);
        			}
            	}
            } else if(currentStutas == VIDEO_CALL_OUT || currentStutas == VIDEO_CALL_IN
            		|| currentStutas == CALLER_VIDEOING || currentStutas == CALLEDER_VIDEOING) {
            	if(intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {
        			int state = intent.getIntExtra("state", 0);
    				LogUtil.i(UcsTAG, "VIDEO_CALL_STATE:"+state);
            		UIDfineAction.dialState.keySet().contains(state);
               		
               		// 挂断类状态，1秒后退出
               		if(state == 300213 
               				|| state == 300225 
               				|| state == 300226 
               				|| state == 300248) {
        				UCSCall.stopCallRinging();
        				new Handler().postDelayed(new Runnable() {
        					@Override
        					public void run() {
        						if (getActivity() != null)
        							getActivity().finish();
        					}
        				}, 1000);
        			} else if((state >= 300210 && state <= 300249
        						&&state != 300221
        						&&state != 300222
        						&&state != 300247)
        						|| state == 300221) {
        				new Handler().postDelayed(new Runnable() {
        					@Override
        					public void run() {
        						if (getActivity() != null)
        							getActivity().finish();
        					}
        				}, 3000);
        			}
        			
        			// State 300247 reopens the camera, except on an unanswered incoming video
        			// call.
        			if(currentStutas != VIDEO_CALL_IN && state == 300247){
                		UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);//打开摄像头
        			}
            	}else if(intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {
            		// Video answers go to the speaker and stop both tones. If the preview is not
            		// running, the camera is reopened 1 s later through mHandler.
            		UCSCall.setSpeakerphone(true);
            		UCSCall.stopCallRinging();
					UCSCall.stopRinging();
					changeToChatStatus();
					open_headset = true;
					if(!UCSCall.isCameraPreviewStatu(getActivity()))
						mHandler.sendEmptyMessageDelayed(ONRESUME_VIDEO, 1000);
            	}else if(intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
            		
            	}else if(intent.getAction().equals(UIDfineAction.ACTION_NETWORK_STATE)) {
            		switch (intent.getIntExtra("state", 0)) {
					default:
						break;
					}
            	}else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        			if(intent.getIntExtra("state", 0) == 1 && open_headset) {//插入状态
        				LogUtil.i(UcsTAG, "Speaker false");
        				speakerPhoneState = UCSCall.isSpeakerphoneOn();
        				UCSCall.setSpeakerphone(false);
        			} else if(intent.getIntExtra("state", 0) == 0 && open_headset){//拔出状态
        				LogUtil.i(UcsTAG, "headset unplug");
        				if(speakerPhoneState) {
        					CustomLog.e("Speaker true");
        					UCSCall.setSpeakerphone(true);
        				}
        			}
            	}
            }
        }
    };
 
    public void dealToUser(int type) {
  		// Posts the key and the type; the reply is handled under GET_DEAL_TO_USER, which has no
  		// branch in handleNetWorkData.
  		String url = Url.getUri(Url.DEAL_TO_USER_URL,Url.PORT);
  		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
  		parameters.add(new BasicNameValuePair("key", key));
  		parameters.add(new BasicNameValuePair("type", type+""));
  		addAsyncTack(GET_DEAL_TO_USER, url, parameters, RestfulHelper.RequestMethod.POST);
  	}
}
