/*
 * Per-ad callbacks without tags: video start and finish, reward, landing-page install click, close
 * and errors.
 */
package com.zenrimex.android.sdk.ads.self.playableads.listener;

public interface APlayLoadingListener {

    void onVideoStart();

    /**
     * 视频播放完成回调
     */
    void onVideoFinished();

    /**
     * 激励回调
     */
    void playableAdsIncentive();

    /**
     * landingPage上安装按钮点击
     */
    void onLandingPageInstallBtnClicked();

    /**
     * 广告关闭事件
     */
    void onAdClosed();

    void onAdsError(int errorCode, String errorDesc);

}
