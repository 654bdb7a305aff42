/*
 * Holds one preloaded ad's tag, reload flag and status. The ad unit id is derived from the tag on
 * each call rather than stored, so trackers and cache entries made from the same tag share a key.
 */
package com.zenrimex.android.sdk.ads.internal.preload.tracker;

/**
 * 一条预加载广告的状态。status: 0 刚创建，17 已加载，18 展示中。
 */
public class AdTracker {

	public static final int STATUS_LOADED = 17;

	private final String tag;
	private final boolean reloadable;
	private int status;

	public AdTracker(String tag, boolean reloadable) {
		this.tag = tag;
		this.reloadable = reloadable;
	}

	/** tag = 广告位 id + "_" + 序号，去掉 "_" 及其后部分；没有 "_" 时原样返回 */
	public static String parseAdUnitId(String tag) {
		if (tag == null) {
			return null;
		}
		int index = tag.indexOf('_');
		// Cuts at the first "_": "a1_7" gives "a1", "a_b_7" gives "a", and "a1" stays "a1".
		return index < 0 ? tag : tag.substring(0, index);
	}

	public String getAdUnitId() {
		return parseAdUnitId(tag);
	}

	/**
	 * Synchronized so that a status set on one thread is seen by readers on other threads.
	 */
	public synchronized int getStatus() {
		return status;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	/** 可重载的广告关闭后保留，可再次展示 */
	public boolean isReloadable() {
		return reloadable;
	}
}
