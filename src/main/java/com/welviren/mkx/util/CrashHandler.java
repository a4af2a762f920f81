/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps whichever
 * handler was set before, so that a crash is first written to a log file and then passed on
 * unchanged. init must run before a crash for anything to be logged, because it installs the
 * handler and also stores the context that the version lookup and the root folder need.
 */
package com.welviren.mkx.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: an uncaught exception is written with the app version and device to
 * <root>/crash/crash-<time>.log, then handed to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while saving is only logged, so the crash still reaches the previous handler.
		try {
			saveCrashInfo(ex);
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "保存崩溃日志失败:" + e.getMessage());
		}
		// This is null when no default handler existed before init, and then the exception stops
		// here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter trace = new StringWriter();
		PrintWriter writer = new PrintWriter(trace);
		writer.println("version=" + Utils.getAppVersion(context) + " (" + Utils.getAppVersionCode(context) + ")");
		writer.println("device=" + Build.MODEL + " android " + Build.VERSION.RELEASE);
		ex.printStackTrace(writer);
		writer.close();
		// Names have one-second resolution, so two crashes in the same second write the same file,
		// and createFileByData replaces the earlier one.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(FileUtil.getValidRootPath(context), "crash");
		dir.mkdirs();
		FileUtil.createFileByData(new File(dir, "crash-" + time + ".log").getAbsolutePath(),
				StringUtil.getBytesUtf8(trace.toString()));
	}
}
