/*
 * Thin static wrappers over android.util.Log. Each one passes its message through String.valueOf,
 * so a null message is logged as the text "null".
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import android.util.Log;

/**
 * 日志工具，所有日志写入android.util.Log
 */
public class ZplayDebug {

	private static final String TAG = "ZplayDebug";

	/** 调试模式：log.tag.ZplayDebug 设为 DEBUG 时开启 **/
	public static boolean isDebugMode() {
		// None of the logging methods below check this flag; they always write to Log.
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * @param withStack 为true时连同异常堆栈一起输出
	 */
	public static void e_s(String tag, String msg, Throwable tr, boolean withStack) {
		if (withStack) {
			e(tag, msg, tr);
		} else {
			// Without the stack, the throwable's toString is appended, for example "failed:
			// java.io.IOException: timeout".
			e(tag, msg + ": " + tr);
		}
	}
}
