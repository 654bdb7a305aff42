/*
 * Plain holder for four int settings from an ad response: three interval values and an on/off
 * flag. Setters do no validation, and any field never set stays 0.
 */
package com.zenrimex.android.sdk.ads.selfmedia.entity;

/**
 * 广告返回的配置信息
 */
public class ADResponseConfig {

    private int bInterval;	//小广告间隔时间
    private int kInterval;//中广告间隔时间
    private int cInterval;//抽一间隔时间
    /**
     * An int rather than a boolean; which values mean on or off is not decided here.
     */
    private int isClose;// 是否开关

    public int getbInterval() {
        return bInterval;
    }

    public void setbInterval(int bInterval) {
        this.bInterval = bInterval;
    }

    public int getcInterval() {
        return cInterval;
    }

    public void setcInterval(int cInterval) {
        this.cInterval = cInterval;
    }

    public int getkInterval() {
        return kInterval;
    }

    public void setkInterval(int kInterval) {
        this.kInterval = kInterval;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

}
