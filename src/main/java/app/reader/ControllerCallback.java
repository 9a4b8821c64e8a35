package app.reader;

import android.graphics.Bitmap;

/** What the viewer's helpers (BitmapRenderer, the editor) ask of the controller that owns them. */
public interface ControllerCallback {
    int getSelectionState();

    void invalidateView();

    /** A page bitmap that BitmapRenderer drew is ready. */
    void onBitmapRendered(int pageIndex, Bitmap bitmap);
}
