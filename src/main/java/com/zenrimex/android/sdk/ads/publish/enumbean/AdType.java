/*
 * Single ad-type value, the type of the last parameter of AdActionHelper.handleClick.
 */
package com.zenrimex.android.sdk.ads.publish.enumbean;

public enum AdType {
	TYPE_MEDIA
}
