package com.zenrimex.android.sdk.ads.self.utils.encrypt;

/**
 * Stand-in, not a decoder: the code hides its own strings behind decodeDes3, and this build does
 * not decode them. It returns its argument unchanged.
 */
public class YumiDes3Util {

	public static String decodeDes3(String value) {
		return value;
	}
}
