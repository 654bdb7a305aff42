/*
 * Checks how status codes reported through ApiManager reach a preloaded ad's listeners. Each test
 * preloads a page under a tag derived from its listener, reports codes, then idles the main looper
 * before reading the log. Rec logs its name, the event and the thread it ran on, so assertions
 * cover both order and thread. Video ads come from PlayableVideoApi and interstitials from
 * PlayableAdApi.
 */
package com.zenrimex.android.sdk.ads.self.playableads.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;
import com.zenrimex.android.sdk.ads.utils.hash.HashUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsCenterTest {

	private final List<String> ev = new ArrayList<>();
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void eventsFromAnyThreadReachListenersOnMainThread() throws Exception {
		String tag = load(PlayableVideoApi.getInstance(host, null), "v");
		// The report comes from a worker thread that is joined before the first assert; the start
		// event still appears only after idle, so it is posted to the main looper.
		Thread t = new Thread(() -> ApiManager.getInstance().report(tag, StatusCode.PRESENT_VIDEO_START));
		t.start();
		t.join();
		assertEquals("[v loaded main]", ev.toString());
		idle();
		assertEquals("[v loaded main, v start main]", ev.toString());
	}

	@Test
	public void failureToShowClosesUnlessNotPreloaded() throws Exception {
		String tag = load(PlayableAdApi.getInstance(host, null), "i");
		// This error is logged but leaves the ad ready; UNKNOWN below is logged and followed by
		// closed, after which isReady is false.
		ApiManager.getInstance().report(tag, StatusCode.PRESENT_ERROR_NOT_PRELOADED);
		idle();
		assertTrue(PlayableAdApi.getInstance(host, null).isReady(tag));
		ApiManager.getInstance().report(tag, StatusCode.UNKNOWN);
		idle();
		assertEquals("[i loaded main, i error " + StatusCode.PRESENT_ERROR_NOT_PRELOADED.code + " main, i error "
				+ StatusCode.UNKNOWN.code + " main, i closed main]", ev.toString());
		assertFalse(PlayableAdApi.getInstance(host, null).isReady(tag));
	}

	@Test
	public void rewardReachesOnlyVideoAds() throws Exception {
		String video = load(PlayableVideoApi.getInstance(host, null), "v");
		String inter = load(PlayableAdApi.getInstance(host, null), "i");
		// Both ads get PRESENT_SUCCESSFUL, but only the video ad logs reward; the interstitial
		// logs nothing.
		ApiManager.getInstance().report(inter, StatusCode.PRESENT_SUCCESSFUL);
		ApiManager.getInstance().report(video, StatusCode.PRESENT_SUCCESSFUL);
		idle();
		assertEquals("[v loaded main, i loaded main, v reward main]", ev.toString());
	}

	/** preloads a page under a new tag; the listeners log "name event thread" */
	private String load(PlayableAdApi api, String name) throws Exception {
		Rec rec = new Rec(name);
		// The tag is computed from the listener the same way the preload derives it, so
		// setPlayListener and report address that ad.
		String tag = HashUtils.hash(String.valueOf(rec.hashCode()));
		api.preload(new JSONObject().put("web_data", "<html>ad</html>").put("video_page_url", "http://page.test/"), rec);
		// The same Rec serves as play listener, so one name covers both load and playback events.
		api.setPlayListener(tag, rec);
		idle();
		return tag;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private class Rec implements ApiPlayPreloadingListener, APlayLoadingListener {
		private final String name;
		Rec(String name) { this.name = name; }
		private void log(String e) {
			// A plain worker thread has no looper, so myLooper returns null there and the event is
			// logged as other.
			ev.add(name + " " + e + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
		}
		public void onLoadFinished() { log("loaded"); }
		public void onLoadFailed(int code, String msg) { log("failed"); }
		public void onVideoStart() { log("start"); }
		public void onVideoFinished() { log("finished"); }
		public void playableAdsIncentive() { log("reward"); }
		public void onLandingPageInstallBtnClicked() { log("click"); }
		public void onAdClosed() { log("closed"); }
		public void onAdsError(int code, String msg) { log("error " + code); }
	}
}
