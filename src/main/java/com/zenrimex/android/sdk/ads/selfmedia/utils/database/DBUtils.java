/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.database;

public class DBUtils {
}
