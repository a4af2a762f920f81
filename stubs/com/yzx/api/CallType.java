/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: the kinds of call dial() makes.
 */
package com.yzx.api;

public enum CallType {
	VOIP, DIRECT, VIDEO, CALL_AUTO
}
