/*
 * Fetches one rewarded video ad, downloads its video file, and plays it in a full-screen dialog
 * above an HTML landing page, reporting events along the way. requestMedia builds the request off
 * the main thread, parses the reply into adResponse and posts DOWNLOAD_MEDIA to mHandler; a worker
 * thread then saves the file and marks the ad ready. showMedia stacks the player over the page and
 * posts PLAY_PATH; when playback completes, the player layer is removed so the page shows. Calls
 * go request, wait for isReady, then show; window focus pauses or resumes playback, and destroy
 * ends the instance.
 */
package com.zenrimex.android.sdk.ads.selfmedia.ads.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.selfmedia.constants.Constants;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ADResponse;
import com.zenrimex.android.sdk.ads.selfmedia.entity.ReportEntity;
import com.zenrimex.android.sdk.ads.selfmedia.ui.AdContainer;
import com.zenrimex.android.sdk.ads.selfmedia.ui.ResFactory;
import com.zenrimex.android.sdk.ads.selfmedia.utils.RequestParamUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ResponseParseUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.selfmedia.utils.display.DownloadApkBrowserBuilder;
import com.zenrimex.android.sdk.ads.selfmedia.utils.display.WebViewUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.display.WindowSizeUtils;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.DownloadHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.file.FileHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.HttpCallBack;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.Reporter;
import com.zenrimex.android.sdk.ads.selfmedia.utils.http.ZplayADWebHandler;
import com.zenrimex.android.sdk.ads.selfmedia.utils.sp.ADConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaADListener so its own event methods can forward to the outer listener, and the
 * AdContainer focus callback so the dialog's window focus drives pause and resume.
 */
public class MediaAD implements MediaADListener, AdContainer.IAdContainerOnWindowFocusChanged {

	/**
	 * 日志标记
	 */
	private final String TAG = "MediaAD";
	
	/**
	 * 页面加载超时时间时间
	 */
	private final int PAGE_OUTTIME = 10000;
	/** 奖励广播的Action **/
	public static final String ACTION_REWARD = "com.zplay.android.action.REWARD"; 
    /** 达到请求上限后的睡眠时间    默认30分钟（秒） **/
	private final int DEFAULTSLEEPSECONDS = 30* 60;
	
	/**
	 * Set true by the close button to end a running countdown thread; startCountdown and playback
	 * completion set it back to false.
	 */
	private boolean countdownBreakFlag;

	/** 播放资源的宽高(全屏即屏幕宽高) **/
	private int vWidth, vHeight;

	/**
	 * zplayAD运行状态
	 */

	private enum MediaStatus {
		/**
		 * Status goes to NULL on request, REQUESTED on a filled reply, DOWNLOADED when the file is
		 * saved, DOWNLOADING once showMedia schedules playback, and PLAYING when the player is
		 * prepared; isReady looks only for DOWNLOADED, so each completed download is shown once.
		 */
		STATUS_NULL, // 空
		STATUS_REQUESTED, // 已请求成功
		STATUS_DOWNLOADING, // 正在下载
		STATUS_PLAYING, // 正在播放
		STATUS_PLAYCOMPLETE, // 播放完毕
		STATUS_DOWNLOADED, // 下载完成
	}

	/**
	 * Tracks the mute toggle of the current player; each new player starts with sound.
	 */
	private enum VoiceMode{
		MODE_VOICE,
		MODE_NOVOICE
	}

	/** 播放器运行状态 **/
	private boolean isResume, isDestroy, isPlayerPause;
	/** 最后一次请求得到的数据 **/
	private ADResponse adResponse;

	/** 最后播放使用的数据，主要用于弹窗销毁时 **/
	private ADResponse adResponseNowPlaying;
	/** 宿主Activity **/
	private Activity activity;

	
	/**
	 * 当前运行状态
	 */
	private MediaStatus status;
	private VoiceMode voiceMode;

	/**
	 * view
	 */
	/** 播放器 **/
	private MediaPlayer player;
	/** 着陆页WebView **/
	private WebView landingpage_wv;
	/** 是否已经完整播放过一次，防止重复上报播放完成 **/
	private boolean hasPlayedOnce;
	/** 下载标志位，为true时在下载过程中停止下载 **/
	private boolean downloadBreakFlag;
	/** 弹窗 **/
	private Dialog dialog;
	/** 容纳SurfaceView的容器 **/
	private FrameLayout playerContainer;
	/** The Father of All users View **/
	private AdContainer father;

	private FrameLayout fl_loading;

	/**
	 * Rebuilt with each player; the countdown thread writes the remaining seconds into it through
	 * runOnUiThread.
	 */
	private TextView tv_countdown;

	/**
	 * Its visibility is the state that handleUIClick toggles and the three-second auto-hide
	 * clears.
	 */
	private ImageView iv_voice;

	/** 外部监听器 **/
	private MediaADListener listener;
	/** 广告位ID **/
	private String adLocationID;
	/** 着陆页加载检测Handler **/
	private Handler handler;

	/** 定时隐藏UI专用标志位 **/
	private long uiFlag;
	/** 接收奖励广播的Receiver **/
	private RewardReceiver receiver;
	/** 标志位<br>标记Receiver是否已注册 **/
	private boolean isRegistReceiver;
	/**
	 * 	上报用变量
	 */
	private boolean isMediaPageShowed;
	/**
	 * Page-show is reported only when playback has completed, the landing page has reached 100
	 * percent, and no report has been sent yet; whichever of the first two happens last triggers
	 * it.
	 */
	private boolean isMediapageLoaded;
	private boolean isPageshowReported;
	/**
	 * Limits the play event to one report per request; replays send their own event.
	 */
	private boolean isPlayReported;

