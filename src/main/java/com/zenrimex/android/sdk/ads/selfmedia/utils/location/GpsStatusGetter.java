/*
 * Answers two separate questions about location. The first is which precision the app declares in
 * its manifest, returned as a GpsPermissionLevel. The second is whether the GPS or network
 * location provider is switched on. The manifest check reads declared permissions only, not
 * whether they were granted at run time.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**
 * 定位权限与定位开关状态
 */
public class GpsStatusGetter {
	private static final String TAG = "GpsStatusGetter";

	/**
	 * 按应用清单中声明的权限判断可用的定位级别：
	 * 声明了ACCESS_FINE_LOCATION为LEVEL_FINE，只声明了ACCESS_COARSE_LOCATION为LEVEL_COARSE，否则LEVEL_OFF
	 */
	public static GpsPermissionLevel getManifestGpsPermissionLevel(Context ctx){
		boolean fine = false;
		boolean coarse = false;
		try {
			// The GET_PERMISSIONS flag is what fills requestedPermissions; the null check covers
			// an app that declares none.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = info.requestedPermissions;
			if (permissions != null) {
				for (String p : permissions) {
					if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)) {
						fine = true;
					}
					if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(p)) {
						coarse = true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup leaves both flags false, so the result is LEVEL_OFF.
			ZplayDebug.e(TAG, "读取应用权限失败", e);
		}
		// Fine takes precedence over coarse, so an app declaring both gets LEVEL_FINE.
		if (fine) {
			return GpsPermissionLevel.LEVEL_FINE;
		}
		if (coarse) {
			return GpsPermissionLevel.LEVEL_COARSE;
		}
		return GpsPermissionLevel.LEVEL_OFF;
	}

	/**
	 * gps或网络定位任一开启即为可用
	 */
	public static boolean isGpsEnable(Context ctx){
		// The check short-circuits: the network provider is queried only when GPS is off.
		return isGpsEnableByProvider(ctx, LocationManager.GPS_PROVIDER)
				|| isGpsEnableByProvider(ctx, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 指定的定位提供者是否开启
	 */
	public static boolean isGpsEnableByProvider(Context ctx, String provider){
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(provider);
	}

}
