package app.editor.column;

/**
 * Scrolls the document view on its own while a selection is dragged past an edge; an edit that
 * is laid out stops it.
 */
public class AutoScroller {
    /**
     * Starts true; volatile so that a stop() on one thread is seen by a thread reading running.
     */
    private volatile boolean running = true;

    public void stop() {
        running = false;
    }
}
