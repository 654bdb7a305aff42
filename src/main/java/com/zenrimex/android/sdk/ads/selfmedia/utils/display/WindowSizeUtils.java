/*
 * Screen metric helpers: the full physical resolution including the system bars, dip-to-pixel
 * conversion, and a phone-or-tablet decision. The decision is delegated to TerminalTypeHandler
 * using that resolution and the display density.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

/**屏幕尺寸工具*/
public class WindowSizeUtils {

	/**
	 * 屏幕真实分辨率（包含状态栏、导航栏）
	 * @return int[]{宽, 高}
	 */
	public static int[] getRealSize(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);
		return new int[]{point.x, point.y};
	}

	/**dip转px，四舍五入*/
	public static int dip2px(Context context, int dip){
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dip at density
		// 1.5 gives 7.5, which becomes 8 instead of 7.
		return (int)(dip * density + 0.5f);
	}

	/**
	 * 终端类型
	 * @return int | 1-平板，0-手机
	 */
	public static int getDeviceType(Activity activity){
		int[] size = getRealSize(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		return TerminalTypeHandler.getTerminalType(size[0], size[1], density);
	}

}
