/*
 * Single-method callback that is handed a Bitmap through onBitmap.
 */
package app.drawing.shape;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
