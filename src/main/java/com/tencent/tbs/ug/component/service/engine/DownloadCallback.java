package com.tencent.tbs.ug.component.service.engine;

/**
 * Download events of a DownloadService, each with a snapshot of the task.
 */
public interface DownloadCallback {
  void onTaskStarted(DownloadTaskInfo info);

  void onTaskProgress(DownloadTaskInfo info);

  void onTaskPaused(DownloadTaskInfo info);

  void onTaskCompleted(DownloadTaskInfo info);

  /**
   * DownloadTaskInfo carries an errorCode field alongside the status name.
   */
  void onTaskFailed(DownloadTaskInfo info);
}
