/*
 * Shows a MediaAD prepared from the AdServerStub and drives its dialog. show requests the ad,
 * waits for prepared, registers 2 s of media info for the downloaded file and opens the dialog;
 * helpers search its decor view for web views, clickable images and the countdown. waitFor
 * advances the main looper and runs each started ADEventReport service by hand, so reports reach
 * the stub. Singleton databases are cleared before each test and the Google Play flag after it.
 */
package com.zenrimex.android.sdk.ads.selfmedia.ads.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;
import com.zenrimex.android.sdk.ads.selfmedia.module.service.ADEventReport;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.ADDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.DownloadDB;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Showing a prepared MediaAD and clicks on its landing page. */
@RunWith(RobolectricTestRunner.class)
public class MediaShowTest {
	private final AdServerStub stub = AdServerStub.shared();
	/**
	 * Synchronized because callbacks may be added while waitFor and the asserts read the list.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Logs one entry per callback; onMediaDownload logs nothing, and a reward logs only its second
	 * argument.
	 */
	private final MediaADListener listener = new MediaADListener() {
		public void onMediaRequest(String s) { calls.add("request"); }
		public void onMediaRequestFailed(String s) { calls.add("failed " + s); }
		public void onMediaPlay() { calls.add("play"); }
		public void onMediaDownload() {}
		public void onMediaPrepared() { calls.add("prepared"); }
		public void onMediaDismiss(String s) { calls.add("dismiss " + s); }
		public void onMediaReward(String o, String c, String n) { calls.add("reward " + c); }
		public void onMediaPageClick() { calls.add("click"); }
	};
	private Activity act;
	private MediaAD ad;
	private File video;
	private View root;

	@Before
	public void setUp() {
		stub.reset();
		ReflectionHelpers.setStaticField(DownloadDB.class, "instance", null); // a new process per test
		ReflectionHelpers.setStaticField(ADDB.class, "instance", null);
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The flag is set through a static setter, so a test that sets it must restore it for the
		// next test.
		Constants.setIsGooglePlayVersion(false);
	}

	@Test
	public void showPlaysThenLandingPageReplayAndClose() throws Exception {
		Dialog d = show("video-1");
		assertTrue(d.isShowing());
		waitFor(() -> stub.reports().stream().anyMatch(r -> r.optInt("type") == 10 && r.optString("adId").equals("ad-1001"))); // show chance
		WebView wv = find(root, WebView.class).get(0);
		// The landing page's HTML is loaded as data and carries the stub's landing link with the
		// Install text.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(stub.baseUrl() + "landing\">Install"));
		List<ImageView> btn = buttons(); // close, replay, sound
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		TextView countdown = find(root, TextView.class).get(0);
		assertEquals("2s", countdown.getText().toString()); // the video's length
		// Waits for the display start tracking URL exactly as the ad builds it.
		waitFor(() -> stub.hitUrls().contains("/track/displayStart?s=1&d=9999&ds=1"));
		assertEquals(1, Collections.frequency(calls, "play"));
		waitFor(() -> !"2s".contentEquals(countdown.getText())); // counts down
		ImageView sound = btn.get(2);
		// The sound button's background bitmap follows the mute state, and unmuting restores the
		// same picture.
		Bitmap on = picture(sound);
		sound.performClick(); // mute
		assertFalse(on.sameAs(picture(sound)));
		sound.performClick(); // unmute
		assertTrue(on.sameAs(picture(sound)));
		// Volume is read from the ad's own player: 1 after unmuting, 0 after muting.
		assertEquals(1f, volume(), 0);
		sound.performClick(); // mute
		assertEquals(0f, volume(), 0);
		// Idling 2 s runs the rest of the video, which ends with displayFinish and the surface
		// view's removal.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> stub.hits("/track/displayFinish") == 1);
		assertTrue(find(root, SurfaceView.class).isEmpty());
		// display is reported only once the landing page has loaded, not when the video ends.
		assertEquals(0, stub.hits("/track/display"));
		loadPage(wv);
		waitFor(() -> stub.hits("/track/display") == 1);
		// Replay reports reDisplay and plays again, so play is counted twice, while displayStart
		// stays at one, as checked at the end.
		btn.get(1).performClick();
		waitFor(() -> stub.hits("/track/reDisplay") == 1 && Collections.frequency(calls, "play") == 2);
		// Close reports targetClose, dismisses with page close and deletes the video file.
		btn.get(0).performClick();
		waitFor(() -> stub.hits("/track/targetClose") == 1);
		assertTrue(calls.contains("dismiss page close"));
		assertFalse(d.isShowing());
		assertFalse(video.exists());
		assertEquals(1, stub.hits("/track/displayStart"));
	}

