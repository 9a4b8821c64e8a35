/*
 * A plain mutable holder that DownloadCallback methods receive. It has no synchronization, so a
 * snapshot shared across threads needs ordering from outside.
 */
package com.tencent.tbs.ug.component.service.engine;

/**
 * Snapshot of one download task; the status is held by its name ("TASK_STATUS_...").
 */
public class DownloadTaskInfo {
  /**
   * Both sizes start at 0 until set, so a progress ratio of downloadedSize / totalSize must treat
   * a totalSize of 0 as unknown.
   */
  private long downloadedSize;
  private long totalSize;
  private String url;
  /**
   * id and errorCode also default to 0, and every String field defaults to null, until its setter
   * runs.
   */
  private int id;
  private String packageName;
  private int errorCode;
  private String status;
  private String filePath;

  public long getDownloadedSize() {
    return downloadedSize;
  }

  public void setDownloadedSize(long downloadedSize) {
    this.downloadedSize = downloadedSize;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
}
