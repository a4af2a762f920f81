package com.welviren.mkx.ui.view;

import android.media.MediaPlayer;

import com.welviren.mkx.util.LogUtil;

/**
 * The one player for voice messages, shared by the chat screens so that only one voice plays at a
 * time. startVoice plays a file from its path; stopVoice stops it without calling the completion
 * listener, which is called only when a voice plays to its end.
 */
public class MyMediaPlayer extends MediaPlayer {

	private static MyMediaPlayer instance;

	private MyMediaPlayer() {
		super();
	}

	public static synchronized MyMediaPlayer getInstence() {
		if (instance == null) {
			instance = new MyMediaPlayer();
		}
		return instance;
	}

	public void startVoice(String path) {
		try {
			reset();
			setDataSource(path);
			prepare();
			start();
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "播放语音出错: " + path);
			reset();
		}
	}

	public void stopVoice() {
		if (isPlaying()) {
			stop();
		}
		reset();
	}
}
