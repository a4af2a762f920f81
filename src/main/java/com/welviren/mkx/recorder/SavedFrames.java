package com.welviren.mkx.recorder;

/**
 * One camera preview frame (NV21 bytes) with the time it belongs to, in microseconds.
 */
public class SavedFrames {

	private byte[] frameBytesData;
	private long timeStamp;

	public SavedFrames(byte[] frameBytesData, long timeStamp) {
		this.frameBytesData = frameBytesData;
		this.timeStamp = timeStamp;
	}

	public byte[] getFrameBytesData() {
		return frameBytesData;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
