// Stand-in for the host browser's MttLoader: facts about the installed browser package
// (com.tencent.mtt), read from the PackageManager.
package com.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.Arrays;

public final class MttLoader {
    private static final String BROWSER_PACKAGE = "com.tencent.mtt";

    public static class BrowserInfo {
        /** The QUA head; the package does not state it, so it stays null here. */
        public String quahead;
        public String versionName;
        public int ver;
    }

    private MttLoader() {
    }

    /** The installed browser's version, or null when it is not installed. */
    public static BrowserInfo getBrowserInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(BROWSER_PACKAGE, 0);
            BrowserInfo info = new BrowserInfo();
            info.versionName = pi.versionName;
            info.ver = pi.versionCode;
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the APK is signed with the same certificates as the installed browser. */
    @SuppressWarnings("deprecation")
    public static boolean verifySignature(File apk) {
        Context context = ContextHolder.getAppContext();
        if (context == null || apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(BROWSER_PACKAGE, PackageManager.GET_SIGNATURES).signatures;
            return installed != null && Arrays.equals(installed, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
