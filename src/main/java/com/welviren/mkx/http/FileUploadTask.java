package com.welviren.mkx.http;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * 上传文件到S3: PUT <s3Url>/<bucket>/<fileName> with the file as body, signed like every file store
 * request (Date and "OSS keyID:signature"). The chat bucket is signed with the chat keys, the
 * others with the account keys. The callback gets the stored name (e.g. "42/bucket_7.jpg") on the
 * main thread.
 */
public class FileUploadTask extends AsyncTask<String, Long, Boolean> {

	private final FileUploadCb callback;
	private boolean isCopy;
	private String filePath;
	private String fileName;
	private String bucketName;
	private String copyPath;
	private String errStr = "";

	public interface FileUploadCb {
		/**
		 * @param fileName the stored name that was given to runTask
		 */
		public void execFileUploadCb(boolean result, String errStr, String fileName);

		public void publishProgress(long progress, long totalSize);
	}

	public FileUploadTask(FileUploadCb callback) {
		this.callback = callback;
	}

	/**
	 * With true, a successful upload also copies the file to the copy path given to runTask, so
	 * the app shows it without downloading it again.
	 */
	public void setIsCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}

	/**
	 * Uploads to the app's own bucket.
	 */
	public void runTask(String filePath, String fileName) {
		runTask(filePath, fileName, MbmApplication.getInstance().getS3BucketName());
	}

	public void runTask(String filePath, String fileName, String bucketName) {
		runTask(filePath, fileName, bucketName, null);
	}

	public void runTask(String filePath, String fileName, String bucketName, String copyPath) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.bucketName = bucketName;
		this.copyPath = copyPath;
		// Without the keys nothing can be signed, so the failure is told at once.
		if (!Utils.isS3InfoExist()) {
			if (callback != null) {
				callback.execFileUploadCb(false, "上传失败，因为获取S3信息失败", fileName);
			}
			return;
		}
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = StringUtil.isEmptyString(filePath) ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			errStr = "上传的文件不存在";
			return false;
		}
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			MbmApplication app = MbmApplication.getInstance();
			String resource = "/" + bucketName + "/" + fileName;
			String contentType = URLConnection.guessContentTypeFromName(fileName);
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			String date = Utils.getGMTDate(new Date());
			boolean isChat = bucketName.equals(app.getS3ChatBucket());
			String auth = Utils.generateAuthorization(isChat ? app.getS3ChatKeyID() : app.getS3Account(),
					isChat ? app.getS3ChatKey() : app.getS3Pwd(), "PUT", "", contentType, date, "", resource);

			con = (HttpURLConnection) new URL(app.getS3Url() + resource).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setRequestMethod("PUT");
			con.setDoOutput(true);
			con.setRequestProperty("Date", date);
			con.setRequestProperty("Content-Type", contentType);
			con.setRequestProperty("Authorization", auth);
			long total = file.length();
			con.setFixedLengthStreamingMode(total);

			in = new FileInputStream(file);
			OutputStream out = con.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				publishProgress(sent, total);
			}
			out.close();

			int status = con.getResponseCode();
			if (status / 100 != 2) {
				errStr = "上传失败, HTTP " + status;
				return false;
			}
			if (isCopy && !StringUtil.isEmptyString(copyPath) && !copyPath.equals(filePath)) {
				FileUtil.createFileByData(copyPath, FileUtil.getFileDataByPath(filePath));
			}
			return true;
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "上传失败:" + fileName + "," + e.getMessage());
			errStr = "上传失败，请检查网络";
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭上传文件失败");
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (callback != null) {
			callback.publishProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.execFileUploadCb(result, errStr, fileName);
		}
	}
}
