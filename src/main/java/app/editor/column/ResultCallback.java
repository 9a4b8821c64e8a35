package app.editor.column;

/** Told when a queued layout action with a secondary frame has been drained (ActionQueue.attachResult). */
public interface ResultCallback {
    void onResult(Object payload, int code);
}
