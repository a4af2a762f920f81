/*
 * Downloads a zip archive on a pool thread and unpacks it into the emoji or chat background folder
 * chosen by the task type. For emoji packs it also caches the pack's config.json. Progress and
 * completion go to two optional listeners, callBack and chatBgBack, which ZipDownLoadManager can
 * clear without stopping the task. doInBackground turns any exception into its result, and
 * onPostExecute reports success when that result is null.
 */
package com.welviren.mkx.http;

import com.welviren.mkx.model.DynamicEmojiDesc;
import com.welviren.mkx.service.CacheService;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.SharedPreferencesUtil;
import com.welviren.mkx.util.ZipDecode;
import com.welviren.mkx.util.ZipDownloadUtil;

import java.io.File;

public class ZipDownloadTask extends AsyncTask1<String, Void, Exception> {
	
	public static final int DOWNLOAD_TYPE_EMOJI = 1;
	
	public static final int DOWNLOAD_TYPE_CHAT_BG = 2;

	/**
	 * The two listener slots let an emoji screen and a chat background screen follow the same task
	 * independently.
	 */
	private ZipDownLaodBack callBack;
	
	
	private ZipDownLaodBack chatBgBack;
	
	private boolean state;
	
	private int emojiID;
	private String url;
	
	private int progress;
	private int type;

	public ZipDownloadTask(int type, int emojiID) {
		this.type = type;
		state = true;
		this.emojiID = emojiID;
	}

	public void setCallBack(ZipDownLaodBack callBack) {
		this.callBack = callBack;

	}
	
	public void setChatBgCallBack(ZipDownLaodBack callBack) {
		this.chatBgBack = callBack;

	}
	
	public void setState(boolean state){
		this.state = state;
	}
	
	public boolean getState(){
		return this.state;
	}

	public int getTaskType() {
		return type;
	}
	
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Exception doInBackground(String... params) {
		// The url is saved so that onPostExecute can remove this task from the manager under the
		// same key.
		url = params[0];
		try {
			downloadAllAssets(url);
		} catch (Exception e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception result) {
		// The finished task leaves the manager even when no screen listens any more, so the url
		// can be downloaded again.
		ZipDownLoadManager.getInstance().removeTask(this, url);
		if (callBack != null) {
			this.callBack.handZipDownLaodBack(result == null, this);
		}
		
		if (chatBgBack != null) {
			this.chatBgBack.handZipDownLaodBack(result == null, this);
		}
	}

	private void downloadAllAssets(String url) {
		// The archive is named after the current time in milliseconds, so repeated downloads into
		// zipDir land in separate files.
		File zipDir = FileUtil.getZipPath();
		// 压缩包下载路径 
		File zipFile = new File(zipDir.getPath() + File.separator
				+ System.currentTimeMillis() + ".zip");
		File outputDir = null;
		// 压缩包 解压路径
		if (type == DOWNLOAD_TYPE_EMOJI) {
			outputDir = FileUtil.getEmojiPath();
		} else if(type == DOWNLOAD_TYPE_CHAT_BG) {
			outputDir = FileUtil.getChatBgPath();
		}
		
		try {
			ZipDownloadUtil.download(url, zipFile, zipDir, this);
			String fileName = unzipFile(zipFile, outputDir);
			
			if (type == DOWNLOAD_TYPE_EMOJI) {
				cacheConfig(outputDir, fileName);
			}
		} finally {
			// The archive is deleted whether unpacking succeeds or throws, so only the extracted
			// files remain.
			zipFile.delete();
		}
	}

	protected String unzipFile(File zipFile, File dest) {
		ZipDecode decomp = new ZipDecode(zipFile.getPath(), dest.getPath()+File.separator);
		return decomp.unzip();
	}
	
	protected void cacheConfig(File dir, String fileName) {
		// The name that unzip returns is the folder holding config.json: with dir /data/emoji and
		// name pack, the file read is /data/emoji/pack/config.json.
		String jsonStr = FileUtil.getLocalText(dir.getPath() + File.separator + fileName + File.separator + "config.json");
		DynamicEmojiDesc emojiDesc = JsonUtil.json2bean(jsonStr, DynamicEmojiDesc.class);
		
		if (emojiDesc != null) {
			// The task's emoji id is mapped to the id declared in the config, and the full JSON is
			// cached under emoji plus that id.
			SharedPreferencesUtil.getInstance().saveStr("dynamicEmojiIDs" + emojiID, emojiDesc.id);
			CacheService.getInstance().saveJson("emoji"+emojiDesc.id, jsonStr);
		}
	}
	
	
	public int getProgress() {
		return progress;
	}

	public void updateProgress(int progress) {
		// The value is stored first, so getProgress returns the latest progress even when no
		// listener is attached.
		this.progress = progress;
		if (callBack != null) {
			callBack.updateProgress(progress);
		}
		if (chatBgBack != null) {
			chatBgBack.updateProgress(progress);
		}
	}

	public interface ZipDownLaodBack {
		public void handZipDownLaodBack(boolean isSuccess, ZipDownloadTask task);
		
		public void updateProgress(int progress);
	}
}
