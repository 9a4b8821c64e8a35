// Stand-in for the host browser download engine's BaseDownloadServiceManager: hands out the
// engine (HttpDownloadManager) and its task store (DownloadDbHelper).
package com.tencent.mtt.browser.download.engine;

public final class BaseDownloadServiceManager {
    private static final DownloadDbHelper DB = new DownloadDbHelper();
    private static final HttpDownloadManager SERVICE = new HttpDownloadManager(DB);

    private BaseDownloadServiceManager() {
    }

    public static IDownloadManager getDownloadService() {
        return SERVICE;
    }

    public static DownloadDbHelper dbHelper() {
        return DB;
    }
}
