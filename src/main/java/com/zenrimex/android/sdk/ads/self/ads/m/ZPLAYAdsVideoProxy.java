/*
 * Wraps one self-served rewarded video ad, built like the interstitial proxy but on
 * PlayableVideoApi. preload sends a JSON request built from the entity's web data under a tag
 * derived from the listener, and show and isReady reuse that tag. registerEventListener attaches
 * playback handlers under the same tag, so it only reaches the preloaded ad after preload. Each
 * handler sends the entity's trackers for that event through AdReporter, with an AdRequest
 * carrying the transaction, slot, creative, ad, plan, campaign, advertiser and template
 * identifiers. Start, click and close also notify MediaAD, and a click opens the landing page,
 * trying the deeplink first.
 */
package com.zenrimex.android.sdk.ads.self.ads.m;

import android.app.Activity;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.internal.event.AdActionHelper;
import com.zenrimex.android.sdk.ads.internal.event.AdReporter;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.entity.AdEntity;
import com.zenrimex.android.sdk.ads.self.entity.AdRequest;
import com.zenrimex.android.sdk.ads.self.playableads.api.PlayableVideoApi;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.deeplink.DeeplinkUtils;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有激励视频广告代理类
 *
 */
class ZPLAYAdsVideoProxy {
	
	private AdEntity adEntity;
	private Activity activity;
	private AdData adData;
	/**
	 * Null until preload derives it from the preload listener.
	 */
	private String adTag;
	private PlayableVideoApi playableVideoApi;
	
	ZPLAYAdsVideoProxy(Activity activity,
					   AdData adData){
		this.activity = activity;
		this.adData = adData;
		this.adEntity = adData.getEntity();
		this.playableVideoApi = PlayableVideoApi.getInstance(activity,null);
	}
	
	private void openLandingPage(){
		String deeplinkUrl = this.adEntity.getDeeplinkUrl();
		// Open from the activity APIAdActivity currently holds, or from the construction activity
		// if it holds none.
		Activity targetActivity = APIAdActivity.currentActivityRef.get() == null ? this.activity : APIAdActivity.currentActivityRef.get();
		if(!TextUtils.isEmpty(deeplinkUrl)){
			// A failed deeplink, or none at all, falls back to the normal click handling.
			if(!DeeplinkUtils.openDeeplink(targetActivity, deeplinkUrl)){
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
			// A null result makes preload fail with code -1.
			params = null;
			ZplayDebug.e_s("ZPLAYAdsVideoProxy", "自动配置转换可玩配置失败", e, true);
		}
		return params;
	}
	
	/**
	 * The fifth AdRequest argument marks the event: 1 here, 0 for start, 5 for click, 4 for reward
	 * and 3 for close; all other fixed arguments match across the five report methods.
	 */
	private void reportVideoCompleted(){
		AdReporter.report(activity, this.adEntity.getVideoCompleteTrackers(), 
				this.adEntity.getTrackingMode(), new AdRequest(this.adData.getTransactionId(), this.adData.getSlotId(), this.adEntity.getCreativeId(),
						this.adEntity.getAdId(), 1,
						1, 9999, 1,this.adData.getPlanId(), this.adEntity.getCampaignId(),
						this.adEntity.getAdvertiserId(),"", this.adEntity.getTemplateId(), null, 0L, 0L,0, 0,this.adData.getExtra()));
	}
	
	private void reportVideoStart(){
		AdReporter.report(activity, this.adEntity.getVideoStartTrackers(), 
				this.adEntity.getTrackingMode(), new AdRequest(this.adData.getTransactionId(), this.adData.getSlotId(), this.adEntity.getCreativeId(),
						this.adEntity.getAdId(), 0,
						1, 9999, 1,this.adData.getPlanId(), this.adEntity.getCampaignId(),
						this.adEntity.getAdvertiserId(),"", this.adEntity.getTemplateId(), null, 0L, 0L,0, 0,this.adData.getExtra()));
	}
	
	private void reportLandingClick(){
		AdRequest adrequest = new AdRequest(this.adData.getTransactionId(), this.adData.getSlotId(), this.adEntity.getCreativeId(),
				this.adEntity.getAdId(), 5,
				1, 9999, 1,this.adData.getPlanId(), this.adEntity.getCampaignId(),
				this.adEntity.getAdvertiserId(),"", this.adEntity.getTemplateId(), null, 0L, 0L,0, 0,this.adData.getExtra());
		// Only the click report attaches the entity's click extra.
		adrequest.setClickExtra(this.adEntity.getClickExtra());
		AdReporter.report(activity, this.adEntity.getClickTrackers(),
				this.adEntity.getTrackingMode(), adrequest);
	}
	
	private void reportRewardGranted(){
		AdReporter.report(activity, this.adEntity.getRewardTrackers(), 
				this.adEntity.getTrackingMode(), new AdRequest(this.adData.getTransactionId(), this.adData.getSlotId(), this.adEntity.getCreativeId(),
						this.adEntity.getAdId(), 4,
						1, 9999, 1,this.adData.getPlanId(), this.adEntity.getCampaignId(),
						this.adEntity.getAdvertiserId(),"", this.adEntity.getTemplateId(), null, 0L, 0L,0, 0,this.adData.getExtra()));
	}
	
	private void reportClose(){
		AdReporter.report(activity, this.adEntity.getCloseTrackers(), 
				this.adEntity.getTrackingMode(), new AdRequest(this.adData.getTransactionId(), this.adData.getSlotId(), this.adEntity.getCreativeId(),
						this.adEntity.getAdId(), 3,
						1, 9999, 1,this.adData.getPlanId(), this.adEntity.getCampaignId(),
						this.adEntity.getAdvertiserId(),"", this.adEntity.getTemplateId(), null, 0L, 0L,0, 0,this.adData.getExtra()));
	}
	
	void registerEventListener(){
		playableVideoApi.setPlayListener(this.adTag, new ApiPlayLoadingListener() {
			
			@Override
			public void onVideoStart() {
				reportVideoStart();
				// MediaAD event codes used here: 1 on start, 3 on click, 2 on close.
				MediaAD.reportEvent(activity, 1);
			}
			
			@Override
			public void onLandingPageInstallBtnClicked() {
				reportLandingClick();
				MediaAD.reportEvent(activity, 3);
				// Click trackers are sent before the landing page opens.
				openLandingPage();
			}
			
			@Override
			public void onVideoFinished() {
				reportVideoCompleted();
				// Reaching the end of the video both reports completion and grants the reward;
				// there is no separate reward event.
				reportRewardGranted();
			}
			
			@Override
			public void onAdClosed() {
				reportClose();
				MediaAD.reportEvent(activity, 2);
			}
		});
	}
	
	void preload(ApiPlayPreloadingListener loadListener){
		// Each distinct listener hash code gives a new tag, replacing the one that show, isReady
		// and registerEventListener use.
		this.adTag = HashUtils.hash(String.valueOf(loadListener.hashCode()));
		JSONObject params = buildPreloadParams();
		if(params != null){
			playableVideoApi.preload(params, loadListener);
		}else{
			// Build failure reports -1 with MediaAD's shared load error message.
			loadListener.onLoadFailed(-1, MediaAD.loadErrorMessage);
		}
	}

	void show(){
		// APIAdActivity finds the preloaded ad by this tag.
		APIAdActivity.start(activity, adTag);
	}

	boolean isReady(){
		return this.playableVideoApi.isReady(this.adTag);
	}
	
}
