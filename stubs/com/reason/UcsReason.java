/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: the reason code and message that
 * come with a hang-up or a failure.
 */
package com.reason;

public class UcsReason {

	private final int reason;
	private final String msg;

	public UcsReason(int reason, String msg) {
		this.reason = reason;
		this.msg = msg;
	}

	public int getReason() {
		return reason;
	}

	public String getMsg() {
		return msg;
	}
}
