/*
 * Tests how a selfmedia MediaAD requests a video ad from the AdServerStub. request builds an ad
 * with a proxy listener that logs each callback, calls requestMedia and polls the main looper
 * until the wanted event appears. Tests check the request JSON, the downloaded video, the failure
 * messages, the location handler's release and the sleep after a request limit. The ADConfig wake
 * time persists, so it is reset before and after each test.
 */
package com.zenrimex.android.sdk.ads.selfmedia.ads.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.selfmedia.utils.location.LocationHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.sp.ADConfig;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRequestTest {
	private final AdServerStub stub = AdServerStub.shared();
	/**
	 * The polling loop iterates this list while callbacks may still be adding to it; a
	 * copy-on-write list allows that.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private MediaAD ad;

	@Before
	public void setUp() {
		stub.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wake();
	}

	/** ADConfig's preferences outlive a test: no sleep left for the next one. */
	@After
	public void wake() {
		// 0 puts the wake time in the past, so the next request is not held back by a sleep.
		ADConfig.putValue(activity, "mediawaketime", 0L);
	}

	/** Requests an ad for the location and waits for the first event named so; the listener logs name[args] (+ isReady() when prepared). */
	private String request(String location, String event) throws Exception {
		events.clear();
		// The proxy logs the method name, the arguments and, for onMediaPrepared, the ad's isReady
		// result, e.g. onMediaRequest[ok] or onMediaPreparedtrue.
		ad = new MediaAD(activity, location, "key-1", (MediaADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MediaADListener.class}, (p, m, a) -> events.add(m.getName()
						+ (a == null ? "" : Arrays.toString(a)) + (m.getName().equals("onMediaPrepared") ? ad.isReady() : ""))));
		ad.requestMedia();
		// Polls for up to 15 s, idling the main looper every 20 ms, and returns the first logged
		// event that starts with the given name, so onMediaRequestFailed matches any message.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String e : events) {
				if (e.startsWith(event)) return e;
			}
		}
		throw new AssertionError(event + " not in " + events);
	}

	@Test
	public void requestDownloadsTheVideo() throws Exception {
		assertEquals("onMediaPreparedtrue", request("video-1", "onMediaPrepared"));
		assertTrue(events.contains("onMediaRequest[ok]"));
		assertEquals(1, stub.hits("/media/ad.mp4"));
		// The video is saved under external storage, and its size must equal the stub's source
		// file.
		File[] files = new File(Environment.getExternalStorageDirectory(), ".zplay/zplayAD/media").listFiles();
		assertEquals(new File("stubs/media/ad.mp4").length(), files[0].length());

		// The first recorded request body carries the location, app key, package name, device and
		// impression fields.
		JSONObject req = stub.requests().get(0);
		assertEquals("video-1", req.getString("adLocationID"));
		assertEquals("key-1", req.getJSONObject("app").getString("appKey"));
		assertEquals(activity.getPackageName(), req.getJSONObject("app").getString("bundle"));
		JSONObject device = req.getJSONObject("device");
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, device.getInt("w"));
		assertTrue(device.has("androidAdId"));
		assertTrue(device.getJSONObject("geo").has("lat"));
		assertTrue(device.getJSONObject("geo").getString("country").length() == 2);
		android.graphics.Point size = new android.graphics.Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		// The impression height comes from the display's real size, which counts system bars,
		// while w above comes from DisplayMetrics.
		assertEquals(size.y, req.getJSONArray("imp").getJSONObject(0).getJSONObject("video").getInt("h"));
	}

	@Test
	public void requestFailures() throws Exception {
		assertEquals("onMediaRequestFailed[ad location disabled]", request("error", "onMediaRequestFailed"));
		assertEquals("onMediaRequestFailed[无填充]", request("nowhere", "onMediaRequestFailed"));
		assertEquals("onMediaRequestFailed[下载失败]", request("lost-video", "onMediaRequestFailed")); // the video is gone

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both networks removed, the request fails with an empty message and never reaches
		// the stub, so only three of the four requests are recorded.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals("onMediaRequestFailed[]", request("video-1", "onMediaRequestFailed"));
		assertEquals(3, stub.requests().size());
	}

	/** Location for the request's geo: a request waiting for a fix stops when the handler is released. */
	@Test
	public void releasingLocationStopsUpdates() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Releasing first keeps a handler from another test from counting; with no fix,
		// getLastKnownLocation registers exactly one update listener.
		LocationHandler.getLocHandler().releaseHandler();
		LocationHandler.getLocHandler().getLastKnownLocation(activity);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size()); // no fix yet
		LocationHandler.getLocHandler().releaseHandler();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void limitReachedSleepsUntilWakeTime() throws Exception {
		// The capped location answers with a limit message, and the stored wake time lies about 30
		// minutes ahead (30 * 60 * 1000 ms, within a minute).
		assertTrue(request("capped", "onMediaRequestFailed").startsWith("onMediaRequestFailed[达到请求上限"));
		long wake = ADConfig.getLong(activity, "mediawaketime");
		assertTrue(Math.abs(wake - System.currentTimeMillis() - 30 * 60 * 1000L) < 60000);
		// While asleep, the next request fails at once without reaching the stub, leaving a single
		// recorded request.
		assertEquals("onMediaRequestFailed[睡眠]", request("video-1", "onMediaRequestFailed"));
		assertEquals(1, stub.requests().size());
	}
}
