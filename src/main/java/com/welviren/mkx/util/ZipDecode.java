package com.welviren.mkx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压压缩包 into a folder. Entries that would land outside the folder are refused.
 */
public class ZipDecode {

	private final String zipPath;
	private final String destPath;

	public ZipDecode(String zipPath, String destPath) {
		this.zipPath = zipPath;
		this.destPath = destPath;
	}

	/**
	 * Unpacks everything and returns the name of the first entry's top folder (or file), e.g.
	 * "7" for an archive of "7/config.json" and "7/thumb/a.png". A bad archive throws.
	 */
	public String unzip() {
		File dest = new File(destPath);
		String topName = null;
		ZipInputStream zip = null;
		try {
			String destCanonical = dest.getCanonicalPath() + File.separator;
			zip = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				if (!file.getCanonicalPath().startsWith(destCanonical)) {
					throw new IOException("压缩包条目在目录之外: " + entry.getName());
				}
				if (topName == null) {
					topName = entry.getName().split("/")[0];
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = zip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("解压失败: " + zipPath, e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭压缩包失败");
				}
			}
		}
		return topName;
	}
}
