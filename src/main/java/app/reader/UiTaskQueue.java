package app.reader;

import android.os.Handler;
import android.os.Looper;

/**
 * The task queue behind ReaderView's post methods: a Handler on the main (UI) thread.
 */
public class UiTaskQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable action) {
        handler.post(action);
    }

    public void postAtFront(Runnable action) {
        // Runs before every queued task, even ones due earlier.
        handler.postAtFrontOfQueue(action);
    }

    public void postDelayed(Runnable action, int delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    /** A task that waits with a delay is taken out of the queue and queued to run now. */
    public void postNow(Runnable delayed) {
        // Matches that same Runnable object only; each of its pending posts is removed, then it is
        // posted once.
        handler.removeCallbacks(delayed);
        handler.post(delayed);
    }

    /** With self set, a call made on the UI thread runs the action at once instead of queueing it. */
    public void postWithFlag(Runnable action, boolean self) {
        // Run inline, it goes before tasks already queued.
        if (self && Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    /** Drops every task still waiting. */
    public void reset() {
        // Only this handler's tasks go; other users of the main looper keep theirs.
        handler.removeCallbacksAndMessages(null);
    }
}
