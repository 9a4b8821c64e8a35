// Stand-in for the TBS base module's InstallUtil: hands an APK to the system's package installer.
package com.tencent.tbs.common.download.qb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class InstallUtil {
    private InstallUtil() {
    }

    public static void startInstall(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
