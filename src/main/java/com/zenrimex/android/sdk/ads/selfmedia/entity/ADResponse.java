/*
 * Carries one video ad response as a mutable bean: plain fields are stored exactly as set, while
 * every tracker setter runs its JSON array text through parseTrackers and keeps the resulting
 * String array. Tracker getters return that stored array, and the four *String getters rebuild a
 * comma-joined string from it with joinTrackers on each call. Those joined strings are the form
 * ReportEntity takes in its constructors and splits back into arrays. Setters can run in any
 * order, and calling a tracker setter again replaces its list.
 */
package com.zenrimex.android.sdk.ads.selfmedia.entity;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * 视频广告请求返回的数据<br>
 * 监测地址(tracker)以JSON数组文本传入，getXxx()返回地址数组，ReportEntity用到的几项另有getXxxString()返回以","连接的地址
 */
public class ADResponse {

	private String id;
	private String requestBackData;
	private String bidid;
	private int nbr;
	private String requestId;
	private String impid;
	private String adId;
	private int adWidth;
	private int adHeight;
	private String resUrl;
	private int closeButton_w;
	private int closeButton_y;
	private String evUrl; // 视频地址
	private int evDispTime; // 视频展示时间(秒)
	private String orderId;
	private String adm; // 着陆页html
	private int clickType; // 1下载 2内置浏览器 3跳转页面
	private int isServerSupport;
	private int isalert;
	private int preload;
	private int adType;
	private int supportPreDoload;
	private String downloadFileName;
	private String downloadPackageName;
	private int downloadVersion;
	private String url;
	private String changeUrl; // 点击替换地址
	private String mediaPath; // 已下载的视频文件
	private ADResponseConfig config;

	/**
	 * All fifteen tracker arrays start empty and are only replaced by parseTrackers results, which
	 * are never null, so their getters and the joined-string getters never see null.
	 */
	private String[] targetPageShowUrl = new String[0];
	private String[] displayTrackerUrl = new String[0];
	private String[] clickTrackerUrl = new String[0];
	private String[] clickdownloadTrackerUrl = new String[0];
	private String[] downLoadFromInfoTrackerUrl = new String[0];
	private String[] downloadedTrackerUrl = new String[0];
	private String[] adactivateTrackerUrl = new String[0];
	private String[] adDownLoadCancelTrackerUrl = new String[0];
	private String[] requestTrackerUrl = new String[0];
	private String[] showChanceTrackerUrl = new String[0];
	private String[] displayFinishTrackerUrl = new String[0];
	private String[] displayStartTrackerUrl = new String[0];
	private String[] reDisplayTrackerUrl = new String[0];
	private String[] displayCloseTrackerUrl = new String[0];
	private String[] targetCloseTrackerUrl = new String[0];

