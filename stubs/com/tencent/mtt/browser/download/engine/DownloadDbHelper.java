// Stand-in for the host browser download engine's task database: the tasks of this process, in
// memory, oldest first.
package com.tencent.mtt.browser.download.engine;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbHelper {
    private final List<DownloadTask> tasks = new ArrayList<>();

    synchronized void add(DownloadTask task) {
        tasks.add(task);
    }

    synchronized void remove(DownloadTask task) {
        tasks.remove(task);
    }

    public synchronized List<DownloadTask> getAllDownloadList() {
        return new ArrayList<>(tasks);
    }

    /** The newest task for url, in any state, or null. */
    synchronized DownloadTask getTaskByUrl(String url) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getUrl().equals(url)) {
                return tasks.get(i);
            }
        }
        return null;
    }

    /** The newest completed task for url, or null. */
    public synchronized DownloadTask getDownloadedTask(String url) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DownloadTask task = tasks.get(i);
            if (task.getUrl().equals(url) && task.getStatus() == DownloadTask.STATUS_COMPLETED) {
                return task;
            }
        }
        return null;
    }

    public synchronized DownloadTask getDownloadTask(int taskId) {
        for (DownloadTask task : tasks) {
            if (task.getTaskId() == taskId) {
                return task;
            }
        }
        return null;
    }
}
