/*
 * Callback that AppDownloadManager posts to every bound handler with an action code and the task.
 */
package com.xd.sdk.download;

/**
 * Told on the main thread when a download task changes. Actions: 1 progress, 2 downloaded,
 * 3 removed, 4 started, 5 pending, 7 failed, 8 installed.
 */
public interface AppDownloadHandler {
    void handlerTask(int action, AppDownloadTaskInfo taskInfo);
}
