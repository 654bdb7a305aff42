/*
 * Opens a URL with ACTION_VIEW and reports whether some activity accepted it.
 */
package com.zenrimex.android.sdk.ads.utils.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class DeeplinkUtils {

	/** true when an activity took the deeplink */
	public static boolean openDeeplink(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Returns false before starting anything when no activity matches; the catch below also
		// turns a failed start into false.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
