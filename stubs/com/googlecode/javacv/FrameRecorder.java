/*
 * Stand-in for JavaCV's FrameRecorder (the camera codec), which no registry serves. It encodes
 * nothing: start() creates the output file, each recorded image's bytes and each batch of audio
 * samples (16-bit, big-endian) are appended raw in the order given, and stop() closes the file,
 * so a recording leaves its file behind. The settings are kept for the subclass that names the
 * file.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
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

	private DataOutputStream out;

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

	public synchronized void start() throws Exception {
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
		} catch (IOException e) {
			throw new Exception("cannot create " + filename, e);
		}
	}

	public synchronized void record(opencv_core.IplImage image) throws Exception {
		ByteBuffer data = image.getByteBuffer();
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		try {
			output().write(bytes);
		} catch (IOException e) {
			throw new Exception("cannot write " + filename, e);
		}
	}

	public synchronized void record(ShortBuffer samples) throws Exception {
		ShortBuffer data = samples.duplicate();
		DataOutputStream stream = output();
		try {
			while (data.hasRemaining()) {
				stream.writeShort(data.get());
			}
		} catch (IOException e) {
			throw new Exception("cannot write " + filename, e);
		}
	}

	public synchronized void stop() throws Exception {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			throw new Exception("cannot close " + filename, e);
		} finally {
			out = null;
		}
	}

	/** Stops a recording still running. */
	public void release() throws Exception {
		stop();
	}

	private DataOutputStream output() throws Exception {
		if (out == null) {
			throw new Exception("not started: " + filename, null);
		}
		return out;
	}

	public static class Exception extends java.lang.Exception {

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
