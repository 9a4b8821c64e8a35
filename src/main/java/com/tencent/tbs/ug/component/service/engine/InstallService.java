package com.tencent.tbs.ug.component.service.engine;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * The installer of APK files; the program that loads the component hands one in.
 */
public interface InstallService {
  /**
   * A callback must be removed with the same object that was added.
   */
  void addCallback(InstallCallback callback);

  void removeCallback(InstallCallback callback);

  void startInstall(Context context, File file, Bundle bundle);
}
