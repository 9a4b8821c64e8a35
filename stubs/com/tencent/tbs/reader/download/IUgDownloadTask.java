// Stand-in for the reader SDK's IUgDownloadTask (one download, as the reader sees it).
package com.tencent.tbs.reader.download;

public interface IUgDownloadTask {
    long getDownloadedSize();

    int getErrorCode();

    int getId();

    long getTotalSize();

    String getUrl();
}
