// Stand-in for the TBS base module's QBUrlUtils.
package com.tencent.tbs.common.utils;

import android.net.Uri;

public final class QBUrlUtils {
    private QBUrlUtils() {
    }

    /** True when the url's host is qq.com or one of its subdomains. */
    public static boolean isQQDomain(String url, boolean newUA) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("qq.com") || host.endsWith(".qq.com");
    }
}
