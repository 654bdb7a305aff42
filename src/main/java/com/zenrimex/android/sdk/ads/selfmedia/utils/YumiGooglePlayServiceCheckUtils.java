/*
 * Reads the Google Play advertising ID entirely through reflection, so the SDK compiles and runs
 * without Play services. Whenever the class or a method is missing, or a call fails, it returns an
 * empty string instead of throwing.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Google Play 广告ID。
 * 只有宿主应用带有 Google Play services（AdvertisingIdClient 类存在）时才去读取，
 * 通过反射调用，SDK本身不依赖它。须在子线程调用。
 */
public class YumiGooglePlayServiceCheckUtils {
	private static final String TAG = "YumiGooglePlayServiceCheckUtils";
	private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	/** @return 广告ID；没有 Google Play services 或读取失败时返回"" */
	public static String getGooglePlayID(Activity activity){
		try {
			Class<?> clientClass = Class.forName(CLIENT_CLASS);
			Method getInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
			// getAdvertisingIdInfo is static, which is why invoke gets a null receiver.
			Object info = getInfo.invoke(null, activity.getApplicationContext());
			Object id = info.getClass().getMethod("getId").invoke(info);
			return id == null ? "" : id.toString();
		} catch (Throwable e) {
			ZplayDebug.v(TAG, "无法获取Google Play广告ID：" + e);
			return "";
		}
	}

}
