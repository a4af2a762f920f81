package com.welviren.mkx.http;

import com.welviren.mkx.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载 to a path. The constructor opens the request (an address or a stored name of the file
 * store), so getFileSize is known before download starts; stopThreads ends a running download.
 */
public class FileDownloader {

	private final HttpURLConnection con;
	private final String savePath;
	private final int fileSize;
	private volatile boolean stopped;

	public FileDownloader(String url, String savePath) throws IOException {
		this.savePath = savePath;
		con = HttpUtil.openFileConnection(url);
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new IOException("HTTP " + con.getResponseCode() + ": " + url);
		}
		fileSize = con.getContentLength();
	}

	/**
	 * Bytes of the file, -1 when the server does not say.
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Downloads in this thread. A stop or a broken connection throws, and the listener is not
	 * told that it finished.
	 */
	public void download(DownloadProgressListener listener) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(savePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = con.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int size = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (stopped) {
					throw new IOException("下载已停止");
				}
				out.write(buffer, 0, len);
				size += len;
				listener.onDownloadSize(false, size);
			}
			out.close();
			out = null;
			listener.onDownloadSize(true, size);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			con.disconnect();
		}
	}

	public void stopThreads() {
		stopped = true;
	}
}
