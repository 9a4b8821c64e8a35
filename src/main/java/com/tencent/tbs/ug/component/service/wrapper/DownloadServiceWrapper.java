/*
 * Adapts a DownloadService to the reader-side IUgDownloader interface. Bundle-based calls pass
 * straight through to the delegate. Engine task infos are wrapped as IUgDownloadTask, and caller
 * callbacks are wrapped into engine DownloadCallbacks. Removing a callback relies on
 * CallbackAdapter.lookup finding the engine-side callback made when it was added, so add and
 * remove must be called with the same caller object.
 */
package com.tencent.tbs.ug.component.service.wrapper;

import android.os.Bundle;

import com.tencent.tbs.reader.download.IUgDownloadCallback;
import com.tencent.tbs.reader.download.IUgDownloadTask;
import com.tencent.tbs.reader.download.IUgDownloader;
import com.tencent.tbs.ug.component.service.engine.DownloadCallback;
import com.tencent.tbs.ug.component.service.engine.DownloadService;
import com.tencent.tbs.ug.component.service.engine.DownloadTaskInfo;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackAdapter;
import com.tencent.tbs.ug.component.service.wrapper.base.ServiceProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadServiceWrapper extends ServiceProxy<DownloadService> implements IUgDownloader {
  public DownloadServiceWrapper(DownloadService service) {
    super(service);
  }

  @Override
  public void addCallback(IUgDownloadCallback callback) {
    // The adapter, not the caller's callback, is what the delegate stores.
    DownloadCallback downloadCallback = CallbackAdapter.wrap(callback, new CallbackWrapper());
    this.getDelegate().addCallback(downloadCallback);
  }

  @Override
  public List<String> clearAbortTask() {
    return ((DownloadService) this.getDelegate()).clearAbortTask();
  }

  @Override
  public List<IUgDownloadTask> getAllDownloadList() {
    // Each info becomes its own wrapper. A null or empty result gives an empty list.
    List<DownloadTaskInfo> downloadTaskInfo = ((DownloadService) this.getDelegate()).getAllDownloadList();
    List<IUgDownloadTask> iUgDownloadTask = new ArrayList<>();
    if (null != downloadTaskInfo && !downloadTaskInfo.isEmpty()) {
      for (DownloadTaskInfo info : downloadTaskInfo) {
        iUgDownloadTask.add(new DownloadTaskWrapper(info));
      }
    }

    return iUgDownloadTask;
  }

  @Override
  public String getDownloadStatus(Bundle bundle) {
    return this.getDelegate().getDownloadStatus(bundle);
  }

  @Override
  public File getDownloadedFile(Bundle bundle) {
    return this.getDelegate().getDownloadedFile(bundle);
  }

  @Override
  public long getDownloadedSize(Bundle bundle) {
    return this.getDelegate().getDownloadedSize(bundle);
  }

  @Override
  public ArrayList<String> getRetryUrls(Bundle bundle) {
    return ((DownloadService) this.getDelegate()).getRetryUrls(bundle);
  }

  @Override
  public IUgDownloadTask getTask(Bundle bundle) {
    // The engine may return null for an unknown task, in which case null is returned rather than
    // a wrapper.
    return wrapTask(this.getDelegate().getTask(bundle));
  }

  @Override
  public IUgDownloadTask getTaskById(int id) {
    return wrapTask(this.getDelegate().getTaskById(id));
  }

  @Override
  public IUgDownloadTask getTaskByUrl(String url) {
    return wrapTask(this.getDelegate().getTaskByUrl(url));
  }

  /**
   * Keeps null meaning "no task" to callers, instead of handing back a wrapper around null.
   */
  private static IUgDownloadTask wrapTask(DownloadTaskInfo info) {
    return info == null ? null : new DownloadTaskWrapper(info);
  }

  @Override
  public long getTotalSize(Bundle bundle) {
    return this.getDelegate().getTotalSize(bundle);
  }

  @Override
  public int pauseDownload(Bundle bundle) {
    return this.getDelegate().pauseDownload(bundle);
  }

  @Override
  public void removeCallback(IUgDownloadCallback callback) {
    DownloadCallback downloadCallback = (DownloadCallback) CallbackAdapter.lookup(callback);
    // A callback that was never added, or is already gone, is ignored.
    if (downloadCallback == null) {
      return;
    }
    this.getDelegate().removeCallback(downloadCallback);
  }

  @Override
  public void removeDownloadTask(Bundle bundle) {
    this.getDelegate().removeDownloadTask(bundle);
  }

  @Override
  public void setRetryUrls(Bundle bundle) {
    this.getDelegate().setRetryUrls(bundle);
  }

  @Override
  public int startDownload(Bundle bundle) {
    return this.getDelegate().startDownload(bundle);
  }
}
