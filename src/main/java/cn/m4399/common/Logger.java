/*
 * Thin wrappers over android.util.Log with one shared tag; log and logFormat write at debug level,
 * the level SdkTest scans for its config-finished marker.
 */
package cn.m4399.common;

import android.util.Log;

/**
 * SDK日志, 统一使用同一个tag输出到android.util.Log
 */
public class Logger {

    private static final String TAG = "m4399loginsdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logFormat(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }
}
