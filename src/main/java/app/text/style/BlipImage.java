/*
 * Holds an image file path and its decoded bitmap; loadBitmap decodes it on demand and clearBitmap
 * releases the reference.
 */
package app.text.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BlipImage {

    public String path = null;
    public Bitmap bitmap = null;

    public void clearBitmap() {
        bitmap = null;
    }

    public void loadBitmap()  {
        try {
            bitmap = BitmapFactory.decodeFile(path.replace("file://", ""));
        }
        catch(Exception ex) {
        }
        catch(OutOfMemoryError ex) {
        }
    }
}
