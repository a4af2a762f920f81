package com.welviren.mkx.util;

import com.welviren.mkx.http.ZipDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载压缩包 (emoji packs, chat backgrounds) to a file, reporting the percentage to the task.
 */
public class ZipDownloadUtil {

	/**
	 * url is an address or a stored name of the file store. A failed download throws, so the
	 * task reports failure.
	 */
	public static void download(String url, File zipFile, File zipDir, ZipDownloadTask task) {
		zipDir.mkdirs();
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			con = HttpUtil.openFileConnection(url);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode());
			}
			int total = con.getContentLength();
			in = con.getInputStream();
			out = new FileOutputStream(zipFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					task.updateProgress((int) (done * 100 / total));
				}
			}
			task.updateProgress(100);
		} catch (IOException e) {
			throw new IllegalStateException("下载压缩包失败: " + url, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭压缩包下载失败");
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
