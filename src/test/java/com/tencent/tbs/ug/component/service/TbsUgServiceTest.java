/*
 * Checks, under Robolectric, the feature, identity and tool services that
 * ServiceRegistrar.register makes available through ServiceLocator. setUp writes a log directory
 * path and a "reader_switch" value into shared preferences before it sets the app context and
 * registers, so both values are stored when the services look for them. Each test then fetches one
 * service interface from ServiceLocator and checks its answers against those seeded values or
 * against TbsBasicInfo's static fields. tearDown puts back the coreVersion that one test blanks,
 * so the change does not carry into later tests.
 */
package com.tencent.tbs.ug.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.ug.HostInstallService;
import com.tencent.tbs.common.ug.HostOpenTarget;
import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.service.ITbsBaseTool;
import com.tencent.tbs.reader.service.ITbsBasicInfo;
import com.tencent.tbs.reader.service.ITbsUg;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The feature, identity and tool services as the registrar puts them in the ServiceLocator. */
@RunWith(RobolectricTestRunner.class)
public class TbsUgServiceTest {
    private Application app;
    private File logDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the path is built here. The tool test later asserts that the path is a directory,
        // so the directory must be created by the registered services.
        logDir = new File(app.getCacheDir(), "custom-log");
        // commit() writes synchronously, so the value is stored before register() runs two lines
        // below.
        app.getSharedPreferences("tbs_ug_component", Context.MODE_PRIVATE).edit()
                .putString("commonlog", logDir.getAbsolutePath()).commit();
        app.getSharedPreferences("tbs_public_settings", Context.MODE_PRIVATE).edit()
                .putString("reader_switch", "on").commit();
        ContextHolder.initAppContext(app);
        ServiceRegistrar.register(app, new HostInstallService(), new HostOpenTarget());
    }

    @After
    public void tearDown() {
        // basicInfoReadsTheComponentValuesWhenAsked sets the static to an empty string. This
        // restores "45005", the value the QUA2 assertion (COVC=45005) depends on.
        TbsBasicInfo.coreVersion = "45005";
    }

    @Test
    public void featureServiceAnswersVersionSwitchesAndRunsBackgroundTasks() throws Exception {
        ITbsUg ug = ServiceLocator.get(ITbsUg.class);
        assertEquals(TbsBasicInfo.tesVersionName, ug.onMiscCallback("getVersion", null));
        // A near miss such as "getVersions" gives null, which shows the callback key is matched
        // exactly.
        assertNull(ug.onMiscCallback("getVersions", null));
        assertEquals("on", ug.getTBSGeneralFeatureSwitchString("reader_switch"));
        // An unknown switch name yields null rather than an empty string.
        assertNull(ug.getTBSGeneralFeatureSwitchString("unset"));

        final CountDownLatch ran = new CountDownLatch(1);
        // The task runs on another thread, so the latch and the bounded await are the only way to
        // see that it ran.
        ug.postForBackgroundTasks(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));

        // a failing task is caught and logged
        ug.postForBackgroundTasks(() -> {
            throw new IllegalStateException("task fails");
        });
        // The failure is logged asynchronously, so the log is polled every 10 ms for up to 10 s.
        // If nothing arrives, get(0) below throws and the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowLog.getLogsForTag("ComponentTbsUgService").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Matching the message shows that the logged throwable is the exception the task threw,
        // not a wrapper.
        assertEquals("task fails", ShadowLog.getLogsForTag("ComponentTbsUgService").get(0).throwable.getMessage());
    }

    @Test
    public void basicInfoReadsTheComponentValuesWhenAsked() {
        ITbsBasicInfo info = ServiceLocator.get(ITbsBasicInfo.class);
        // With a non-empty coreVersion the string carries CO=1 followed by the version itself.
        assertTrue(info.getQUA2().contains("CO=1&COVC=45005"));
        assertTrue(info.getQUA2().contains("LCID=9422"));
        // The value is changed after registration. getQUA2_V3 still reflects it (CO=0, empty
        // COVC), so the string is built on each call, not cached.
        TbsBasicInfo.coreVersion = "";
        assertTrue(info.getQUA2_V3().contains("CO=0&COVC=&"));
    }

    @Test
    public void baseToolUsesTheConfiguredLogPathAndListsStackFrames() {
        ITbsBaseTool tool = ServiceLocator.get(ITbsBaseTool.class);
        assertTrue(logDir.isDirectory());

        Throwable t = new IllegalStateException("not listed");
        // Each frame is printed as class.method(file:line) plus a newline. The exception's type
        // and message are left out, so the output starts directly with the first frame.
        t.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("a.B", "run", "B.java", 3), new StackTraceElement("a.C", "call", "C.java", 9)});
        assertEquals("a.B.run(B.java:3)\na.C.call(C.java:9)\n", tool.getLogging().getStackTraceString(t));
    }
}
