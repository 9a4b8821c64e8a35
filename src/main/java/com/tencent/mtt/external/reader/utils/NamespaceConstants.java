package com.tencent.mtt.external.reader.utils;

import android.content.Context;

/** The plug-in's context holder that FileUtils2 reads (getInstance().getContext()). */
public class NamespaceConstants {
    private static final NamespaceConstants instance = new NamespaceConstants();
    private Context context;

    public static NamespaceConstants getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
