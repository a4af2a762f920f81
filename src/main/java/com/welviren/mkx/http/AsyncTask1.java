package com.welviren.mkx.http;

/**
 * 压缩包下载任务用的异步任务 (ZipDownloadTask). It is the same task as AsyncTask, and its
 * THREAD_POOL_EXECUTOR is the shared pool, so several zip downloads run at once.
 */
public abstract class AsyncTask1<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
