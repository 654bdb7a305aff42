/*
 * Logs each given tracker's ad unit id and current status on AsyncTask's background thread; null
 * entries are logged as a warning and skipped.
 */
package com.zenrimex.android.sdk.ads.internal.preload.util;

import android.os.AsyncTask;

import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTracker;

/**
 * 测试用：在后台把每个 tracker 的广告位 id 和状态写进日志。
 */
public class TrackerReportTask extends AsyncTask<AdTracker, Void, Void> {

	@Override
	protected Void doInBackground(AdTracker... trackers) {
		for (AdTracker tracker : trackers) {
			if (tracker == null) {
				LogUtils.warn("TrackerReportTask", "no tracker");
				continue;
			}
			LogUtils.info("TrackerReportTask", "ad unit " + tracker.getAdUnitId() + " status " + tracker.getStatus());
		}
		return null;
	}
}
