/*
 * Builds the JSON fragments of an ad request: geo, user, app and device objects, plus a
 * one-element impression array for a banner, interstitial or video slot. Each builder starts from
 * an empty object and fills it inside one try block. If a put or lookup throws, the error is
 * printed and the object is returned with only the keys set so far. buildDeviceParam nests
 * buildGeoParam's result under "geo" and also stores the screen size through ADConfig. Coordinates
 * and the cell id are not read when Constants.getIsGooglePlayVersion() is true.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.utils.display.ScreenModeHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.display.WindowSizeUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.other.AppInfoHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.other.ConfigValueHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.other.PhoneInfoHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.sp.ADConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParamUtils {
	public final static String TAG = "RequestParamUtils";

	/**
	 * Returns a geo object whose lat and lon come from PhoneInfoHandler only when the flag is off
	 * and the package's permission list, read via GET_PERMISSIONS, names both coarse and fine
	 * location. In every other case both are the string "0.0".
	 */
	public static JSONObject buildGeoParam(Activity activity) {
		JSONObject geoJson = new JSONObject();
		try {
			if (Constants.getIsGooglePlayVersion()) {
				geoJson.put("lat", "0.0");
				geoJson.put("lon", "0.0");
			} else {

				boolean hasCoarseLocation = false;
				boolean hasFineLocation = false;
				PackageManager manager = activity.getPackageManager();
				PackageInfo info = null;

				try {
					String packageName = AppInfoHandler.getPackageName(activity);
					info = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String[] permissions = info.requestedPermissions;

				// requestedPermissions is null when the manifest requests none, so both flags stay
				// false and the coordinates fall back to "0.0".
				if (permissions != null) {
					for (String p : permissions) {
						if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(p)) {
							hasCoarseLocation = true;

						}
						if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)) {
							hasFineLocation = true;
						}
					}
				}
				// Both permissions must be listed; an app that lists only fine location still
				// reports "0.0".
				if (hasFineLocation && hasCoarseLocation) {
					PhoneInfoHandler.Location location = PhoneInfoHandler.getLocation(activity);
					geoJson.put("lat", location.lat);
					geoJson.put("lon", location.lng);
				} else {
					geoJson.put("lat", "0.0");
					geoJson.put("lon", "0.0");
				}
			}
			// Reached on both branches; region, city and zip are sent as empty strings and only
			// country carries a looked-up value.
			geoJson.put("type", 1);
			geoJson.put("country", PhoneInfoGetter.getISOCountryCode(activity));
			geoJson.put("region", "");
			geoJson.put("city", "");
			geoJson.put("zip", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return geoJson;
	}

	/**
	 * Returns a user object with gender, age and keywords all set to empty strings; no device or
	 * app data is read.
	 */
	public static JSONObject buildUserParam() {

		JSONObject userJson = new JSONObject();
		try {
			userJson.put("gender", "");
			userJson.put("age", "");
			userJson.put("keywords", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userJson;
	}

	/**
	 * Returns the app object: an empty id, the given appKey, the app label, the version name, the
	 * package name as bundle, and the channel from ConfigValueHandler. Label and version come from
	 * PackageManager for the activity's own package; if either lookup throws, every key after
	 * appKey is missing.
	 */
	public static JSONObject buildAppParam(Activity activity, String appKey) {
		JSONObject appjson = new JSONObject();
		try {
			
			Log.d(TAG,appKey);
			appjson.put("id", "");
			appjson.put("appKey", appKey);
			PackageManager packageManager = activity.getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
	
			appjson.put("name", (String) packageManager.getApplicationLabel(applicationInfo));
			appjson.put("ver", packageInfo.versionName);
			appjson.put("bundle", activity.getPackageName());
		
			appjson.put("appchannel",ConfigValueHandler.getChannel(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appjson;
	}

	/**
	 * Returns the device object; sdkVersion and brand are added only when isInit is true, and
	 * every other key is filled on each call. A null isInit fails the unboxing inside the try, so
	 * an empty object comes back.
	 */
	public static JSONObject buildDeviceParam(Activity activity, Boolean isInit) {
		JSONObject dvjson = new JSONObject();
		try {
			if (isInit) {
				dvjson.put("sdkVersion", Constants.VERSION);
				dvjson.put("brand", PhoneInfoHandler.getManufacturer());

			}

			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

			int dpi = displayMetrics.densityDpi;
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;
			// The pixel size is saved under screenWidth and screenHeight before any identifier is
			// read, so it is stored even when a later lookup throws.
			ADConfig.putValue(activity, "screenWidth", screenWidth);
			ADConfig.putValue(activity, "screenHeight", screenHeight);
			dvjson.put("imei", PhoneInfoHandler.getDeviceID(activity));
			dvjson.put("imsi", PhoneInfoHandler.getIMSI(activity));
			dvjson.put("androidId", PhoneInfoHandler.getAndroidID(activity));
			dvjson.put("idfa", "");
			
			String mac = PhoneInfoHandler.getMAC(activity);
			ZplayDebug.v(TAG, "MAC=" + mac);
			dvjson.put("mac", mac);

			dvjson.put("model", PhoneInfoHandler.getModel());
			dvjson.put("androidAdId", YumiGooglePlayServiceCheckUtils.getGooglePlayID(activity));
			dvjson.put("plmn", PhoneInfoHandler.getPLMN(activity));

			// w and h are the raw DisplayMetrics pixel counts for the current orientation, for
			// example 1080 and 1920 on a portrait screen of that size.
			dvjson.put("w", screenWidth);
			dvjson.put("h", screenHeight);

			dvjson.put("dpi", dpi);
			dvjson.put("appVersion", AppInfoHandler.getAppVersionName(activity));
			dvjson.put("os", Constants.OS);
			dvjson.put("osv", PhoneInfoHandler.getAndroidVersionCode());
			dvjson.put("make", PhoneInfoHandler.getBrand());
			dvjson.put("type", WindowSizeUtils.getDeviceType(activity));
			dvjson.put("adt", 1);
			dvjson.put("connectiontype", NetworkUtils.getConnectionType(activity));
			dvjson.put("orientation", ScreenModeHandler.getScreenMode(activity));
			dvjson.put("idfv", "");
			dvjson.put("openudid", "");
			// buildGeoParam catches its own exceptions, so a failing geo lookup still yields an
			// object here and does not cut the device object short.
			dvjson.put("geo", buildGeoParam(activity));
			dvjson.put("wifiList", new JSONArray());
			// With the flag on, cellInfo is 0 and the telephony service is never queried.
			if (Constants.getIsGooglePlayVersion()) {
				ZplayDebug.d(TAG, "IsGooglePlayVersion");
				dvjson.put("cellInfo", 0);
			} else {

				TelephonyManager tele = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = tele.getCellLocation();

				// cid stays 0 when getCellLocation returns null or a type that is neither GSM nor
				// CDMA, since instanceof is false in those cases.
				int cid = 0;

				if (cellLocation instanceof GsmCellLocation) {
					ZplayDebug.v(TAG, "GSM");
					GsmCellLocation location = (GsmCellLocation) cellLocation;
					cid = location.getCid();
				}
				// 首先确认是CDMA
				if (cellLocation instanceof CdmaCellLocation) {
					// The two type checks cannot both match, so at most one of them sets cid.
					cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
					ZplayDebug.v(TAG, "CDMA");
				}

				dvjson.put("cellInfo", cid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dvjson;
	}

	/**
	 * Returns an array holding one impression with id "0", instl 0 and splash 0, and a banner
	 * object of the given w and h with an empty pos.
	 */
	public static JSONArray buildImpressionBannerParam(Activity activity, int w, int h) {

		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");
			impJson.put("instl", 0);
			impJson.put("splash", 0);
			JSONObject bannerJson = new JSONObject();
			bannerJson.put("w", w);
			bannerJson.put("h", h);
			bannerJson.put("pos", "");
			impJson.put("banner", bannerJson);
			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Same single-impression shape with instl 1, but video, native and banner are empty strings
	 * rather than nested objects.
	 */
	public static JSONArray buildImpressionInterstitialParam() {

		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");
			impJson.put("instl", 1);
			impJson.put("splash", 0);
			impJson.put("video", "");
			impJson.put("native", "");
			impJson.put("banner", "");
			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Returns one impression with id "0" and a video object of size w by h whose mimes array holds
	 * two entries; no instl or splash keys are set.
	 */
	public static JSONArray buildImpressionVideoParam(Activity activity, int w, int h) {

		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject impJson = new JSONObject();
			impJson.put("id", "0");
			JSONObject videoJson = new JSONObject();
			videoJson.put("w", w);
			videoJson.put("h", h);
			JSONArray array = new JSONArray();
			array.put("video/x-ms-wmv");
			array.put("video/x-flv");
			videoJson.put("mimes", array);
			impJson.put("video", videoJson);
			jsonArray.put(impJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

}
