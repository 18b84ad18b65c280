/*
 * Plain record of one download that AppDownloadManager changes in place and stores as JSON;
 * toString gives that JSON.
 */
package com.xd.sdk.download;

import com.xd.sdk.utils.JsonUtils;

/** One app's APK download: what it is for, where it comes from and how far it got. */
public class AppDownloadTaskInfo {
    public long id;
    public String appName;
    public String packageName;
    public String url;
    /** 0 pending, 1 downloading, 2 stopped (the process ended), 3 downloaded, 4 failed, 5 installed. */
    public int status;
    public long totalBytes;
    public long currentBytes;
    /** Queued by the app in the background rather than by the user; no install prompt is due. */
    public boolean wifiTask;
    public float money;
    public float currentMoney;
    public int experienceTime;

    /**
     * A whole percent in long arithmetic: 512 of 2048 bytes gives 25, and an unknown total of 0
     * gives 0.
     */
    public int getDownloadPercent() {
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
