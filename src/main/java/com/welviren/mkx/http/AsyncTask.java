package com.welviren.mkx.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 项目自己的异步任务, with the framework's AsyncTask API: doInBackground runs on a worker thread,
 * onPreExecute runs on the calling thread, and onProgressUpdate and onPostExecute run on the main
 * thread through a Handler on the main Looper. A cancelled task never reaches onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "MbmAsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * 多任务同时执行的线程池: 5 threads always, up to 128 once 128 tasks are waiting.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);

	/**
	 * execute() runs the tasks one after another, as the framework's serial executor does.
	 */
	private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final FutureTask<Result> mFuture;
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private Params[] mParams;

	public AsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				mTaskInvoked.set(true);
				Result result = null;
				try {
					result = doInBackground(mParams);
				} catch (RuntimeException e) {
					mCancelled.set(true);
					throw e;
				} finally {
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				// 还没开始就被取消的任务也要回到主线程结束
				if (!mTaskInvoked.get()) {
					postResult(null);
				}
			}
		};
	}

	private void postResult(final Result result) {
		mHandler.post(new Runnable() {
			public void run() {
				finish(result);
			}
		});
	}

	private void finish(Result result) {
		if (!isCancelled()) {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	/**
	 * Called from doInBackground; onProgressUpdate gets the values on the main thread unless the
	 * task was cancelled.
	 */
	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			mHandler.post(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}
}
