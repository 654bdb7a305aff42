/*
 * Callbacks for playable ads in which each event carries its ad's tag, so one listener can serve
 * several ads: load result, show failure, open, video start and completion, reward, click and
 * close.
 */
package com.zenrimex.android.sdk.ads.self.playableads.listener;

public interface AMultiPlayableAdListener {

    void onAdLoaded(String tag);

    void onAdFailedToLoad(String tag, int errorCode, String errorDesc);

    void onAdFailedToShow(String tag, int errorCode, String errorDesc);

    /**
     * 广告展示回调
     */
    void onAdOpened(String tag);

    void onVideoStart(String tag);

    /**
     * 视频播放完成回调
     */
    void onVideoCompleted(String tag);

    /**
     * 激励回调
     */
    void onRewarded(String tag);

    /**
     * 广告点击事件
     */
    void onClicked(String tag);

    /**
     * 广告关闭事件
     */
    void onAdClosed(String tag);
}
