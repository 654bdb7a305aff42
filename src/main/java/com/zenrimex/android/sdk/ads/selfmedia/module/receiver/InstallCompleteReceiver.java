/*
 * Reacts to an app-install broadcast. It takes the package name from the intent data, where
 * "package:com.example" splits to "com.example", and starts OpenPkgService with that name. Every
 * install is forwarded, with no check against this SDK's downloads.
 */
package com.zenrimex.android.sdk.ads.selfmedia.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.android.sdk.ads.selfmedia.module.service.OpenPkgService;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

public class InstallCompleteReceiver extends BroadcastReceiver {
	
	private static final String TAG = "InstallCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		//应用包名
		String pkg = intent.getDataString().split(":")[1];
		ZplayDebug.v(TAG, "监听到有应用安装完成，应用包名:"+pkg+"，启交给ReportService进行处理...");

		//启动OpenPkgService进行处理
		Intent serviceIntent = new Intent(context,OpenPkgService.class);
		// OpenPkgService receives the package name under the key "pkg".
		serviceIntent.putExtra("pkg", pkg);
		context.startService(serviceIntent);

	}
}
