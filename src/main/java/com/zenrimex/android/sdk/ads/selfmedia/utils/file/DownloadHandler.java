/*
 * Starts ad apk downloads through the system DownloadManager and handles their completion.
 * startDownload saves the file in the apk directory on external storage, stores a DOWNLOADING row
 * keyed by the download ID in DownloadDB, and reports the click-download event with the stored
 * media keys. handleDownloadComplete later finds that row by the same ID, marks it complete with
 * the final path, reports the downloaded trackers and can open the system installer. A download is
 * handled on completion only if it was started through startDownload.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.file;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ADResponse;
import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.DownloadDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.Reporter;
import com.zenrimex.android.sdk.ads.selfmedia.utils.sp.ADConfig;

import java.io.File;

/**广告应用的下载与下载完成处理*/
public class DownloadHandler {
	private static final String TAG = "DownloadHandler";
	private static final String MIME_APK = "application/vnd.android.package-archive";

	/**
	 * 用系统下载服务下载adr.getResUrl()
	 * @param onlyWifi true-只在wifi下下载（调用方已经做过wifi判断或用户已确认时传false）
	 */
	public static void startDownload(Activity activity, ADResponse adr, boolean onlyWifi){
		startDownload(activity, adr, adr.getResUrl(), onlyWifi);
	}

	/**
	 * 用系统下载服务下载url（属于adr这条广告），存到 SD卡/.zplay/zplayAD/apk/，
	 * 记入待安装表并上报开始下载事件(6)
	 */
	public static void startDownload(Activity activity, ADResponse adr, String url, boolean onlyWifi){
		// Creates the whole directory chain the first time it is needed.
		File dir = new File(FileHandler.getSDRootDIR() + Constants.dir.DIR_APK);
		if(!dir.exists()){
			dir.mkdirs();
		}
		String name = adr.getDownloadFileName();
		// The file name falls back from the ad's own name to the last URL path segment, then to a
		// timestamp. For example, ".../dl/game.apk?v=2" gives "game.apk", and a URL with no path
		// gets the current milliseconds plus ".apk".
		if(name == null || name.length() == 0){
			name = Uri.parse(url).getLastPathSegment();
		}
		if(name == null || name.length() == 0){
			name = System.currentTimeMillis() + ".apk";
		}
		File file = new File(dir, name);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		// The apk MIME type is set whatever the server sends.
		request.setMimeType(MIME_APK);
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// When onlyWifi is false, no network restriction is set, so the DownloadManager default of
		// any network applies.
		if(onlyWifi){
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns the ID the system reports again when the download finishes. It is stored
		// as a string in the row's downloadid column.
		long downloadId = dm.enqueue(request);
		ZplayDebug.v(TAG, "开始下载，任务ID：" + downloadId + "，保存路径：" + file.getAbsolutePath());

		// A key that was never written reads as an empty string, because ADConfig.getString
		// defaults to "".
		String appKey = ADConfig.getString(activity, "media_appKey");
		String uuid = ADConfig.getString(activity, "media_uuid");
		String initBackData = ADConfig.getString(activity, "media_initBackData");
		DownloadListItem item = new DownloadListItem(String.valueOf(downloadId), adr.getOrderId(), adr.getAdId(),
				adr.getRequestId(), adr.getRequestBackData(), url,
				file.getAbsolutePath(), adr.getDownloadPackageName(), appKey, uuid,
				initBackData, DownloadDB.DOWNLOADING, adr.getChangeUrl(),
				adr.getAdactivateTrackerUrl(), adr.getDownloadedTrackerUrl());
		// handleDownloadComplete can find this download only if this row exists.
		DownloadDB.getInstance(activity).insertData(item);

		// The event is reported right after enqueue, so it means the download was queued, not that
		// it finished.
		Reporter.reportEvent(activity, adr.getClickdownloadTrackerUrl(), adr.getChangeUrl(), new ReportEntity(
				appKey,
				uuid,
				adr.getRequestId(),
				adr.getOrderId(),
				adr.getAdId(),
				Constants.eventtype.AD_EVENT_MEDIA_PAGEDOWNLOAD, 1, 9999, 1,
				initBackData, adr.getRequestBackData(),
				adr.getDisplayTrackerUrlString(),
				adr.getClickTrackerUrlString(),
				adr.getDisplayOverTrackerUrlString(),
				adr.getTargetPageShowUrlString()));
	}

	/**
	 * 下载完成：记录状态与路径，上报下载完成事件(7)，openInstaller为true时打开安装界面。
	 * 不是本SDK的下载任务（表中没有该ID）不做处理。
	 */
	public static void handleDownloadComplete(Context context, String downloadId, String path, boolean openInstaller){
		DownloadDB db = DownloadDB.getInstance(context);
		// Looks the row up by the same ID string that startDownload stored.
		DownloadListItem item = db.selectData("downloadid", downloadId);
		if(item == null){
			ZplayDebug.v(TAG, "下载任务" + downloadId + "不在待安装表中，不处理");
			return;
		}
		// Status and path are saved before the report is sent and before the installer is opened.
		item.setStatus(DownloadDB.DOWNLOAD_COMPLETE);
		item.setPath(path);
		db.updateData(item);

		// A row without downloaded trackers reports with an empty array instead of null.
		String[] trackers = item.getDownloadedTrackerUrl();
		if(trackers == null){
			trackers = new String[0];
		}
		// The display, click, display-over and landing tracker fields are left out of this event:
		// two are null and two are empty strings.
		ReportEntity entity = new ReportEntity(item.getAppkey(), item.getUuid(),
				item.getRequestid(), item.getOrderId(), item.getAdid(), Constants.eventtype.AD_EVENT_MEDIA_PAGEDOWNLOADCOMPLETE, 1, 9999,
				1, item.getInitbackdata(), item.getRequestbackdata(), null, null, "", "");
		Reporter.reportEvent(context, trackers, item.getChangeUrl(), entity);

		if(openInstaller){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer is pointed at path as a file URI, so path must be the absolute path of
			// the finished file.
			intent.setDataAndType(Uri.fromFile(new File(path)), MIME_APK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				// file:// 地址在新系统上可能被拒绝
				ZplayDebug.e(TAG, "打开安装界面失败", e);
			}
		}
	}

}
