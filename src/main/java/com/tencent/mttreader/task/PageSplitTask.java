/*
 * Lays out the pages of one chapter on the executor's worker thread. execute checks the id, loads
 * the chapter if the host lacks it, and seeds an empty chapter with a page at its start. It then
 * lays out pages one after another from where the last page's visible range ends, appending each
 * to chapter.marks, up to BATCH_SIZE pages unless host.splitAll is set. cancel, called from
 * another thread, sets stopped under the lock that guards each append. TaskExecutor pools
 * instances and resets them through clear.
 */
package com.tencent.mttreader.task;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.ReaderBridge;
import com.tencent.mttreader.ReaderPage;
import com.tencent.mttreader.TextChapter;
import com.tencent.mttreader.TextPosition;

import java.util.concurrent.locks.ReentrantLock;

public class PageSplitTask implements Task {
	private static final String TAG = "TaskPageSplit";
	private static int BATCH_SIZE = 10;
	private ReentrantLock lock = new ReentrantLock();
	private int chapterId = -1;
	private LoadState host;
	private boolean stopped;
	private TextPosition pendingPos;
	private TextPosition position = new TextPosition();

	public void setChapterId(int id) {
		chapterId = id;
	}

	@Override
	public void cancel() {
		lock.lock();
		stopped = true;
		lock.unlock();
		LoadState host = this.host;
		if (host != null) {
			host.onSplitCancelled();
		}
	}

	@Override
	public void execute() {
		// Valid ids run from 1 to count - 1, so with 5 chapters both 0 and 5 fail; setHost must
		// come first, since host is dereferenced here.
		if (chapterId < 1 || chapterId > host.getChapterCount() - 1) {
			host.onSplitFailed(chapterId);
			return;
		}
		stopped = false;
		log(TAG, "splite doTask id:" + chapterId);
		int perCount = 0;
		int batchSize = host.splitAll ? Integer.MAX_VALUE : BATCH_SIZE;
		TextChapter chapter = host.getChapter(chapterId);
		if (chapter == null) {
			log(TAG, "PageSplitTask get rcd content id:" + this.chapterId);
			host.loadChapter(chapterId, true);
			chapter = host.getChapter(chapterId);
			if (chapter == null) {
				log(TAG, "PageSplitTask get rcd content failed:" + this.chapterId);
				host.onSplitFailed(chapterId);
				return;
			}
		}
		// a chapter without pages starts with a page at its beginning
		if (chapter.marks.size() == 0) {
			ReaderPage page = new ReaderPage();
			page.extendContentRange(new TextPosition(chapterId, 0, 0));
			host.layoutPage(page);
			chapter.marks.add(page);
		}
		position.copyFrom(chapter.marks.lastElement().getVisibleRange());
		// Once layout has passed pendingPos it is dropped, and it is handed to the host first only
		// when its charOffset equals chapterId.
		if (!stopped && pendingPos != null && pendingPos.isValid()
				&& pendingPos.isBefore(position)) {
			if (pendingPos.charOffset == chapterId) {
				host.onPendingPositionReady(pendingPos);
			}
			pendingPos = null;
		}
		log(TAG, "mPos set to:" + position + ", lastElement"
				+ chapter.marks.lastElement().getContentRange() + ", endPos:"
				+ chapter.marks.lastElement().getVisibleRange());
		// A dirty chapter was already split to its end and a copy is not split here; both return
		// without any host callback.
		if (chapter.dirty || chapter.isCopy) {
			return;
		}

		while (!stopped && !chapter.hasNoSegmentAt(position.paragraphIndex)
				&& (perCount < batchSize && position.charOffset >= 0)) {
			if (chapter.isCopy) {
				log(TAG, "PageSplitTask rcd is dirty title:" + chapter.startText);
				host.onSplitFailed(chapterId);
				return;
			}
			try {
				ReaderPage page = new ReaderPage();
				page.extendContentRange(position);
				host.layoutPage(page);
				// If cancel holds the lock, tryLock fails and the laid-out page is dropped, though
				// position still advances.
				if (lock.tryLock() && !stopped) {
					chapter.marks.add(page);
				}

				if (lock.isHeldByCurrentThread()) {
					lock.unlock();
				}
				position.copyFrom(page.getVisibleRange());
				++perCount;
				if (!stopped && pendingPos != null && pendingPos.isValid()
						&& pendingPos.isBefore(position)) {
					if (pendingPos.charOffset == chapterId) {
						host.onPendingPositionReady(pendingPos);
					}
					pendingPos = null;
				}
				log(TAG, "splite new Page start:" + page.getContentRange() + ", end:"
						+ page.getVisibleRange() + ", title:" + chapter.startText);
			} catch (Throwable t) {
				host.onSplitFailed(chapterId);
				if (!stopped) {
					t.printStackTrace();
					return;
				} else {
					return;
				}

			}
		}

		// Running out of segments marks the chapter dirty, which makes later execute calls and
		// addSplitTask skip it.
		if (!stopped && chapter.hasNoSegmentAt(position.paragraphIndex)) {
			chapter.dirty = true;
		}
		log(TAG, "PageSplitTask splitChapterComplete:" + position.charOffset
				+ ", total paragraph count:" + chapter.getSegments().size());
		if (!stopped) {
			host.onSplitFinished(chapterId);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PageSplitTask)) {
			return false;
		}
		PageSplitTask rt = (PageSplitTask) obj;
		return chapterId == rt.chapterId;
	}

	@Override
	public void setHost(LoadState loadState) {
		this.host = loadState;
	}

	public void setPendingPos(TextPosition pendingPos) {
		this.pendingPos = pendingPos;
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
	 * Resets the task for reuse from the pool; stopped and position are left as they are, since
	 * execute resets both.
	 */
	@Override
	public void clear() {
		log(TAG, "TaskPageSplite clearTask id:" + this.chapterId);
		host = null;
		chapterId = -1;
		pendingPos = null;
	}
}
