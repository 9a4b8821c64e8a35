package com.tencent.tbs.ug.component.service.engine;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The component's download service. Requests are Bundles keyed by "url" (and "taskId" for
 * removal); startDownload also reads "filename", "fileFolderPath", "filesize",
 * "onWifiDownload" and "pkgName".
 */
public interface DownloadService {
  List<String> clearAbortTask();

  void addCallback(DownloadCallback callback);

  void removeCallback(DownloadCallback callback);

  List<DownloadTaskInfo> getAllDownloadList();

  String getDownloadStatus(Bundle params);

  File getDownloadedFile(Bundle params);

  long getDownloadedSize(Bundle params);

  DownloadTaskInfo getTask(Bundle params);

  /**
   * Like getTask, these lookups return DownloadTaskInfo snapshots, not live tasks.
   */
  DownloadTaskInfo getTaskById(int taskId);

  DownloadTaskInfo getTaskByUrl(String url);

  long getTotalSize(Bundle params);

  int pauseDownload(Bundle params);

  void removeDownloadTask(Bundle params);

  int startDownload(Bundle params);

  ArrayList<String> getRetryUrls(Bundle params);

  void setRetryUrls(Bundle params);
}
