// Stand-in for the TBS base module's QUAUtils: the QUA2 string that names the app, its version and
// the device to the servers, built here as key=value pairs from the core info fetcher and the
// system's Build values.
package com.tencent.tbs.common.baseinfo;

import android.os.Build;

public final class QUAUtils {
    private QUAUtils() {
    }

    public static String getQUA2_V3() {
        ICoreInfoFetcher f = TbsBaseModuleShell.getCoreInfoFetcher();
        StringBuilder sb = new StringBuilder("QV=3&PL=ADR");
        if (f != null) {
            sb.append("&CO=").append(f.getCoreType())
                    .append("&COVC=").append(f.getCoreVersion())
                    .append("&PB=").append(f.getQbPB())
                    .append("&VE=").append(f.getQbVE())
                    .append("&DE=").append(f.getIsPad() ? "PAD" : "PHONE")
                    .append("&CHID=").append(f.getQbCHID())
                    .append("&LCID=").append(f.getQbLCID());
        }
        sb.append("&TESVN=").append(TbsBaseModuleShell.getTesVersionName())
                .append("&MO=").append(Build.MODEL)
                .append("&OS=").append(Build.VERSION.RELEASE)
                .append("&API=").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }
}
