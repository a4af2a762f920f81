/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: told the states of a call.
 */
package com.yzx.listenerInterface;

import com.reason.UcsReason;
import com.yzx.api.UCSCameraType;

public interface CallStateListener {

	void onIncomingCall(String callId, String callType, String call, String name, String userData);

	void onAlerting(String callId);

	void onAnswer(String callId);

	void onDialFailed(String callId, UcsReason reason);

	void onHangUp(String callId, UcsReason reason);

	void onCallBackSuccess();

	void onDTMF(int dtmf);

	void onCameraCapture(String callId);

	void onRemoteCameraMode(UCSCameraType cameraMode);
}
