// Stand-in for the host browser's ContextHolder: the application Context that the host sets when
// it loads the plug-in.
package com.tencent.mtt;

import android.content.Context;

public final class ContextHolder {
    private static volatile Context appContext;

    private ContextHolder() {
    }

    public static void initAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
