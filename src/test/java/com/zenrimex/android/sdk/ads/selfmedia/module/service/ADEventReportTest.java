package com.zenrimex.android.sdk.ads.selfmedia.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.selfmedia.ads.media.MediaAD;
import com.zenrimex.android.sdk.ads.selfmedia.ads.media.MediaADListener;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.Reporter;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADEventReportTest {
	private final AdServerStub stub = AdServerStub.shared();
	private Application app;

	@Before
	public void setUp() {
		stub.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private String track(String kind) {
		return stub.baseUrl() + "track/" + kind;
	}

	private ReportEntity entity(String adId, int type) {
		return new ReportEntity("key-1", "uuid-1", "req-1", "order-1", adId, type, 1, 15, 2, "{}",
				"{\"adLocationID\":\"video-1\"}", track("display"), track("click"), track("displayFinish"), track("targetPageShow"));
	}

	/** Runs ADEventReport for every intent the app started, as Android would, then waits for done. */
	private void runServices(BooleanSupplier done) throws InterruptedException {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(ADEventReport.class, i).create().startCommand(0, 1);
		}
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void entityIsPostedItsTrackersPingedAndTheRewardReachesTheListener() throws Exception {
		List<String> rewards = new CopyOnWriteArrayList<String>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MediaAD(activity, "video-1", "key-1", (MediaADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MediaADListener.class}, (p, m, a) -> m.getName().equals("onMediaReward") && rewards.add(Arrays.toString(a))));
		Reporter.reportEvent(activity, entity("ad-1001", 0));
		runServices(() -> !rewards.isEmpty() && stub.hits("/track/display") == 1);

		assertEquals("[order-1001, 10, coins]", rewards.get(0));
		JSONObject report = stub.reports().get(0);
		assertEquals("key-1", report.getString("appKey"));
		assertEquals("ad-1001", report.getString("adId"));
		assertEquals("0", report.getString("type"));
		assertEquals("15", report.getString("dispTime"));
		assertEquals("video-1", report.getJSONObject("requestBackData").getString("adLocationID"));
	}

	@Test
	public void eachEventTypePingsOnlyItsTrackers() throws Exception {
		for (int type : new int[] {3, 1, 4, 5}) {
			Reporter.reportEvent(app, entity("ad-1002", type));
		}
		runServices(() -> stub.reports().size() == 4
				&& stub.hits("/track/displayFinish") + stub.hits("/track/targetPageShow") + stub.hits("/track/click") == 3);
		assertEquals(0, stub.hits("/track/display"));
		assertEquals(1, stub.hits("/track/displayFinish"));
		assertEquals(1, stub.hits("/track/targetPageShow"));
		assertEquals(1, stub.hits("/track/click"));
	}

	@Test
	public void urlListIsPingedWithMacrosFilled() throws Exception {
		String macros = "?s=screenStatus_val&d=dispTime_val&ds=dispStatus_val";
		Reporter.reportEvent(app, new String[] {track("display") + macros, stub.baseUrl() + "other" + macros},
				track(""), entity("ad-1002", 0));
		runServices(() -> stub.hitUrls().size() == 2);
		assertTrue(stub.hitUrls().containsAll(Arrays.asList("/track/display?s=1&d=15&ds=2", "/other" + macros)));
		assertTrue(stub.reports().isEmpty());
	}
}
