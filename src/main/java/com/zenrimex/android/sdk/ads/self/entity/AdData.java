/*
 * Parses one served ad: four request fields are read with optString, so a missing key yields "",
 * and the "entity" object is handed to AdEntity.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次下发的广告：请求标识与广告内容(entity)。
 */
public class AdData {

	private String transactionId;
	private String slotId;
	private String planId;
	private String extra;
	private AdEntity entity;

	/** 没有"entity"节点时抛出JSONException **/
	public AdData(JSONObject json) throws JSONException {
		this.transactionId = json.optString("transactionId");
		this.slotId = json.optString("slotId");
		this.planId = json.optString("planId");
		this.extra = json.optString("extra");
		this.entity = new AdEntity(json.getJSONObject("entity"));
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getSlotId() {
		return slotId;
	}

	public String getPlanId() {
		return planId;
	}

	public String getExtra() {
		return extra;
	}

	public AdEntity getEntity() {
		return entity;
	}
}
