/*
 * Drives a MediaAD end to end under Robolectric against the shared AdServerStub. setUp fills the
 * playable-ad.json template with the stub's URLs, load preloads the page, and show starts
 * APIAdActivity. The test then plays the page's bridge calls and checks tracking hits and listener
 * events. Both listeners append to ev, so each assertion reads the whole event order across
 * loading and playback.
 */
package com.zenrimex.android.sdk.ads.self.ads.m;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.self.playableads.data.AdCache;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaADTest {

	/**
	 * The stub is shared rather than built per test, which is why setUp calls reset before
	 * anything else.
	 */
	private final AdServerStub server = AdServerStub.shared();
	private final List<String> ev = new ArrayList<>();
	private Activity host;
	private AdData data;

	@Before
	public void setUp() throws Exception {
		server.reset();
		String json = new String(getClass().getResourceAsStream("/playable-ad.json").readAllBytes(), StandardCharsets.UTF_8);
		// Each {base} placeholder becomes the stub's base URL plus m/, so tracking and landing
		// URLs resolve to paths such as /m/track/close and /m/landing, which are checked below.
		data = new AdData(new JSONObject(json.replace("{base}", server.baseUrl() + "m/")));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void loadShowAndReportEvents() throws Exception {
		MediaAD ad = new MediaAD(host, data, new Rec());
		ad.load(new Load());
		idle();
		assertEquals("[loaded]", ev.toString());
		assertTrue(ad.isReady());

		ad.show();
		// Robolectric records started activities without launching them, so the intent captured
		// from the host is built into a real activity here.
		APIAdActivity screen = Robolectric.buildActivity(APIAdActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Page loads never finish on their own here, so onPageFinished is called by hand with the
		// URL the activity loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("ZPLAYAds");
		// The close call comes last because it ends the ad and triggers the close tracking that
		// the await below waits for; the install call before it is what records the click.
		for (String m : new String[] {"onInstallSelected", "onVideoFinished", "onCloseSelected"}) {
			Method method = bridge.getClass().getMethod(m);
			method.setAccessible(true);
			method.invoke(bridge);
		}
		// Tracking hits arrive asynchronously, so the test polls for the close hit before counting
		// the earlier ones.
		await(() -> server.hits("/m/track/close") == 1);
		for (String t : new String[] {"start", "click", "complete", "reward"}) {
			assertEquals(t, 1, server.hits("/m/track/" + t));
		}
		// finished is absent although onVideoFinished was called on the bridge; that call and the
		// reward show up only as tracking hits.
		assertEquals("[loaded, start, click, closed]", ev.toString());
		assertEquals(server.baseUrl() + "m/landing", shadowOf(host).getNextStartedActivity().getDataString());
		// After closing, the ad no longer reports ready.
		assertFalse(ad.isReady());
	}

	@Test
	public void pageThatCannotBeSavedFailsTheLoad() throws Exception {
		Load first = new Load();
		new MediaAD(host, data, new Rec()).load(first);
		// The cache key is the hash of the listener's hashCode string, which lets the test find
		// where the first load saved its page.
		String page = AdCache.getInstance().findCachedAd(HashUtils.hash(String.valueOf(first.hashCode()))).getConfig().getLocalPath();
		Load second = new Load();
		// A directory named <hash>.html beside the first page occupies the path where the second
		// load writes its page, so that save fails.
		new File(new File(page).getParentFile(), HashUtils.hash(String.valueOf(second.hashCode())) + ".html").mkdirs();
		MediaAD ad = new MediaAD(host, data, new Rec());
		ad.load(second);
		idle();
		// the reachable failure comes through EventsCenter (the proxy's (-1, loadErrorMessage) needs a JSONException put never throws)
		assertEquals("[loaded, failed " + StatusCode.PRELOAD_FAILED.code + " PRELOAD_FAILED]", ev.toString());
		assertFalse(ad.isReady());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 100 times with 50 ms sleeps, about 5 s, idling the main looper each round; the
	 * final assert fails the test on timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private class Load implements ApiPlayPreloadingListener {
		public void onLoadFinished() { ev.add("loaded"); }
		public void onLoadFailed(int code, String msg) { ev.add("failed " + code + " " + msg); }
	}

	private class Rec extends ApiPlayLoadingListener {
		public void onVideoStart() { ev.add("start"); }
		public void onVideoFinished() { ev.add("finished"); }
		public void playableAdsIncentive() { ev.add("reward"); }
		public void onLandingPageInstallBtnClicked() { ev.add("click"); }
		public void onAdClosed() { ev.add("closed"); }
	}
}
