package com.welviren.mkx.recorder;

/**
 * The settings a recording is made with. VideoUtils.getRecorderParameter sets the quality and
 * bitrate for the chosen resolution; the rest is the same for all.
 */
public class RecorderParameters {

	private int audioSamplingRate = VideoUtils.AUDIO_SAMPLE_RATE;
	private int videoFrameRate = 30;
	private String videoOutputFormat = "mp4";
	private int videoCodec = 13;// MPEG-4
	private int audioCodec = 86018;// AAC
	private int audioBitrate = 64000;
	private int videoQuality;
	private int videoBitrate;

	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public String getVideoOutputFormat() {
		return videoOutputFormat;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	public int getAudioCodec() {
		return audioCodec;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}
}
