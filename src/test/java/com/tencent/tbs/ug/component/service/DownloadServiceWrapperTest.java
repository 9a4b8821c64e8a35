/*
 * Registers the host services, takes the IUgDownloader from ServiceLocator, and serves one fixed
 * 100 000-byte body from a loopback HttpServer on three paths: a whole file, a file that stalls
 * after 32 KB and honours Range, and a 404. Each test starts a download with a url bundle, waits
 * on a Recorder's latch, and checks the events, the progress, the saved file, and the status
 * strings and lookups the downloader answers by url. tearDown removes each Recorder it added and
 * stops the server.
 */
package com.tencent.tbs.ug.component.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.ug.HostInstallService;
import com.tencent.tbs.common.ug.HostOpenTarget;
import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.download.IUgDownloadCallback;
import com.tencent.tbs.reader.download.IUgDownloadTask;
import com.tencent.tbs.reader.download.IUgDownloader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download service wrapper fetches files from a loopback HTTP server into a folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceWrapperTest {
    /** Records the events in order; "done" opens on completion or failure. */
    static final class Recorder implements IUgDownloadCallback {
        /**
         * The lists are synchronized because callbacks arrive on download threads while the test
         * thread reads them.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Holds the downloaded size at each progress report, in order.
         */
        final List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The task from the final event; it is volatile so the test thread sees it once done
         * opens.
         */
        volatile IUgDownloadTask last;

        @Override
        public void onTaskStarted(IUgDownloadTask task) {
            events.add("started");
        }

        @Override
        public void onTaskProgress(IUgDownloadTask task) {
            progress.add(task.getDownloadedSize());
        }

        @Override
        public void onTaskPaused(IUgDownloadTask task) {
            events.add("paused");
        }

        @Override
        public void onTaskCompleted(IUgDownloadTask task) {
            events.add("completed");
            last = task;
            done.countDown();
        }

        @Override
        public void onTaskFailed(IUgDownloadTask task) {
            events.add("failed");
            last = task;
            done.countDown();
        }
    }

    private final byte[] content = new byte[100_000];
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private File folder;
    private IUgDownloader downloader;
    private final List<Recorder> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The fill changes with the offset, and the saved files are compared against it byte for
        // byte.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 + i / 7);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        // the first answer stops after 32 KB until "release" opens; a Range request gets the rest
        server.createContext("/slow.bin", exchange -> {
            // The start offset is the Range header with every non-digit removed, so "bytes=32768-"
            // gives 32768; no header gives 0.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A fresh request gets 200 and a ranged one gets 206, each declaring the bytes that
            // remain; for a resume from 32 768 that is 100 000 − 32 768 = 67 232. The first answer
            // declares all 100 000 bytes but sends 32 768 before waiting.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(content, 0, 32768);
                    out.flush();
                    release.await(20, TimeUnit.SECONDS);
                    from = 32768;
                }
                // After release, the first answer continues from 32 768, while a ranged answer
                // sends from its own offset to the end.
                out.write(content, from, content.length - from);
            } catch (Exception e) {
                // the paused client has gone
            }
        });
        server.createContext("/missing.bin", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // A thread pool lets a second request be served while the first handler is blocked on
        // release; without an executor, HttpServer runs its handlers on its single dispatcher
        // thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Downloads go to dl under the app's cache directory.
        folder = new File(app.getCacheDir(), "dl");
        ContextHolder.initAppContext(app);
        ServiceRegistrar.register(app, new HostInstallService(), new HostOpenTarget());
        downloader = ServiceLocator.get(IUgDownloader.class);
    }

    @After
    public void tearDown() {
        for (Recorder r : added) {
            downloader.removeCallback(r);
        }
        server.stop(0);
    }

    /**
     * Adds a Recorder, starts a download of base/name into folder under fileName, expects 0 from
     * startDownload, and waits up to 20 s for completion or failure.
     */
    private Recorder download(String name, String fileName) throws Exception {
        Recorder recorder = new Recorder();
        added.add(recorder);
        downloader.addCallback(recorder);
        Bundle bundle = new Bundle();
        bundle.putString("url", base + "/" + name);
        bundle.putString("fileFolderPath", folder.getAbsolutePath());
        bundle.putString("filename", fileName);
        bundle.putBoolean("onWifiDownload", true);
        assertEquals(0, downloader.startDownload(bundle));
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    private Bundle url(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("url", base + "/" + name);
        return bundle;
    }

    @Test
    public void downloadsFileWithProgressAndCompletion() throws Exception {
        // The query "?x=1" is left out of the saved name, giving file.bin.
        Recorder recorder = download("file.bin?x=1", "");

        assertEquals(List.of("started", "completed"), recorder.events);
        assertTrue(recorder.progress.size() > 1);
        // The progress reports grow strictly and end at the full 100 000 bytes.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
        }
        assertEquals(content.length, (long) recorder.progress.get(recorder.progress.size() - 1));
        assertEquals(content.length, recorder.last.getTotalSize());
        // The task keeps the url as given, query included, and the later lookups by url pass that
        // same string.
        assertEquals(base + "/file.bin?x=1", recorder.last.getUrl());

        // no file name given: the name is the url's last path segment
        File file = new File(folder, "file.bin");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(file, downloader.getDownloadedFile(url("file.bin?x=1")));
        assertEquals("TASK_STATUS_COMPLETED", downloader.getDownloadStatus(url("file.bin?x=1")));
        // The task can be fetched again by its id.
        assertEquals(content.length, downloader.getTaskById(recorder.last.getId()).getDownloadedSize());

        // a completed download whose file is gone
        assertTrue(file.delete());
        assertEquals("TASK_STATUS_FILE_HAS_DELETED", downloader.getDownloadStatus(url("file.bin?x=1")));
        assertNull(downloader.getDownloadedFile(url("file.bin?x=1")));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // This test is set up by hand because download() would block on done, which only opens
        // after the resume.
        Recorder recorder = new Recorder();
        added.add(recorder);
        downloader.addCallback(recorder);
        // No filename is given, so the file is saved as slow.bin.
        Bundle bundle = url("slow.bin");
        bundle.putString("fileFolderPath", folder.getAbsolutePath());
        bundle.putBoolean("onWifiDownload", true);
        assertEquals(0, downloader.startDownload(bundle));
        // One 20 s deadline covers both polling loops.
        long end = System.currentTimeMillis() + 20_000;
        // The server holds after 32 768 bytes until release opens, so the size stops there and the
        // pause lands at that point.
        while (downloader.getDownloadedSize(bundle) < 32768 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, downloader.pauseDownload(bundle));
        // Release opens only after the pause, so the server's further writes go to a client that
        // has stopped reading.
        release.countDown();
        while (!recorder.events.contains("paused") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Nothing beyond the pause point was counted.
        assertEquals(32768, downloader.getDownloadedSize(bundle));

        // starting the same url again resumes the paused task
        assertEquals(0, downloader.startDownload(bundle));
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        // Each start, fresh or resumed, reports started.
        assertEquals(List.of("started", "paused", "started", "completed"), recorder.events);
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "slow.bin").toPath()));
    }

    @Test
    public void serverErrorFailsTheTask() throws Exception {
        Recorder recorder = download("missing.bin", "m.bin");

        assertEquals(List.of("started", "failed"), recorder.events);
        // The task's error code is the HTTP status, 404.
        assertEquals(404, recorder.last.getErrorCode());
        assertEquals("TASK_STATUS_FAILED", downloader.getDownloadStatus(url("missing.bin")));
        assertEquals("TASK_STATUS_NONE", downloader.getDownloadStatus(url("never.bin")));
    }

    @Test
    public void removedCallbackHearsNothingAndBadRequestsAreRefused() throws Exception {
        Recorder removed = new Recorder();
        downloader.addCallback(removed);
        // The callback is removed before any download, so it must hear none of the events from the
        // download that follows.
        downloader.removeCallback(removed);
        download("file.bin", "second.bin");
        assertTrue(removed.events.isEmpty());

        // A bundle with no url is refused with -10, and pausing a url that has no task gives -1.
        assertEquals(-10, downloader.startDownload(new Bundle()));
        assertEquals(-1, downloader.pauseDownload(url("never.bin")));
    }
}
