/*
 * Sends messages to android.util.Log at a chosen level, under a fixed or supplied tag, only while
 * DEBUG is true. Long text is split into pieces of 1000 characters. The shorter overloads fill in
 * INFO and TAG, and every overload ends in the three-argument log.
 */
package com.welviren.mkx.util;

import android.util.Log;

/**
 * log输出工具类
 */
public class LogUtil {

    private static final String TAG = "QinNi";

    /**
     * Public and mutable, so setting it to false silences every overload at once.
     */
    public static Boolean DEBUG = true;

    public static void log(String msg) {
        log(LOG_ENUM.INFO, msg);
    }

    public static void i(String tag, String msg) {
        log(LOG_ENUM.INFO, tag, msg);
    }

    public static void log(LOG_ENUM level, String msg) {
        log(level, TAG, msg);
    }

    /**
     * 将日志输出
     *
     * @param level 级别
     * @param msg   信息
     */
    public static void log(LOG_ENUM level, String tag, String msg) {
        if (DEBUG && msg != null) {
            int maxLogSize = 1000; // 分段输出，每段最多maxLogSize个字符
            // For example, 2,500 characters gives divide = 2 and the pieces 0–1000, 1000–2000 and
            // 2000–2500. An exact multiple such as 2,000 ends with an empty final piece.
            int divide = msg.length() / maxLogSize;
            for (int i = 0; i <= divide; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                if (end > msg.length()) {
                    end = msg.length();
                }
                String sectionLogMsg = msg.substring(start, end);
                switch (level) {
                    case INFO:
                        Log.i(tag, sectionLogMsg);
                        break;
                    case WARN:
                        Log.w(tag, sectionLogMsg);
                        break;
                    case ERROR:
                        Log.e(tag, sectionLogMsg);
                        break;
                }
            }

        }
    }

    /**
     * 日志的等级
     * INFO, WARN, ERROR;
     */
    public enum LOG_ENUM {
        INFO,
        WARN,
        ERROR;
    }
}
