/*
 * Thin pass-through to android.util.Log at info and warning level.
 */
package com.zenrimex.android.sdk.ads.internal.preload.util;

import android.util.Log;

public class LogUtils {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
