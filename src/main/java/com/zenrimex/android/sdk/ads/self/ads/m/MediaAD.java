/*
 * Host-facing rewarded video over a proxy. load preloads and then registers event listening, and
 * show records this ad in a static slot. reportEvent routes incoming event codes through that slot
 * to the ad's listener, so only one ad is the target at a time.
 */
package com.zenrimex.android.sdk.ads.self.ads.m;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;

/**
 * 自有激励视频广告入口
 */
public class MediaAD {

	public static String loadErrorMessage = "load failed";

	/** 正在展示的广告，show()时设置 **/
	private static MediaAD showing;

	private ZPLAYAdsVideoProxy proxy;
	private APlayLoadingListener listener;

	public MediaAD(Activity activity, AdData adData, APlayLoadingListener listener) {
		this.proxy = new ZPLAYAdsVideoProxy(activity, adData);
		this.listener = listener;
	}

	/** preload设置标签，事件监听注册在该标签下，所以先preload */
	public void load(ApiPlayPreloadingListener l) {
		proxy.preload(l);
		proxy.registerEventListener();
	}

	public boolean isReady() {
		return proxy.isReady();
	}

	public void show() {
		// Stays set after the ad closes until another show(), so later events still reach this ad.
		showing = this;
		proxy.show();
	}

	/**
	 * 展示中广告的事件交给其监听：1 开始 2 关闭 3 点击
	 */
	public static void reportEvent(Activity activity, int event) {
		MediaAD ad = showing;
		// Events arriving before any show() are dropped, and codes other than 1 to 3 are ignored.
		if (ad == null) {
			return;
		}
		switch (event) {
			case 1:
				ad.listener.onVideoStart();
				break;
			case 2:
				ad.listener.onAdClosed();
				break;
			case 3:
				ad.listener.onLandingPageInstallBtnClicked();
				break;
			default:
				break;
		}
	}
}
