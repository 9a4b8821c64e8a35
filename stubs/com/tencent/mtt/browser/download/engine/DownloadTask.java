// Stand-in for the host browser download engine's DownloadTask: the state of one download.
package com.tencent.mtt.browser.download.engine;

import java.io.File;
import java.util.List;

public class DownloadTask {
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_PROGRESS = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELED = 6;

    private final int taskId;
    private final String url;
    private final String packageName;
    private final File file;
    volatile String taskUrl;
    volatile int status = STATUS_CREATED;
    volatile long downloadedSize;
    volatile long totalSize;
    volatile int errorCode;
    volatile PauseReason pauseReason;
    volatile boolean removed;
    private volatile long createTime;
    private volatile List<String> retryUrls;

    DownloadTask(int taskId, DownloadInfo info) {
        this.taskId = taskId;
        this.url = info.url;
        this.taskUrl = info.url;
        this.packageName = info.pkgName;
        this.totalSize = info.fileSize;
        this.file = new File(info.fileFolderPath, info.fileName);
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    /** The address in use: the url, or the retry url that replaced it. */
    public String getTaskUrl() {
        return taskUrl;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getFullFilePath() {
        return file.getAbsolutePath();
    }

    File getFile() {
        return file;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Why the task is paused, or null when it is not. */
    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public List<String> getRetryUrls() {
        return retryUrls;
    }

    /** Addresses tried in turn when the url fails. */
    public void setRetryUrls(List<String> retryUrls) {
        this.retryUrls = retryUrls;
    }
}
