/*
 * Value holder for one tracking event: everything is fixed in the constructor except clickExtra,
 * which has its own setter. Only the fields AdReporter.fillMacros reads have getters.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import java.util.Map;

/**
 * 一次事件上报的内容，其值填入监测地址的宏
 */
public class AdRequest {

	private String transactionId;
	private String slotId;
	private String creativeId;
	private String adId;
	private int eventType; // 0 开始 1 完成 3 关闭 4 激励 5 点击
	private int screenStatus;
	private int dispTime;
	private int dispStatus;
	private String planId;
	private String campaignId;
	private String advertiserId;
	private String reserved; // 调用处都传""
	private String templateId;
	private Map<String, Integer> clickArea; // showAreaWidth showAreaHeight clickX clickY
	private long clickPeriod;
	/**
	 * InterstitialAD.reportPlayTime puts the play time here; its other report methods pass 0.
	 */
	private long showPeriod;
	private int result;
	private int resultReason;
	private String extra;
	private String clickExtra;

	/**
	 * Nineteen positional parameters, several of them adjacent ints or longs, so swapping two
	 * still compiles; check each call against the field order, for example InterstitialAD passing
	 * 1, 9999, 1 as screenStatus, dispTime, dispStatus.
	 */
	public AdRequest(String transactionId, String slotId, String creativeId, String adId, int eventType,
			int screenStatus, int dispTime, int dispStatus, String planId, String campaignId,
			String advertiserId, String reserved, String templateId, Map<String, Integer> clickArea,
			long clickPeriod, long showPeriod, int result, int resultReason, String extra) {
		this.transactionId = transactionId;
		this.slotId = slotId;
		this.creativeId = creativeId;
		this.adId = adId;
		this.eventType = eventType;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.planId = planId;
		this.campaignId = campaignId;
		this.advertiserId = advertiserId;
		this.reserved = reserved;
		this.templateId = templateId;
		this.clickArea = clickArea;
		this.clickPeriod = clickPeriod;
		this.showPeriod = showPeriod;
		this.result = result;
		this.resultReason = resultReason;
		this.extra = extra;
	}

	public void setClickExtra(String clickExtra) {
		this.clickExtra = clickExtra;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public int getDispTime() {
		return dispTime;
	}

	public int getDispStatus() {
		return dispStatus;
	}

	public Map<String, Integer> getClickArea() {
		return clickArea;
	}

	public long getClickPeriod() {
		return clickPeriod;
	}

	public long getShowPeriod() {
		return showPeriod;
	}

	public int getResult() {
		return result;
	}

	public int getResultReason() {
		return resultReason;
	}
}
