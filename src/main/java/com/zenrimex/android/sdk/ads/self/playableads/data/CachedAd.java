/*
 * Holds one preloaded ad's tag, config and format, and uses the tag as the key for its side
 * effects. setState writes to the AdTracker registered under that tag, and reportFailure logs the
 * failure and sends a report for the tag through ApiManager.
 */
package com.zenrimex.android.sdk.ads.self.playableads.data;

import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTracker;
import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTrackerManager;
import com.zenrimex.android.sdk.ads.self.playableads.api.ApiManager;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.self.playableads.util.Logger;

/**
 * 预加载好的一条广告。tag = 广告位 id + "_" + 序号；adFormat > 0 为插屏，0 为视频。
 */
public class CachedAd {

    private final String tag;
    private final AdConfig config;
    private final int adFormat;

    public CachedAd(String tag, AdConfig config, int adFormat) {
        this.tag = tag;
        this.config = config;
        this.adFormat = adFormat;
    }

    public String getTag() {
        return tag;
    }

    public AdConfig getConfig() {
        return config;
    }

    public int getAdFormat() {
        return adFormat;
    }

    /** 状态记在这条广告的 AdTracker 上（17 已加载，18 展示中） */
    public void setState(int state) {
        // If no tracker is registered under this tag, the state is dropped without notice.
        AdTracker tracker = AdTrackerManager.getInstance().getTracker(tag);
        if (tracker != null) {
            tracker.setStatus(state);
        }
    }

    /** 作为展示失败上报；ad 为 null 时什么也不做 */
    public static void reportFailure(CachedAd ad, int reason) {
        if (ad == null) {
            return;
        }
        Logger.warn("CachedAd", "present failure " + reason + ": " + ad.getTag());
        // The report always carries StatusCode.UNKNOWN; reason appears only in the warning log.
        ApiManager.getInstance().report(ad.getTag(), StatusCode.UNKNOWN);
    }
}
