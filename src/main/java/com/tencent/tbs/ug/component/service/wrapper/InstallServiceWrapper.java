/*
 * Adapts an InstallService to the reader-side IUgInstaller interface. Caller callbacks are wrapped
 * through CallbackAdapter into engine InstallCallbacks, and install requests pass straight
 * through. Removal looks up the adapter created for the same caller callback.
 */
package com.tencent.tbs.ug.component.service.wrapper;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tbs.reader.ug.IUgInstallCallback;
import com.tencent.tbs.reader.ug.IUgInstaller;
import com.tencent.tbs.ug.component.service.engine.InstallCallback;
import com.tencent.tbs.ug.component.service.engine.InstallService;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackAdapter;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackFactory;
import com.tencent.tbs.ug.component.service.wrapper.base.ServiceProxy;

import java.io.File;

public class InstallServiceWrapper extends ServiceProxy<InstallService> implements IUgInstaller {
  public InstallServiceWrapper(InstallService service) {
    super(service);
  }

  @Override
  public void addCallback(IUgInstallCallback callback) {
    // The factory builds an InstallCallback that forwards all four install events, with unchanged
    // arguments, to the caller's callback.
    InstallCallback installCallback = CallbackAdapter.wrap(callback, new CallbackFactory<IUgInstallCallback, InstallCallback>() {
      @Override
      public InstallCallback create(IUgInstallCallback source) {
        return new InstallCallback() {
          @Override
          public void onInstallComplete(String packageName) {
            source.onInstallComplete(packageName);
          }

          @Override
          public void onInstallStart(File file, String packageName) {
            source.onInstallStart(file, packageName);
          }

          @Override
          public void onReplace(File file, File newFile) {
            source.onReplace(file, newFile);
          }

          @Override
          public void onUninstall(String packageName) {
            source.onUninstall(packageName);
          }
        };
      }
    });
    this.getDelegate().addCallback(installCallback);
  }

  @Override
  public void removeCallback(IUgInstallCallback callback) {
    InstallCallback installCallback = (InstallCallback) CallbackAdapter.lookup(callback);
    // Nothing is removed when no adapter is found for this callback.
    if (installCallback == null) {
      return;
    }
    this.getDelegate().removeCallback(installCallback);
  }

  @Override
  public void startInstall(Context context, File file, Bundle bundle) {
    this.getDelegate().startInstall(context, file, bundle);
  }
}
