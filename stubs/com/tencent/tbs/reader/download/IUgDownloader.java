// Stand-in for the reader SDK's IUgDownloader service interface.
package com.tencent.tbs.reader.download;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface IUgDownloader {
    void addCallback(IUgDownloadCallback callback);

    void removeCallback(IUgDownloadCallback callback);

    List<String> clearAbortTask();

    List<IUgDownloadTask> getAllDownloadList();

    String getDownloadStatus(Bundle bundle);

    File getDownloadedFile(Bundle bundle);

    long getDownloadedSize(Bundle bundle);

    ArrayList<String> getRetryUrls(Bundle bundle);

    IUgDownloadTask getTask(Bundle bundle);

    IUgDownloadTask getTaskById(int id);

    IUgDownloadTask getTaskByUrl(String url);

    long getTotalSize(Bundle bundle);

    int pauseDownload(Bundle bundle);

    void removeDownloadTask(Bundle bundle);

    void setRetryUrls(Bundle bundle);

    int startDownload(Bundle bundle);
}
