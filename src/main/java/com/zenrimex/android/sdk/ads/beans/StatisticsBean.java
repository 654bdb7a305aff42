/*
 * Holds one ad statistics record: ad type, action, result, ids, event time, group and report flag.
 * Only rid and the report flag can be set here, and toString joins all fields into one
 * comma-separated line.
 */
package com.zenrimex.android.sdk.ads.beans;

public class StatisticsBean {
    private String adType;
    private String action;
    private String result;
    private String pid;
    private String rid;
    private String providerID;
    private String eventTime;
    private int groupId;
    private int hasReportSuccess;

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setHasReportSuccess(int hasReportSuccess) {
        this.hasReportSuccess = hasReportSuccess;
    }

    @Override
    public String toString() {
        return adType + "," + action + "," + result + "," + pid + "," + rid + ","
                + providerID + "," + eventTime + "," + groupId + "," + hasReportSuccess;
    }
}
