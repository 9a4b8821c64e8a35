/*
 * Runs each posted ReaderTask on one background HandlerThread, in posting order. The start event
 * and execute run on that thread; the result event, if requested, is then posted to the main
 * looper.
 */
package reader.document.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** Runs ReaderTasks one after another on its own thread; results go back to the main thread. */
public class TaskQueue {
	private final HandlerThread thread = new HandlerThread("ReaderTask");
	private final Handler worker;
	private final Handler main = new Handler(Looper.getMainLooper());

	public TaskQueue() {
		// getLooper gives null until the thread is started.
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	public void post(final ReaderTask task) {
		worker.post(new Runnable() {
			@Override
			public void run() {
				if (task.callback != null) {
					task.callback.onTaskEvent(ReaderTask.EVENT_START, task);
				}
				task.execute();
				if (task.postResult && task.callback != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							task.callback.onTaskEvent(ReaderTask.EVENT_RESULT, task);
						}
					});
				}
			}
		});
	}

	public void quit() {
		thread.quitSafely();
	}
}
