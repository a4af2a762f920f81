/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves. A call carries no media and has
 * no far end: dial() reports alerting at once, and the far end answers after ANSWER_DELAY_MS of
 * ringing unless the call is hung up first; hangUp() acts on the current call, and answer()
 * connects it, or with no current call the call coming in, with the same states. All states reach
 * the call-state listeners on the main thread. Speaker, microphone, ringing and camera settings
 * are only kept.
 */
package com.yzx.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.gl.softphone.VideoDecParam;
import com.gl.softphone.VideoEncParam;
import com.reason.UcsReason;
import com.yzx.listenerInterface.CallStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSCall {

	static final long ANSWER_DELAY_MS = 3000;
	/** Reason given with a hang-up made on this side. */
	static final int REASON_LOCAL_HANGUP = 0;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final List<CallStateListener> callStateListeners = new CopyOnWriteArrayList<CallStateListener>();

	private static int callCount;
	private static String currentCallId;
	private static boolean answered;

	private static boolean speakerphone;
	private static boolean micMute;
	private static boolean ringing;
	private static boolean callRinging;
	private static boolean cameraPreview;
	private static boolean cameraOpen;
	private static int cameraIndex;
	private static RotateType rotateType = RotateType.DEFAULT;
	private static ViewGroup remoteView;
	private static ViewGroup localView;
	private static VideoDecParam decParam;
	private static VideoEncParam encParam;
	private static int sendRotation;
	private static int receiveRotation;

	public static void addCallStateListener(CallStateListener listener) {
		if (!callStateListeners.contains(listener)) {
			callStateListeners.add(listener);
		}
	}

	public static void dial(Context context, CallType type, String callee) {
		final String callId = type.name() + "-" + callee + "-" + (++callCount);
		currentCallId = callId;
		answered = false;
		callRinging = true;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (callId.equals(currentCallId)) {
					for (CallStateListener l : callStateListeners) {
						l.onAlerting(callId);
					}
				}
			}
		});
		MAIN.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (callId.equals(currentCallId) && !answered) {
					answerCurrent();
				}
			}
		}, ANSWER_DELAY_MS);
	}

	/** Asks for a call-back between the two numbers; the request is always accepted. */
	public static void callBack(Context context, String phone, String fromSerNum, String toSerNum) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				for (CallStateListener l : callStateListeners) {
					l.onCallBackSuccess();
				}
			}
		});
	}

	public static void answer(String callId) {
		if (currentCallId == null) {// a call coming in, which the far end made
			currentCallId = callId;
			answered = false;
		}
		if (!answered) {
			answerCurrent();
		}
	}

	public static void hangUp(String callId) {
		if (currentCallId == null) {
			return;
		}
		final String ended = currentCallId;
		currentCallId = null;
		callRinging = false;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				for (CallStateListener l : callStateListeners) {
					l.onHangUp(ended, new UcsReason(REASON_LOCAL_HANGUP, "hang up"));
				}
			}
		});
	}

	private static void answerCurrent() {
		final String callId = currentCallId;
		answered = true;
		callRinging = false;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				for (CallStateListener l : callStateListeners) {
					l.onAnswer(callId);
				}
			}
		});
	}

	/** Drops the listeners and the current call, as UCSService.uninit does. */
	static void release() {
		callStateListeners.clear();
		currentCallId = null;
		remoteView = null;
		localView = null;
	}

	public static void startRinging(boolean loud) {
		ringing = true;
	}

	public static void stopRinging() {
		ringing = false;
	}

	public static void stopCallRinging() {
		callRinging = false;
	}

	public static void setSpeakerphone(boolean on) {
		speakerphone = on;
	}

	public static boolean isSpeakerphoneOn() {
		return speakerphone;
	}

	public static void setMicMute(boolean mute) {
		micMute = mute;
	}

	public static boolean isMicMute() {
		return micMute;
	}

	public static void setCameraPreViewStatu(Context context, boolean preview) {
		cameraPreview = preview;
	}

	public static boolean isCameraPreviewStatu(Context context) {
		return cameraPreview;
	}

	public static void initCameraConfig(Context context, ViewGroup remote, ViewGroup local) {
		remoteView = remote;
		localView = local;
	}

	public static void switchCameraDevice(int index, RotateType rotate) {
		cameraIndex = index;
		rotateType = rotate;
	}

	public static int getCurrentCameraIndex() {
		return cameraIndex;
	}

	public static void refreshCamera(UCSCameraType cameraType, UCSFrameType frameType) {
		cameraOpen = true;
	}

	public static void closeCamera(UCSCameraType cameraType) {
		cameraOpen = false;
	}

	public static void setVideoAttr(VideoDecParam dec, VideoEncParam enc) {
		decParam = dec;
		encParam = enc;
	}

	public static void videoSetSendReciveRotation(int send, int receive) {
		sendRotation = send;
		receiveRotation = receive;
	}
}
