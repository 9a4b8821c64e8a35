// Stand-in for the host browser's BrowserExecutorSupplier: the shared pool for background tasks.
package com.tencent.common.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BrowserExecutorSupplier {
    public abstract static class BackgroundRunable implements Runnable {
        public abstract void doRun();

        @Override
        public final void run() {
            doRun();
        }
    }

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "browser-background");
        t.setDaemon(true);
        return t;
    });

    private BrowserExecutorSupplier() {
    }

    public static void postForBackgroundTasks(BackgroundRunable task) {
        BACKGROUND.execute(task);
    }
}
