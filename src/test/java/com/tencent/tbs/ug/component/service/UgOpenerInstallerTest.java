/*
 * Checks, under Robolectric, the open and install services that ServiceRegistrar.register makes
 * available through ServiceLocator. The opener test records each callback together with whether
 * the application's started-activity queue already holds an Intent, which pins the order of
 * onOpenStart, startActivity and onOpenSuccess. The installer test adds a callback, starts an
 * install, and inspects the VIEW Intent it launches. It then sends package added and removed
 * broadcasts and idles the main looper so they reach the callback. After removeCallback, a further
 * broadcast must produce no event.
 */
package com.tencent.tbs.ug.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.ug.HostInstallService;
import com.tencent.tbs.common.ug.HostOpenTarget;
import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.ug.IUgInstallCallback;
import com.tencent.tbs.reader.ug.IUgInstaller;
import com.tencent.tbs.reader.ug.IUgOpenCallback;
import com.tencent.tbs.reader.ug.IUgOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The opener hands an Intent to the host's open target; the installer hands an APK to the system. */
@RunWith(RobolectricTestRunner.class)
public class UgOpenerInstallerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        ServiceRegistrar.register(app, new HostInstallService(), new HostOpenTarget());
    }

    @Test
    public void startOpenStartsTheActivityBetweenStartAndSuccess() {
        final List<String> events = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.docx"));
        ServiceLocator.get(IUgOpener.class).startOpen(app, intent, new IUgOpenCallback() {
            @Override
            public void onOpenStart() {
                // peekNextStartedActivity does not consume the queue, so false here means
                // onOpenStart runs before the activity is started.
                events.add("start:" + (shadowOf(app).peekNextStartedActivity() != null));
            }

            @Override
            public void onOpenSuccess() {
                events.add("success:" + (shadowOf(app).peekNextStartedActivity() != null));
            }
        }, null);

        assertEquals(List.of("start:false", "success:true"), events);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(intent.getData(), started.getData());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from an Application
        // context rather than an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // no callback: the Intent is still opened
        ServiceLocator.get(IUgOpener.class).startOpen(app, intent, null, null);
        assertEquals(intent.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void installerReportsStartAndSystemBroadcastsUntilRemoved() {
        final List<String> events = new ArrayList<>();
        // Each event is recorded as a short string, so the whole order can be compared with one
        // list. onReplace is not expected at all.
        IUgInstallCallback callback = new IUgInstallCallback() {
            @Override
            public void onInstallComplete(String packageName) {
                events.add("complete:" + packageName);
            }

            @Override
            public void onInstallStart(File file, String packageName) {
                events.add("start:" + file.getName());
            }

            @Override
            public void onReplace(File file, File newFile) {
                events.add("replace");
            }

            @Override
            public void onUninstall(String packageName) {
                events.add("uninstall:" + packageName);
            }
        };
        IUgInstaller installer = ServiceLocator.get(IUgInstaller.class);
        installer.addCallback(callback);
        // The file is never written. The installer only needs its path to build the Intent and the
        // start event.
        File apk = new File(app.getCacheDir(), "app.apk");
        installer.startInstall(app, apk, null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        // This MIME type is what routes the Intent to the system package installer.
        assertEquals("application/vnd.android.package-archive", started.getType());

        // The package name is taken from the part of the "package:" URI after the scheme.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.old")));
        // Broadcast receivers run on the main looper, so idling here delivers both broadcasts
        // while the callback is still registered.
        shadowOf(Looper.getMainLooper()).idle();
        installer.removeCallback(callback);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.late")));
        // The "late" broadcast is delivered after removal, and the final list shows it produced no
        // event.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("start:app.apk", "complete:org.example.app", "uninstall:org.example.old"), events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
