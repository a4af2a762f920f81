/*
 * Pairs a voice file path with the ImageView for its icon; both are fixed at construction and only
 * readable afterwards.
 */
package com.welviren.mkx.model;

import android.widget.ImageView;

public class PlayingVoiceInfo {

	private String path;
	private ImageView voiceIcon;

	public PlayingVoiceInfo(String path, ImageView voiceIcon) {
		this.path = path;
		this.voiceIcon = voiceIcon;
	}

	public String getPath() {
		return path;
	}

	public ImageView getImageView() {
		return voiceIcon;
	}
}
