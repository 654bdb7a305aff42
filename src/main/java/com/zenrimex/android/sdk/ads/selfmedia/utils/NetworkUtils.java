/*
 * Classifies the device's active network as Wi-Fi, mobile or unknown; no connectivity service, no
 * active network, or a network that is not connected all give CONNECTION_UNKNOWN.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**联网方式*/
public class NetworkUtils {

	/** 联网方式代码（同OpenRTB connectiontype）：0-未知/未联网，2-wifi，3-移动网络 */
	public static final int CONNECTION_UNKNOWN = 0;
	public static final int CONNECTION_WIFI = 2;
	public static final int CONNECTION_MOBILE = 3;

	/** @return CONNECTION_UNKNOWN、CONNECTION_WIFI 或 CONNECTION_MOBILE */
	public static int getConnectionType(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null){
			return CONNECTION_UNKNOWN;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			return CONNECTION_UNKNOWN;
		}
		// Only the NetworkInfo type is checked, so any type other than Wi-Fi or mobile, e.g.
		// Ethernet, falls to default.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return CONNECTION_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return CONNECTION_MOBILE;
		default:
			return CONNECTION_UNKNOWN;
		}
	}

}