	@Test
	public void focusLossPausesAndRegainResumes() throws Exception {
		show("video-2");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300)); // starts at 300 ms, plays 1 s of 2
		// Focus loss pauses playback; 3 s later the surface view is still there, so the video did
		// not run out.
		root.dispatchWindowFocusChanged(false);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(find(root, SurfaceView.class).isEmpty());
		root.dispatchWindowFocusChanged(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500)); // the second left
		assertTrue(find(root, SurfaceView.class).isEmpty());
		root.dispatchWindowFocusChanged(false); // e.g. a dialog over the landing page
	}

	@Test
	public void unplayableVideoClosesTheAd() throws Exception {
		Dialog d = show("video-2");
		// The exception is registered for the file before the 300 ms start delay passes, so
		// setting the data source fails and the ad closes instead of playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new java.io.IOException("unreadable"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(d.isShowing());
		assertTrue(calls.contains("dismiss page close"));
	}

	@Test
	public void destroyWhilePlayingReleasesPlayerAndDialog() throws Exception {
		Dialog d = show("video-2");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
		// The player comes from the ad's private field; after destroy it must be in END, the
		// released state.
		MediaPlayer player = ReflectionHelpers.getField(ad, "player");
		ad.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(d.isShowing());
	}

	@Test
	public void destroyBeforePlaybackStartsNeverPlays() throws Exception {
		Dialog d = show("video-2");
		ad.destroy(); // within the 300 ms before the player gets its video
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(d.isShowing());
		assertFalse(calls.contains("play"));
	}

	@Test
	public void linkOnWifiPingsClickThenDownloads() throws Exception {
		// On Wi-Fi, a click pings both click trackers and downloads without asking.
		wifi(true);
		show("video-1");
		click();
		waitFor(() -> stub.hits("/track/click") == 1 && stub.hits("/track/clickDownload") == 1);
		assertTrue(calls.contains("click"));
		assertDownloaded();
	}

	@Test
	public void linkOffWifiDownloadsOnlyAfterYes() throws Exception {
		wifi(false);
		show("video-1");
		click();
		// Answering no queues nothing; the second click's yes queues the download.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, shadowOf(act.getSystemService(DownloadManager.class)).getRequestCount());
		click();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertDownloaded();
	}

	@Test
	public void type2OpensInAppBrowser() throws Exception {
		show("video-2");
		click();
		// Location video-2 opens its link in an in-app browser dialog.
		assertEquals(stub.baseUrl() + "landing/browser", browserUrl());
	}

	@Test
	public void type3OpensSystemBrowserElseInAppBrowser() throws Exception {
		show("video-3");
		click();
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(stub.baseUrl() + "landing/system", view.getDataString());
		shadowOf(act.getApplication()).checkActivities(true); // no browser installed
		click();
		// When no activity can handle the view intent, the same URL falls back to the in-app
		// browser.
		assertEquals(stub.baseUrl() + "landing/system", browserUrl());
	}

	@Test
	public void googlePlayBuildOpensDownloadLinkInBrowser() throws Exception {
		Constants.setIsGooglePlayVersion(true);
		wifi(true);
		show("video-1");
		click();
		// The Google Play build hands the download URL to a view intent and queues nothing with
		// DownloadManager.
		assertEquals(stub.baseUrl() + "files/game.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(0, shadowOf(act.getSystemService(DownloadManager.class)).getRequestCount());
	}

	@Test
	public void showBeforeReadyOpensNothing() throws Exception {
		ad = new MediaAD(act, "video-1", "key", listener);
		ad.requestMedia();
		waitFor(() -> calls.contains("request")); // the video is not yet downloaded
		ad.showMedia();
		// Without the downloaded video, showMedia opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void destroyStopsRewards() {
		ad = new MediaAD(act, "video-1", "key", listener);
		// The reward receiver is registered as RECEIVER_NOT_EXPORTED as soon as the ad is built.
		assertTrue(shadowOf(act.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(MediaAD.ACTION_REWARD)
				&& (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0)); // only the app's own reports reward
		Intent reward = new Intent(MediaAD.ACTION_REWARD).putExtra("rewardCt", "10");
		act.sendBroadcast(reward);
		shadowOf(getMainLooper()).idle();
		ad.destroy();
		act.sendBroadcast(reward);
		shadowOf(getMainLooper()).idle();
		// Only the broadcast sent before destroy reaches the listener.
		assertEquals(Collections.singletonList("reward 10"), calls);
	}

	private void wifi(boolean on) {
		// Replaces the Wi-Fi network info, CONNECTED when on and DISCONNECTED when off.
		shadowOf(act.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/** The user follows the landing page's link. */
	private void click() {
		WebView wv = find(root, WebView.class).get(0);
		// Passes the landing URL to shouldOverrideUrlLoading, as following the page's link would.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, stub.baseUrl() + "landing");
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** One download through DownloadManager, of the bid's resUrl, recorded in DownloadDB as running. */
	private void assertDownloaded() {
		ShadowDownloadManager dm = shadowOf(act.getSystemService(DownloadManager.class));
		assertEquals(1, dm.getRequestCount());
		DownloadListItem row = DownloadDB.getInstance(act).selectData("packagename", "com.example.game");
		assertEquals(DownloadDB.DOWNLOADING, row.getStatus());
		// The queued request is found by the download id stored in the row, and its URI must be
		// the bid's resUrl.
		assertEquals(stub.baseUrl() + "files/game.apk", shadowOf(dm.getRequest(Long.parseLong(row.getDownloadid()))).getUri().toString());
	}

	/** The URL loaded by the in-app browser, the dialog opened last. */
	private String browserUrl() {
		return shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
	}

	/** What the user hears: the volume of the ad's own player. */
	private float volume() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(ad, "player")).getLeftVolume();
	}

	private static Bitmap picture(ImageView v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap();
	}

	/** Requests an ad the way a host does, waits until it is prepared and shows it (a 2 s video). */
	private Dialog show(String location) throws Exception {
		ad = new MediaAD(act, location, "key", listener);
		ad.requestMedia();
		waitFor(() -> calls.contains("prepared"));
		File[] files = new File(Environment.getExternalStorageDirectory(), ".zplay/zplayAD/media").listFiles();
		assertEquals(1, files.length);
		video = files[0];
		// Robolectric's player needs media info for each data source: 2000 ms gives the 2 s video,
		// and 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE)); // as Android: a wrong call throws
		ad.showMedia();
		Dialog d = ShadowDialog.getLatestDialog();
		root = d.getWindow().getDecorView();
		return d;
	}

	/** The page finishes loading: the web view reports 100% (Robolectric's reports 0). */
	private void loadPage(WebView wv) throws Exception {
		Object provider = ReflectionHelpers.getField(wv, "mProvider");
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		// Every WebViewProvider call goes to the original provider except getProgress, which
		// returns 100.
		ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getName().equals("getProgress") ? 100 : m.invoke(provider, a)));
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Page start and finish are then driven by hand with that progress in place.
		client.onPageStarted(wv, "about:blank", null);
		client.onPageFinished(wv, "about:blank");
	}

	private List<ImageView> buttons() {
		List<ImageView> out = new ArrayList<>();
		for (ImageView v : find(root, ImageView.class)) {
			// Only clickable image views count, in layout order, which the tests read as close,
			// replay, sound.
			if (v.hasOnClickListeners()) out.add(v);
		}
		return out;
	}

	/**
	 * Depth-first search in child order, so index 0 is the first match in layout order.
	 */
	private static <T> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		}
		return out;
	}

	/** Runs the main looper and the started report services until the condition holds (8 s at most). */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			// Fails with the logged calls and stub hits once 8 s have passed.
			assertTrue("timed out; calls " + calls + ", hits " + stub.hitUrls(), System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Intent i;
			// Robolectric only records started services, so each queued ADEventReport intent is
			// built into a service and given one start command, draining all those queued this
			// round.
			while ((i = shadowOf(act.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildService(ADEventReport.class, i).create().startCommand(0, 1);
			}
			Thread.sleep(20);
		}
	}
}
