/*
 * Rewarded variant of PlayableAdApi with format 0; it keeps a singleton separate from the parent's
 * while sharing its tag counter and all preload logic.
 */
package com.zenrimex.android.sdk.ads.self.playableads.api;

import android.app.Activity;

/**
 * 可玩激励视频入口：与 PlayableAdApi 相同，广告格式为 0（视频，可得激励）。
 */
public class PlayableVideoApi extends PlayableAdApi {

	private static PlayableVideoApi instance;

	private PlayableVideoApi(Activity activity) {
		super(activity, 0);
	}

	/** 第二个参数调用方只传 null，不使用 */
	public static synchronized PlayableVideoApi getInstance(Activity activity, String unused) {
		if (instance == null) {
			instance = new PlayableVideoApi(activity);
		}
		return instance;
	}
}
