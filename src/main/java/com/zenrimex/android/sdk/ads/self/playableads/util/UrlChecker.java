/*
 * Sorts a URL by its scheme against a fixed list, so callers can tell ordinary web content from
 * other links.
 */
package com.zenrimex.android.sdk.ads.self.playableads.util;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UrlChecker {

    private static final List<String> NORMAL_SCHEMES = Arrays.asList(
            "http", "https", "file", "mraid", "about", "data", "javascript");

    /** 普通网页链接返回 true；其它 scheme（如隐私政策的自定义链接）返回 false */
    public static boolean isNormalUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // The scheme is lower-cased with a fixed locale, so HTTPS matches; a URL with no scheme,
        // such as a relative path, gives false.
        return scheme != null && NORMAL_SCHEMES.contains(scheme.toLowerCase(Locale.US));
    }
}
