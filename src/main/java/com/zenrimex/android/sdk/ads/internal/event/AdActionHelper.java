/*
 * Opens an ad's landing URL in whichever app handles ACTION_VIEW for it; a null or empty URL does
 * nothing, and a URL no app can handle is logged rather than thrown.
 */
package com.zenrimex.android.sdk.ads.internal.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdEntity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**
 * 广告点击：打开落地页
 */
public class AdActionHelper {

	private static final String TAG = "AdActionHelper";

	public static void handleClick(AdEntity entity, Activity activity, Object extra, AdType type) {
		String url = entity.getLandingUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			ZplayDebug.e(TAG, "no activity for landing url " + url, e);
		}
	}
}
