/*
 * Renders one PageSurface through the host on the worker thread, repeating while the page's dirty
 * flag is set. It reports onPageRendered only if the last render succeeded and the task was not
 * cancelled. cancel sets stopped under the lock that execute tries before the callback, then
 * removes pending handler messages with what 2. Two tasks are equal when they hold the same page
 * object.
 */
package com.tencent.mttreader.task;

import android.os.Handler;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.PageSurface;

import java.util.concurrent.locks.ReentrantLock;

public class RenderPageTask implements Task {
	private static final String TAG = "TaskRenderPage";
	private ReentrantLock lock = new ReentrantLock();
	private PageSurface page;
	private LoadState host;
	private boolean stopped;

	public void setPage(PageSurface page) {
		this.page = page;
	}

	@Override
	public void cancel() {
		lock.lock();
		stopped = true;
		lock.unlock();
		LoadState host = this.host;
		if (host != null) {
			Handler handler = host.handler;
			if (handler != null) {
				handler.removeMessages(2);
			}
		}
	}

	@Override
	public void execute() {
		boolean rendSucc = host.renderPage(this.page);
		// Clearing dirty before each re-render means a page marked dirty again during rendering
		// gets another pass.
		while (this.page.dirty) {
			page.dirty = false;
			rendSucc = host.renderPage(this.page);
		}
		if (rendSucc && lock.tryLock() && !stopped) {
			try {
				String message = "render success:" + this.page + ", startPos:"
						+ this.page.getContentRange();
				host.onPageRendered(page);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				lock.unlock();
			}
			return;
		}
		String message = "render failed:" + this.page + ", startPos:"
				+ this.page.getContentRange() + ", mStop" + stopped;
	}

	@Override
	public boolean equals(Object obj) {
		host.bridge.notifyLog(TAG, "Task equal");
		if (obj == null || !(obj instanceof RenderPageTask)) {
			return false;
		}
		RenderPageTask rt = (RenderPageTask) obj;
		return page == rt.page;
	}

	@Override
	public void setHost(LoadState loadState) {
		this.host = loadState;
	}

	@Override
	public void clear() {
		host = null;
		page = null;
	}
}