	/**
	 * JSON数组文本转为地址数组，null、""或无法解析时为空数组
	 */
	private static String[] parseTrackers(String json) {
		// Empty input returns before a parser is built; like a parse failure it still yields a
		// fresh empty array, never null.
		if (json == null || json.length() == 0) {
			return new String[0];
		}
		// One catch covers parsing and element reads, so any failure drops the whole list: text
		// such as ["a", missing its closing bracket gives zero URLs, not one.
		try {
			JSONArray array = new JSONArray(json);
			// Sized from the parsed array so each JSON element maps to one entry in the same
			// order, e.g. ["u1","u2"] gives {"u1","u2"}, and [] gives an empty array.
			String[] urls = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				// getString coerces non-string elements to text, so a number element is kept as
				// its string form rather than failing the parse.
				urls[i] = array.getString(i);
			}
			return urls;
		} catch (Exception e) {
			return new String[0];
		}
	}

	/** 地址以","连接 **/
	private static String joinTrackers(String[] urls) {
		// Joins with no escaping or trimming, e.g. {"a","b"} gives "a,b" and an empty array gives
		// "", the value ReportEntity.split treats as no trackers.
		return TextUtils.join(",", urls);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public void setRequestBackData(String requestBackData) {
		this.requestBackData = requestBackData;
	}

	public String getBidid() {
		return bidid;
	}

	public void setBidid(String bidid) {
		this.bidid = bidid;
	}

	public int getNbr() {
		return nbr;
	}

	public void setNbr(int nbr) {
		this.nbr = nbr;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getImpid() {
		return impid;
	}

	public void setImpid(String impid) {
		this.impid = impid;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public int getCloseButton_w() {
		return closeButton_w;
	}

	public void setCloseButton_w(int closeButton_w) {
		this.closeButton_w = closeButton_w;
	}

	public int getCloseButton_y() {
		return closeButton_y;
	}

	public void setCloseButton_y(int closeButton_y) {
		this.closeButton_y = closeButton_y;
	}

	public String getEvUrl() {
		return evUrl;
	}

	public void setEvUrl(String evUrl) {
		this.evUrl = evUrl;
	}

	public int getEvDispTime() {
		return evDispTime;
	}

	public void setEvDispTime(int evDispTime) {
		this.evDispTime = evDispTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAdm() {
		return adm;
	}

	public void setAdm(String adm) {
		this.adm = adm;
	}

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public int getIsServerSupport() {
		return isServerSupport;
	}

	public void setIsServerSupport(int isServerSupport) {
		this.isServerSupport = isServerSupport;
	}

	public int getIsalert() {
		return isalert;
	}

	public void setIsalert(int isalert) {
		this.isalert = isalert;
	}

	public int getPreload() {
		return preload;
	}

	public void setPreload(int preload) {
		this.preload = preload;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getSupportPreDoload() {
		return supportPreDoload;
	}

	public void setSupportPreDoload(int supportPreDoload) {
		this.supportPreDoload = supportPreDoload;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public String getDownloadPackageName() {
		return downloadPackageName;
	}

	public void setDownloadPackageName(String downloadPackageName) {
		this.downloadPackageName = downloadPackageName;
	}

	public int getDownloadVersion() {
		return downloadVersion;
	}

	public void setDownloadVersion(int downloadVersion) {
		this.downloadVersion = downloadVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChangeUrl() {
		return changeUrl;
	}

	public void setChangeUrl(String changeUrl) {
		this.changeUrl = changeUrl;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public ADResponseConfig getConfig() {
		return config;
	}

	public void setConfig(ADResponseConfig config) {
		this.config = config;
	}

	// ---------------- 监测地址 ----------------

	/** 目标页显示 **/
	public String[] getTargetPageShowUrl() {
		// Returns the stored array itself, not a copy; writing an element changes what this getter
		// and getTargetPageShowUrlString report later.
		return targetPageShowUrl;
	}

	/**
	 * Rebuilt from the current array on every call, so it always matches the latest
	 * setTargetPageShowUrl.
	 */
	public String getTargetPageShowUrlString() {
		return joinTrackers(targetPageShowUrl);
	}

	/**
	 * Replaces the whole list: null, "" or malformed JSON clears it to an empty array instead of
	 * keeping earlier URLs.
	 */
	public void setTargetPageShowUrl(String targetPageShowUrl) {
		this.targetPageShowUrl = parseTrackers(targetPageShowUrl);
	}

	/** 着陆页展示 **/
	public String[] getDisplayTrackerUrl() {
		return displayTrackerUrl;
	}

	public String getDisplayTrackerUrlString() {
		// Same comma-joined form that ReportEntity keeps in its displayTrackerUrl field; "" when
		// the list is empty.
		return joinTrackers(displayTrackerUrl);
	}

	public void setDisplayTrackerUrl(String displayTrackerUrl) {
		this.displayTrackerUrl = parseTrackers(displayTrackerUrl);
	}

	/** 点击 **/
	public String[] getClickTrackerUrl() {
		return clickTrackerUrl;
	}

	public String getClickTrackerUrlString() {
		// Comma-joined click list, matching the form of ReportEntity's clickTrackerUrl field; ""
		// when empty.
		return joinTrackers(clickTrackerUrl);
	}

	public void setClickTrackerUrl(String clickTrackerUrl) {
		this.clickTrackerUrl = parseTrackers(clickTrackerUrl);
	}

	/** 点击下载 **/
	public String[] getClickdownloadTrackerUrl() {
		return clickdownloadTrackerUrl;
	}

	public void setClickdownloadTrackerUrl(String clickdownloadTrackerUrl) {
		// Click-download trackers, like every list other than targetPageShow, display, click and
		// displayFinish, have no joined-string getter, so only the array form exists here.
		this.clickdownloadTrackerUrl = parseTrackers(clickdownloadTrackerUrl);
	}

	/** 从详情页下载 **/
	public String[] getDownLoadFromInfoTrackerUrl() {
		return downLoadFromInfoTrackerUrl;
	}

	public void setDownLoadFromInfoTrackerUrl(String downLoadFromInfoTrackerUrl) {
		this.downLoadFromInfoTrackerUrl = parseTrackers(downLoadFromInfoTrackerUrl);
	}

	/** 下载完成 **/
	public String[] getDownloadedTrackerUrl() {
		return downloadedTrackerUrl;
	}

	public void setDownloadedTrackerUrl(String downloadedTrackerUrl) {
		this.downloadedTrackerUrl = parseTrackers(downloadedTrackerUrl);
	}

	/** 激活 **/
	public String[] getAdactivateTrackerUrl() {
		return adactivateTrackerUrl;
	}

	public void setAdactivateTrackerUrl(String adactivateTrackerUrl) {
		this.adactivateTrackerUrl = parseTrackers(adactivateTrackerUrl);
	}

	/** 取消下载 **/
	public String[] getAdDownLoadCancelTrackerUrl() {
		return adDownLoadCancelTrackerUrl;
	}

	public void setAdDownLoadCancelTrackerUrl(String adDownLoadCancelTrackerUrl) {
		this.adDownLoadCancelTrackerUrl = parseTrackers(adDownLoadCancelTrackerUrl);
	}

	/** 请求 **/
	public String[] getRequestTrackerUrl() {
		return requestTrackerUrl;
	}

	public void setRequestTrackerUrl(String requestTrackerUrl) {
		// A later call with bad JSON wipes request trackers set earlier, since the parse result
		// always replaces the field.
		this.requestTrackerUrl = parseTrackers(requestTrackerUrl);
	}

	/** 展示机会 **/
	public String[] getShowChanceTrackerUrl() {
		return showChanceTrackerUrl;
	}

	public void setShowChanceTrackerUrl(String showChanceTrackerUrl) {
		this.showChanceTrackerUrl = parseTrackers(showChanceTrackerUrl);
	}

	/** 播放完成 **/
	public String[] getDisplayFinishTrackerUrl() {
		return displayFinishTrackerUrl;
	}

	public String getDisplayFinishTrackerUrlString() {
		// Also the source of getDisplayOverTrackerUrlString, so the display-finish and
		// display-over strings are always identical.
		return joinTrackers(displayFinishTrackerUrl);
	}

	public void setDisplayFinishTrackerUrl(String displayFinishTrackerUrl) {
		this.displayFinishTrackerUrl = parseTrackers(displayFinishTrackerUrl);
	}

	/** 播放完成(display over)即displayFinish监测 **/
	public String getDisplayOverTrackerUrlString() {
		// There is no separate display-over array: setDisplayFinishTrackerUrl changes both this
		// string and getDisplayFinishTrackerUrlString.
		return getDisplayFinishTrackerUrlString();
	}

	/** 开始播放 **/
	public String[] getDisplayStartTrackerUrl() {
		return displayStartTrackerUrl;
	}

	public void setDisplayStartTrackerUrl(String displayStartTrackerUrl) {
		this.displayStartTrackerUrl = parseTrackers(displayStartTrackerUrl);
	}

	/** 重播 **/
	public String[] getReDisplayTrackerUrl() {
		return reDisplayTrackerUrl;
	}

	public void setReDisplayTrackerUrl(String reDisplayTrackerUrl) {
		this.reDisplayTrackerUrl = parseTrackers(reDisplayTrackerUrl);
	}

	/** 播放关闭 **/
	public String[] getDisplayCloseTrackerUrl() {
		return displayCloseTrackerUrl;
	}

	public void setDisplayCloseTrackerUrl(String displayCloseTrackerUrl) {
		this.displayCloseTrackerUrl = parseTrackers(displayCloseTrackerUrl);
	}

	/** 目标页关闭 **/
	public String[] getTargetCloseTrackerUrl() {
		return targetCloseTrackerUrl;
	}

	public void setTargetCloseTrackerUrl(String targetCloseTrackerUrl) {
		// Like the other tracker setters it never leaves the field null, so callers can iterate
		// getTargetCloseTrackerUrl without a null check.
		this.targetCloseTrackerUrl = parseTrackers(targetCloseTrackerUrl);
	}

}
