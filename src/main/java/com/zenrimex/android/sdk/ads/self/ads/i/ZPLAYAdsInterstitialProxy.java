/*
 * Wraps one self-served interstitial ad for the playable-ad pipeline. preload turns the entity's
 * web data into a JSON request and hands it to the shared PlayableAdApi under a tag derived from
 * the preload listener; show, isReady and setLoadingListener later use that same tag.
 * setLoadingListener registers a callback under the current tag, so it only reaches the preloaded
 * ad once preload has run. The callback reports start, click and finish through InterstitialAD
 * before forwarding each event to the caller's listener, and a click also opens the landing page,
 * trying the deeplink first.
 */
package com.zenrimex.android.sdk.ads.self.ads.i;

import android.app.Activity;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.internal.event.AdActionHelper;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.entity.AdEntity;
import com.zenrimex.android.sdk.ads.self.playableads.api.PlayableAdApi;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.deeplink.DeeplinkUtils;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有插屏广告代理类
 *
 */

class ZPLAYAdsInterstitialProxy{
	
	private AdEntity adEntity;
	private Activity activity;
	/**
	 * Key that ties this proxy to its request inside PlayableAdApi; it is null until preload sets
	 * it.
	 */
	private String adTag;
	private AdData adData;
	private PlayableAdApi playableApi;
	
	ZPLAYAdsInterstitialProxy(Activity activity,
							  AdData adData){
		this.activity = activity;
		this.adData = adData;
		this.adEntity = adData.getEntity();
		this.playableApi = PlayableAdApi.getInstance(activity,null);
	}
	
	private void openLandingPage(){
		String deeplinkUrl = this.adEntity.getDeeplinkUrl();
		// Prefer the activity that APIAdActivity currently holds, so the landing page opens from
		// the screen showing the ad; fall back to the activity given at construction.
		Activity targetActivity = APIAdActivity.currentActivityRef.get() == null ? this.activity : APIAdActivity.currentActivityRef.get();
		if(!TextUtils.isEmpty(deeplinkUrl)){
			// A deeplink that cannot be opened falls back to the normal click handling, and an
			// empty deeplink goes straight to it.
			if(!DeeplinkUtils.openDeeplink(targetActivity,deeplinkUrl)){
				AdActionHelper.handleClick(adEntity, targetActivity,null, AdType.TYPE_MEDIA);
			}
		}else{
			AdActionHelper.handleClick(adEntity, targetActivity,null, AdType.TYPE_MEDIA);
		}
	}
	
	private JSONObject buildPreloadParams(){
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("response_target", "yumi_self");
			String htmlUrl = "http://" + HashUtils.hash(this.adEntity.getWebData()) + ".html";
			params.put("video_page_url", htmlUrl);
			params.put("web_data", this.adData.getEntity().getWebData());
		} catch (JSONException e) {
			// Any JSON failure yields null, which preload reports as a load failure with code -1.
			params = null;
			ZplayDebug.e_s("ZPLAYAdsVideoProxy", "自动配置转换可玩配置失败", e, true);
		}
		return params;
	}
	
	void setLoadingListener(APlayLoadingListener listener){
		this.playableApi.setPlayListener(this.adTag, new ApiPlayLoadingListener() {
			
			@Override
			public void onVideoStart() {
				InterstitialAD.reportVideoStart(activity,adData);
				listener.onVideoStart();
			}
			
			@Override
			public void onLandingPageInstallBtnClicked() {
				InterstitialAD.reportClick(activity,adData,null, 0L);
				openLandingPage();
				listener.onLandingPageInstallBtnClicked();
			}
			
			@Override
			public void onAdsError(int errorCode, String errorMessage) {
				listener.onAdsError(errorCode, errorMessage);
			}
			
			@Override
			public void onVideoFinished() {
				InterstitialAD.reportVideoFinished(activity,adData);
				// Play time is always reported as 0 here.
				InterstitialAD.reportPlayTime(activity,adData,0L);
				listener.onVideoFinished();
			}
			
			@Override
			public void onAdClosed() {
				listener.onAdClosed();
			}
		});
	}
	
	void preload(ApiPlayPreloadingListener loadListener){
		// Tag comes from the listener's hash code, so preloading again with another listener
		// object switches the tag that show, isReady and setLoadingListener use.
		this.adTag = HashUtils.hash(String.valueOf(loadListener.hashCode()));
		JSONObject params = buildPreloadParams();
		if(params != null){
			this.playableApi.preload(params, loadListener);
		}else{
			loadListener.onLoadFailed(-1, "");
		}
	}

	void show(){
		// APIAdActivity gets the tag so it can find the ad that preload registered.
		APIAdActivity.start(activity, adTag);
	}

	boolean isReady(){
		return this.playableApi.isReady(this.adTag);
	}
}
