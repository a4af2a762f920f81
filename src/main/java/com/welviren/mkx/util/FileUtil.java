package com.welviren.mkx.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.welviren.mkx.model.MbmApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用的文件夹和文件. The root is the app's folder on the SD card when one is mounted, else its
 * internal files folder; each kind of file has its own folder below the root:
 * cache (json caches, chat files), image, chatBg, emoji, zip, video, videoRecord, download.
 */
public class FileUtil {

	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getValidRootPath(Context context) {
		File root = isHasSdcard() ? context.getExternalFilesDir(null) : null;
		if (root == null) {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath();
	}

	private static File getDir(String name) {
		File dir = new File(getValidRootPath(MbmApplication.getInstance()), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The last segment of a stored name or an address, e.g. "42/mkxshare_7.mp4" gives
	 * "mkxshare_7.mp4".
	 */
	private static String getLastSegment(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static File getImageCachePath() {
		return getDir("cache");
	}

	public static File getChatBgPath() {
		return getDir("chatBg");
	}

	public static File getEmojiPath() {
		return getDir("emoji");
	}

	public static File getZipPath() {
		return getDir("zip");
	}

	public static File getVideoRecordPath() {
		return getDir("videoRecord");
	}

	/**
	 * 下载完成的视频, named after the video's stored name.
	 */
	public static File getVideoFinishFile(String videoName) {
		return new File(getDir("video"), getLastSegment(videoName));
	}

	/**
	 * 下载中的视频, renamed to the finish file when complete.
	 */
	public static File getVideoTempFile(String videoName) {
		return new File(getDir("video"), getLastSegment(videoName) + ".tmp");
	}

	public static boolean isVideoExist(String videoName) {
		File file = getVideoFinishFile(videoName);
		return file.exists() && file.length() > 0;
	}

	/**
	 * 下载的聊天文件 (voice), named after its stored name.
	 */
	public static File getNormalDownloadPath(String fileName) {
		return new File(getDir("download"), getLastSegment(fileName));
	}

	/**
	 * A new path for a chat file, e.g. getChatFilePath(".jpg"). It lies in the image cache, where
	 * MessageBaseFragment.uploadChatFile takes chat files from, and its name starts with the chat
	 * bucket, as a voice file's does, so that its stored name tells its bucket
	 * (Utils.getBucketName): "mkxchat_1700000000000.jpg".
	 */
	public static String getChatFilePath(String suffix) {
		return new File(getImageCachePath(), MbmApplication.getInstance().getS3ChatBucket() + "_"
				+ System.currentTimeMillis() + suffix).getAbsolutePath();
	}

	/**
	 * A new path for a photo.
	 */
	public static String generateImgPath() {
		return new File(getDir("image"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	public static void createImg(Bitmap bitmap, String path) {
		ImageUtil.saveBitmapToCache(bitmap, path, 100, false);
	}

	/**
	 * Writes the data to the file, replacing it.
	 */
	public static void createFileByData(String path, byte[] data) {
		if (data == null) {
			return;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "写文件失败:" + path);
		} finally {
			close(out);
		}
	}

	/**
	 * The file's bytes, null when it cannot be read.
	 */
	public static byte[] getFileDataByPath(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "读文件失败:" + path);
			return null;
		} finally {
			close(in);
		}
	}

	public static String getLocalText(String path) {
		return StringUtil.newStringUtf8(getFileDataByPath(path));
	}

	public static void delFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFolder(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * Number of files in the folder, 0 when it does not exist.
	 */
	public static int getFileCount(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The file path of a picked picture or video (file or content uri), null when it has none.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return queryData(context, uri, null, null);
	}

	/**
	 * Like getFilePath, and also for the documents that the picker of Android 4.4 and later
	 * returns (e.g. "image:42" of the media provider).
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri != null && DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			return queryData(context, contentUri, "_id=?", new String[] { split[1] });
		}
		return getFilePath(context, uri);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "获取文件路径失败:" + uri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "关闭文件失败");
			}
		}
	}
}
