package com.zenrimex.android.sdk.ads.selfmedia.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告配置信息 工具类
 */
public class ADConfig {
	/**
	 * The prefix names the stored type. Reading a key with a different getter than the one it was
	 * written with throws ClassCastException.
	 */
	public static class KEY {
		// 插屏广告依赖参数
		public static final String STRING_INTERSITITIAL_UUID = "intersititial_uuid";// 媒体绑定uuid
		public static final String STRING_INTERSITITIAL_APPKEY = "intersititial_appKey";// 媒体appKey
		public static final String STRING_INTERSITITIAL_INITBACKDATA = "intersititial_initBackData";// app启动，广告位返回的数据串
		
		// 自有APP依赖参数
		public static final String STRING_MEDIA_UUID = "media_uuid";// 媒体绑定uuid
		public static final String STRING_MEDIA_APPKEY = "media_appKey";// 媒体appKey
		public static final String STRING_MEDIA_INITBACKDATA = "media_initBackData";// app启动，广告位返回的数据串

		// int参数
		public static final String INT_BINTERVAL = "bInterval";// 视频b间隔
		public static final String INT_CINTERVAL = "cInterval";// 视频c间隔
		public static final String INT_ISCLOSE = "isClose";// 系统广告开关是否关闭
		public static final String INT_SCREENWIDTH = "screenWidth";// 屏幕宽度
		public static final String INT_SCREENHEIGHT = "screenHeight";// 屏幕高度
		public static final String INT_MEDIA_SLEEPSECONDS = "mediasleep";// 自有APP，开屏广告，非活跃状态持续时间秒数

		// long参数
		public static final String LONG_MEDIA_WAKETIME = "mediawaketime";// 自有APP，开屏广告，活跃状态时间戳
	}

	/**
	 * Name of the preferences file on disk. Changing it or any KEY value leaves earlier saved data
	 * unreachable.
	 */
	private static final String SP_NAME = "Z_AD_CONGIF";
	// 上下文
	private static Context context;

	/**
	 * 获取ADConfig中的数据
	 * 
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String getString(Context context, String key) {
		SharedPreferences sp = getSP(context);
		return sp.getString(key, "");
	}

	/**
	 * 获取ADConfig中的数据
	 * 
	 * @param context
	 * @param key
	 * @return int
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences sp = getSP(context);
		// Returns -1 when the key was never written, unless the caller passes its own default.
		return sp.getInt(key, -1);
	}

	/**
	 * 获取ADConfig中的数据
	 * 
	 * @param context
	 * @param key
	 * @return int
	 */
	public static int getInt(Context context, String key, int def) {
		SharedPreferences sp = getSP(context);
		return sp.getInt(key, def);
	}

	/**
	 * 获取ADConfig中的数据
	 * 
	 * @param context
	 * @param key
	 * @return long
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences sp = getSP(context);
		return sp.getLong(key, -1);
	}

	/**
	 * 获取ADConfig中的数据
	 * 
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sp = getSP(context);
		return sp.getBoolean(key, false);
	}

	/**
	 * 将数据写入ADConfig中
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void putValue(Context context, String key,
			String value) {
		SharedPreferences sp = getSP(context);
		// commit() writes synchronously on the calling thread, and its success result is
		// discarded.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 将数据写入ADConfig中
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void putValue(Context context, String key, int value) {
		SharedPreferences sp = getSP(context);
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * 将数据写入ADConfig中
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void putValue(Context context, String key, long value) {
		SharedPreferences sp = getSP(context);
		sp.edit().putLong(key, value).commit();
	}

	/**
	 * 将数据写入ADConfig中
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void putValue(Context context, String key,
			boolean value) {
		SharedPreferences sp = getSP(context);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取SP的实例
	 * 
	 * @param context
	 * @return SharedPreferences
	 */
	private static SharedPreferences getSP(Context context) {
		// Must come before SPHolder.getSP(), because the holder's static field reads this context
		// while initializing.
		ADConfig.context = context.getApplicationContext();
		return SPHolder.getSP();
	}

	/**
	 * sp实例的持有类
	 */
	public static class SPHolder {
		/**
		 * Built once, when SPHolder is first touched, from whichever context getSP stored just
		 * before. Context values passed on later calls are ignored, and a null context at that
		 * moment makes class initialization fail.
		 */
		public static final SharedPreferences sp = context.getSharedPreferences(
				SP_NAME, Context.MODE_PRIVATE);

		public static SharedPreferences getSP() {
			return sp;
		}

	}
}
