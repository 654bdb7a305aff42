/*
 * Preloads a playable ad from a JSON of parameters. The page HTML is written to app storage and an
 * AdConfig pointing at it is cached in AdCache under a fresh tag. An AdTracker for the same tag is
 * registered, and the outcome goes through ApiManager as a load status. isReady then needs both
 * the cached ad and a tracker at status 17; play listeners are registered per tag in EventsCenter.
 */
package com.zenrimex.android.sdk.ads.self.playableads.api;

import android.app.Activity;
import android.content.Context;

import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTracker;
import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTrackerManager;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.self.playableads.data.AdCache;
import com.zenrimex.android.sdk.ads.self.playableads.data.AdConfig;
import com.zenrimex.android.sdk.ads.self.playableads.data.CachedAd;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.util.Logger;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 可玩插屏广告入口（广告格式 1）。PlayableVideoApi 只换了格式。
 */
public class PlayableAdApi {

	private static final String TAG = "PlayableAdApi";

	private static PlayableAdApi instance;
	/** 标签后缀的计数，AdTracker.parseAdUnitId 会去掉 "_" 及其后的部分 */
	private static int tagCounter;

	/**
	 * Application context, so the singleton holds on to no activity.
	 */
	private final Context context;
	private final int adFormat;

	/**
	 * Package-private so that PlayableVideoApi can pass its own format.
	 */
	PlayableAdApi(Context context, int adFormat) {
		this.context = context.getApplicationContext();
		this.adFormat = adFormat;
	}

	/** 第二个参数调用方只传 null，不使用 */
	public static synchronized PlayableAdApi getInstance(Activity activity, String unused) {
		if (instance == null) {
			instance = new PlayableAdApi(activity, 1);
		}
		return instance;
	}

	public void setPlayListener(String tag, APlayLoadingListener listener) {
		EventsCenter.getInstance().registerPlayListener(tag, listener);
	}

	public void preload(JSONObject params, ApiPlayPreloadingListener listener) {
		// 与代理的 adTag 相同
		String adUnitId = HashUtils.hash(String.valueOf(listener.hashCode()));
		// Registered under the ad unit id before either report below, so it is in place for
		// success and failure alike.
		EventsCenter.getInstance().registerPreloadListener(adUnitId, listener);
		// For id "k" the first call gives "k_1" and the next "k_2"; the cache and tracker key on
		// "k" either way.
		String tag = nextTag(adUnitId);
		try {
			// A missing "web_data" or "video_page_url" throws JSONException and a failed write
			// throws IOException; both skip caching and report PRELOAD_FAILED.
			File page = savePage(adUnitId, params.getString("web_data"));
			// Only the page path and primary URL are required; backup URL, countdown, delay and
			// resource info fall back to null or 0, and the backup local path is null.
			AdConfig config = new AdConfig(page.getAbsolutePath(), params.getString("video_page_url"),
					null, params.optString("backup_url", null),
					params.optInt("close_countdown", 0), params.optInt("close_delay", 0),
					new AdConfig.AdInfo(params.optString("resource_info", null)));
			AdCache.getInstance().putCachedAd(new CachedAd(tag, config, adFormat));
			// A new tracker starts at status 0, so isReady stays false until some code sets it to
			// STATUS_LOADED.
			AdTrackerManager.getInstance().addTracker(new AdTracker(tag, params.optBoolean("reloadable", false)));
			ApiManager.getInstance().report(tag, StatusCode.PRELOAD_FINISHED);
		} catch (IOException | JSONException e) {
			Logger.log(TAG, "preload failed: " + tag, e);
			ApiManager.getInstance().report(tag, StatusCode.PRELOAD_FAILED);
		}
	}

	public boolean isReady(String tag) {
		AdTracker tracker = AdTrackerManager.getInstance().getTracker(tag);
		// Both lookups cut the tag at "_", so any tag of the same unit answers for that unit's
		// latest preload.
		return AdCache.getInstance().findCachedAd(tag) != null
				&& tracker != null && tracker.getStatus() == AdTracker.STATUS_LOADED;
	}

	private static synchronized String nextTag(String adUnitId) {
		// The counter is a static of this class, so PlayableVideoApi shares it. Past
		// Integer.MAX_VALUE it wraps to negative, which still parses because only the part before
		// "_" is used.
		tagCounter++;
		return adUnitId + "_" + tagCounter;
	}

	/** 把页面写到 files/playable/<adUnitId>.html */
	private File savePage(String adUnitId, String webData) throws IOException {
		File dir = new File(context.getFilesDir(), "playable");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// One file per ad unit id, so a later preload of the same unit overwrites the page.
		File page = new File(dir, adUnitId + ".html");
		try (OutputStream out = new FileOutputStream(page)) {
			out.write(webData.getBytes(StandardCharsets.UTF_8));
		}
		return page;
	}
}
