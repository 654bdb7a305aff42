/*
 * Hands ad event reports to the ADEventReport service by starting it with an Intent that carries
 * either a ReportEntity or an array of URLs. The three-argument variant fills placeholder tokens
 * in matching URLs from the entity's fields, then passes the result to the URL-array form.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.http;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.module.service.ADEventReport;

public class Reporter {
	
	public static final String TAG = "Reporter";

	public static void reportEvent(Context context, ReportEntity entity) {
		Intent intent = new Intent(context, ADEventReport.class);
		intent.putExtra("entity", entity);
		context.startService(intent);
	}
	
	public static void reportEvent(Context context, String[] urls) {
		Intent intent = new Intent(context, ADEventReport.class);
		intent.putExtra("urls", urls);
		context.startService(intent);
	}
	
	/**
	 * Only URLs that contain changeUrl are rewritten, and a null or empty changeUrl leaves every
	 * URL unchanged. The entity is read only for matching URLs, so it may be null when nothing
	 * matches.
	 */
	public static void reportEvent(Context context, String[] urls, String changeUrl, ReportEntity entity) {
		String[] new_urls = new String[urls.length];
		int j = 0;
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			if (changeUrl != null && changeUrl.length() > 0) {
				if (url.contains(changeUrl)) {
					/**
					 * ClsStatusReportURL=str?screenStatus=screenStatus_val&dispTime=dispTime_val&dispStatus=dispStatus_val 
					 * &showAreaWidth=showAreaWidth_val&showAreaHeight=showAreaHeight_val&clickX=clickX_val&clickY=clickY_val 
					 * &clickPeriod=clickPeriod_val&showPeriod=showPeriod_val&result=result_val&resultReason=resultReason_val
					 * **/
					url = url.replace("screenStatus_val", entity.getScreenStatus() + "");
					url = url.replace("dispTime_val", entity.getDispTime() + "");
					url = url.replace("dispStatus_val", entity.getDispStatus() + "");
					// Without a click area, the width, height and click placeholders stay in the
					// URL as literal text.
					if (entity.getClickArea() != null) {
						url = url.replace("showAreaWidth_val", entity.getClickArea().get("showAreaWidth") + "");
						url = url.replace("showAreaHeight_val", entity.getClickArea().get("showAreaHeight") + "");
						url = url.replace("clickX_val", entity.getClickArea().get("clickX") + "");
						url = url.replace("clickY_val", entity.getClickArea().get("clickY") + "");
					}
					url = url.replace("clickPeriod_val", entity.getClickPeriod() + "");
					url = url.replace("showPeriod_val", entity.getShowPeriod() + "");
					url = url.replace("result_val", entity.getResult() + "");
					url = url.replace("resultReason_val", entity.getResultReason() + "");
				}
			}
			// j always equals i here, so new_urls keeps the input's order and length.
			new_urls[j++] = url;
		}
		reportEvent(context, new_urls);
	}
}
