// Stand-in for the host browser download engine's DownloadInfo: what to download and where to.
package com.tencent.mtt.browser.download.engine;

public class DownloadInfo {
    public String url;
    /** The expected size, or 0 when the server's answer decides it. */
    public long fileSize;
    public String fileName;
    public String pkgName;
    public String fileFolderPath;
    public int flag;
}
