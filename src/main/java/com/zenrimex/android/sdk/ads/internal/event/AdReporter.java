/*
 * Sends an ad's tracker URLs as fire-and-forget GET requests. report picks the URL form per
 * tracker and hands each to a shared cached thread pool, where ping opens the connection, reads
 * only the status code and closes it. With trackingMode 1 the placeholders are first filled from
 * an AdRequest; failures are only logged, never retried.
 */
package com.zenrimex.android.sdk.ads.internal.event;

import android.app.Activity;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.self.entity.AdRequest;
import com.zenrimex.android.sdk.ads.self.playableads.util.UserAgentStore;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向广告的监测地址发送事件（后台线程GET，不读响应）
 */
public class AdReporter {

	private static final String TAG = "AdReporter";
	/**
	 * Applies to connect and read alike, so one stalled tracker can hold a pool thread for about
	 * 10 s.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * A cached pool: each ping that finds no idle thread gets a new one, so a burst of trackers
	 * runs in parallel.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * trackingMode 1：地址中的宏换成request的值（同selfmedia的Reporter）；其他值：地址原样发送。
	 */
	public static void report(Activity activity, String[] trackers, int trackingMode, AdRequest request) {
		if (trackers == null || trackers.length == 0) {
			return;
		}
		// Read once per call on the caller's thread and shared by every ping of this call; an
		// empty value leaves the connection's default header.
		final String userAgent = UserAgentStore.getInstance(activity).getUserAgent();
		for (String tracker : trackers) {
			final String url = trackingMode == 1 ? fillMacros(tracker, request) : tracker;
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					ping(url, userAgent);
				}
			});
		}
	}

	/**
	 * Plain text replacement of each "<name>_val" with the value as a string; for example,
	 * screenStatus 1 turns "s=screenStatus_val" into "s=1". With no click area the four click
	 * placeholders stay as they are, and a key missing from the map gives "null".
	 */
	private static String fillMacros(String url, AdRequest request) {
		url = url.replace("screenStatus_val", request.getScreenStatus() + "");
		url = url.replace("dispTime_val", request.getDispTime() + "");
		url = url.replace("dispStatus_val", request.getDispStatus() + "");
		if (request.getClickArea() != null) {
			url = url.replace("showAreaWidth_val", request.getClickArea().get("showAreaWidth") + "");
			url = url.replace("showAreaHeight_val", request.getClickArea().get("showAreaHeight") + "");
			url = url.replace("clickX_val", request.getClickArea().get("clickX") + "");
			url = url.replace("clickY_val", request.getClickArea().get("clickY") + "");
		}
		url = url.replace("clickPeriod_val", request.getClickPeriod() + "");
		url = url.replace("showPeriod_val", request.getShowPeriod() + "");
		url = url.replace("result_val", request.getResult() + "");
		url = url.replace("resultReason_val", request.getResultReason() + "");
		return url;
	}

	private static void ping(String url, String userAgent) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!TextUtils.isEmpty(userAgent)) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// getResponseCode is the call that actually sends the request; the body is never read.
			ZplayDebug.d(TAG, "report " + url + " : " + conn.getResponseCode());
		} catch (IOException e) {
			ZplayDebug.e(TAG, "report failed " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
