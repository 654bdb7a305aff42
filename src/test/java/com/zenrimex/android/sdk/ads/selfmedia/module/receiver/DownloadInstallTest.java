package com.zenrimex.android.sdk.ads.selfmedia.module.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ResponseParseUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.ADDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.DownloadDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.DownloadHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.ZplayADWebHandler;
import com.zenrimex.android.sdk.ads.stub.AdServerStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
	private static final AdServerStub SERVER = AdServerStub.shared();
	private final Application app = RuntimeEnvironment.getApplication();
	private DownloadManager dm;

	@Before
	public void setUp() {
		SERVER.reset();
		// static singletons: a fresh database for each test
		ReflectionHelpers.setStaticField(DownloadDB.class, "instance", null);
		ReflectionHelpers.setStaticField(ADDB.class, "instance", null);
		dm = (DownloadManager) app.getSystemService(DownloadManager.class);
	}

	@Test
	public void downloadCompleteStoresRealPathReportsAndOpensInstaller() throws Exception {
		long id = startDownload();
		// the system saved the file under another name than asked
		File real = new File(app.getExternalFilesDir(null), "game-1.apk");
		downloadSaved(id, real);

		DownloadListItem row = DownloadDB.getInstance(app).selectData("downloadid", "" + id);
		assertEquals(DownloadDB.DOWNLOAD_COMPLETE, row.getStatus());
		assertEquals(real.getAbsolutePath(), row.getPath());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(real), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// event 7's values fill the downloaded tracker's macros
		runServices();
		await(() -> SERVER.hitUrls().contains("/track/downloaded?s=1&d=9999&ds=1"));
	}

	@Test
	public void downloadNotOursOrNotSuccessfulIsIgnored() throws Exception {
		long ours = startDownload();
		long other = dm.enqueue(new DownloadManager.Request(Uri.parse(SERVER.baseUrl() + "files/other.apk")));
		shadowOf(shadowOf(dm).getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		shadowOf(shadowOf(dm).getRequest(ours)).setStatus(DownloadManager.STATUS_FAILED);
		downloadComplete(other);
		downloadComplete(ours);

		assertEquals(DownloadDB.DOWNLOADING, DownloadDB.getInstance(app).selectData("downloadid", "" + ours).getStatus());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void packageAddedReportsActivationDeletesApkAndRowAndLaunchesApp() throws Exception {
		// the whole chain: the download completes first (its row is rewritten), then the app is installed
		File apk = new File(app.getExternalFilesDir(null), "game.apk");
		assertTrue(apk.createNewFile());
		downloadSaved(startDownload(), apk);
		shadowOf(app).getNextStartedActivity(); // the installer
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		packageAdded();
		runServices();
		await(() -> SERVER.hitUrls().contains("/track/activate?s=1&d=9999&ds=1"));
		assertFalse(apk.exists());
		assertNull(DownloadDB.getInstance(app).selectData("packagename", "com.example.game"));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

		// the row is gone: a second launch is not ours, nothing goes to the report service
		packageAdded();
		assertEquals(Arrays.asList(), runServices());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void addbCreatesTableAndUpgradesVersion1() {
		String name = app.getPackageName() + ".zplayad_media";
		new SQLiteOpenHelper(app, name, null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloadlist (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, downloadid VARCHAR,"
						+ " orderId VARCHAR, adid VARCHAR, requestid VARCHAR, requestbackdata VARCHAR, resurl VARCHAR,"
						+ " path VARCHAR, status INTEGER, packagename VARCHAR, appkey VARCHAR, uuid VARCHAR, initbackdata VARCHAR)");
			}
			public void onUpgrade(SQLiteDatabase db, int o, int n) {
			}
		}.getWritableDatabase().close();

		String[] fresh = columns(new ADDB(app, "fresh", null, 2));
		assertEquals(16, fresh.length);
		assertArrayEquals(fresh, columns(new ADDB(app, name, null, 2)));
	}

	private static String[] columns(ADDB db) {
		return db.getWritableDatabase().query("downloadlist", null, null, null, null, null, null).getColumnNames();
	}

	/** The row as the program makes it: the stand-in's reply for video-1, then a click download. */
	private long startDownload() throws Exception {
		String[] reply = new String[1];
		new ZplayADWebHandler(Constants.url.getMediaUrl(), app).addValue("adLocationID", "video-1")
				.request((json, msg) -> reply[0] = json);
		await(() -> reply[0] != null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadHandler.startDownload(activity, ResponseParseUtils.parseResponseJson(new JSONObject(reply[0])), false);
		runServices(); // the click-download report
		return Long.parseLong(DownloadDB.getInstance(app).selectData("packagename", "com.example.game").getDownloadid());
	}

	private void downloadSaved(long id, File real) {
		DownloadManager.Request r = shadowOf(dm).getRequest(id);
		r.setDestinationUri(Uri.fromFile(real));
		shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		downloadComplete(id);
	}

	private void downloadComplete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric registers manifest receivers without their data scheme: resolve through the manifest, then deliver. */
	private void packageAdded() throws Exception {
		Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		String name = app.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, i);
	}

	/** Runs the started services as Android would; returns the tracker URLs handed to the report service. */
	@SuppressWarnings("unchecked")
	private List<String> runServices() throws Exception {
		List<String> urls = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
			if (i.hasExtra("urls")) {
				urls.addAll(Arrays.asList(i.getStringArrayExtra("urls")));
			}
		}
		return urls;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
