/*
 * Host-facing interstitial whose instance calls go straight to a proxy built from the activity and
 * ad data; load must run before the play listener is attached. The static report methods build an
 * AdRequest with fixed display values and send the entity's matching tracker list through
 * AdReporter. The entity's trackingMode decides whether placeholders get filled.
 */
package com.zenrimex.android.sdk.ads.self.ads.i;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.internal.event.AdReporter;
import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.entity.AdEntity;
import com.zenrimex.android.sdk.ads.self.entity.AdRequest;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;

import java.util.Map;

/**
 * 自有插屏广告入口
 */
public class InterstitialAD {

	/**
	 * Built once in the constructor; load, isReady and show all go through it.
	 */
	private ZPLAYAdsInterstitialProxy proxy;

	public InterstitialAD(Activity activity, AdData adData) {
		this.proxy = new ZPLAYAdsInterstitialProxy(activity, adData);
	}

	/** preload设置标签，播放监听注册在该标签下，所以先preload */
	public void load(ApiPlayPreloadingListener preloadListener, APlayLoadingListener playListener) {
		proxy.preload(preloadListener);
		proxy.setLoadingListener(playListener);
	}

	public boolean isReady() {
		return proxy.isReady();
	}

	public void show() {
		proxy.show();
	}

	public static void reportVideoStart(Activity activity, AdData adData) {
		AdEntity entity = adData.getEntity();
		AdReporter.report(activity, entity.getVideoStartTrackers(), entity.getTrackingMode(),
				buildRequest(adData, 0, null, 0L, 0L));
	}

	public static void reportClick(Activity activity, AdData adData, Map<String, Integer> clickArea, long clickPeriod) {
		AdEntity entity = adData.getEntity();
		// Event type 5; clickArea feeds the four click placeholders and clickPeriod its own.
		// clickExtra is set afterwards because the constructor has no parameter for it.
		AdRequest request = buildRequest(adData, 5, clickArea, clickPeriod, 0L);
		request.setClickExtra(entity.getClickExtra());
		AdReporter.report(activity, entity.getClickTrackers(), entity.getTrackingMode(), request);
	}

	public static void reportVideoFinished(Activity activity, AdData adData) {
		AdEntity entity = adData.getEntity();
		AdReporter.report(activity, entity.getVideoCompleteTrackers(), entity.getTrackingMode(),
				buildRequest(adData, 1, null, 0L, 0L));
	}

	/**
	 * 播放时长：发往实体自己的playTimeTrackers（不复用完成监测），事件类型同完成(1)，时长填入showPeriod
	 */
	public static void reportPlayTime(Activity activity, AdData adData, long playTime) {
		AdEntity entity = adData.getEntity();
		AdReporter.report(activity, entity.getPlayTimeTrackers(), entity.getTrackingMode(),
				buildRequest(adData, 1, null, 0L, playTime));
	}

	/** 与ZPLAYAdsVideoProxy相同的上报参数，事件类型：0 开始 1 完成 5 点击 */
	private static AdRequest buildRequest(AdData adData, int eventType, Map<String, Integer> clickArea,
			long clickPeriod, long showPeriod) {
		AdEntity entity = adData.getEntity();
		// Positional 19-argument constructor. For reportVideoFinished this gives event 1,
		// screenStatus 1, dispTime 9999, dispStatus 1, reserved "", and result and resultReason 0,
		// so with trackingMode 1 "d=dispTime_val" becomes "d=9999".
		return new AdRequest(adData.getTransactionId(), adData.getSlotId(), entity.getCreativeId(),
				entity.getAdId(), eventType,
				1, 9999, 1, adData.getPlanId(), entity.getCampaignId(),
				entity.getAdvertiserId(), "", entity.getTemplateId(), clickArea, clickPeriod, showPeriod, 0, 0, adData.getExtra());
	}
}
