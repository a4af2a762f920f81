/*
 * Stand-in for JavaCV's FrameRecorder (the camera codec), which no registry serves: the base of
 * the app's recorder (FFmpegFrameRecorder), which writes the file in start, record and stop. It
 * holds the file name, the image size and the timestamp of the next image that the subclass
 * writes with; the codec settings are only kept.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.nio.ShortBuffer;

public abstract class FrameRecorder {

	protected final String filename;
	protected int imageWidth;
	protected int imageHeight;
	protected int audioChannels;
	protected String format;
	protected int videoCodec;
	protected int audioCodec;
	protected int videoBitrate;
	protected int audioBitrate;
	protected int sampleRate;
	protected double frameRate;
	protected double videoQuality;
	protected double audioQuality;
	protected long timestamp;

	protected FrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoQuality(double videoQuality) {
		this.videoQuality = videoQuality;
	}

	public void setAudioQuality(double audioQuality) {
		this.audioQuality = audioQuality;
	}

	/** Time of the next recorded image, in microseconds. */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void record(opencv_core.IplImage image) throws Exception;

	public abstract void record(ShortBuffer samples) throws Exception;

	public abstract void stop() throws Exception;

	/** Stops a recording still running. */
	public void release() throws Exception {
		stop();
	}

	public static class Exception extends java.lang.Exception {

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
