package com.zenrimex.android.sdk.ads.selfmedia.utils.location;

/**
 * Gps permission level that app is able to use location service.
 *
 * @see GpsStatusGetter.getManifestGpsPermissionLevel(Context)
 */
public enum GpsPermissionLevel {
    /**
     * On this level, no gps permission can be used.
     */
    LEVEL_OFF,
    /**
     * On this level, {@link android.Manifest.permission.ACCESS_COARSE_LOCATION} and {@link android.Manifest.permission.ACCESS_FINE_LOCATION} both can be used.
     */
    LEVEL_FINE,
    /**
     * On this level, only {@link android.Manifest.permission.ACCESS_COARSE_LOCATION} can be used.
     */
    LEVEL_COARSE
}
