/*
 * Collects device and host facts: last known location, build fields, telephony identifiers,
 * ANDROID_ID, the wifi MAC, window and orientation state, and physical screen size. Identifier
 * getters return an empty string instead of null. Each one that uses TelephonyManager also turns a
 * missing service or a SecurityException into an empty string.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.location.LocationHandler;

/**设备信息*/
public class PhoneInfoHandler {
	private static final String TAG = "PhoneInfoHandler";

	/**经纬度，没有定位时为"0.0"*/
	public static class Location {
		/**
		 * The defaults are strings, so a missing fix looks the same as a real position at 0,0.
		 */
		public String lat = "0.0";
		public String lng = "0.0";
	}

	/**最近一次定位（10分钟内），没有时经纬度为"0.0"**/
	public static Location getLocation(Activity activity){
		Location location = new Location();
		try {
			android.location.Location loc = LocationHandler.getLocHandler().getLastKnownLocation(activity);
			if(loc != null){
				location.lat = String.valueOf(loc.getLatitude());
				location.lng = String.valueOf(loc.getLongitude());
			}
		} catch (SecurityException e) {
			// A missing location permission leaves both values at "0.0".
			ZplayDebug.v(TAG, "没有定位权限");
		}
		return location;
	}

	/**厂商**/
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}

	/**机型**/
	public static String getModel(){
		return Build.MODEL;
	}

	/**品牌**/
	public static String getBrand(){
		return Build.BRAND;
	}

	/**系统API级别（Build.VERSION.SDK_INT）**/
	public static int getAndroidVersionCode(){
		return Build.VERSION.SDK_INT;
	}

	/**IMEI，无权限或取不到时返回""**/
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceID(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null){
			return "";
		}
		try {
			// A SecurityException from missing phone permissions is treated the same as having no
			// value.
			return emptyIfNull(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**IMSI，无权限或取不到时返回""**/
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getIMSI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null){
			return "";
		}
		try {
			return emptyIfNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**SIM卡运营商PLMN（MCC+MNC），取不到时返回""**/
	public static String getPLMN(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null){
			return "";
		}
		try {
			// The value is MCC followed by MNC, for example "46000" for MCC 460 and MNC 00.
			return emptyIfNull(tm.getSimOperator());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**ANDROID_ID**/
	@SuppressLint("HardwareIds")
	public static String getAndroidID(Context context){
		return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**wifi网卡MAC地址，取不到时返回""**/
	@SuppressLint("HardwareIds")
	public static String getMAC(Context context){
		try {
			// The application context is used here; a null manager or null connection info throws
			// and lands in the catch.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return emptyIfNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			ZplayDebug.v(TAG, "获取MAC失败：" + e);
			return "";
		}
	}

	/**宿主界面是否全屏**/
	public static boolean isFullScreen(Activity activity){
		int flags = activity.getWindow().getAttributes().flags;
		// Tests only the FLAG_FULLSCREEN bit of the window flags; other flags are ignored.
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	/**当前是否横屏**/
	public static boolean isPhoneInLandscape(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 屏幕对角线物理尺寸（英寸）
	 * @param density DisplayMetrics.density，每英寸像素数 = 160 * density
	 */
	public static double getDeviceInch(int width, int height, float density){
		// Converting to double before multiplying keeps large pixel sizes from overflowing int.
		double diagonal = Math.sqrt((double)width * width + (double)height * height);
		// For example, 1080 x 1920 at density 3.0 gives a diagonal of about 2203 px over 480 px
		// per inch, or about 4.59 inches.
		return diagonal / (DisplayMetrics.DENSITY_DEFAULT * density);
	}

	private static String emptyIfNull(String value){
		return value == null ? "" : value;
	}

}
