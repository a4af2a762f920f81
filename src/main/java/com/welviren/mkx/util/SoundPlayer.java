/*
 * Plays sound resources one at a time. Each playSound stops and releases the previous player
 * before creating a new one, and attaches the stored completion listener to it. stop and release
 * both free the current player and clear the field, so later calls do nothing.
 */
package com.welviren.mkx.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 声音播放器
 */
public class SoundPlayer {

	private Context mContext;

	private MediaPlayer mCurrentMediaPlayer;

	private MediaPlayer.OnCompletionListener listener;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SoundPlayer(Context context) {
		this.mContext = context;
	}

	/**
	 * 播放声音
	 * 
	 * @param resId
	 */
	public void playSound(int resId) {
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.release();
		}
		// MediaPlayer.create returns null when the resource can't be prepared; the field then
		// stays null and nothing plays.
		mCurrentMediaPlayer = MediaPlayer.create(mContext, resId);
		if(listener != null && mCurrentMediaPlayer != null){
			mCurrentMediaPlayer.setOnCompletionListener(listener);
		}
		if (mCurrentMediaPlayer != null) {
			try {
				mCurrentMediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the player without calling stop first.
	 */
	public void release() {
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.release();
			mCurrentMediaPlayer = null;
		}
	}

	public void stop() {
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.release();
			mCurrentMediaPlayer = null;
		}
	}

	/**
	 * Applies only to players created by later playSound calls, not to the one already playing.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
	}

}
