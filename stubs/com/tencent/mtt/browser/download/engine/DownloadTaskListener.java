// Stand-in for the host browser download engine's DownloadTaskListener.
package com.tencent.mtt.browser.download.engine;

public interface DownloadTaskListener {
    void onTaskCreated(DownloadTask task);

    void onTaskWaiting(DownloadTask task);

    void onTaskStarted(DownloadTask task);

    void onTaskProgress(DownloadTask task);

    void onTaskPaused(DownloadTask task, PauseReason reason);

    void onTaskCompleted(DownloadTask task);

    void onTaskFailed(DownloadTask task, DownloadErrorDetail detail);

    void onTaskRemoved(DownloadTask task);
}
