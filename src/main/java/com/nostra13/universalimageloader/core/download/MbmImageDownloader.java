package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import com.welviren.mkx.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 应用的图片下载器. Besides the usual uris it loads files of the file store given by their stored
 * name ("42/bucket_7.jpg", "gangBadge/3.png"), and every request to the file store's address is
 * signed (HttpUtil.openFileConnection).
 */
public class MbmImageDownloader extends BaseImageDownloader {

	private static final int BUFFER_SIZE = 32 * 1024;

	public MbmImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection con = HttpUtil.openFileConnection(imageUri);
		return new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
	}

	/**
	 * A stored name has no scheme; it is loaded from its file store address.
	 */
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		return getStreamFromNetwork(imageUri, extra);
	}
}
