/*
 * Reads the host app's package name and version name from its Context and PackageManager. A
 * missing version or a failed lookup yields an empty string rather than null or an exception.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**宿主应用信息*/
public class AppInfoHandler {
	private static final String TAG = "AppInfoHandler";

	/**宿主应用包名**/
	public static String getPackageName(Context context){
		return context.getPackageName();
	}

	/**宿主应用版本名，取不到时返回""**/
	public static String getAppVersionName(Context context){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is null when the manifest sets none.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ZplayDebug.e(TAG, "获取版本名失败", e);
			return "";
		}
	}

}
