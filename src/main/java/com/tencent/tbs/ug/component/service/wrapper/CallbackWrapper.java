/*
 * Lets reader-side download listeners hear engine download events, turning each engine task record
 * into the reader's task type.
 */
package com.tencent.tbs.ug.component.service.wrapper;

import com.tencent.tbs.reader.download.IUgDownloadCallback;
import com.tencent.tbs.ug.component.service.engine.DownloadCallback;
import com.tencent.tbs.ug.component.service.engine.DownloadTaskInfo;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackFactory;

/**
 * Makes the engine DownloadCallback for a reader-side IUgDownloadCallback; each task record is
 * handed on wrapped in a DownloadTaskWrapper.
 */
class CallbackWrapper implements CallbackFactory<IUgDownloadCallback, DownloadCallback> {
  @Override
  public DownloadCallback create(final IUgDownloadCallback source) {
    // A new adapter is built on every call. CallbackAdapter.wrap caches it per source, so removing
    // the listener later finds the same object.
    return new DownloadCallback() {
      @Override
      public void onTaskStarted(DownloadTaskInfo info) {
        // Each event builds a fresh DownloadTaskWrapper around the engine's info, so the reader
        // never receives the same wrapper twice.
        source.onTaskStarted(new DownloadTaskWrapper(info));
      }

      @Override
      public void onTaskProgress(DownloadTaskInfo info) {
        source.onTaskProgress(new DownloadTaskWrapper(info));
      }

      @Override
      public void onTaskPaused(DownloadTaskInfo info) {
        source.onTaskPaused(new DownloadTaskWrapper(info));
      }

      @Override
      public void onTaskCompleted(DownloadTaskInfo info) {
        source.onTaskCompleted(new DownloadTaskWrapper(info));
      }

      @Override
      public void onTaskFailed(DownloadTaskInfo info) {
        source.onTaskFailed(new DownloadTaskWrapper(info));
      }
    };
  }
}
