/*
 * Routes playable-ad load and playback events to per-ad-unit listeners on the main thread. Callers
 * post a StatusCode with a tag through postLoadEvent or postPresentEvent, which queue a message
 * with what 1 or 2 on the main looper. handleMessage unpacks it and calls the matching method of
 * the inner AMultiPlayableAdListener. That listener turns the tag into an ad unit id with
 * AdTracker.parseAdUnitId, looks up the preload or play listener registered under that id, and
 * updates AdTrackerManager: it marks trackers loaded, removes them on load failure, and on close
 * removes them or resets reloadable ones to loaded. Listeners must be registered under the key
 * that parseAdUnitId returns for the event tags, or lookups find nothing.
 */
package com.zenrimex.android.sdk.ads.self.playableads.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTracker;
import com.zenrimex.android.sdk.ads.internal.preload.tracker.AdTrackerManager;
import com.zenrimex.android.sdk.ads.internal.preload.util.LogUtils;
import com.zenrimex.android.sdk.ads.internal.preload.util.TrackerReportTask;
import com.zenrimex.android.sdk.ads.self.playableads.constants.StatusCode;
import com.zenrimex.android.sdk.ads.self.playableads.listener.AMultiPlayableAdListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.APlayLoadingListener;
import com.zenrimex.android.sdk.ads.self.playableads.listener.ApiPlayPreloadingListener;

import java.util.HashMap;
import java.util.Map;

public class EventsCenter extends Handler{
	
	/**
	 * Created lazily by getInstance and reused afterwards.
	 */
	private static EventsCenter instance;
	/**
	 * Turns tag-based events into listener calls and tracker updates; onAdOpened does nothing.
	 */
	private AMultiPlayableAdListener adListener = new AMultiPlayableAdListener() {
		
		@Override
		public void onAdOpened(String paTag) {
		}
		
		@Override
		public void onVideoStart(String paTag) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(listener != null){
				listener.onVideoStart();
			}
		}
		
