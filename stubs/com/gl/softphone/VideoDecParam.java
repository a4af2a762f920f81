/*
 * Stand-in for the UCS (yzx) VoIP SDK's softphone engine, which no registry serves: the video
 * decoder settings handed to UCSCall.setVideoAttr.
 */
package com.gl.softphone;

public class VideoDecParam {

	public int ucmaxFramerate;
}
