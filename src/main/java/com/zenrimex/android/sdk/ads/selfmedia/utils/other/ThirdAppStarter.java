/*
 * Launches another installed app by package name through its launch intent, and only logs when the
 * package has no launchable activity.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.other;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**启动其他应用*/
public class ThirdAppStarter {
	private static final String TAG = "ThirdAppStarter";

	/**在新任务中打开包名为pkg的应用；没有启动界面时不做处理**/
	public static void startApp(Context context, String pkg){
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if(intent == null){
			ZplayDebug.v(TAG, pkg + "没有可启动的界面");
			return;
		}
		// NEW_TASK lets a Context that is not an activity start the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
