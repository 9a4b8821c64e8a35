// Stand-in for the TBS base module's URLUtil; hands the work to android.webkit.URLUtil.
package com.tencent.tbs.common.utils;

public final class URLUtil {
    private URLUtil() {
    }

    public static boolean isHttpUrl(String url) {
        return android.webkit.URLUtil.isHttpUrl(url);
    }

    public static boolean isHttpsUrl(String url) {
        return android.webkit.URLUtil.isHttpsUrl(url);
    }
}
