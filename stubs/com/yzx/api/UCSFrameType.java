/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: the frame a camera is opened with.
 */
package com.yzx.api;

public enum UCSFrameType {
	ORIGINAL
}
