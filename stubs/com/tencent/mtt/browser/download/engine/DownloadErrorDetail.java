// Stand-in for the host browser download engine's DownloadErrorDetail: why a download failed.
package com.tencent.mtt.browser.download.engine;

public class DownloadErrorDetail {
    /** The HTTP status the server answered with, or -1 when the connection or the file failed. */
    public final int errorCode;
    public final Exception cause;

    public DownloadErrorDetail(int errorCode, Exception cause) {
        this.errorCode = errorCode;
        this.cause = cause;
    }
}
