/*
 * Does nothing in every method; TaskExecutor.stop queues one to wake a worker blocked on take().
 */
package com.tencent.mttreader.task;

import com.tencent.mttreader.LoadState;

public class NoopTask implements Task {

	@Override
	public void setHost(LoadState loadState) {

	}

	@Override
	public void execute() {

	}

	@Override
	public void cancel() {

	}

	@Override
	public void clear() {

	}
}
