// Stand-in for the TBS base module's ApkPkgNameDetector: reads the package name of an APK file on a
// background thread, with the PackageManager.
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

public final class ApkPkgNameDetector {
    private static volatile ApkPkgNameDetector instance;
    private final Context context;

    public static ApkPkgNameDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkPkgNameDetector.class) {
                if (instance == null) {
                    instance = new ApkPkgNameDetector(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ApkPkgNameDetector(Context context) {
        this.context = context;
    }

    /** The callback gets the package name, or null when the file is no readable APK. */
    public void addDetectorTask(final String apkPath, final ValueCallback<String> callback) {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                callback.onReceiveValue(info == null ? null : info.packageName);
            }
        });
    }
}
