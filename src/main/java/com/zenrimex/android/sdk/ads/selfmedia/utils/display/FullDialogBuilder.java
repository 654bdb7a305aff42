/*
 * Creates dialogs over an activity and picks the theme from PhoneInfoHandler's full-screen check.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.display;

import android.app.Activity;
import android.app.Dialog;

import com.zenrimex.android.sdk.ads.selfmedia.utils.other.PhoneInfoHandler;

public class FullDialogBuilder {
	/**建立一个透明无标题的对话框，不能由外部取消；宿主全屏时对话框也全屏**/
	public static Dialog buildFullDialog(Activity activity){
		Dialog dialog;
		if(PhoneInfoHandler.isFullScreen(activity)){
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}else{
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialog.setCanceledOnTouchOutside(false);
		// This also blocks the back key, so the caller must dismiss the dialog in code.
		dialog.setCancelable(false);
		return dialog;
	}
	
}
