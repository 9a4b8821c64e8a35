// Stand-in for the reader SDK's IUgDownloadCallback (download events, as the reader sees them).
package com.tencent.tbs.reader.download;

public interface IUgDownloadCallback {
    void onTaskStarted(IUgDownloadTask task);

    void onTaskProgress(IUgDownloadTask task);

    void onTaskPaused(IUgDownloadTask task);

    void onTaskCompleted(IUgDownloadTask task);

    void onTaskFailed(IUgDownloadTask task);
}
