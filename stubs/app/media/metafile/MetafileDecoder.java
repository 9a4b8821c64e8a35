package app.media.metafile;

import android.graphics.Bitmap;

import java.io.InputStream;

import app.document.util.AndroidHost;

/**
 * Stand-in for the WMF/EMF metafile renderer, which is not part of this tree. It renders nothing:
 * decode() gives null, so a picture fill of a metafile stays empty.
 */
public class MetafileDecoder {
    public static final int TYPE_WMF = 1;
    public static final int TYPE_EMF = 2;

    public MetafileDecoder(AndroidHost host, InputStream in, int type, int reqWidth, int reqHeight) {
    }

    public Bitmap decode() {
        return null;
    }
}
