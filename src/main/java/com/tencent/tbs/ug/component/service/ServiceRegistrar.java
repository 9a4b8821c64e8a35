/*
 * Wires the reader SDK's service interfaces to this component's implementations in one static
 * call. The caller's installer and open target are wrapped before they are registered, while the
 * downloader is always the shared DefaultDownloader.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;

import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.download.IUgDownloader;
import com.tencent.tbs.reader.service.ITbsBaseTool;
import com.tencent.tbs.reader.service.ITbsBasicInfo;
import com.tencent.tbs.reader.service.ITbsUg;
import com.tencent.tbs.reader.service.ITbsWUP;
import com.tencent.tbs.reader.ug.IUgInstaller;
import com.tencent.tbs.reader.ug.IUgOpener;
import com.tencent.tbs.ug.component.service.engine.DefaultDownloader;
import com.tencent.tbs.ug.component.service.engine.InstallService;
import com.tencent.tbs.ug.component.service.engine.UgOpenTarget;
import com.tencent.tbs.ug.component.service.wrapper.DownloadServiceWrapper;
import com.tencent.tbs.ug.component.service.wrapper.InstallServiceWrapper;

/**
 * Puts the component's services into the reader SDK's ServiceLocator. The program that loads the
 * component calls it once, with its APK installer and its open target.
 */
public final class ServiceRegistrar {
    private ServiceRegistrar() {
    }

    /**
     * Each call builds new service objects. The three that take a Context get the one passed here,
     * and installer and openTarget go to their wrappers with no null check at this point.
     */
    public static void register(Context context, InstallService installer, UgOpenTarget openTarget) {
        ServiceLocator.register(ITbsBasicInfo.class, new TbsBasicInfo(context));
        ServiceLocator.register(ITbsBaseTool.class, new TbsBaseToolImpl(context));
        ServiceLocator.register(ITbsUg.class, new TbsUgService(context));
        ServiceLocator.register(ITbsWUP.class, new TbsWupService());
        // The reader-side downloader always wraps the single DefaultDownloader instance; it is not
        // a parameter of register.
        ServiceLocator.register(IUgDownloader.class, new DownloadServiceWrapper(DefaultDownloader.getInstance()));
        ServiceLocator.register(IUgInstaller.class, new InstallServiceWrapper(installer));
        ServiceLocator.register(IUgOpener.class, new UgOpener(openTarget));
    }
}
