/*
 * Singleton router: the three PRELOAD_* codes go to EventsCenter as load events, and every other
 * code, UNKNOWN included, goes as a present event.
 */
package com.zenrimex.android.sdk.ads.self.playableads.api;

import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;

/**
 * 把状态分给 EventsCenter：加载状态走 postLoadEvent，其余走 postPresentEvent。
 */
public class ApiManager {

	private static ApiManager instance;

	private ApiManager() {
	}

	public static synchronized ApiManager getInstance() {
		if (instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}

	public void report(String tag, StatusCode status) {
		if (status == StatusCode.PRELOAD_FINISHED || status == StatusCode.PRELOAD_BATE_TEST
				|| status == StatusCode.PRELOAD_FAILED) {
			EventsCenter.getInstance().postLoadEvent(tag, status);
		} else {
			EventsCenter.getInstance().postPresentEvent(tag, status);
		}
	}
}
