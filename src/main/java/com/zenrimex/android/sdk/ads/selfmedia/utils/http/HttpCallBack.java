/*
 * Callback that receives a request's raw response text and an error message.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.http;

public interface HttpCallBack {
	
	void onCallBack(String returnString, String errorMsg) ;
	
}
