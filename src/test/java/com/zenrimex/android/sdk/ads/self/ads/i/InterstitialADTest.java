/*
 * Robolectric end-to-end test of an interstitial playable ad. It loads an ad whose URLs point at a
 * local stub server, shows it, and drives the page's JavaScript bridge by reflection. Every
 * listener callback is appended to one event list, so the asserts check both which callbacks fired
 * and in what order. Tracking hits are checked on the stub server, and started activities through
 * the host's shadow. Main-looper work runs by hand through idle, and await polls for conditions
 * that may take several rounds.
 */
package com.zenrimex.android.sdk.ads.self.ads.i;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InterstitialADTest {

	private final AdServerStub server = AdServerStub.shared();
	/**
	 * Both listener roles of Rec write to this list, and it is never cleared, so it holds the
	 * events of one run.
	 */
	private final List<String> ev = new ArrayList<>();

	@Test
	public void loadShowAndBridgeEvents() throws Exception {
		// The stub is shared, so it is reset to drop hits left by other tests.
		server.reset();
		String base = server.baseUrl() + "i/";
		String json = new String(getClass().getResourceAsStream("/playable-ad.json").readAllBytes(), StandardCharsets.UTF_8);
		// The {base} placeholders in the fixture become the stub's /i/ URL, so the ad's links
		// point at the stub.
		AdData data = new AdData(new JSONObject(json.replace("{base}", base)));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAD ad = new InterstitialAD(host, data);
		ad.load(new Rec(), new Rec());
		// Runs queued main-looper work so the load callback can arrive before the assert.
		idle();
		assertEquals("[loaded]", ev.toString());
		assertTrue(ad.isReady());

		ad.show();
		// show() only records an activity start on the host; the test builds APIAdActivity from
		// that intent itself.
		ActivityController<APIAdActivity> c = Robolectric.buildActivity(APIAdActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		APIAdActivity screen = c.get();
		// Reaches the WebView as the first child of the first child of the content view, which
		// ties the test to that layout.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(data.getEntity().getWebData(), new String(Files.readAllBytes(Paths.get(url.substring("file://".length())))));

		// Robolectric does not run page loads, so onPageFinished is called by hand; it is expected
		// to fire the start tracker and callback.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		await(() -> server.hitUrls().contains("/i/track/start?s=1"));
		assertEquals("[loaded, start]", ev.toString());

		Object bridge = shadowOf(web).getJavascriptInterface("ZPLAYAds");
		// No app handles the zgame scheme yet, so this first install choice must open the landing
		// page.
		call(bridge, "onInstallSelected");
		await(() -> server.hits("/i/track/click") == 1);
		assertEquals(base + "landing", shadowOf(host).getNextStartedActivity().getDataString());
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
		ShadowPackageManager pm = shadowOf(host.getPackageManager());
		// Registers a fake app for zgame VIEW intents so the second install choice can resolve as
		// a deeplink.
		pm.addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("zgame");
		pm.addIntentFilterForActivity(game, filter);
		call(bridge, "onInstallSelected");
		// With a handler present, the deeplink opens instead of the landing page.
		assertEquals("zgame://open", shadowOf(host).getNextStartedActivity().getDataString());
		// The second choice started exactly one activity.
		assertNull(shadowOf(host).getNextStartedActivity());

		call(bridge, "onCloseSelected");
		assertTrue(screen.isFinishing());
		// Both install choices log a click, whether they went to the landing page or the deeplink.
		assertEquals("[loaded, start, click, click, closed]", ev.toString());
		assertFalse(ad.isReady());
	}

	private static void call(Object bridge, String name) throws Exception {
		// getMethod finds public methods only; setAccessible is still needed when the bridge class
		// itself is not public.
		Method m = bridge.getClass().getMethod(name);
		m.setAccessible(true);
		m.invoke(bridge);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times with 50 ms sleeps, about 5 seconds, running main-looper work
		// between checks, then fails if the condition still does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Implements both listener interfaces, so one class serves both arguments of load. Each
	 * callback records a short tag, and failures include their codes.
	 */
	private class Rec implements ApiPlayPreloadingListener, APlayLoadingListener {
		public void onLoadFinished() { ev.add("loaded"); }
		public void onLoadFailed(int code, String msg) { ev.add("failed " + code + " " + msg); }
		public void onVideoStart() { ev.add("start"); }
		public void onVideoFinished() { ev.add("finished"); }
		public void playableAdsIncentive() { ev.add("reward"); }
		public void onLandingPageInstallBtnClicked() { ev.add("click"); }
		public void onAdClosed() { ev.add("closed"); }
		public void onAdsError(int code, String msg) { ev.add("error " + code); }
	}
}
