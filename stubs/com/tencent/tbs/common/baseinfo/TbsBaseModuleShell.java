// Stand-in for the TBS base module's TbsBaseModuleShell: the values that the component hands to
// the base module when it starts.
package com.tencent.tbs.common.baseinfo;

import android.content.Context;

public final class TbsBaseModuleShell {
    private static volatile Context callerContext;
    private static volatile Context context;
    private static volatile ICoreInfoFetcher coreInfoFetcher;
    private static volatile String tesVersionName;
    private static volatile int tesVersionCode;

    private TbsBaseModuleShell() {
    }

    public static void setCallerContext(Context c) {
        callerContext = c;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static void setCoreInfoFetcher(ICoreInfoFetcher fetcher) {
        coreInfoFetcher = fetcher;
    }

    public static ICoreInfoFetcher getCoreInfoFetcher() {
        return coreInfoFetcher;
    }

    public static void setTesVersionName(String name) {
        tesVersionName = name;
    }

    public static String getTesVersionName() {
        return tesVersionName;
    }

    public static void setTesVersionCode(int code) {
        tesVersionCode = code;
    }
}
