/*
 * Works out an upper-case ISO 3166 country code for the device, falling back from the current
 * network's country to the SIM's country and then to the default locale's country.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**国家代码*/
public class PhoneInfoGetter {

	/**
	 * ISO 3166 国家代码（大写）：先取当前网络的，再取SIM卡的，都没有时取系统语言设置的国家
	 */
	public static String getISOCountryCode(Context context){
		String code = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){
			code = tm.getNetworkCountryIso();
			if(code == null || code.length() == 0){
				code = tm.getSimCountryIso();
			}
		}
		if(code == null || code.length() == 0){
			code = Locale.getDefault().getCountry();
		}
		// Locale.US keeps upper-casing free of locale-specific case rules, so "us" always becomes
		// "US".
		return code.toUpperCase(Locale.US);
	}

}
