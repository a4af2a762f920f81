/*
 * Stand-in for the UCS (yzx) VoIP SDK's softphone engine, which no registry serves: the video
 * encoder settings handed to UCSCall.setVideoAttr.
 */
package com.gl.softphone;

public class VideoEncParam {

	public int usWidth;
	public int usHeight;
	public int ucmaxFramerate;
}
