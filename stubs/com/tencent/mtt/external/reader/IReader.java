package com.tencent.mtt.external.reader;

import android.app.Activity;
import android.view.View;

import dalvik.system.DexClassLoader;

/**
 * Stand-in for the host browser's reader plug-in interface (the host is not part of this tree):
 * the members that the plug-in's readers implement.
 */
public interface IReader {
    void doAction(int action, Object args, Object result);

    boolean isDocumentTop();

    void openBook(String path, String type);

    void setLibsPath(String libsPath, String cacheRoot);

    void addPlugin(DexClassLoader loader, String name);

    String getVersion();

    void setActivity(Activity activity);

    void setListener(IReaderCallbackListener listener);

    void setMainView(View view);

    void setRootView(View view);

    void setNightMode(boolean night);

    void toFinish();
}