	/**
	 * Must run on a thread with a Looper, since handler and mHandler bind to it. The app key is
	 * stored in ADConfig, where requests and reports read it back, and the reward receiver stays
	 * registered until destroy.
	 */
	public MediaAD(Activity activity, String adLocationID, String appkey, MediaADListener listener) {
		this.activity = activity;
		this.adLocationID = adLocationID;
		this.listener = listener;
		isDestroy = false;
		isResume = true;
		handler = new Handler();
		ZplayDebug.v(TAG, "视频Create");
		// 从appKey相关的参数写入SP中
		ADConfig.putValue(activity, "media_appKey", appkey);
	
		//接收奖励信息上报广播
		receiver=new RewardReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_REWARD);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)	activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);// 只收本应用(ADEventReport)的广播
		else								activity.registerReceiver(receiver, filter);
		// Lets destroy unregister only once; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		isRegistReceiver = true;
	}

	/**
	 * 本类使用的Handler<br>
	 * 消息类型见DOWNLOAD_MEDIA、PLAY_PATH
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both messages run on the looper of the thread that created this object:
			// DOWNLOAD_MEDIA is posted after a filled reply, and PLAY_PATH is posted 300 ms after
			// showMedia.
			switch (msg.what) {
			case DOWNLOAD_MEDIA:
				mediaStartDownload();
				break;
			case PLAY_PATH:
				playSetPathAndPrepareAsync((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 请求视频
	 */
	public void requestMedia() {
		// The request result reaches the listener only through onMediaRequest or
		// onMediaRequestFailed; the download that follows success is announced separately through
		// onMediaDownload and onMediaPrepared.
		if (isDestroy)		return;
		
		long localtime=System.currentTimeMillis();		
		// mediawaketime is set after a 1007 reply; until that time, every request fails with the
		// sleep message without touching the network. For example, a reply at time T with 1800 s
		// of sleep blocks requests until T plus 1,800,000 ms.
		long waketime=ADConfig.getLong(activity, "mediawaketime");
		if(localtime<waketime){
			onMediaRequestFailed("睡眠");
           return;
           }
		// Per-request flags are cleared so the next ad gets fresh play, completion and page-show
		// reports.
		status = MediaStatus.STATUS_NULL;
		hasPlayedOnce = false;
		downloadBreakFlag = false;
		isMediaPageShowed = false;
		isMediapageLoaded = false;
		isPageshowReported = false;
		isPlayReported = false;
		
		if (isDestroy)		return;
		if (activity == null) {
			onMediaRequestFailed("");
			return;
		} 
		
		// The body is built in doInBackground and sent from onPostExecute on the main thread; any
		// exception while building it returns false, which ends as the parameter-error failure.
		final ZplayADWebHandler webHandler = new ZplayADWebHandler(Constants.url.getMediaUrl(), activity);
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					JSONObject requestJson = new JSONObject();
					requestJson.put("id", "0");
					requestJson.put("uuid", ADConfig.getString(activity, "media_uuid"));
					requestJson.put("initBackData", new JSONObject("{}"));
					requestJson.put("adLocationID", adLocationID);
					requestJson.put("sdkVersion", Constants.VERSION);
					requestJson.put("test", "0");
					// 获取最后屏幕分辨率
					int[] size = WindowSizeUtils.getRealSize(activity);
					requestJson.put("imp", RequestParamUtils.buildImpressionVideoParam(activity, size[0], size[1]));
					requestJson.put("device", RequestParamUtils.buildDeviceParam(activity, false));
					requestJson.put("app", RequestParamUtils.buildAppParam(activity, ADConfig.getString(activity, "media_appKey")));
					ZplayDebug.i(TAG, "request= " + requestJson.toString());
					// 打印完毕后写入请求Handler
					webHandler.addValue(requestJson);
					return true;
				} catch (Exception e) {
					ZplayDebug.e(TAG, "参数获取错误", e);
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					webHandler.request(new HttpCallBack() {
						private String seatbid;

						private int responseCode;

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onCallBack(String json, String msg) {
							// A null body fails before the destroy check, so it still reaches the
							// listener after destroy; any other body is dropped once the instance
							// is destroyed.
							if (json == null) {
								onMediaRequestFailed("");
								ZplayDebug.v(TAG, "无法连接到服务器");
								return;
							}
							if (isDestroy)
								return;
							try {

								JSONObject jobj = new JSONObject(json);
								// A missing code throws JSONException and ends as the
								// request-failed message; optString gives "" for a missing seatbid
								// and the text "null" for a JSON null.
								responseCode = jobj.getInt("code");
								seatbid = jobj.optString("seatbid");

								if (responseCode != 0) {

									// Code 1007 starts a sleep of mediasleep seconds, or 1800 when
									// that is unset. The wake time is now plus sleepseconds times
									// 1000, computed as a long so large values do not overflow an
									// int, and the formatted time is passed to the listener.
									if (responseCode == 1007) {

										// 设置休息时间
										long sleepseconds = ADConfig.getInt(activity, "mediasleep", DEFAULTSLEEPSECONDS);
										ZplayDebug.v(TAG, "睡眠时间:" + (sleepseconds) + "秒");

										long waketime = System.currentTimeMillis()+ sleepseconds * 1000;

										ADConfig.putValue(activity, "mediawaketime", waketime);
										String nexttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(waketime));

										ZplayDebug.e(TAG, "达到请求上限,下次请求:" + nexttime);

										onMediaRequestFailed("达到请求上限,下次请求:"+ nexttime);

									} else {
										// Other non-zero codes pass the server's message to the
										// listener; a reply without a message throws and ends as
										// the request-failed message.
										String message = jobj.getString("message");
										onMediaRequestFailed(message);
									}

									return;
								}

								// Only code 0 gets here; a seatbid of "" from a missing key is
								// treated as a fill, and "null" as no fill.
								if (responseCode == 0 && !"null".equals(seatbid)) {
									// 请求成功后将睡眠时间写入SP
									int sleepTime=ADConfig.getInt(activity, "mediasleep",
											DEFAULTSLEEPSECONDS);
								    // Writes back the stored sleep time, or the default, so the
								    // key is present from then on.
								    ADConfig.putValue(activity, "mediasleep", sleepTime);
									
									adResponse = ResponseParseUtils.parseResponseJson(jobj);
									status = MediaStatus.STATUS_REQUESTED;
									// Status becomes REQUESTED and the download is queued on
									// mHandler before the listener hears of success.
									mHandler.sendEmptyMessage(DOWNLOAD_MEDIA);
									
									onMediaRequest(msg);
								}

								else if(responseCode==0&&"null".equals(seatbid)||responseCode<0) {
									ZplayDebug.e(TAG, "激励视频无广告");
									onMediaRequestFailed("无填充");
								}

							} catch (JSONException e) {
								onMediaRequestFailed("视频请求失败");
								ZplayDebug.e(TAG, "视频请求失败", e);
								e.printStackTrace();
							}

						}
					});
				} else {
					onMediaRequestFailed("参数获取错误");
				}
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}

	/**
	 * 判断视频是否已准备完毕
	 * 
	 * @return
	 */
	public boolean isReady() {
		// True only between a finished download and the next showMedia call, which moves the
		// status on.
		return !isDestroy && status == MediaStatus.STATUS_DOWNLOADED;
	}

	/**
	 * 上报媒体开始展现机会
	 * @param adr 
	 */
	@SuppressWarnings("unused")
	public void onVedioShowChanceReport(ADResponse adr) {
		// Reports a show chance for whatever ad is passed, using empty ids and fixed back data
		// when adr is null; any exception is logged and swallowed, so showMedia continues.
		try {
			Log.e(TAG,"adResponse.getRequestBackData()" + (adr==null?"":adr.getRequestBackData()));
			
			ReportEntity entity = new ReportEntity(ADConfig.getString(activity, "media_appKey"),
					ADConfig.getString(activity, "media_uuid"),
					adr==null?"":adr.getRequestId(), 
					adr==null?"":adr.getAdId(), 
					Constants.eventtype.AD_EVENT_SHOW_CHANCE, 1, 9999, 1, "{}",
					adr==null?"{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"3\",\"adLocationID\":\"\"}":adr.getRequestBackData(),
					adr==null?"":adr.getDisplayTrackerUrlString(),
					adr==null?"":adr.getClickTrackerUrlString() , null, 0, 0, 0, 0 );
			Reporter.reportEvent(activity, entity);
		} catch (Exception e) {
			ZplayDebug.e(TAG, "onIntersititialCallShow report error", e);
		}
	}
	
	/**
	 * 展现视频
	 */
	public void showMedia() {
		adResponseNowPlaying = adResponse;
		// The chance is reported before any readiness check, so every call counts even when
		// nothing plays.
		onVedioShowChanceReport(adResponseNowPlaying);
		
		if (isDestroy)			return;
		// Returns quietly when the ad is not ready; status is left unchanged, so a later call can
		// still show a downloaded ad.
		if (adResponseNowPlaying == null || adResponseNowPlaying.getMediaPath() == null || adResponseNowPlaying.getMediaPath().length()==0 || status != MediaStatus.STATUS_DOWNLOADED) {
			ZplayDebug.v(TAG, "视频还没有加载好");
			return;
		}
		final String mediaPath = adResponseNowPlaying.getMediaPath();
		
		try {
			File file = new File(mediaPath);
			// A deleted file causes a return with status still DOWNLOADED, so isReady keeps
			// answering true.
			if(!file.exists()){
				ZplayDebug.v(TAG, "视频文件丢失了");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化基础容器
		dialog = getDialog(activity);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
		// The container gets this object as its focus listener, which routes window focus to pause
		// and resume.
		father = new AdContainer(activity, this);

		// 创建浏览器控件
		final FrameLayout browser = createBrowser(adResponseNowPlaying);
		// 创建播放器
		playerContainer = createMediaPlayer(adResponseNowPlaying);

		// 添加浏览器控件(下)
		LayoutParams params_b = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first so the player, added second, covers it; the page and its close and replay
		// buttons become reachable only after completion removes the player layer.
		father.addView(browser, params_b);
		// 添加播放器(上)
		LayoutParams params_m = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		father.addView(playerContainer, params_m);
		Log.d(TAG,"adResponseNowPlaying.getEvUrl()" + (adResponseNowPlaying == null));
		
		// 展示弹窗
		dialog.setContentView(father);

		dialog.show();
		// The ad's HTML loads behind the video while it plays, with no base URL.
		if (landingpage_wv != null && adResponseNowPlaying != null)		landingpage_wv.loadDataWithBaseURL(null,  adResponseNowPlaying.getAdm(), "text/html", "UTF-8", null);
		// 播放器设置数据源，延迟300ms
		Message message = new Message();
		message.what = PLAY_PATH;
		message.obj = mediaPath;
		// Setting the source is deferred 300 ms through PLAY_PATH, so destroy can still cancel it.
		mHandler.sendMessageDelayed(message, 300);

		// 设置播放状态
		status = MediaStatus.STATUS_DOWNLOADING;
	}

	/**
	 * 播放器设置数据源
	 * @param mediaPath
	 */
	private void playSetPathAndPrepareAsync(String mediaPath) {
		// Uses the player built by createMediaPlayer, and preparation continues in its onPrepared
		// callback. Any failure here closes the dialog through closeMedia, which also reports
		// dismiss and deletes the file.
		try {
			player.setDataSource(mediaPath);///设置数据源
			player.prepareAsync();///准备播放（异步操作调用方法：prepareAsync和OnPreparedListener接口）
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			closeMedia(adResponseNowPlaying);// 无法播放,关闭视频
		} catch (IllegalStateException e) {
			e.printStackTrace();
			closeMedia(adResponseNowPlaying);
		} catch (IOException e) {
			e.printStackTrace();
			closeMedia(adResponseNowPlaying);
		}
	}

	/**
	 * 开始下载视频，并在成功后回调
	 */
	private void mediaStartDownload() {
		// Does nothing when no reply was parsed. The listener hears onMediaDownload before the
		// worker thread starts, and the completion callback runs on the UI thread, storing the
		// path and setting status to DOWNLOADED.
		if (adResponse != null) {
			onMediaDownload();
			downloadMedia(adResponse.getEvUrl(), new DownloadListener() {

				@Override
				public void onDownloadComplete(String dataPath) {
					adResponse.setMediaPath(dataPath);
					status = MediaStatus.STATUS_DOWNLOADED;
					listener.onMediaPrepared();
				}

				@Override
				public void onProgressChange(int pro) {
				}
			});
		}
	}

	/**
	 * 下载视频
	 * @param url
	 * @param listener
	 */
	private void downloadMedia(final String url, final DownloadListener listener) {
		new Thread(new Runnable(){
			public void run() {

				// 先获取路径
				String dir = FileHandler.getSDRootDIR() + Constants.dir.DIR_MEDIA;
				File file_dir = new File(dir);
				if (!file_dir.exists() && !file_dir.mkdirs()) {
					onMediaRequestFailed("下载失败");////建立文件夹失败
					return;
				}
				String ext = FileHandler.getFileExtensionName(url);
				File file_media = new File(file_dir + "/" + System.currentTimeMillis() + "." + ext);

				InputStream is = null;
				FileOutputStream fos = null;
				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Progress is computed in float, so an unknown length of -1 gives negative
					// percents that never rise, and no progress is reported.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					byte[] buffer = new byte[1024 * 2];
					int len = 0;///实际读取的字节数
					fos = new FileOutputStream(file_media);
					int locallength = 0;///已经写入的数据长度
					// 每满1%返回一次进度条
					while ((len = is.read(buffer)) != -1) {
						// A break stops reading; the partial file is deleted after the loop and no
						// completion is sent.
						if (downloadBreakFlag)
							break;

						fos.write(buffer, 0, len);

						// Progress fires only when the whole percent rises. For example, with a
						// length of 204,800, the first 2048-byte chunk goes from 0/204800, giving
						// 0, to 2048/204800, giving 1, so 1 is reported.
						float lastpro = locallength / (float) length;
						locallength += len;
						float localpro = locallength / (float) length;

						int last = (int) (lastpro * 100);
						int local = (int) (localpro * 100);
						if (local > last && listener != null && activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onProgressChange(local);
								}
							});
						}
					}
					fos.flush();
					// 中途停止下载
					if (downloadBreakFlag && file_media.exists()) {
						file_media.delete();
						return;
					}
					final String dataPath = file_media.getPath();
					// The path is handed to the UI thread; without a listener or activity, the
					// file stays with no callback.
					if (listener != null&&activity!=null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onDownloadComplete(dataPath);
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					onMediaRequestFailed("下载失败");
				} catch (IOException e) {
					e.printStackTrace();
					onMediaRequestFailed("下载失败");
				} catch (ArithmeticException e) {
					e.printStackTrace();
				} finally {

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 创建浏览器界面
	 * 
	 * @return
	 */
	private FrameLayout createBrowser(final ADResponse adr) {

		// Returns null without an activity. Otherwise it assigns landingpage_wv, which showMedia
		// and the client share, and places 35 dp close and replay buttons at the top corners with
		// 6 dp margins.
		if (activity == null) {
			return null;
		}

		// 构建容器
		FrameLayout browserFather = new FrameLayout(activity);
		// 构建浏览器
		landingpage_wv = WebViewUtils.buildWebView(activity);
		// 添加控件
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		browserFather.addView(landingpage_wv, params);
		browserFather.setBackgroundColor(Color.BLACK);
		// 注入回调
		landingpage_wv.setWebViewClient(new MyWebViewClient(adr));

		// 关闭view
		ImageView iv_cancel = new ImageView(activity);
		iv_cancel.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_close", activity));
		// 点击关闭弹窗
		iv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close reports dismiss and deletes the file first, then raises the flag that ends
				// the countdown thread.
				closeMedia(adr);
				countdownBreakFlag =true;
			}
		});
		LayoutParams param_cancel = new LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
		param_cancel.gravity = Gravity.TOP | Gravity.RIGHT;
		param_cancel.rightMargin = WindowSizeUtils.dip2px(activity, 6);
		param_cancel.topMargin = WindowSizeUtils.dip2px(activity, 6);
		browserFather.addView(iv_cancel, param_cancel);
		// 重播view
		ImageView iv_replay = new ImageView(activity);
		iv_replay.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_replay", activity));
		// 点击重播
		iv_replay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replay stacks a new player layer over the page and starts the countdown. The
				// source is set at once with no delay, and failures are only printed, leaving the
				// new layer in place.
				playerContainer = createMediaPlayer(adr);	
				LayoutParams params_m = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				father.addView(playerContainer, params_m);
				startCountdown(adr);
			
				try {
					player.setDataSource(adr.getMediaPath());
					player.prepareAsync();
					onMediaRePlay(adr);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		LayoutParams param_replay = new LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
		param_replay.gravity = Gravity.TOP | Gravity.LEFT;
		param_replay.leftMargin = WindowSizeUtils.dip2px(activity, 6);
		param_replay.topMargin = WindowSizeUtils.dip2px(activity, 6);
		browserFather.addView(iv_replay, param_replay);

		return browserFather;
	}


	/**
	 * 创建播放器
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private FrameLayout createMediaPlayer(final ADResponse adr) {
		// Returns null after destroy or without an activity. Otherwise it replaces the shared
		// player, countdown and voice fields, so only the newest player is reachable through them.
		if (isDestroy || activity == null)     return null;
		// 构建
		final SurfaceView surfaceView = new SurfaceView(activity);
		final Display currDisplay = activity.getWindowManager().getDefaultDisplay();
		SurfaceHolder holder = surfaceView.getHolder();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);////设置音频文件的类型
		FrameLayout playerFather = new FrameLayout(activity);
		playerFather.setBackgroundColor(Color.BLACK);
		// A clickable black layer takes the touches, keeping them from the page and its buttons
		// underneath while the video plays.
		playerFather.setClickable(true);
		FrameLayout surFather = new FrameLayout(activity);
		LayoutParams param_sf = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param_sf.gravity = Gravity.CENTER;
		playerFather.addView(surFather, param_sf);
		// Tapping the video shows or hides the voice button.
		surFather.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				handleUIClick();
			}
		});
		surFather.addView(surfaceView);
		
		tv_countdown = new TextView(activity);
		tv_countdown.setTextSize(14);
		tv_countdown.setTextColor(Color.WHITE);
		tv_countdown.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_countdownbg", activity));
		tv_countdown.setGravity(Gravity.CENTER);
		LayoutParams param_countdown = new LayoutParams(WindowSizeUtils.dip2px(activity, 35),WindowSizeUtils.dip2px(activity, 35));
		param_countdown.gravity = Gravity.LEFT | Gravity.BOTTOM;
		param_countdown.bottomMargin = WindowSizeUtils.dip2px(activity, 4);
		param_countdown.leftMargin =WindowSizeUtils.dip2px(activity, 4);
		surFather.addView(tv_countdown, param_countdown);
		
		iv_voice = new ImageView(activity);
		voiceMode = VoiceMode.MODE_VOICE;
		iv_voice.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_voice", activity));
		iv_voice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Muting sets both channel volumes to 0, and unmuting sets them back to 1; the
				// icon follows the mode.
				if (voiceMode == VoiceMode.MODE_VOICE) {
					player.setVolume(0, 0);
					iv_voice.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_novoice", activity));
					voiceMode = VoiceMode.MODE_NOVOICE;
				} else {
					if ( activity!= null ) {
						player.setVolume(1, 1);
						iv_voice.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_media_voice", activity));
						voiceMode = VoiceMode.MODE_VOICE;
					}
				}
			}
		});
		LayoutParams param_voice = new LayoutParams(WindowSizeUtils.dip2px(activity, 35),WindowSizeUtils.dip2px(activity, 35));
		param_voice.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		param_voice.bottomMargin = WindowSizeUtils.dip2px(activity, 4);
		param_voice.rightMargin = WindowSizeUtils.dip2px(activity, 4);
		surFather.addView(iv_voice, param_voice);
		
		
		
		// 监听
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The player can draw only once the surface exists, so the display is attached
				// here.
				player.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				ZplayDebug.v(TAG,"surfaceDestroyed Surface销毁");
			}
		});

		// A deprecated setting that newer platforms ignore and set automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//播放完成监听
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				// Completion is acted on only while the window has focus; a completion during a
				// pause leaves the player in place.
				if(isResume) {
					ZplayDebug.v(TAG,"播放完成");
					// 防止重复上报播放完成
					
					if(!hasPlayedOnce)onMediaPlayComplete(adr);	
					hasPlayedOnce = true;
				
					if(MediaAD.this.player!=null) {
						MediaAD.this.player.release();
						MediaAD.this.player = null;// 已释放的播放器不能再调用(失焦时pause会抛异常)
					}
					// Removing the player layer reveals the page and its buttons; page-show is
					// then attempted and fires only if the page has already reached 100 percent.
					father.removeView(playerContainer);
					isMediaPageShowed = true;
					onMediaPageShow(adr);
					countdownBreakFlag = false;
				}
				
			}
		});
		
		player.setOnErrorListener(new OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                
                ZplayDebug.v(TAG,"Play Error:::onError called");  
                switch (what) {  
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:  
                        ZplayDebug.v(TAG,"Play Error:::MEDIA_ERROR_SERVER_DIED");  
                        break;  
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:  
                        ZplayDebug.v(TAG,"Play Error:::MEDIA_ERROR_UNKNOWN");  
                        break;  
                    default:  
                        break;  
                }  
                // Returning false makes MediaPlayer call the completion listener next, so a
                // playback error takes the completion path.
                return false;
            }
        });
        
		player.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		
		/* OnPreparedListener( 准备播放)
		 * player准备完毕后进一步的操作
		 */
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 设置容器大小
				int duration = player.getDuration();
				// The duration in ms becomes whole seconds for the countdown; for example, 30,500
				// becomes 30. It is stored on adResponse, which startCountdown reads when that is
				// the ad being played.
				if (duration > 0 && adResponse != null)   adResponse.setEvDispTime(duration/1000);
					vWidth = player.getVideoWidth();
					vHeight = player.getVideoHeight();
					float wRatio = (float) vWidth / currDisplay.getWidth();
					float hRatio = (float) vHeight / currDisplay.getHeight();
					// Scales the video to fit inside the display while keeping its aspect ratio. A
					// 1280x720 video on a 1080x1920 display gives ratios of 1.185 and 0.375; the
					// larger one wins, so the surface becomes about 1080x608.
					float ratio = Math.max(wRatio, hRatio);
					vWidth = (int) Math.ceil(vWidth / ratio);
					vHeight = (int) Math.ceil(vHeight / ratio);
					LayoutParams params = new FrameLayout.LayoutParams(vWidth, vHeight);
					params.gravity = Gravity.CENTER; 
					surfaceView.setLayoutParams(params);				
					// Replays also pass through here, so onMediaPlay and a new countdown run on
					// every playback.
					player.start();
					onMediaPlay(adr);
					status = MediaStatus.STATUS_PLAYING;
					showUIThenHide();
					playerContainer.removeView(fl_loading);
					startCountdown(adr);
			}
		});
		//媒体拖动（seek）完成后触发
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				ZplayDebug.v(TAG,"Seek Completion onSeekComplete called");
			}
		});
		//当媒体容器大小发生变化时的后续处理
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				ZplayDebug.v(TAG,"Video Size Change onVideoSizeChanged called");
			}
		});

		return playerFather;
	}


   /*
   *点击视频UI事件
   */
	void handleUIClick() {
			// The voice button's visibility is the only state: if it is visible, it is hidden; if
			// it is hidden, it is shown and the three-second timer restarts.
			if (iv_voice.getVisibility() == View.VISIBLE) {
				hideUI();
			} else {
				showUIThenHide();
			}
	}

	void hideUI() {
		iv_voice.setVisibility(View.GONE);

	}

	void showUIThenHide() {
		iv_voice.setVisibility(View.VISIBLE);

		// Each call starts a thread that stamps uiFlag, sleeps three seconds, and hides the button
		// only if no later call has changed the stamp. For example, with calls at 0 s and 2 s, the
		// first thread sees a newer stamp at 3 s and skips, and the second hides the button at 5
		// s.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 获取本次点击记录时间戳
				uiFlag = System.currentTimeMillis();
				long shownAt = uiFlag;
				// 睡眠
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity != null && shownAt == uiFlag) {
					ZplayDebug.v(TAG, "执行自动隐藏");
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							iv_voice.setVisibility(View.GONE);

						}
					});
				} else {
					ZplayDebug.v(TAG, "本次自动隐藏失效");
				}
			}
		}).start();
	}

	/**
	 * 关闭视频
	 * @param adr
	 */
	private void closeMedia(ADResponse adr) {
		// Notifies the listener and reports dismiss, cancels the dialog and clears the container,
		// then deletes the files of both the given ad and the last shown one. Until close, the
		// file stays, so replay can reuse it.
		onMediaDismiss(adr);///关闭视频
		dialog.cancel();
		father.removeAllViews();
		// 删除已看过的
		if(adr!=null) {
			String mediaPath=adr.getMediaPath();
			File file=new File(mediaPath);
			if (file.exists()) {
				file.delete();
			}
		}
		
		if (adResponseNowPlaying!=null) {
			String mediaPath=adResponseNowPlaying.getMediaPath();
			File file=new File(mediaPath);
			if (file.exists()) {
				file.delete();
			}
		}
	
	}
	
	/**
	 * 视频倒计时
	 */
	private void startCountdown(final ADResponse adr) {
		// A thread counts down from evDispTime once per second, decrementing only while isResume
		// holds; while paused it keeps sleeping, so the shown count freezes. It stops at zero or
		// when countdownBreakFlag is set.
		countdownBreakFlag = false;
		int evDispTime = adr.getEvDispTime();//视频展示时间
		tv_countdown.setText(evDispTime+"s");
		new Thread(new Runnable() {
			// A field rather than a local, because the UI runnable reads it and captured locals
			// must be effectively final; the runnable shows whatever value it holds when it runs.
			int showtime;
			@Override
			public void run() {
				showtime = evDispTime;
				while (showtime>0&&!countdownBreakFlag) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isResume) {
						showtime--;
					} else {
						continue;
					}
					if (activity!=null) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(tv_countdown!=null)tv_countdown.setText(showtime+"s");									
							}
						});
					}
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private Dialog getDialog(Activity activity) {
		// 是否全屏运行
		int theme;
		// The theme follows the host window's fullscreen flag, and the dialog refuses back-key and
		// outside-touch cancel, so those do not close it.
		if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		} else {
			theme = android.R.style.Theme_Translucent_NoTitleBar;
		}

		Dialog dialog = new Dialog(activity, theme);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 构建Loading动画
	 * @return
	 */
	public ImageView createLoadingAnim() {
		if (activity != null) {
			ImageView iv = new ImageView(activity);
			iv.setImageDrawable(ResFactory.getDrawableByAssets("zplayad_media_loading", activity));
			// 动画
			RotateAnimation anim = new RotateAnimation(0f, 359f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1500);
			anim.setRepeatCount(Animation.INFINITE);
			// 线性
			anim.setInterpolator(activity,android.R.interpolator.linear);
			iv.startAnimation(anim);
			return iv;
		} else {
			return null;
		}
	}

	/**
	 * 恢复Anim<br>
	 * 恢复视频播放<br>
	 */
	public void resume() {
		isResume = true;
		// Restarts only a player that pause stopped; isResume also gates the countdown and
		// completion handling.
		if (player != null && isPlayerPause) {
			isPlayerPause = false;
			player.start();
		}
	}

	/**
	 * 暂停Anim<br>
	 * 暂停播放视频
	 */
	public void pause() {
		isResume = false;
		// Records that it paused the player, so resume does not start a player that was idle.
		if (player != null && player.isPlaying()) {
			player.pause();
			isPlayerPause = true;
		}
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		// The flag is set first, so request callbacks, link taps and later show calls bail out;
		// the dialog is then dismissed and the receiver unregistered, with any error only logged.
		isDestroy = true;
		ZplayDebug.v(TAG, "视频Destroy");
		mHandler.removeMessages(PLAY_PATH);// 已释放的播放器不能再设置数据源
		if (player != null) {
			player.release();
			player = null;
		}
		if (dialog != null)		dialog.dismiss();
		//注销Receiver
		if(activity!= null && isRegistReceiver){
			try {
				activity.unregisterReceiver(receiver);
				isRegistReceiver = false;

			} catch (Exception e) {
				ZplayDebug.e(TAG, e.getMessage(), e);
			}
		}
		
	}
	
	// 请求成功失败回调
	@Override
	public void onMediaRequest(String msg) {
		// Forwards to the outer listener when one is set.
		if (listener != null) listener.onMediaRequest(msg);
	}

	@Override
	public void onMediaRequestFailed(String msg) {
		if (listener != null) listener.onMediaRequestFailed(msg);
	}

	// 准备完毕
	@Override
	public void onMediaPrepared() {
	}

	@Override
	public void onMediaPlay() {
	}

	@Override
	public void onMediaPageClick() {
	}

	/**
	 * EvDisplay 视频播放时触发
	 * @param adr
	 */
	public void onMediaPlay(ADResponse adr) {
		// Only logs the close tracker URLs.
		for(int i=0;i<adr.getDisplayCloseTrackerUrl().length;i++){
			ZplayDebug.d(TAG, "DisplayCloseTrackerUrl"+adr.getDisplayCloseTrackerUrl()[i]);
		}
		// The listener hears about every playback, including replays, while the event is reported
		// once per request through isPlayReported.
		if (listener != null)	listener.onMediaPlay();
		if (activity != null && !isPlayReported) {
			isPlayReported = true;
			// 上报
			Reporter.reportEvent(activity, adr.getDisplayStartTrackerUrl(), adr.getChangeUrl(), new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"),  
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), Constants.eventtype.AD_EVENT_MEDIA_PLAY, 1, 9999, 1, 
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
			
		}

	}
	/**
	 * onMediaPlayComplete 视频播放完毕触发
	 */
	private void onMediaPlayComplete(ADResponse adr) {
		// Reports each time it is called; the completion listener guards the call with
		// hasPlayedOnce.
		if (activity != null) {
			Reporter.reportEvent(activity, adr.getDisplayFinishTrackerUrl(), adr.getChangeUrl(),  new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"), 
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), 
					Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE, 1, 9999, 1, 
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
		}
	}
	/**
	 * 重播时
	 */
	private void onMediaRePlay(ADResponse adr) {
		if (activity != null) {
			Reporter.reportEvent(activity, adr.getReDisplayTrackerUrl(), adr.getChangeUrl(),  new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"), 
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), 
					Constants.eventtype.AD_EVENT_MEDIA_REPLAY, 1, 9999, 1, 
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
		}
	}
	/**
	 * 关闭视频时
	 * @param adr
	 */
	private void onMediaDismiss(ADResponse adr) {
		// The listener gets "page close" before the dismiss event is reported.
		if(listener != null)
			listener.onMediaDismiss("page close");
		if (activity != null) {
			Reporter.reportEvent(activity, adr.getTargetCloseTrackerUrl(), adr.getChangeUrl(), new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"), 
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), 
					Constants.eventtype.AD_EVENT_MEDIA_DISMISS, 1, 9999, 1, 
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
		}
	}
	/**
	 * 着陆页显示
	 * @param adr
	 */
	private void onMediaPageShow(ADResponse adr) {
		// Called from both completion and page load; the flags make the report fire once, from
		// whichever arrives second.
		if (activity != null&&isMediaPageShowed
				&& isMediapageLoaded&&!isPageshowReported) {
			isPageshowReported = true;
			Reporter.reportEvent(activity, adr.getDisplayTrackerUrl(), adr.getChangeUrl(), new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"), 
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), 
					Constants.eventtype.AD_EVENT_MEDIA_PAGESHOW, 1, 9999, 1, 
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
		}
	}
	private void onMediaPageShowFailed(String msg) {
		
	}

	
	/**
	 * 点击
	 * @param adr
	 */
	public void onMediaPageClick(ADResponse adr) {
		if (listener != null)	    listener.onMediaPageClick();
		if (activity != null)    {
			// Every intercepted link counts as a click, since shouldOverrideUrlLoading calls this
			// for each one.
			Reporter.reportEvent(activity, adr.getClickTrackerUrl(), adr.getChangeUrl(), new ReportEntity(
					ADConfig.getString(activity, "media_appKey"), 
					ADConfig.getString(activity, "media_uuid"),  
					adr.getRequestId(), 
					adr.getOrderId(), 
					adr.getAdId(), 
					Constants.eventtype.AD_EVENT_MEDIA_PAGECLICK, 1, 9999, 1,
					ADConfig.getString(activity, "media_initBackData"), adr.getRequestBackData(),
					adr.getDisplayTrackerUrlString(),
					adr.getClickTrackerUrlString() ,
					adr.getDisplayOverTrackerUrlString(),
					adr.getTargetPageShowUrlString()) );
		}
	}
	/**
	 * 开始下载回调<br>
	 * 统一在主线程进行
	 */
	@Override
	public void onMediaDownload() {
		if (listener != null) {
			listener.onMediaDownload();	
		}
	}

	/**
	 * class WebViewClient
	 */
	public class MyWebViewClient extends WebViewClient {
		private final ADResponse adr;
		/**
		 * Set per page load: isFinish once progress has reached 100, isOutTime once the 10 s
		 * timeout has fired first; either one ends progress polling.
		 */
		private boolean isFinish, isOutTime;

		public MyWebViewClient(ADResponse adr) {
			this.adr = adr;
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			// Each started load schedules its own timeout on handler; onOutTime ignores it if the
			// page has already finished.
			isFinish = false;
			isOutTime = false;
			// 10秒加载超时
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onOutTime(view);
				}
			}, PAGE_OUTTIME);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {

			if (isOutTime || isFinish)			return;
			// 判断加载进度(0-100)
			int progress = view.getProgress();
			ZplayDebug.v(TAG, "视频落地页进度=" + progress+ "%");
			// onPageFinished can arrive before progress reaches 100, so it polls itself every
			// second until 100 or timeout. For example, if it finishes at 80 percent, it checks
			// again 1 s later.
			if (progress >= 100 && !isFinish) {
				// 加载完成
				isFinish = true;
				isMediapageLoaded = true;
				onMediaPageShow(adr);
			} else {
				// 1秒后再次检测进度
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ZplayDebug.v(TAG, "过1秒后再次检测进度");
						onPageFinished(view, url);
					}
				}, 1000);
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns true in every case, so the WebView never navigates by itself. After destroy,
			// taps are swallowed; otherwise each one is reported and handled by the ad's click
			// type.
			if (isDestroy) {
				return true;
			} else {
				if (adr != null && activity != null) {
					// log
					onMediaPageClick(adr);
					// 响应
					int clickType = adr.getClickType();
					// In a Google Play build, a download click opens the system browser instead.
					if (Constants.getIsGooglePlayVersion()  // 如果isGooglePlayVersion=true，下载类型改为跳转页面
							&& clickType == Constants.clicktype.CLICK_TYPE_DOWNLOAD) {
						clickType = Constants.clicktype.CLICK_TYPE_SYSTEM_EXPLORER;
					}
					switch (clickType) {
					case Constants.clicktype.CLICK_TYPE_DOWNLOAD: // 下载
						// 当前连接为wifi联网
						if (ZplayADWebHandler.isWifiConnected(activity)) {// 先判断当前是否为wifi，如果为wifi，点击直接触发下载事件
							ZplayDebug.v(TAG, "点击下载");
							DownloadHandler.startDownload(activity, adr,false);
						}
						else {// 如果是非wifi，弹出提示窗口，由用户自己选择是否要下载
							DownloadApkBrowserBuilder.showConfirmDialog(activity,new DownloadApkBrowserBuilder.OnChooseListener() {
								
								@Override
								public void onChoose(boolean isConfirm) {
									if (isConfirm) {
										ZplayDebug.v(TAG, "点击下载");
										DownloadHandler.startDownload(activity, adr,false);
									}
								}
							});
						}
						
						break;
					case Constants.clicktype.CLICK_TYPE_EXPLORER: // 内置浏览器打开
						DownloadApkBrowserBuilder.openDownloadAPKBrowser(activity, adr, null);
						break;
					case Constants.clicktype.CLICK_TYPE_SYSTEM_EXPLORER: // 跳转页面
						Uri uri = Uri.parse(adr.getResUrl());
						// 查询系统中可打开该链接的浏览器
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						PackageManager manager = activity.getPackageManager();
						// The browser list is only logged; startActivity decides, and a failure
						// falls back to the in-app browser.
						List<ResolveInfo> activities = manager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
						ZplayDebug.v(TAG, "总共有" + activities.size() + "个打浏览器可以打开 ");
						try {//有可用的浏览器
							activity.startActivity(intent);
						} catch (Exception e) {//无可用浏览器
							ZplayDebug.v(TAG, "无法找到系统浏览器，使用内置浏览器");
							DownloadApkBrowserBuilder.openDownloadAPKBrowser(activity, adr, null);
						}
						break;
					default:
						break;
					}
				}
			}
			return true;
		}

		/**
		 * 加载超时
		 * 
		 * @param view
		 */
		public void onOutTime(WebView view) {
			// Acts only if the page never reached 100; marking the load as timed out also stops
			// the polling in onPageFinished.
			if (!isFinish) {
				isOutTime = true;
				view.stopLoading();
				ZplayDebug.v(TAG, "插屏加载超时");
				onMediaPageShowFailed("页面加载超时");
			}
		}
	}

	/**
	 * 收到奖励广播，回调激励信息
	 */
	@Override
	public void onMediaReward(String orderId,String rewardCt,String rewardName) {
		ZplayDebug.i(TAG, "[奖励]:doderId=" + orderId + " rewardCt=" + rewardCt + " rewardName=" + rewardName);
		if (listener != null)	listener.onMediaReward(orderId,rewardCt,rewardName);
		
	}

	/**
	 * 接收奖励广播<br>
	 */
	private class RewardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras arrive as null and are passed on unchanged.
			String orderId = intent.getStringExtra("orderId");
			String rewardCt = intent.getStringExtra("rewardCt");
			String rewardName = intent.getStringExtra("rewardName");
			onMediaReward(orderId, rewardCt, rewardName);
		}
	}
	@Override
	public void onMediaDismiss(String msg) {
		if ("page close".equals(msg)) {
			
			//暂无动作
			
		}

	}




	/**
	 * 下载监听器
	 */
	public interface DownloadListener {
		/**
		 * Both are called on the UI thread; progress is a whole percent that only rises.
		 */
		public void onProgressChange(int progress);

		public void onDownloadComplete(String dataPath);
	}

	/**
	 * 窗口获焦监听事件实现<br>
	 * 本质上是一个播放的启停监听器
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus, such as when a system dialog covers the ad, pauses playback; regaining
		// focus resumes it.
		if (hasWindowFocus) {
			resume();
		} else {
			pause();
		}
	}

	/** mHandler消息类型 **/
	private static final int DOWNLOAD_MEDIA=1;
	/**
	 * The what codes for mHandler: DOWNLOAD_MEDIA starts the download, and PLAY_PATH sets the
	 * player source; destroy removes only pending PLAY_PATH messages.
	 */
	private static final int PLAY_PATH=2;

}
