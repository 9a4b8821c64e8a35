// Stand-in for the host browser download engine's IDownloadManager.
package com.tencent.mtt.browser.download.engine;

public interface IDownloadManager {
    void addDownloadTaskListener(DownloadTaskListener listener);

    DownloadTask startDownloadTask(DownloadInfo info);

    DownloadTask getDownloadTaskByUrl(String url);

    DownloadTask getDownloadTaskByTaskId(int taskId);

    void pauseDownloadTask(String url, PauseReason reason);

    void resumeDownloadTask(DownloadTask task);

    void removeDownloadTask(DownloadTask task, RemovePolicy policy);

    void removeDownloadTask(int taskId, RemovePolicy policy);
}
