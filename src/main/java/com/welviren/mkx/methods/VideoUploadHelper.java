/*
 * Uploads a video and then its image through FileUploadTask, naming each upload after the current
 * user, the bucket and a random number. A successful video upload switches type to TYPE_IMG and
 * calls uploadFile again. The listener therefore hears once per file, along with the type that was
 * uploaded.
 */
package com.welviren.mkx.methods;

import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LogUtil;

import java.io.File;
import java.util.UUID;

public class VideoUploadHelper {
	public static int TYPE_VIDEO = 0;
	public static int TYPE_IMG   = 1;
	/**
	 * type is never set back to TYPE_VIDEO, so after a full run, a further call on the same helper
	 * uploads only the image.
	 */
	private int type             = TYPE_VIDEO;
	private boolean isCopy;
	
	private FileUploadTask uploadTask;
	
	public void setIsCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}
	
	public void uploadFile(final String videoPath, final String imgPath, final String bucketName, final OnUploadStateListener listener) {
		if(uploadTask != null) {
			// Only one upload runs per helper, because starting a new one cancels the previous
			// task.
			uploadTask.cancel(true);
		}
		
		uploadTask = new FileUploadTask(new FileUploadTask.FileUploadCb() {
					@Override
					public void publishProgress(long l, long percent) {
					}

					@Override
					public void execFileUploadCb(boolean result, String errStr, String fileName) {
						if (result) {
							// The listener receives the name after the first slash, so
							// 42/bucket_123.jpg becomes bucket_123.jpg.
							int index=fileName.indexOf("/");
							if (-1 != index) {
								String imgFileName = fileName.substring(index+1);
								if(listener != null) {
									listener.uploadResult(true, imgFileName, type);
								};
								LogUtil.log(LogUtil.LOG_ENUM.INFO,"文件上传到S3成功");
								if(type == TYPE_VIDEO) {
									type = TYPE_IMG;
									uploadFile(videoPath, imgPath, bucketName, listener);
								}
							} else {
								LogUtil.log(LogUtil.LOG_ENUM.ERROR,"文件上传到S3失败");
								if(listener != null) {
									listener.uploadResult(false, fileName, type);
								};
							}
						} else {
							
							LogUtil.log(LogUtil.LOG_ENUM.ERROR,"文件上传到S3失败");
							if(listener != null) {
								listener.uploadResult(false, fileName, type);
							};
						}
					}

				});
		
		String postfix = type == TYPE_VIDEO ? ".mp4"   : ".jpg";
		String path    = type == TYPE_VIDEO ? videoPath : imgPath;
		String fileName= MbmApplication.getInstance().getUser_2().getUserID() + "/"+bucketName+"_"+Math.abs(UUID.randomUUID().hashCode()) + postfix;
		
		// For a video, the local file comes from FileUtil's finished-video location; for an image,
		// it comes from the image loader's disc cache. Both are keyed by the generated name.
		File  file     = type == TYPE_VIDEO ? FileUtil.getVideoFinishFile(fileName) : BaseFragment.imageLoader.getDiscCache().get(fileName);
		
		uploadTask.setIsCopy(isCopy);
		uploadTask.runTask(path, fileName, bucketName, file.getAbsolutePath());
	}
	
	public interface OnUploadStateListener {
		public void uploadResult(boolean isSuccess, String tipStr, int type);
	}
}
