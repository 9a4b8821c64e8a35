/*
 * Exposes a DownloadTaskInfo through the reader's IUgDownloadTask by forwarding five getters.
 * Status, package name and file path are not exposed through it. When the info comes from
 * DefaultDownloader, it is a snapshot, so these values do not change after wrapping.
 */
package com.tencent.tbs.ug.component.service.wrapper;

import com.tencent.tbs.reader.download.IUgDownloadTask;
import com.tencent.tbs.ug.component.service.engine.DownloadTaskInfo;
import com.tencent.tbs.ug.component.service.wrapper.base.ServiceProxy;

public class DownloadTaskWrapper extends ServiceProxy<DownloadTaskInfo> implements IUgDownloadTask {
  public DownloadTaskWrapper(DownloadTaskInfo info) {
    super(info);
  }

  @Override
  public long getDownloadedSize() {
    return getDelegate().getDownloadedSize();
  }

  @Override
  public int getErrorCode() {
    return getDelegate().getErrorCode();
  }

  @Override
  public int getId() {
    return getDelegate().getId();
  }

  @Override
  public long getTotalSize() {
    return getDelegate().getTotalSize();
  }

  @Override
  public String getUrl() {
    return getDelegate().getUrl();
  }
}
