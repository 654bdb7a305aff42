/*
 * Bundles one event report into a Serializable object so it can travel in an Intent; there are no
 * setters, so every field comes from one of the two constructors. The show-chance constructor
 * fills the click area, periods and result fields. The event constructor chains to it with those
 * left null or zero, then adds orderId, the display-over list and the target-page list. Tracker
 * lists stay comma-joined strings and are split into arrays only when read.
 */
package com.zenrimex.android.sdk.ads.selfmedia.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 事件上报实体，经Intent传给上报服务<br>
 * 监测地址以","连接的字符串保存，可为null或""
 */
public class ReportEntity implements Serializable {

	/**
	 * Pinned so a report serialized by the sender deserializes on the receiving side as long as
	 * both use this same field set.
	 */
	private static final long serialVersionUID = 1L;

	private String appKey;
	private String uuid;
	private String requestId;
	private String orderId;
	private String adId;
	private int type; // 事件类型
	private int screenStatus;
	private int dispTime;
	private int dispStatus;
	private String initBackData;
	private String requestBackData;
	private String displayTrackerUrl;
	private String clickTrackerUrl;
	/**
	 * These two, and orderId, stay null for show-chance reports, so their array getters then
	 * return empty arrays and getOrderId returns null.
	 */
	private String displayOverTrackerUrl;
	private String targetPageShowUrl;
	private Map<String, Integer> clickArea; // showAreaWidth showAreaHeight clickX clickY
	/**
	 * Set only through the show-chance constructor; event reports always hold 0 here and in the
	 * three fields below.
	 */
	private int clickPeriod;
	private int showPeriod;
	private int result;
	private int resultReason;

	/**
	 * 展示机会上报
	 */
	public ReportEntity(String appKey, String uuid, String requestId, String adId, int type,
			int screenStatus, int dispTime, int dispStatus, String initBackData, String requestBackData,
			String displayTrackerUrl, String clickTrackerUrl, Map<String, Integer> clickArea,
			int clickPeriod, int showPeriod, int result, int resultReason) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.type = type;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayTrackerUrl = displayTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
		this.clickArea = clickArea;
		this.clickPeriod = clickPeriod;
		this.showPeriod = showPeriod;
		this.result = result;
		this.resultReason = resultReason;
	}

	/**
	 * 播放、点击、下载、激活等事件上报
	 */
	public ReportEntity(String appKey, String uuid, String requestId, String orderId, String adId,
			int type, int screenStatus, int dispTime, int dispStatus, String initBackData,
			String requestBackData, String displayTrackerUrl, String clickTrackerUrl,
			String displayOverTrackerUrl, String targetPageShowUrl) {
		// Chaining keeps the shared assignments in one place; the extra three fields are written
		// afterwards because the first constructor has no parameters for them.
		this(appKey, uuid, requestId, adId, type, screenStatus, dispTime, dispStatus, initBackData,
				requestBackData, displayTrackerUrl, clickTrackerUrl, null, 0, 0, 0, 0);
		this.orderId = orderId;
		this.displayOverTrackerUrl = displayOverTrackerUrl;
		this.targetPageShowUrl = targetPageShowUrl;
	}

	/** ","连接的地址拆为数组，null或""时为空数组 **/
	private static String[] split(String trackers) {
		if (trackers == null || trackers.length() == 0) {
			return new String[0];
		}
		// String.split treats "," as a pattern and drops trailing empty parts, so "a,b," gives
		// {"a","b"} while ",a" gives {"","a"}.
		return trackers.split(",");
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUuid() {
		return uuid;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAdId() {
		return adId;
	}

	public int getType() {
		return type;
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

	public String getInitBackData() {
		return initBackData;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public String[] getDisplayTrackerUrl() {
		// Splits again on each call, returning a new array each time.
		return split(displayTrackerUrl);
	}

	public String[] getClickTrackerUrl() {
		return split(clickTrackerUrl);
	}

	public String[] getDisplayOverTrackerUrl() {
		return split(displayOverTrackerUrl);
	}

	public String[] getTargetPageShowUrl() {
		return split(targetPageShowUrl);
	}

	/**
	 * Null for every report built with the event constructor.
	 */
	public Map<String, Integer> getClickArea() {
		return clickArea;
	}

	public int getClickPeriod() {
		return clickPeriod;
	}

	public int getShowPeriod() {
		return showPeriod;
	}

	public int getResult() {
		return result;
	}

	public int getResultReason() {
		return resultReason;
	}

}
