/*
 * Process-wide registry of AdTracker objects keyed by ad unit id, so any tag of a unit finds the
 * same tracker and adding a newer one replaces the older. Removal also drops the unit's entry from
 * AdCache, keeping the two maps in step.
 */
package com.zenrimex.android.sdk.ads.internal.preload.tracker;

import com.zenrimex.android.sdk.ads.self.playableads.data.AdCache;
import com.zenrimex.android.sdk.ads.self.playableads.data.CachedAd;

import java.util.HashMap;
import java.util.Map;

/**
 * 按广告位 id 存放 AdTracker；完整 tag 和广告位 id 都能查到。
 */
public class AdTrackerManager {

	private static AdTrackerManager instance;

	private final Map<String, AdTracker> trackers = new HashMap<>();

	private AdTrackerManager() {
	}

	public static synchronized AdTrackerManager getInstance() {
		if (instance == null) {
			instance = new AdTrackerManager();
		}
		return instance;
	}

	public synchronized void addTracker(AdTracker tracker) {
		// Same key as AdCache: a tracker from tag "u_2" replaces one stored from "u_1".
		trackers.put(tracker.getAdUnitId(), tracker);
	}

	public synchronized AdTracker getTracker(String tag) {
		return trackers.get(AdTracker.parseAdUnitId(tag));
	}

	/** 去掉 tracker，连同缓存的广告一起丢掉 */
	public synchronized void removeTracker(String tag) {
		trackers.remove(AdTracker.parseAdUnitId(tag));
		// Runs while this manager's lock is held, then takes AdCache's lock inside it.
		AdCache.getInstance().removeCachedAd(tag);
	}

	public CachedAd getPlayableAd(String tag) {
		return AdCache.getInstance().getCachedAd(tag);
	}
}
