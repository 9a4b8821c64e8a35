package com.tencent.mtt.external.reader.utils;

import android.content.Context;

/**
 * Holds the application Context for the static file helpers (FileUtils2); the host sets it once
 * when it loads the plug-in.
 */
public class NamespaceConstants {

    /**
     * Created eagerly, so getInstance never returns null; getContext returns null until the host
     * calls setContext.
     */
    private static final NamespaceConstants INSTANCE = new NamespaceConstants();

    private Context context;

    public static NamespaceConstants getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
