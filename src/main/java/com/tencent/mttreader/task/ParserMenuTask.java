/*
 * Has the host parse the menu and passes any non-null result to onMenuParsed. Every ParserMenuTask
 * equals every other, which TaskExecutor.clear relies on to avoid queuing a second one.
 */
package com.tencent.mttreader.task;

import com.tencent.mttreader.LoadState;

public class ParserMenuTask implements Task {
	private static final String TAG = "TaskParserMenu";
	private LoadState host;

	@Override
	public void setHost(LoadState loadState) {
		host = loadState;
	}

	@Override
	public void execute() {
		Object menuInfo = host.parseMenu();
		if (menuInfo != null) {
			host.onMenuParsed(menuInfo);
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public boolean equals(Object obj) {
		host.bridge.notifyLog(TAG, "Task equal");
		return (obj instanceof ParserMenuTask);
	}

	@Override
	public void clear() {
		host = null;
	}
}
