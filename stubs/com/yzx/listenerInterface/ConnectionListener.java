/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: told how UCSService.connect
 * went, and of the network's state.
 */
package com.yzx.listenerInterface;

import com.reason.UcsReason;

public interface ConnectionListener {

	void onConnectionSuccessful();

	void onConnectionFailed(UcsReason reason);

	void onNetWorkState(int reason);
}
