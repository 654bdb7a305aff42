/*
 * Implements every APlayLoadingListener callback with an empty body, so a caller can subclass it
 * and override only the events it needs while the others do nothing.
 */
package com.zenrimex.android.sdk.ads.self.playableads.listener;

public class ApiPlayLoadingListener implements APlayLoadingListener {
    @Override
    public void onVideoStart() {

    }

    /**
     * 视频播放完成回调
     */
    @Override
    public void onVideoFinished() {

    }

    /**
     * 激励回调
     */
    @Override
    public void playableAdsIncentive() {

    }

    /**
     * landingPage上安装按钮点击
     */
    @Override
    public void onLandingPageInstallBtnClicked() {

    }

    /**
     * 广告关闭事件
     */
    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdsError(int errorCode, String errorDesc) {

    }
}