		@Override
		public void onVideoCompleted(String paTag) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(listener != null){
				listener.onVideoFinished();
			}
		}
		
		@Override
		public void onRewarded(String paTag) {
			// Without a playable ad for the tag the reward is dropped with a warning.
			if(AdTrackerManager.getInstance().getPlayableAd(paTag) == null) {
				LogUtils.warn("EventsCenter", "onRewarded pa object not found: " + paTag);
				return;
			}

			// An ad format above 0 counts as interstitial and gets no incentive, so only format 0
			// or below reaches playableAdsIncentive.
			boolean isInterstitial = AdTrackerManager.getInstance().getPlayableAd(paTag).getAdFormat() > 0;
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(!isInterstitial && listener != null) {
				listener.playableAdsIncentive();
			}
		}
		
		@Override
		public void onAdFailedToShow(String paTag,int errorCode, String errorMessage) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(listener != null){
				listener.onAdsError(errorCode, errorMessage);
			}
			// 未预加载导致的展示失败不触发关闭
			if(errorCode != StatusCode.PRESENT_ERROR_NOT_PRELOADED.code){
				// Other show failures also run the close path, so the play listener gets
				// onAdsError and then onAdClosed, and the tracker is removed or reset.
				onAdClosed(paTag);
			}
		}
		
		@Override
		public void onClicked(String paTag) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(listener != null){
				listener.onLandingPageInstallBtnClicked();
			}
		}
		
		@Override
		public void onAdLoaded(String paTag) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			AdTracker at = AdTrackerManager.getInstance().getTracker(paTag);
			// No tracker means no status change and no load notification.
			if(at == null){
				return;
			}
			// Status is set before the preload listener runs, so it already reads as loaded inside
			// onLoadFinished.
			at.setStatus(AdTracker.STATUS_LOADED);
			
			// 开始通知加载成功
			ApiPlayPreloadingListener listener = preloadListeners.get(adUnitId);
			if(listener != null){
				listener.onLoadFinished();
			}
		}
		
		@Override
		public void onAdFailedToLoad(String paTag, int errorCode, String errorMessage) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			ApiPlayPreloadingListener listener = preloadListeners.get(adUnitId);
			if(listener != null){
				// The listener hears of the failure before the tracker is removed; a missing
				// tracker only logs.
				listener.onLoadFailed(errorCode, errorMessage);
			}
			
			AdTracker at = AdTrackerManager.getInstance().getTracker(paTag);
			if(at == null){
				LogUtils.info("EventsCenter", "cannot found target ad object, stop autoload ad.");
				return;
			}
			AdTrackerManager.getInstance().removeTracker(paTag);
		}
		
		@Override
		public void onAdClosed(String paTag) {
			String adUnitId = AdTracker.parseAdUnitId(paTag);
			APlayLoadingListener listener = playListeners.get(adUnitId);
			if(listener != null){
				listener.onAdClosed();
			}
			AdTracker at = AdTrackerManager.getInstance().getTracker(paTag);
			if(at != null){
				// Non-reloadable trackers are dropped after close; reloadable ones return to
				// loaded status.
				if(!at.isReloadable()){
					AdTrackerManager.getInstance().removeTracker(paTag);
				}else{
					at.setStatus(AdTracker.STATUS_LOADED);
				}
			}
		}
	}; 
	
	@NonNull
	private Map<String,ApiPlayPreloadingListener> preloadListeners;
	@NonNull
	private Map<String,APlayLoadingListener> playListeners;
	
	private EventsCenter() {
		// Bound to the main looper, so every dispatch and listener callback runs on the UI thread
		// whichever thread posted the event.
		super(Looper.getMainLooper());
		this.preloadListeners = new HashMap<String, ApiPlayPreloadingListener>();
		this.playListeners = new HashMap<String,APlayLoadingListener>();
	}
	
	public static EventsCenter getInstance(){
		if(instance == null){
			instance = new EventsCenter();
		}
		return instance;
	}
	
	private void dispatchLoadEvent(String tag,StatusCode status){
		// Finished loads notify success; the test status only starts a TrackerReportTask on the
		// thread pool, swallows any exception and notifies nobody; any other status is a load
		// failure carrying its code and string form.
		if (status == StatusCode.PRELOAD_FINISHED) {
			adListener.onAdLoaded(tag);
		} else if(status == StatusCode.PRELOAD_BATE_TEST){
			try{
				AdTracker tracker = AdTrackerManager.getInstance().getTracker(tag);
				new TrackerReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tracker);
			}catch(Exception e){
			}
		} else {
            adListener.onAdFailedToLoad(tag, status.code, status.toString());
        }
	}
	
	private void dispatchPresentEvent(String tag, StatusCode status){
		// Any status not listed falls to the default branch and is reported as a show failure.
		switch(status){
		case PRESENT_AD_OPENED:
			adListener.onAdOpened(tag);
			break;
		case PRESENT_VIDEO_START:
			adListener.onVideoStart(tag);
			break;
		case PRESENT_VIDEO_FINISHED:
			adListener.onVideoCompleted(tag);
			break;
		case PRESENT_SUCCESSFUL:
			adListener.onRewarded(tag);
			break;
		case PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED:
			adListener.onClicked(tag);
			break;
		case PRESENT_AD_CLOSED:
			adListener.onAdClosed(tag);
			break;
		default:
			adListener.onAdFailedToShow(tag, status.code, status.toString());
			break;
		}
	}
	
	public void postLoadEvent(String tag,StatusCode status){
		// Both post methods share the bundle keys that handleMessage reads; what 1 means a load
		// event and 2 a present event.
		Message msg = obtainMessage();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("playable.tag", tag);
		bundle.putSerializable("playable.event", status);
		msg.setData(bundle);
		sendMessage(msg);
	}
	
	public void postPresentEvent(String tag, StatusCode status){
		Message msg = obtainMessage();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("playable.tag", tag);
		bundle.putSerializable("playable.event", status);
		msg.setData(bundle);
		sendMessage(msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 1://loading status
			String tag = msg.getData().getString("playable.tag");
			// The status is cast back from the Serializable the post methods stored.
			StatusCode status = (StatusCode) msg.getData().getSerializable("playable.event");
			dispatchLoadEvent(tag, status);
			break;
		case 2:
			String tag2 = msg.getData().getString("playable.tag");
			StatusCode status2 = (StatusCode) msg.getData().getSerializable("playable.event");
			dispatchPresentEvent(tag2, status2);
			break;
		}
	}
	
	void registerPreloadListener(String paTag,ApiPlayPreloadingListener listener){
		// A second registration under the same key replaces the first, so the latest listener
		// wins.
		preloadListeners.put(paTag,listener);
	}
	
	void registerPlayListener(String paTag,APlayLoadingListener listener){
		playListeners.put(paTag,listener);
	}
}
