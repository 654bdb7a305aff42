/*
 * Classifies a device as tablet or phone from its screen size and logs the size it computed.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.other.PhoneInfoHandler;

/**终端类型验证*/
public class TerminalTypeHandler {
	private static final String TAG = "TerminalTypeHandler";

	/**
	 * 判断终端为手机或者平板
	 * @param width
	 * @param height
	 * @param density
	 * @return int | 1-平板，0-手机
	 */
	public static int getTerminalType(int width,int height,float density){
		//用屏幕物理尺寸来判断，7inch及以上为平板
		int inch = (int)PhoneInfoHandler.getDeviceInch(width, height, density);
		ZplayDebug.v(TAG, "获取到的屏幕物理尺寸为:"+inch);
		// The size is truncated to an int before this test, so 6.9 becomes 6 and counts as a
		// phone, while 7.0 counts as a tablet.
		if(inch>=7){
			return 1;
		}else{
			return 0;
		}
	}
	
}
