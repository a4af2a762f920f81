/*
 * Keeps a process-wide registry of zip downloads, pairing each task with its url in two parallel
 * lists. Callers use it to find a task by url, detach listeners from it, or drop it. addTask
 * registers a task and starts it at once on the shared pool, and ZipDownloadTask removes itself
 * when it finishes.
 */
package com.welviren.mkx.http;

import java.util.ArrayList;
import java.util.List;

public class ZipDownLoadManager {
	private static ZipDownLoadManager instance;
	/**
	 * taskList and urlList are kept index-aligned: entry i of one list belongs to entry i of the
	 * other.
	 */
	private List<ZipDownloadTask> taskList = new ArrayList<ZipDownloadTask>();
	private List<String> urlList = new ArrayList<String>();
	
	
	
	public static ZipDownLoadManager getInstance() {
		if(instance == null) {
			instance = new ZipDownLoadManager();
		}
		return instance;
	}
	
	public void addTask(ZipDownloadTask task, String url) {
		taskList.add(task);
		urlList.add(url);
		task.executeOnExecutor(AsyncTask1.THREAD_POOL_EXECUTOR,  new String[]{ url });
	}
	
	
	public ZipDownloadTask getTask(String url) {
		// indexOf returns the first match, so a url added twice resolves to its earliest task.
		int index = urlList.indexOf(url);
		return index>=0?taskList.get(urlList.indexOf(url)):null;
	}
	
	/**
	 * 移除回调，但是不杀掉任务
	 */
	public void removeCallBack(int type) {
		for(ZipDownloadTask task: taskList) {
			if(task.getTaskType() == type) {
				task.setCallBack(null);
			}
		}
	}
	
	/**
	 * 移除回调，但是不杀掉任务
	 */
	public void removeChatCallBack(int type) {
		for(ZipDownloadTask task: taskList) {
			if(task.getTaskType() == type) {
				task.setChatBgCallBack(null);
			}
		}
	}
	
	public void removeTask(ZipDownloadTask task, String url) {
		if(taskList.contains(task)) {
			taskList.remove(task);
		}
		
		if(urlList.contains(url)) {
			urlList.remove(url);
		}
	}
	
	public boolean isLoading(String url) {
		return urlList.contains(url);
	}

}
