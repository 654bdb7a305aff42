/*
 * Reports ad events for the SDK as a started service with no binding, driven entirely by the
 * extras of each start intent. If the intent carries a "urls" array, each URL is hit as a
 * third-party tracker. Otherwise the "entity" extra is posted to the media event report URL, and
 * any reward in the reply is rebroadcast as MediaAD.ACTION_REWARD. After posting the entity, the
 * tracker URLs for its event type are fired without waiting for the server reply. Each tracker hit
 * runs on its own new thread.
 */
package com.zenrimex.android.sdk.ads.selfmedia.module.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.zenrimex.android.sdk.ads.selfmedia.ads.media.MediaAD;
import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.HttpCallBack;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.ZplayADWebHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报服务
 *
 */
public class ADEventReport extends Service{
	private static final String TAG = "ADEventReport";
	private SharedPreferences sp;
	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//urls为null时按实体上报，否则逐个请求urls
		ReportEntity entity = (ReportEntity) intent.getSerializableExtra("entity");
		String[] urls = (String[]) intent.getSerializableExtra("urls");
		if(urls == null){
			report(entity);
		}else{
			report(urls);
		}
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service, so any report still in progress is dropped rather than retried.
		return START_NOT_STICKY;
	}
	
	//上报内容
	private void report(String[] urls){
		// Each URL gets its own thread through requestThird, so the hits run in parallel and their
		// order is not preserved.
		for (String s : urls) {
			requestThird(s);
		}
	}
	
	
	/**
	 * The server post is asynchronous, so the tracker switch at the end runs straight after the
	 * request is queued, whether or not the post succeeds.
	 */
	private void report(ReportEntity entity){
		int type = entity.getType();
		// tname only labels log lines; a type that matches no case keeps "def" but is still posted
		// with its numeric value.
		String tname = "def";
		switch (type) {
		case Constants.eventtype.AD_EVENT_MEDIA_PLAY:
			tname = "播放";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE:
			tname = "播放完成";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_REPLAY:
			tname = "重播";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_DISMISS:
			tname = "播放关闭";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGESHOW:
			tname = "目标页显示";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGECLICK:
			tname = "目标页点击";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGEDOWNLOAD:
			tname = "目标页下载";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGEDOWNLOADCOMPLETE:
			tname = "目标页下载完成";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_ACTIVE:
			tname = "下载产品激活";
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_DOWNLOADCANCEL:
			tname = "视频下载关闭";
			break;

		default:
			break;
		}
		// Copied into a final local so the anonymous callback below can capture it.
		final String typename = tname;
		ZplayADWebHandler handler = new ZplayADWebHandler(Constants.url.getMediaEventChannelReportUrl(), this.getApplicationContext());
		handler.addValue("appKey", entity.getAppKey());
		handler.addValue("uuid", entity.getUuid());
		handler.addValue("requestId", entity.getRequestId());
		handler.addValue("adId", entity.getAdId());
		handler.addValue("type", entity.getType());
		handler.addValue("screenStatus", entity.getScreenStatus());
		handler.addValue("dispTime", entity.getDispTime());
		handler.addValue("dispStatus", entity.getDispStatus());
		handler.addValue("initBackData", entity.getInitBackData());
		handler.addValue("requestBackData", entity.getRequestBackData());
		
		ZplayDebug.w(TAG, "事件["+typename+"]开始上报");
		handler.request(new HttpCallBack() {
			
			@Override
			public void onCallBack(String json,String errorMsg){
				if(json != null){
					ZplayDebug.w(TAG, "事件["+typename+"]上报成功,[json]="+json);
					JSONObject jobj;
					try {
						jobj = new JSONObject(json);
						String data;
						// getString throws if "data" is absent, and turns a JSON null into the
						// text "null"; both, like an empty string, mean no reward and return
						// before any broadcast.
						try {
							data = jobj.getString("data");
							if(data == null || "".equals(data) || "null".equals(data)){
								ZplayDebug.e(TAG, "没有奖励");
								return;
							}
						} catch (Exception e) {
							ZplayDebug.e(TAG, "没有奖励", e);
							return;
						}
						// If "data" is a plain string such as "ok", getJSONObject throws and the
						// outer catch logs it as no reward.
						JSONObject dataJson = jobj.getJSONObject("data");
						String orderId = dataJson.getString("orderId");
						String rewardCt = dataJson.getString("rewardCt");
						String rewardName = dataJson.getString("rewardName");
						Intent intent = new Intent();
						intent.putExtra("orderId", orderId);
						intent.putExtra("rewardCt", rewardCt);
						intent.putExtra("rewardName", rewardName);
						// The reward fields travel as strings in a global broadcast, so any
						// receiver registered for MediaAD.ACTION_REWARD gets them.
						intent.setAction(MediaAD.ACTION_REWARD);
						sendBroadcast(intent);
					} catch (JSONException e) {
						ZplayDebug.e(TAG, "没有奖励", e);
						return;
					}
				}else{
					ZplayDebug.w(TAG, "事件["+typename+"]上报失败");
				}
			}
		});	
	
		// Only play, play-complete, page-show and page-click have tracker lists; every other type
		// is posted to the server but sends no third-party hits.
		switch (entity.getType()) {
		case Constants.eventtype.AD_EVENT_MEDIA_PLAY:

			String[] dt = entity.getDisplayTrackerUrl();
			for (int i = 0; i < dt.length; i++) {
				requestThird(dt[i]);
			}
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE:

			String[] dot = entity.getDisplayOverTrackerUrl();
			for (int i = 0; i < dot.length; i++) {
				requestThird(dot[i]);
			}
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGESHOW:

			String[] tps = entity.getTargetPageShowUrl();
			for (int i = 0; i < tps.length; i++) {
				requestThird(tps[i]);
			}
			break;
		case Constants.eventtype.AD_EVENT_MEDIA_PAGECLICK:

			String[] ctus = entity.getClickTrackerUrl();
			for (int i = 0; i < ctus.length; i++) {
				requestThird(ctus[i]);
			}
			break;

		default:
			break;
		}
	}
	
	//处理第三方数据上报
	private void requestThird(final String thirdurl){
		ZplayDebug.i(TAG, "准备上报第三方");
		// r is a random tag from 0 to 65535 that ties together the start, done and error log lines
		// of one request across threads; two requests can share a tag.
		final int r = new Random().nextInt(65536);
		Runnable run = new Runnable() {
			
			public void run() {
				try{
				URL url = new URL(thirdurl);
				ZplayDebug.v(TAG, r+" 第三方监播地址:" + thirdurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// HttpURLConnection follows redirects only within the same protocol, so an
				// http-to-https redirect is not followed.
				conn.setInstanceFollowRedirects(true);
				// 设置超时间为5秒
				conn.setConnectTimeout(5000);
				// The response body is never read. Only the request needs to reach the server.
				// 读取响应头触发连接以发送请求（doInput为false时不会发送）
				conn.getContentLength();
				// Called after the header read so the request has already gone out before the
				// connection is released.
				conn.disconnect();
				ZplayDebug.v(TAG, r+" 第三方监播完成");
				}catch(Exception e){
					// Any failure, including a malformed URL or a timeout, is only logged with its
					// tag, and the thread then ends.
					ZplayDebug.i(TAG, r+" 第三方监播异常:"+Log.getStackTraceString(e));
				}
			}
		};
		new Thread(run).start();
	}
	
	
	public String handleValue(String path) throws ClientProtocolException, UnsupportedEncodingException{
		//从路径中获取主路径
		String p1 = path.substring(0,path.indexOf("?")+1);
		System.out.println(p1);
		//分割后边的get参数
		String p2 = path.substring(path.indexOf("?")+1);
		StringBuffer pathsb = new StringBuffer("");
		pathsb.append(p1);
		String[] p3 = p2.split("&");
		System.out.println(p3.length);
		for (String string : p3) {
			String[] vf = string.split("=");
			if(vf.length == 2){
				pathsb.append(vf[0]);
				pathsb.append("=");
				pathsb.append(URLEncoder.encode(vf[1],"utf-8"));
			}else{
				pathsb.append(vf[0]);
				pathsb.append("=");
			}
			pathsb.append("&");
		}
		String r = pathsb.toString();
		// Removes the '&' appended after the last pair; split always yields at least one element,
		// so there is always one to remove.
		return r.substring(0,r.length()-1);
	}
	
}
