package com.welviren.mkx.http;

import com.welviren.mkx.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载任务 (voice messages): execute(fileName, localPath) downloads the stored file to
 * localPath and reports through VideoDownloadCb on the main thread.
 */
public class FileDownLoadTask extends AsyncTask<String, Integer, Boolean> {

	private final VideoDownloadCb callback;
	private String fileName;
	private String localPath;
	private String errStr = "";

	public interface VideoDownloadCb {
		public void handleVideoDownload(boolean result, String errStr, String fileName, String videoPath);
	}

	public FileDownLoadTask(VideoDownloadCb callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		fileName = params[0];
		localPath = params[1];
		// Written beside the target first, so a broken download never looks like a finished file.
		File tempFile = new File(localPath + ".tmp");
		try {
			new FileDownloader(fileName, tempFile.getAbsolutePath()).download(new DownloadProgressListener() {
				@Override
				public void onDownloadSize(boolean isFinish, int size) {
					if (isFinish) {
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "下载完成:" + fileName + "," + size + "字节");
					}
				}
			});
			if (tempFile.renameTo(new File(localPath))) {
				return true;
			}
			errStr = "存储失败";
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "下载失败:" + fileName + "," + e.getMessage());
			errStr = "下载失败";
		}
		tempFile.delete();
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.handleVideoDownload(result, errStr, fileName, localPath);
		}
	}
}
