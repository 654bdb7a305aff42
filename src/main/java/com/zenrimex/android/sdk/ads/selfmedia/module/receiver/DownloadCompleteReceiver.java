/*
 * Handles the system download-complete broadcast. It looks up the download id in DownloadDB and
 * ignores any id with no stored record. It then asks DownloadManager for that download's status.
 * On success, it replaces the stored path with the file's actual location, saves the record, and
 * passes the id and path to DownloadHandler.handleDownloadComplete. Any other status does nothing
 * beyond closing the cursor.
 */
package com.zenrimex.android.sdk.ads.selfmedia.module.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.DownloadDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.DownloadHandler;

import java.io.File;
import java.net.URI;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	
	private static final String TAG = "DownloadCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ZplayDebug.v(TAG, "接收到了downloadComplete的广播...");
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		ZplayDebug.v(TAG, "该次下载任务ID："+downloadId);
		
		//查询数据库，是否有这次对应的下载ID
		DownloadDB downloadDB = DownloadDB.getInstance(context);
		// The numeric id is matched as a string against the "downloadid" column.
		DownloadListItem item = downloadDB.selectData("downloadid", String.valueOf(downloadId));
		if (item == null)
		{
			//非本应用下载
			ZplayDebug.v(TAG, "非本应用下载，无操作");
			return;
		}
		
		//查询该次下载的详细信息
		ZplayDebug.v(TAG, "查询该次下载的详细信息...");
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long[] { downloadId });
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c= dm.query(query);
		// The query filters on one id, so only the first row is examined.
		if (c.moveToNext()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if(status == DownloadManager.STATUS_SUCCESSFUL){
				ZplayDebug.v(TAG, "该次下载任务下载成功了...");
				// DownloadManager reports the location as a URI string. new File(URI) accepts only
				// an absolute file: URI and throws for any other scheme.
				String filepathuri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				URI uri = URI.create(filepathuri);
				File pkgFile = new File(uri);
				// The stored path is read only for the log line and is then overwritten by the
				// real one.
				String filepath = item.getPath();
				ZplayDebug.v(TAG, "设定保存路径："+filepath);
				filepath = pkgFile.getAbsolutePath();

				// 用系统下载服务返回的真实路径更新数据库中的路径
				item.setPath(filepath);
				// The record is saved before the handler runs, so the database holds the real path
				// even if the handler fails.
				DownloadDB.getInstance(context).updateData(item);

				ZplayDebug.v(TAG, "真实保存路径："+filepath);
				DownloadHandler.handleDownloadComplete(context,String.valueOf(downloadId), filepath,true);

			}
		}
		c.close();
	}
}
