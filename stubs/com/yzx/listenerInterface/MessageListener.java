/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: told of UCS messages, file
 * transfers and users' on-line states.
 */
package com.yzx.listenerInterface;

import com.reason.UcsReason;
import com.yzx.tcp.packet.UcsMessage;

import java.util.ArrayList;

public interface MessageListener {

	void onReceiveUcsMessage(UcsReason reason, UcsMessage message);

	void onSendUcsMessage(UcsReason reason, UcsMessage message);

	void onSendFileProgress(int uploaded);

	void onDownloadAttachedProgress(String fileId, String fileName, int uploaded, int total);

	void onUserState(ArrayList list);
}
