package app.reader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import app.docx.layout.DocContext;

/**
 * The thread that draws page bitmaps for the host: each request gives the page drawn by the
 * document (its laid-out rows) into a bitmap of the asked size on the page's colour, handed to the
 * callback.
 */
public class BitmapRenderer {
    private final DocContext document;
    private final ControllerCallback callback;
    private final HandlerThread thread;
    private Handler handler;
    /**
     * Volatile since setLocked and render may be called on different threads.
     */
    private volatile boolean locked;

    public BitmapRenderer(DocContext document, ControllerCallback callback, String name) {
        this.document = document;
        this.callback = callback;
        this.thread = new HandlerThread(name);
    }

    public void start() {
        thread.start();
        // Made only after start, as the thread's looper exists only then; a render before start
        // finds no handler.
        handler = new Handler(thread.getLooper());
    }

    public void stop() {
        // Tasks already due still run; later posts are refused.
        thread.quitSafely();
    }

    /** While locked (the view is moving), a request replaces those not drawn yet. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Draws page pageIndex at width x height pixels on color, on the renderer's thread. */
    public void render(int pageIndex, int width, int height, int color) {
        if (locked) {
            // While locked, every request still waiting is dropped, so only the newest is drawn; a
            // page being drawn now still finishes.
            handler.removeCallbacksAndMessages(null);
        }
        handler.post(() -> {
            // Checked when the task runs, as the page count may change after posting; such a
            // request is dropped with no callback.
            if (pageIndex < 0 || pageIndex >= document.getPageCount() || width <= 0 || height <= 0) {
                return;
            }
            Bitmap bitmap = document.renderPage(pageIndex, width, height, color);
            callback.onBitmapRendered(pageIndex, bitmap);
        });
    }
}
