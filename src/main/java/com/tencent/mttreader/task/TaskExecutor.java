/*
 * Runs Tasks one at a time on a single worker thread that drains a bounded queue of 20. The worker
 * holds lock around each execute, so another thread that takes it through execute() and keeps it
 * until releaseLock holds the worker back before its next task. Split tasks come from a pool of 20
 * reused instances. splitQueued and renderQueued skip repeat adds for a chapter id or content
 * range until they are cleared. stop ends the loop, which then empties the queue.
 */
package com.tencent.mttreader.task;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.PageSurface;
import com.tencent.mttreader.ReaderBridge;
import com.tencent.mttreader.TextChapter;
import com.tencent.mttreader.TextPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class TaskExecutor implements Runnable {
	private static final String LOG_TAG = "PSS";
	final ArrayBlockingQueue<Task> taskQueue;
	final ReentrantLock lock = new ReentrantLock();
	final AtomicBoolean running = new AtomicBoolean(true);
	private boolean started = false;
	private ArrayBlockingQueue<PageSplitTask> taskPool = null;
	private Task currentTask;
	private LoadState host;
	private String threadName;
	Thread worker;
	private HashSet<TextPosition> renderQueued = new HashSet<TextPosition>();
	private HashSet<Integer> splitQueued = new HashSet<Integer>();

	public TaskExecutor(LoadState loadState, String name) {
		taskQueue = new ArrayBlockingQueue<Task>(20);
		taskPool = new ArrayBlockingQueue<PageSplitTask>(20);
		for (int i = 0; i < 20; ++i) {
			taskPool.offer(new PageSplitTask());
		}
		host = loadState;
		threadName = name;
	}

	private void log(String TAG, String logcontent) {
		LoadState host = this.host;
		if (host != null) {
			ReaderBridge bridge = host.bridge;
			if (bridge != null) {
				bridge.notifyLog(TAG, logcontent);
			}
		}
	}

	/**
	 * Queued split tasks go back to the pool, but splitQueued and renderQueued keep their entries,
	 * so repeat adds stay skipped until clearSplitTask, clearRenderTask or clearQueued runs.
	 */
	public void cancel() {
		log(LOG_TAG, "cancleQueue");
		ArrayList<Task> tmpList = new ArrayList<Task>();
		taskQueue.drainTo(tmpList);
		for (Task t : tmpList) {
			if (t instanceof PageSplitTask) {
				taskPool.offer((PageSplitTask) t);
			}
		}
	}

	/**
	 * Never blocks; when this thread already holds the lock it returns true without taking it
	 * again, so a single releaseLock frees it.
	 */
	public boolean execute() {
		if (lock.isHeldByCurrentThread()) {
			return true;
		}

		if (lock.tryLock()) {
			return true;
		}

		return false;
	}

	public void clearQueued() {
		splitQueued.clear();
		renderQueued.clear();
	}

	public void releaseLock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * started is never reset, so only the first call spawns the low-priority worker.
	 */
	public void start() {
		if (started) {
			return;
		}

		started = true;
		running.set(true);
		worker = new Thread(this, threadName);
		worker.setPriority(Thread.MIN_PRIORITY + 1);
		worker.start();

		log(LOG_TAG, "ReaderService started");
	}

	/**
	 * With running false the loop exits after its next take, and a null host makes any task taken
	 * in between be skipped rather than run.
	 */
	public void stop() {
		log(LOG_TAG, "PageSplitService stop");
		running.set(false);
		// wakes the worker blocked on take()
		taskQueue.offer(new NoopTask());
		host = null;
	}

	public void cancelCurrent() {
		Task t = currentTask;
		if (t != null) {
			t.cancel();
		}
	}

	/**
	 * currentTask is set before the lock is taken, so cancelCurrent can reach a task still waiting
	 * for the lock; the finally block clears each task and returns split tasks to the pool.
	 */
	@Override
	public void run() {
		try {
			while (running.get()) {
				currentTask = taskQueue.take();
				if (host == null || currentTask == null) {
					continue;
				}
				if (currentTask instanceof NoopTask) {
					break;
				}
				try {
					lock.lock();
					currentTask.execute();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					if (currentTask != null) {
						currentTask.clear();
						if (currentTask instanceof PageSplitTask) {
							taskPool.offer((PageSplitTask) currentTask);
						}
					}
					currentTask = null;
					lock.unlock();
				}
			}
		} catch (Throwable t) {
			log(LOG_TAG,
					Thread.currentThread().getName()
							+ ": ReaderService service executor failed: "
							+ t.getMessage());
			t.printStackTrace();
		} finally {
			taskQueue.clear();
		}
	}

	public void clearSplitTask(int id) {
		log(LOG_TAG, "clear SplitTask id:" + id);
		splitQueued.remove(id);
	}

	/**
	 * Rejects ids outside 1..count-1 and chapters already split to their end (dirty); when a full
	 * queue makes offer fail, the id is unmarked so a later add can retry.
	 */
	public void addSplitTask(int id, TextPosition pendingPos) {
		if (null == host) {
			return;
		}

		if (id < 1 || id > host.getChapterCount() - 1) {
			return;
		}

		TextChapter it = host.getChapter(id);
		if (it != null && it.dirty) {
			return;
		}

		PageSplitTask t = taskPool.poll();
		if (t == null) {
			t = new PageSplitTask();
		}
		t.setHost(host);
		t.setChapterId(id);
		t.setPendingPos(pendingPos);
		log(LOG_TAG, "add Splited Task chapterId:" + id + ", t:" + t);
		try {
			if (!splitQueued.contains(id)) {
				log(LOG_TAG, "real addTask chapterId:" + id);
				splitQueued.add(id);
				if (!taskQueue.offer(t)) {
					splitQueued.remove(id);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void clearRenderTask(TextPosition pos) {
		log(LOG_TAG, "clear RenderTask pos:" + pos);
		renderQueued.remove(pos);
	}

	/**
	 * Deduplicated by the page's content range, which is unmarked again when the full queue
	 * refuses the task.
	 */
	public void addRenderTask(PageSurface page) {
		RenderPageTask t = new RenderPageTask();
		t.setHost(host);
		t.setPage(page);
		log(LOG_TAG, "addRenderTask startPos:" + page.getContentRange()
				+ ", pageId:" + page.pageTop);
		try {
			if (!renderQueued.contains(page.getContentRange())) {
				renderQueued.add(page.getContentRange());
				log(LOG_TAG, "real addRenderTask startPos:"
						+ page.getContentRange() + ", pageId:" + page.pageTop);
				if (!taskQueue.offer(t)) {
					renderQueued.remove(page.getContentRange());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a menu parse unless one is already queued or running; ParserMenuTask equality makes
	 * any two such tasks match.
	 */
	public void clear() {
		Task t = new ParserMenuTask();
		t.setHost(host);
		try {
			if (!taskQueue.contains(t) && (null == currentTask || !currentTask.equals(t))) {
				taskQueue.offer(t);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
