// Stand-in for the reader SDK's IUgInstallCallback.
package com.tencent.tbs.reader.ug;

import java.io.File;

public interface IUgInstallCallback {
    void onInstallComplete(String packageName);

    void onInstallStart(File file, String packageName);

    void onReplace(File file, File newFile);

    void onUninstall(String packageName);
}
