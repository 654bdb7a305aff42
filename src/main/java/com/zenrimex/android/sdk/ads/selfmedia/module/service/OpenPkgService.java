/*
 * Handles the launch of an installed package by checking whether the SDK downloaded it. A match in
 * DownloadDB is turned into an activation event in a fixed order: build the entity, delete the
 * downloaded file, report the event, remove the row, and then launch the app. A package with no
 * row is only logged.
 */
package com.zenrimex.android.sdk.ads.selfmedia.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.database.DownloadDB;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.Reporter;
import com.zenrimex.android.sdk.ads.selfmedia.utils.other.ThirdAppStarter;

import java.io.File;

/**
 * @description:
 *              *pkg 会传入一个用户启动的包名。
 *              该包名存在于待安装表中则上报激活事件，否则不做处理。
 */
public class OpenPkgService extends Service {

	private static final String TAG = "OpenPkgService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ZplayDebug.v(TAG, "服务创建！");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Context context = getApplicationContext();
		/*
		 * 1.根据传入的包名查询数据库，看是否存在这样的一条数据。 1）存在则采取相应的措施。 2）反之。则不进入相应的处理逻辑。
		 */
		String pkg = intent.getStringExtra("pkg");

		
		// The lookup is by the "packagename" column; the row found supplies all the ids, tracker
		// URL and file path used below.
		DownloadListItem item = DownloadDB.getInstance(context).selectData("packagename", pkg);
		if(item != null){
			ZplayDebug.v(TAG, "包名："+pkg+"存在于待安装的表中，认为是广告sdk下载的该应用安装成功...");
			ZplayDebug.v(TAG, "将激活事件上报到服务器...");
			
			/*
			 * 1.构造上报实体
			 * 2.删除下载的安装包
			 * 3.上报事件
			 * 4.删除数据库记录
			 * 5.打开该应用
			 */
			ReportEntity entity = new ReportEntity(item.getAppkey(), item.getUuid(),
					item.getRequestid(), item.getOrderId(), item.getAdid(), Constants.eventtype.AD_EVENT_MEDIA_ACTIVE, 1, 9999,
					1, item.getInitbackdata(), item.getRequestbackdata(), null, null, "", "");
			// The download path comes from the stored record; a missing file is skipped and the
			// result of the delete is ignored.
			File file = new File(item.getPath());
			if(file.exists()){file.delete();}
			// Gets both the activation tracker URL and the change URL from the record, along with
			// the entity whose type is fixed to AD_EVENT_MEDIA_ACTIVE.
			Reporter.reportEvent(context, item.getAdactivateTrackerUrl(), item.getChangeUrl(), entity);
			// Deleting by row id removes only the record just matched, so a later launch of the
			// same package finds no row and is not reported again.
			DownloadDB.getInstance(context).deleteData("id", String.valueOf(item.getId()));//删除数据
			//打开该应用
			ThirdAppStarter.startApp(context, pkg);
		}else{
			ZplayDebug.v(TAG, "包名："+pkg+"不存在于待安装的表中，认为不是广告sdk下载的该应用，不进行任何处理...");
		}
		// Not restarted after the process is killed, so an unfinished activation is not replayed.
		return START_NOT_STICKY;
	}

}
