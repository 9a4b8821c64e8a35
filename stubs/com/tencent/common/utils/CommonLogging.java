// Stand-in for the host browser's CommonLogging: sets up the folder that the host's log files go
// to (a custom path if one was set, else "commonlog" in the app's files folder).
package com.tencent.common.utils;

import android.content.Context;

import java.io.File;

public final class CommonLogging {
    private static volatile String customLogPath;

    private CommonLogging() {
    }

    public static void setCustomLogPath(String path) {
        customLogPath = path;
    }

    public static void init(Context context) {
        File dir = customLogPath != null ? new File(customLogPath) : new File(context.getFilesDir(), "commonlog");
        dir.mkdirs();
    }
}
