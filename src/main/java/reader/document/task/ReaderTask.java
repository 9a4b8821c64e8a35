package reader.document.task;

/**
 * Work that runs on a TaskQueue's thread. The callback hears event 1 on the queue's thread before
 * the work, and event 2 on the main thread after it when postResult is set.
 */
public abstract class ReaderTask {
	public static final int EVENT_START = 1;
	public static final int EVENT_RESULT = 2;

	public TaskCallback callback;
	/**
	 * Off by default: no EVENT_RESULT is posted.
	 */
	public boolean postResult = false;

	protected abstract void execute();

	public interface TaskCallback {
		/**
		 * TaskQueue ignores the value returned.
		 */
		int onTaskEvent(int event, ReaderTask task);
	}
}
