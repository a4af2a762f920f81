package com.welviren.mkx.util;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音: records the microphone as AMR to <image cache>/<name>.amr. When the longest
 * recording (60 s) is reached, the handler gets message 13.
 */
public class AudioRecorder {

	public static final int MSG_MAX_DURATION = 13;
	private static final int MAX_DURATION = 60 * 1000;

	public String path;
	private MediaRecorder recorder;
	private final Handler handler;
	private long startTime;
	private long voiceLength;

	public AudioRecorder(String name, Handler handler) {
		this.path = new File(FileUtil.getImageCachePath(), name + ".amr").getAbsolutePath();
		this.handler = handler;
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.setMaxDuration(MAX_DURATION);
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && handler != null) {
					handler.sendEmptyMessage(MSG_MAX_DURATION);
				}
			}
		});
		recorder.prepare();
		recorder.start();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Stops and releases the recorder; a recording too short to hold data is stopped without it.
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		voiceLength = System.currentTimeMillis() - startTime;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			LogUtil.log(LogUtil.LOG_ENUM.WARN, "录音时间太短");
		}
		recorder.release();
		recorder = null;
	}

	/**
	 * Milliseconds recorded, known after stop.
	 */
	public long getVoiceLength() {
		return voiceLength;
	}

	public MediaRecorder getRecorder() {
		return recorder;
	}
}
