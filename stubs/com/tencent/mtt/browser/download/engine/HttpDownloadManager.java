// Stand-in for the host browser's download engine: downloads each task with HttpURLConnection on a
// background thread into the task's folder, resuming a paused task with a Range request.
package com.tencent.mtt.browser.download.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpDownloadManager implements IDownloadManager {
    private static final int TIMEOUT_MS = 15000;

    private final DownloadDbHelper db;
    private final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "download");
        t.setDaemon(true);
        return t;
    });

    HttpDownloadManager(DownloadDbHelper db) {
        this.db = db;
    }

    /** Thrown inside a download when the task is paused or removed. */
    private static final class Stopped extends IOException {
    }

    /** Thrown inside a download when the server answers with an error status. */
    private static final class HttpStatus extends IOException {
        final int code;

        HttpStatus(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    @Override
    public void addDownloadTaskListener(DownloadTaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public DownloadTask startDownloadTask(DownloadInfo info) {
        if (info == null || info.url == null || info.fileName == null || info.fileFolderPath == null) {
            return null;
        }
        DownloadTask task = new DownloadTask(nextId.getAndIncrement(), info);
        db.add(task);
        for (DownloadTaskListener l : listeners) {
            l.onTaskCreated(task);
        }
        executor.execute(() -> run(task));
        return task;
    }

    @Override
    public DownloadTask getDownloadTaskByUrl(String url) {
        return url == null ? null : db.getTaskByUrl(url);
    }

    @Override
    public DownloadTask getDownloadTaskByTaskId(int taskId) {
        return db.getDownloadTask(taskId);
    }

    @Override
    public void pauseDownloadTask(String url, PauseReason reason) {
        DownloadTask task = getDownloadTaskByUrl(url);
        if (task != null && task.status < DownloadTask.STATUS_COMPLETED) {
            task.pauseReason = reason;
        }
    }

    @Override
    public void resumeDownloadTask(DownloadTask task) {
        if (task != null && task.pauseReason != null && !task.removed) {
            task.pauseReason = null;
            executor.execute(() -> run(task));
        }
    }

    @Override
    public void removeDownloadTask(DownloadTask task, RemovePolicy policy) {
        if (task == null) {
            return;
        }
        task.removed = true;
        db.remove(task);
        if (policy == RemovePolicy.DELETE_TASK_AND_FILE) {
            task.getFile().delete();
        }
        for (DownloadTaskListener l : listeners) {
            l.onTaskRemoved(task);
        }
    }

    @Override
    public void removeDownloadTask(int taskId, RemovePolicy policy) {
        removeDownloadTask(db.getDownloadTask(taskId), policy);
    }

    private void run(DownloadTask task) {
        task.status = DownloadTask.STATUS_STARTED;
        for (DownloadTaskListener l : listeners) {
            l.onTaskStarted(task);
        }
        List<String> urls = new ArrayList<>();
        urls.add(task.getUrl());
        if (task.getRetryUrls() != null) {
            urls.addAll(task.getRetryUrls());
        }
        IOException failure = null;
        for (String url : urls) {
            task.taskUrl = url;
            try {
                download(task, url);
                task.status = DownloadTask.STATUS_COMPLETED;
                for (DownloadTaskListener l : listeners) {
                    l.onTaskCompleted(task);
                }
                return;
            } catch (Stopped e) {
                if (!task.removed) {
                    for (DownloadTaskListener l : listeners) {
                        l.onTaskPaused(task, task.pauseReason);
                    }
                }
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        task.errorCode = failure instanceof HttpStatus ? ((HttpStatus) failure).code : -1;
        task.status = failure instanceof SocketTimeoutException ? DownloadTask.STATUS_TIMEOUT : DownloadTask.STATUS_FAILED;
        for (DownloadTaskListener l : listeners) {
            l.onTaskFailed(task, new DownloadErrorDetail(task.errorCode, failure));
        }
    }

    private void download(DownloadTask task, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            File file = task.getFile();
            long from = file.isFile() ? Math.min(task.downloadedSize, file.length()) : 0;
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                from = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpStatus(code);
            }
            task.downloadedSize = from;
            long length = conn.getContentLengthLong();
            if (length >= 0) {
                task.totalSize = from + length;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, from > 0)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (task.pauseReason != null || task.removed) {
                        throw new Stopped();
                    }
                    out.write(buf, 0, n);
                    task.downloadedSize += n;
                    task.status = DownloadTask.STATUS_PROGRESS;
                    for (DownloadTaskListener l : listeners) {
                        l.onTaskProgress(task);
                    }
                }
            }
            if (length < 0) {
                task.totalSize = task.downloadedSize;
            }
        } finally {
            conn.disconnect();
        }
    }
}
