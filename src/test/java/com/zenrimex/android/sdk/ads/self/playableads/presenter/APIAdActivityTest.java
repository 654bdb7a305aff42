/*
 * Exercises APIAdActivity on an ad preloaded through PlayableAdApi with a page URL and a backup
 * URL. preload registers a play listener that logs start and closed, open builds the activity from
 * the host's captured intent, and loaded fakes the page finishing. Tests cover the spinner, the
 * page's scroll switch, link routing, back handling, the single close report and the answer to a
 * certificate error.
 */
package com.zenrimex.android.sdk.ads.self.playableads.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.zenrimex.android.sdk.ads.self.playableads.api.PlayableAdApi;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;
import com.zenrimex.android.sdk.ads.utils.views.CustomWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APIAdActivityTest {

	/**
	 * The ad's page URL and backup URL; following either keeps the user inside the web view, while
	 * any other link leaves through an intent.
	 */
	private static final String PAGE = "http://page.test/ad.html";
	private static final String BACKUP = "https://backup.test/ad.html";
	private final List<String> ev = new ArrayList<>();
	private Activity host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void showsCachedAdWithSpinnerUntilPageLoads() throws Exception {
		// A tag with no cached ad starts no activity.
		APIAdActivity.start(host, "not-cached");
		assertNull(shadowOf(host).getNextStartedActivity());

		APIAdActivity screen = open(preload()).get();
		assertEquals(View.VISIBLE, screen.loadingView.getVisibility());
		assertEquals(View.INVISIBLE, screen.webView.getVisibility());
		// The cached page is loaded from its local file, not from PAGE.
		assertEquals("file://" + screen.config.getLocalPath(), shadowOf(screen.webView).getLastLoadedUrl());
		loaded(screen);
		assertEquals(View.GONE, screen.loadingView.getVisibility());
		assertEquals(View.VISIBLE, screen.webView.getVisibility());
		assertEquals("[start]", ev.toString());

		// The activity registers itself as the CallAppObject JavaScript interface, so the page can
		// switch the web view's scrolling.
		APIAdActivity app = (APIAdActivity) shadowOf(screen.webView).getJavascriptInterface("CallAppObject");
		app.setWebViewScrollEnabled(false);
		assertFalse(((CustomWebView) screen.webView).isScrollEnabled());
		app.setWebViewScrollEnabled(true);
		assertTrue(((CustomWebView) screen.webView).isScrollEnabled());
	}

	@Test
	public void linksGoToPrivacyPolicyInPlaceOrOutside() throws Exception {
		APIAdActivity screen = open(preload()).get();
		WebViewClient client = shadowOf(screen.webView).getWebViewClient();
		// Both URLs are consumed and loaded in place; after the loop the last loaded URL is
		// BACKUP, which the outside links below must leave unchanged.
		for (String url : new String[] {PAGE, BACKUP}) {
			assertTrue(client.shouldOverrideUrlLoading(screen.webView, request(url)));
			assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
			assertNull(shadowOf(host).getNextStartedActivity());
		}
		// Other schemes and hosts also return true, but they go to an ACTION_VIEW intent started
		// from the host, e.g. the market link.
		for (String url : new String[] {"market://details?id=game", "https://other.test/"}) {
			assertTrue(client.shouldOverrideUrlLoading(screen.webView, request(url)));
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(url, opened.getDataString());
			assertEquals(BACKUP, shadowOf(screen.webView).getLastLoadedUrl());
		}
	}

	@Test
	public void backClosesOnlyWhileLoadingAndCloseIsReportedOnce() throws Exception {
		ActivityController<APIAdActivity> c = open(preload());
		// Before the page has finished, back finishes the screen, and destroying it reports closed
		// once.
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		idle();
		assertEquals("[closed]", ev.toString());

		c = open(preload());
		loaded(c.get());
		// Once the page has loaded, back is ignored and only the page's close call through the
		// bridge finishes the screen.
		c.get().onBackPressed();
		assertFalse(c.get().isFinishing());
		Object bridge = shadowOf(c.get().webView).getJavascriptInterface("ZPLAYAds");
		Method close = bridge.getClass().getMethod("onCloseSelected");
		close.setAccessible(true);
		close.invoke(bridge);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		idle();
		// Each screen reports closed once, even the second, which was both closed by the bridge
		// and destroyed.
		assertEquals("[closed, start, closed]", ev.toString());
	}

	@Test
	public void certificateErrorNeverLoadsThePage() throws Exception {
		APIAdActivity screen = open(preload()).get();
		List<String> answers = new ArrayList<>();
		// Records which answer the activity gives the handler instead of acting on it.
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() { answers.add("proceed"); }
			public void cancel() { answers.add("cancel"); }
		};
		shadowOf(screen.webView).getWebViewClient().onReceivedSslError(screen.webView, handler,
				new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, BACKUP));
		// Even the dialog's positive button leads to cancel, so the page never proceeds past the
		// certificate error.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[cancel]", answers.toString());
	}

	private String preload() throws Exception {
		ApiPlayPreloadingListener load = new ApiPlayPreloadingListener() {
			public void onLoadFinished() { }
			public void onLoadFailed(int code, String msg) { }
		};
		// Derives the tag from the preload listener's hashCode, as the preload does.
		String tag = HashUtils.hash(String.valueOf(load.hashCode()));
		PlayableAdApi api = PlayableAdApi.getInstance(host, null);
		// backup_url gives the link tests a second URL that is loaded in place.
		api.preload(new JSONObject().put("web_data", "<html>ad</html>").put("video_page_url", PAGE)
				.put("backup_url", BACKUP), load);
		api.setPlayListener(tag, new ApiPlayLoadingListener() {
			public void onVideoStart() { ev.add("start"); }
			public void onAdClosed() { ev.add("closed"); }
		});
		// Idling runs the preload's main-thread work so the ad is cached before the tag is used.
		idle();
		return tag;
	}

	private ActivityController<APIAdActivity> open(String tag) {
		APIAdActivity.start(host, tag);
		return Robolectric.buildActivity(APIAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	private static void loaded(APIAdActivity screen) {
		shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, PAGE);
		idle();
	}

	private static WebResourceRequest request(String url) {
		// Builds a request whose every method returns the parsed URI, which gives getUrl its
		// value.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
