/*
 * Receives an InstallService's events: install start and completion by package, file replacement,
 * and uninstall.
 */
package com.tencent.tbs.ug.component.service.engine;

import java.io.File;

/**
 * Install events of an InstallService.
 */
public interface InstallCallback {
  void onInstallComplete(String packageName);

  void onInstallStart(File file, String packageName);

  void onReplace(File file, File newFile);

  void onUninstall(String packageName);
}
