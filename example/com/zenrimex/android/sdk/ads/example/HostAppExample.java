/*
 * Drives both ad flows under Robolectric by advancing the main looper by hand. Callbacks set
 * boolean fields, and waitFor alternates looper time with real sleeps until the flag it polls
 * turns true. idle acts for the system: it runs due main-thread work, then creates and starts any
 * service the library asked for. The video flow chains from its own callback, showing as soon as
 * it is prepared, and ends with a click on the close button found among the dialog's views. The
 * interstitial flow needs its ad screen, page load and bridge calls triggered by hand, since
 * Robolectric launches and loads nothing itself.
 */
package com.zenrimex.android.sdk.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrimex.android.sdk.ads.self.ads.i.InterstitialAD;
import com.zenrimex.android.sdk.ads.self.entity.AdData;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.selfmedia.ads.media.MediaAD;
import com.zenrimex.android.sdk.ads.selfmedia.ads.media.MediaADListener;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host app's part, run in Robolectric: a video ad requested, shown and closed, then a playable
 * interstitial loaded from example/interstitial-ad.json and shown. Each callback is printed.
 * Run: mvn -q test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	/**
	 * Set only by the ad callbacks and polled through waitFor; each goes from false to true once
	 * and nothing resets it during the run.
	 */
	private boolean prepared, dismissed, loaded, closed;

	@Test
	public void run() throws Exception {
		AdServerStub server = AdServerStub.shared(); // sets zplay.ad.host to the stand-in server
		System.out.println("ad server: " + server.baseUrl());
		// Robolectric's player knows no real media: give every file a 2 s length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// setup() takes the activity through create, start and resume, so the ads get a live host;
		// its shadow later records the activity the interstitial starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// One-element array so the anonymous listener, written before the MediaAD exists, can
		// reach it once constructed; a plain local could not be assigned after being captured.
		MediaAD[] video = new MediaAD[1];
		video[0] = new MediaAD(activity, "video-1", "example-app-key", new MediaADListener() {
			public void onMediaRequest(String info) { print("onMediaRequest " + info); }
			public void onMediaRequestFailed(String info) { print("onMediaRequestFailed " + info); }
			public void onMediaDownload() { print("onMediaDownload"); }
			public void onMediaPrepared() {
				print("onMediaPrepared, isReady=" + video[0].isReady());
				prepared = true;
				// Showing from inside the prepared callback opens the dialog whose views the
				// close-button search later walks.
				video[0].showMedia();
			}
			public void onMediaPlay() { print("onMediaPlay"); }
			public void onMediaPageClick() { print("onMediaPageClick"); }
			public void onMediaDismiss(String result) { print("onMediaDismiss " + result); dismissed = true; }
			public void onMediaReward(String orderId, String rewardCt, String rewardName) {
				print("onMediaReward " + orderId + " " + rewardCt + " " + rewardName);
			}
		});
		video[0].requestMedia();
		waitFor(() -> prepared);
		idle(Duration.ofSeconds(3)); // the 2 s video plays to its end, the landing page stays
		// The latest dialog is the video screen opened by showMedia; the run relies on the close
		// button being present in its decor view.
		closeButton((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
		waitFor(() -> dismissed);
		idle(Duration.ofSeconds(1));
		video[0].destroy();

		// The relative path resolves against the working directory, so the run must start from the
		// project root, as mvn test does.
		String json = new String(Files.readAllBytes(Paths.get("example/interstitial-ad.json")), StandardCharsets.UTF_8);
		// Every "{base}" in the JSON becomes the local server's base URL, so page and tracker
		// addresses reach it; a JSON without "entity" makes AdData throw here.
		AdData adData = new AdData(new JSONObject(json.replace("{base}", server.baseUrl())));
		InterstitialAD interstitial = new InterstitialAD(activity, adData);
		interstitial.load(new ApiPlayPreloadingListener() {
			public void onLoadFinished() { print("onLoadFinished"); loaded = true; }
			public void onLoadFailed(int code, String desc) { print("onLoadFailed " + code + " " + desc); }
		}, new APlayLoadingListener() {
			public void onVideoStart() { print("onVideoStart"); }
			public void onVideoFinished() { print("onVideoFinished"); }
			public void playableAdsIncentive() { print("playableAdsIncentive"); }
			public void onLandingPageInstallBtnClicked() { print("onLandingPageInstallBtnClicked"); }
			public void onAdClosed() { print("onAdClosed"); closed = true; }
			public void onAdsError(int code, String desc) { print("onAdsError " + code + " " + desc); }
		});
		waitFor(() -> loaded);
		print("interstitial isReady=" + interstitial.isReady());
		// show() only asks the host activity to start the ad screen; Robolectric records that
		// intent without launching, so the screen is built by hand from it.
		interstitial.show();
		Intent screen = shadowOf(activity).getNextStartedActivity();
		APIAdActivity adScreen = Robolectric.buildActivity(APIAdActivity.class, screen).setup().get();
		WebView page = (WebView) find(adScreen.getWindow().getDecorView(), WebView.class);
		// Robolectric's WebView loads nothing, so the page-finished callback the screen waits for
		// is fired by hand with the URL it last asked for.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		idle(Duration.ZERO);
		// what the page's buttons call through the JS bridge
		callBridge(page, "onVideoFinished");
		idle(Duration.ZERO);
		callBridge(page, "onCloseSelected");
		waitFor(() -> closed);
		print("interstitial isReady=" + interstitial.isReady());
		// Tracker pings travel on background threads rather than the looper, so real time must
		// pass before the server's hit list is read.
		Thread.sleep(500);
		print("tracker hits: " + server.hitUrls());
	}

	/** Calls a method of the page's ZPLAYAds bridge, as the WebView does for the page's script. */
	private static void callBridge(WebView page, String name) throws Exception {
		// The object registered on the WebView under that name through addJavascriptInterface.
		Object bridge = shadowOf(page).getJavascriptInterface("ZPLAYAds");
		Method method = bridge.getClass().getMethod(name);
		// Needed when the bridge's own class is not public: reflection refuses to invoke through
		// it even when the method itself is public.
		method.setAccessible(true);
		method.invoke(bridge);
	}

	private static void print(String line) {
		System.out.println("[host] " + line);
	}

	/** Runs the main looper for the given time and the services the library started, as Android would. */
	private static void idle(Duration time) {
		// Runs queued and delayed main-thread work falling within the span; for example, idleFor
		// of 3 s lets a 2 s media completion fire.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		// Robolectric only records startService calls; each recorded intent is built into a
		// service and given one start command, and services started meanwhile are picked up by the
		// same loop.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class);
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds, each advancing the looper 50 ms and sleeping 50 ms of real time for
		// background threads: about 10 s of each before giving up.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Checked once more so that a flag set during the last round still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The video dialog's close button sits top right over the landing page. */
	private static View closeButton(ViewGroup root) {
		// Depth-first; only an exact TOP|RIGHT gravity matches, so TOP|END does not; the first
		// match wins and null means none.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ImageView && child.getLayoutParams() instanceof FrameLayout.LayoutParams
					&& ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.TOP | Gravity.RIGHT)) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = closeButton((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, Class<?> type) {
		// Pre-order: the root itself is tested first, then the children in order; the first match
		// is returned and null means none.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
