package com.welviren.mkx.http;

/**
 * 下载进度: size is the number of bytes downloaded so far; isFinish is true once, at the end.
 */
public interface DownloadProgressListener {
	public void onDownloadSize(boolean isFinish, int size);
}
