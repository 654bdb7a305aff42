/*
 * Keeps one shared, cached device location for the SDK and refreshes it through the platform
 * location service. getLastKnownLocation returns the cache; if the cache is empty or older than
 * ten minutes, it first asks for updates, choosing providers by the manifest permission level and
 * by which providers are enabled. The answer arrives later through the listener, so the call can
 * still return null or the old location. The first fix stores the location and its time and
 * unregisters the listener.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;

/**
 * Location Getter.
 *
 */
public final class LocationHandler {
	
	private final static String TAG = "LoationgHandler";
	private final static long LOCATION_MAX_AGE = 10 * 60 * 1000; //10 min
	
	/**
	 * Volatile because the listener writes these fields on the main looper thread, while the
	 * synchronized methods read them.
	 */
	private volatile Location recentlyLoc = null;
	private volatile long recentlyTimestamp = 0;
	private LocationManager locManager;
	
	private final LocationListener locListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				
				recentlyLoc = location;
				recentlyTimestamp = System.currentTimeMillis();
				// The GPS and network requests share one listener, so the first non-null fix from
				// either provider ends both.
				removeLocListener();
			}
		}
	};
	
	/**
	 * Update gps locstion.
	 */
	public final void updateGpsLocation(Context ctx){
		
		//管理權限制
		GpsPermissionLevel locLevel = GpsStatusGetter.getManifestGpsPermissionLevel(ctx);
		if (locLevel == GpsPermissionLevel.LEVEL_OFF) {
			return;
		}
		
		//判断GPS是否可用
		if (!GpsStatusGetter.isGpsEnable(ctx)) {
			return;
		}
		
		// LEVEL_FINE asks both providers; the faster one supplies the cached fix.
		switch (locLevel) {
		case LEVEL_FINE:
			requestGpsLocation(ctx);
			requestNetworkLocation(ctx);
			break;
		case LEVEL_COARSE:
			requestNetworkLocation(ctx);
			break;
		default:
			break;
		}
	}
	
	private boolean hasRecentLocation(){
		//定位超过十分钟算过时的
		boolean isNotExpired = System.currentTimeMillis() - recentlyTimestamp < LOCATION_MAX_AGE;
		return recentlyLoc != null && isNotExpired;
	}
	
	/**
	 * Release Handler
	 */
	public synchronized final void releaseHandler() {
		// The location is cleared, so the null check treats the cache as expired, and a pending request stops.
		recentlyLoc = null;
		removeLocListener();
	}
	
	/**
	 * get Last Known Location
	 */
	public synchronized final Location getLastKnownLocation(Context ctx) {
		if (!hasRecentLocation()) {
			updateGpsLocation(ctx);
		}
		return recentlyLoc;
	}
	
	/**
	 * The nested holder class creates the single instance on the first getLocHandler call.
	 */
	private static class LocationHandlerHolder {
		private static LocationHandler handler = new LocationHandler();
	}
	
	private LocationHandler() {
	}
	
	private void requestNetworkLocation(Context ctx){
		ZplayDebug.v(TAG, "request network location");
		//判断当前定位提供者是否可用
		if (!GpsStatusGetter.isGpsEnableByProvider(ctx, LocationManager.NETWORK_PROVIDER)) {
			return;
		}
		// Each request overwrites this field, and removeLocListener unregisters from the manager
		// stored last.
		locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if(locManager == null){
			return;
		}
		// The minimum time of 1 ms and distance of 0.1 m ask for updates as often as possible,
		// delivered on the main looper.
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0.1f,locListener, ctx.getMainLooper());
		
	}
	
	private void requestGpsLocation(Context ctx){
		ZplayDebug.v(TAG, "request gps location");
		//判断当前定位提供者是否可用
		if (!GpsStatusGetter.isGpsEnableByProvider(ctx, LocationManager.GPS_PROVIDER)) {
			return;
		}
		locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if(locManager == null){
			return;
		}
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0.1f,locListener, ctx.getMainLooper());
	}
	
	private void removeLocListener(){
		if(locManager == null){
			return;
		}
		ZplayDebug.v(TAG, "remove loc listener");
		locManager.removeUpdates(locListener);
	}
	
	public static LocationHandler getLocHandler() {
		return LocationHandlerHolder.handler;
	}
	
}
