/*
 * Downloads one video on a background thread into a temporary file, renames it to its finished
 * file and reports the outcome through a VideoDownloadCb. runTask checks that S3 information
 * exists before starting the task. doInBackground fills a map from success flag to message.
 * onPostExecute turns that map into downloadResult calls that carry the path kept in videoPath.
 * cancel stops the downloader's threads before it cancels the task itself.
 */
package com.welviren.mkx.http;

import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频下载
 */
public class VideoDownLoadTask2 extends android.os.AsyncTask<String, Integer, Map<Boolean, String>> {
	
	private VideoDownloadCb callback;
	private boolean isCancel = false;
	
	/**
	 * Kept in a field so that cancel can stop the threads of a download that doInBackground has
	 * already started.
	 */
	private FileDownloader fileDownloader;
	private String videoPath;
	
	public VideoDownLoadTask2(VideoDownloadCb callback) {
		this.callback = callback;
	}
	
	public void runTask(String ... params) {
		// Without S3 information the task is never executed, and the failure is reported at once
		// on the caller's thread.
		if(!Utils.isS3InfoExist()) {
			if(callback != null) {
				callback.downloadResult(false, "下载视频失败，因为获取S3信息失败", null);
			}
			return;
		}
		
		this.execute(params);
	}

	@Override
	protected Map<Boolean, String> doInBackground(String... params) {
		final Map<Boolean, String> result = new HashMap<Boolean, String>();
		final String downUrl = params[0];
		
		if(StringUtil.isEmptyString(downUrl)) {
			result.put(false, "下载失败，传入的参数不正确");
			return result;
		} 
		
		final File videoTempFile = FileUtil.getVideoTempFile(downUrl);
		
		try {
			fileDownloader = new FileDownloader(downUrl, videoTempFile.getAbsolutePath());
			final int fileSize = fileDownloader.getFileSize();
			
			fileDownloader.download(new DownloadProgressListener() {
				
				@Override
				public void onDownloadSize(boolean isFinish, int size) {
					if(isFinish) {
						File finishVideoFile = FileUtil.getVideoFinishFile(downUrl);
						// videoPath is set on both branches, so a failed rename still reports
						// where the finished file would have been.
						if(videoTempFile.renameTo(finishVideoFile)) {
							videoPath = finishVideoFile.getAbsolutePath();
							result.put(true, "下载成功");
						} else {
							videoPath = finishVideoFile.getAbsolutePath();
							result.put(false, "存储失败，请重试");
						}
					} else {
						if(size <= fileSize) {
							// The long multiply keeps size * 100 from overflowing int on large
							// files; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
							int progress = (int) (size * 100L / fileSize);
							callback.downloadProgress(progress);
						}
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("downloadApk downUrl:" + downUrl + "下载失败");
			result.put(false, "下载失败");
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Map<Boolean, String> result) {
		super.onPostExecute(result);
		
		if(result != null) {
			// Each key present in the map produces its own downloadResult call, with the message
			// stored under that key.
			Iterator<Boolean> iterator = result.keySet().iterator();
			
			while(iterator.hasNext()) {
				boolean key = (Boolean) iterator.next();
				
				LogUtil.log(key ? LogUtil.LOG_ENUM.INFO : LogUtil.LOG_ENUM.ERROR, result.get(key));
				if(callback != null) {
					callback.downloadResult(key, result.get(key), videoPath);
				}
			}
		} else {
			if(callback != null) {
				callback.downloadResult(false, "网络出错", videoPath);
			}
		}
	}
	
	
	public boolean cancel() {
		try {
			if(fileDownloader != null) {
				fileDownloader.stopThreads();
			}
			this.isCancel = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// cancel(true) also allows a running doInBackground to be interrupted.
		return super.cancel(true);
	}
	
	public static interface VideoDownloadCb {
		/**
		 * 
		 * @param isSuccess 是否成功
		 * @param tipStr 提示的文字
		 * @param videoPath 是否成功，此接口也返回的有视频的路径
		 */
		public void downloadResult(boolean isSuccess, String tipStr, String videoPath);
		
		/**
		 * 下载进度
		 * @param progress
		 */
		public void downloadProgress(int progress);
	}
}
