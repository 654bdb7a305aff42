/*
 * Creates a WebView bound to the given activity with JavaScript switched on and every other
 * setting left at its default. Callers attach their own clients and listeners.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**落地页浏览器*/
public class WebViewUtils {

	/**建立落地页使用的WebView，开启JavaScript**/
	public static WebView buildWebView(Activity activity){
		WebView webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		return webView;
	}

}
