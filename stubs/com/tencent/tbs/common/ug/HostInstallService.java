// Stand-in for the host program's APK installer, which the host hands to the component's
// InstallServiceWrapper: it gives the APK to the system's package installer (InstallUtil) and
// reports the system's package broadcasts to the callbacks.
package com.tencent.tbs.common.ug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tbs.common.download.qb.InstallUtil;
import com.tencent.tbs.ug.component.service.engine.InstallCallback;
import com.tencent.tbs.ug.component.service.engine.InstallService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostInstallService implements InstallService {
    private final List<InstallCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean listening;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            String pkg = data == null ? null : data.getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            for (InstallCallback callback : callbacks) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    callback.onInstallComplete(pkg);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                    callback.onUninstall(pkg);
                }
            }
        }
    };

    @Override
    public void addCallback(InstallCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(InstallCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void startInstall(Context context, File file, Bundle bundle) {
        Context app = context.getApplicationContext();
        synchronized (this) {
            if (!listening) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                app.registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);
                listening = true;
            }
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        String pkg = info == null ? null : info.packageName;
        for (InstallCallback callback : callbacks) {
            callback.onInstallStart(file, pkg);
        }
        InstallUtil.startInstall(context, file);
    }
}
