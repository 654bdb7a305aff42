/*
 * Process-wide singleton map of preloaded CachedAd objects; every method keys by
 * AdTracker.parseAdUnitId, so storing tag "u_2" replaces "u_1", and looking up "u_5" or "u" finds
 * it.
 */
package com.zenrimex.android.sdk.ads.self.playableads.data;

import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 按广告位 id 存放预加载好的广告，所以完整 tag 和广告位 id 都能查到（同一广告位只留最新一条）。
 */
public class AdCache {

    private static AdCache instance;

    private final Map<String, CachedAd> ads = new HashMap<>();

    private AdCache() {
    }

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public synchronized void putCachedAd(CachedAd ad) {
        ads.put(AdTracker.parseAdUnitId(ad.getTag()), ad);
    }

    public synchronized CachedAd findCachedAd(String tag) {
        return ads.get(AdTracker.parseAdUnitId(tag));
    }

    /**
     * Unsynchronized alias of findCachedAd, which takes the lock itself.
     */
    public CachedAd getCachedAd(String tag) {
        return findCachedAd(tag);
    }

    public synchronized void removeCachedAd(String tag) {
        ads.remove(AdTracker.parseAdUnitId(tag));
    }
}
