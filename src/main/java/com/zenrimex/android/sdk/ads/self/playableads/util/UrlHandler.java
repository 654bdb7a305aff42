/*
 * Opens a URL with an ACTION_VIEW intent; both public entry points share view and differ only in
 * name.
 */
package com.zenrimex.android.sdk.ads.self.playableads.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHandler {

    /** 用系统浏览器等外部应用打开 */
    public static void openExternal(Context context, String url) {
        view(context, url);
    }

    /** 打开隐私政策等非普通链接 */
    public static void openPrivacyPolicy(Context context, String url) {
        view(context, url);
    }

    private static void view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the open is dropped after a warning.
            Logger.warn("UrlHandler", "no activity for " + url);
        }
    }
}
