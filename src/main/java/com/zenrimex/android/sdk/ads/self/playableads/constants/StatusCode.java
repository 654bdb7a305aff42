/*
 * Playable-ad status codes: 1 to 3 for loading, 10 to 16 for presenting and 99 for UNKNOWN; code
 * is a fixed number per constant, independent of ordinal.
 */
package com.zenrimex.android.sdk.ads.self.playableads.constants;

/**
 * 可玩广告的加载/展示状态。PRELOAD_* 是加载状态，其余是展示状态（见 ApiManager）。
 */
public enum StatusCode {

	PRELOAD_FINISHED(1),
	PRELOAD_BATE_TEST(2),
	PRELOAD_FAILED(3),

	PRESENT_AD_OPENED(10),
	PRESENT_VIDEO_START(11),
	PRESENT_VIDEO_FINISHED(12),
	PRESENT_SUCCESSFUL(13),
	PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED(14),
	PRESENT_AD_CLOSED(15),
	PRESENT_ERROR_NOT_PRELOADED(16),

	UNKNOWN(99);

	public final int code;

	StatusCode(int code) {
		this.code = code;
	}
}
