/*
 * Reads every field of an ad's "entity" JSON once in the constructor and exposes each through a
 * getter. Missing strings become "" and a missing trackingMode becomes 0. Each tracker list
 * becomes a String[] that is empty rather than null.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条广告的内容：页面、落地页、各事件的监测地址。由广告JSON的"entity"节点构建。
 */
public class AdEntity {

	private String adId;
	private String creativeId;
	private String campaignId;
	private String advertiserId;
	private String templateId;
	/**
	 * A value of 1 makes AdReporter fill placeholders in the URLs; 0, the default when the key is
	 * absent, and any other value send them unchanged.
	 */
	private int trackingMode;
	private String webData;
	private String deeplinkUrl;
	private String landingUrl;
	private String clickExtra;
	private String[] videoStartTrackers;
	private String[] videoCompleteTrackers;
	private String[] clickTrackers;
	private String[] rewardTrackers;
	private String[] closeTrackers;
	private String[] playTimeTrackers;

	public AdEntity(JSONObject json) {
		this.adId = json.optString("adId");
		this.creativeId = json.optString("creativeId");
		this.campaignId = json.optString("campaignId");
		this.advertiserId = json.optString("advertiserId");
		this.templateId = json.optString("templateId");
		this.trackingMode = json.optInt("trackingMode");
		this.webData = json.optString("webData");
		this.deeplinkUrl = json.optString("deeplinkUrl");
		this.landingUrl = json.optString("landingUrl");
		this.clickExtra = json.optString("clickExtra");
		this.videoStartTrackers = trackers(json, "videoStartTrackers");
		this.videoCompleteTrackers = trackers(json, "videoCompleteTrackers");
		this.clickTrackers = trackers(json, "clickTrackers");
		this.rewardTrackers = trackers(json, "rewardTrackers");
		this.closeTrackers = trackers(json, "closeTrackers");
		this.playTimeTrackers = trackers(json, "playTimeTrackers");
	}

	/** 监测地址数组，缺失时为空数组 **/
	private static String[] trackers(JSONObject json, String key) {
		// optJSONArray gives null both for a missing key and for a value that is not an array, so
		// either case yields an empty list.
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return new String[0];
		}
		String[] urls = new String[array.length()];
		for (int i = 0; i < urls.length; i++) {
			// Each element is read with optString, so a number such as 5 becomes "5" instead of
			// failing.
			urls[i] = array.optString(i);
		}
		return urls;
	}

	public String getAdId() {
		return adId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getAdvertiserId() {
		return advertiserId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getTrackingMode() {
		return trackingMode;
	}

	public String getWebData() {
		return webData;
	}

	public String getDeeplinkUrl() {
		return deeplinkUrl;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getClickExtra() {
		return clickExtra;
	}

	/**
	 * Returns the stored array itself, so writes by a caller change the entity's list.
	 */
	public String[] getVideoStartTrackers() {
		return videoStartTrackers;
	}

	public String[] getVideoCompleteTrackers() {
		return videoCompleteTrackers;
	}

	public String[] getClickTrackers() {
		return clickTrackers;
	}

	public String[] getRewardTrackers() {
		return rewardTrackers;
	}

	public String[] getCloseTrackers() {
		return closeTrackers;
	}

	public String[] getPlayTimeTrackers() {
		return playTimeTrackers;
	}
}
