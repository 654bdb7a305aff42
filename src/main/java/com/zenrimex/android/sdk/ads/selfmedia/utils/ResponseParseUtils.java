/*
 * Maps an ad-server response JSON onto an ADResponse, reading the top-level ids and then only the
 * first bid of the first seatbid. Fields read with opt* fall back to "" or 0 when absent. Fields
 * read with get* are required, as are the seatbid, bid, trackers and config nodes. If any of them
 * is missing or cannot be converted, the exception is printed and null is returned instead of the
 * partly filled object, so callers must check for null.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import com.zenrimex.android.sdk.ads.selfmedia.entity.ADResponse;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ADResponseConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParseUtils {

	/**
	 * A null obJson throws on the first optString inside the try, so it also yields null.
	 */
	public static ADResponse parseResponseJson(JSONObject obJson) {
		ADResponse adResponse = new ADResponse();
		try {

			adResponse.setId(obJson.optString("id"));
			adResponse.setRequestBackData(obJson.optString("requestBackParam"));
			adResponse.setBidid(obJson.optString("bidid"));

			// nbr defaults to 0, and parsing goes on into seatbid even when nbr is set, so a
			// response with nbr but no seatbid returns null.
			adResponse.setNbr(obJson.optInt("nbr"));
			JSONArray jsonArray = obJson.getJSONArray("seatbid");
			// Only index 0 is read, and any further seats or bids are ignored; an empty seatbid or
			// bid array makes getJSONObject throw, so the method returns null.
			JSONObject adInfo = jsonArray.getJSONObject(0);
			JSONArray bids = adInfo.getJSONArray("bid");
			JSONObject bidsInfo = bids.getJSONObject(0);
			adResponse.setRequestId(bidsInfo.getString("id"));
			adResponse.setImpid(bidsInfo.getString("impid"));
			adResponse.setAdId(bidsInfo.getString("adid"));
			// getInt also accepts numeric strings, so "320" parses to 320, while a non-numeric
			// value throws and ends parsing with null.
			adResponse.setAdWidth(bidsInfo.getInt("w"));
			adResponse.setAdHeight(bidsInfo.getInt("h"));
			adResponse.setResUrl(bidsInfo.optString("resUrl"));
			adResponse.setCloseButton_w(bidsInfo.optInt("closeButton_w"));
			adResponse.setCloseButton_y(bidsInfo.optInt("closeButton_y"));
			adResponse.setEvUrl(bidsInfo.optString("evUrl"));
			adResponse.setEvDispTime(bidsInfo.optInt("evDispTime"));
			adResponse.setTargetPageShowUrl(bidsInfo.getString("targetPageShowUrl"));
			adResponse.setOrderId(bidsInfo.optString("orderId"));
			adResponse.setAdm(bidsInfo.optString("adm"));
			adResponse.setClickType(bidsInfo.getInt("clickType"));
			adResponse.setIsServerSupport(bidsInfo.optInt("isServerSupport"));

			adResponse.setIsalert(bidsInfo.optInt("isalert"));

			// preload is the only opt field with an explicit default: an absent key gives 1, not
			// 0.
			adResponse.setPreload(bidsInfo.optInt("preload", 1));

			adResponse.setAdType(bidsInfo.getInt("adType"));
			adResponse.setSupportPreDoload(bidsInfo.getInt("supportPreDoload"));
			adResponse.setDownloadFileName(bidsInfo.getString("downloadFileName"));
			adResponse.setDownloadPackageName(bidsInfo.getString("downloadPackageName"));
			adResponse.setDownloadVersion(bidsInfo.getInt("downloadVersion"));
			adResponse.setUrl(bidsInfo.getString("url"));
			adResponse.setChangeUrl(bidsInfo.getString("changeUrl"));

			// All fourteen tracker URLs below use getString, so every one of those keys must be
			// present in trackers.
			JSONObject trackers_obj = bidsInfo.getJSONObject("trackers");

			adResponse.setDisplayTrackerUrl(trackers_obj.getString("displayTrackerUrl"));
			adResponse.setClickTrackerUrl(trackers_obj.getString("clickTrackerUrl"));
			adResponse.setClickdownloadTrackerUrl(trackers_obj.getString("clickdownloadTrackerUrl"));
			adResponse.setDownLoadFromInfoTrackerUrl(trackers_obj.getString("downLoadFromInfoTrackerUrl"));
			adResponse.setDownloadedTrackerUrl(trackers_obj.getString("downloadedTrackerUrl"));
			adResponse.setAdactivateTrackerUrl(trackers_obj.getString("adactivateTrackerUrl"));
			adResponse.setAdDownLoadCancelTrackerUrl(trackers_obj.getString("adDownLoadCancelTrackerUrl"));
			adResponse.setRequestTrackerUrl(trackers_obj.getString("requestTrackerUrl"));
			adResponse.setShowChanceTrackerUrl(trackers_obj.getString("showChanceTrackerUrl"));
			adResponse.setDisplayFinishTrackerUrl(trackers_obj.getString("displayFinishTrackerUrl"));
			adResponse.setDisplayStartTrackerUrl(trackers_obj.getString("displayStartTrackerUrl"));
			adResponse.setReDisplayTrackerUrl(trackers_obj.getString("reDisplayTrackerUrl"));
			adResponse.setDisplayCloseTrackerUrl(trackers_obj.getString("displayCloseTrackerUrl"));
			adResponse.setTargetCloseTrackerUrl(trackers_obj.getString("targetCloseTrackerUrl"));

			// The config node itself is required, but its four fields default to 0 when absent.
			JSONObject config_obj = bidsInfo.getJSONObject("config");
			ADResponseConfig configBean = new ADResponseConfig();
			configBean.setbInterval(config_obj.optInt("bInterval"));
			configBean.setcInterval(config_obj.optInt("cInterval"));
			configBean.setkInterval(config_obj.optInt("kInterval"));
			configBean.setIsClose(config_obj.optInt("isClose"));
			adResponse.setConfig(configBean);

			// Because the result is returned inside the try, the final return null is reached only
			// after an exception.
			return adResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
