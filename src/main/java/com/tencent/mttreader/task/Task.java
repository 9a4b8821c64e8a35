/*
 * Unit of work for TaskExecutor, which sets the host, runs execute, then calls clear.
 */
package com.tencent.mttreader.task;

import com.tencent.mttreader.LoadState;

public interface Task {
     void setHost(LoadState loadState);

    void execute();

    void cancel();

    @Override
    boolean equals(Object o);

    void clear();
}
