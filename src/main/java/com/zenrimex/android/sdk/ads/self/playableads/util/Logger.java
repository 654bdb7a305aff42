/*
 * Wraps android.util.Log so debug lines print only when the Playable tag is loggable at DEBUG,
 * which is checked once when the class loads, while warnings print unconditionally.
 */
package com.zenrimex.android.sdk.ads.self.playableads.util;

import android.util.Log;

/**
 * 调试日志：打开方式 adb shell setprop log.tag.Playable DEBUG。警告总是输出。
 */
public class Logger {

    public static final boolean DEBUG = Log.isLoggable("Playable", Log.DEBUG);

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
