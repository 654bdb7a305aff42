/*
 * Reports screen orientation as an int code, based on PhoneInfoHandler's landscape check.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import android.content.Context;

import com.zenrimex.android.sdk.ads.selfmedia.utils.other.PhoneInfoHandler;

/**横竖屏判断*/
public class ScreenModeHandler {
	
	/** @return 0-横屏，1-竖屏 */
	public static int getScreenMode(Context context){
		if(PhoneInfoHandler.isPhoneInLandscape(context)){
			return 0;
		}else{
			// Every case where the landscape check is false maps to portrait.
			return 1;
		}
	}

}
