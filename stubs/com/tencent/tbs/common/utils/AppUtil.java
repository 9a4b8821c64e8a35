// Stand-in for the TBS base module's AppUtil.
package com.tencent.tbs.common.utils;

import android.content.Context;

import java.io.File;

public final class AppUtil {
    private AppUtil() {
    }

    /** The app's private "tbs" folder. */
    public static File getTbsFolderDir(Context context) {
        return context.getDir("tbs", Context.MODE_PRIVATE);
    }
}
