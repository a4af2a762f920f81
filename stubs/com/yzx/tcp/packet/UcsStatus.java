/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: the on-line state of one UCS
 * user, as MessageListener.onUserState lists them.
 */
package com.yzx.tcp.packet;

public class UcsStatus {

	private final String uid;

	public UcsStatus(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
