/*
 * Immutable page settings for one playable ad: the local and primary page, an optional backup
 * page, close-button timing and the label holder AdInfo. Only hasCloseCountdown derives anything
 * from them.
 */
package com.zenrimex.android.sdk.ads.self.playableads.data;

/**
 * 一条可玩广告的页面配置。备用页面和倒计时来自可选的预加载参数，缺省为 null / 0。
 */
public class AdConfig {

    private final String localPath;
    private final String primaryUrl;
    /**
     * PlayableAdApi passes null here.
     */
    private final String backupLocalPath;
    private final String backupUrl;
    private final int closeCountdown;
    private final int closeDelay;
    private final AdInfo adInfo;

    public AdConfig(String localPath, String primaryUrl, String backupLocalPath, String backupUrl,
                    int closeCountdown, int closeDelay, AdInfo adInfo) {
        this.localPath = localPath;
        this.primaryUrl = primaryUrl;
        this.backupLocalPath = backupLocalPath;
        this.backupUrl = backupUrl;
        this.closeCountdown = closeCountdown;
        this.closeDelay = closeDelay;
        this.adInfo = adInfo;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getBackupLocalPath() {
        return backupLocalPath;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    /**
     * Only positive values count, so 0, the default from PlayableAdApi, and negatives both mean no
     * countdown.
     */
    public boolean hasCloseCountdown() {
        return closeCountdown > 0;
    }

    /** 关闭按钮出现前的倒计时秒数 */
    public int getCloseCountdown() {
        return closeCountdown;
    }

    /** 无倒计时时关闭按钮的延迟秒数 */
    public int getCloseDelay() {
        return closeDelay;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Wraps the optional close-button text; PlayableAdApi creates one on every preload, with null
     * text when "resource_info" is absent, so that path never leaves AdInfo itself null.
     */
    public static class AdInfo {

        private final String resourceInfo;

        public AdInfo(String resourceInfo) {
            this.resourceInfo = resourceInfo;
        }

        /** 关闭按钮上的文字（CountdownCloseView 用），null 时用默认 */
        public String getResourceInfo() {
            return resourceInfo;
        }
    }
}
