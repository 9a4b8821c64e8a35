package app.document.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * What the readers need from the Android side: the Context and its assets, the open document's
 * paths, a cache of decoded bitmaps and dip conversion. ReaderView extends it.
 */
public class AndroidHost {

    private Context context;
    private String filePath;
    private String documentPath;
    /** Decoded bitmaps by path and target size, bounded to an eighth of the heap. */
    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public AndroidHost() {
    }

    public AndroidHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public AssetManager getAssets() {
        return context != null ? context.getAssets() : null;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String value) {
        documentPath = value;
    }

    /** Makes filename the document this host shows. */
    public void openDocument(String filename) {
        filePath = filename;
    }

    /** Decodes an image from the assets; null when it is missing or not an image. */
    public Bitmap loadBitmap(String assetName) {
        AssetManager assets = getAssets();
        if (assets == null) {
            return null;
        }
        try (InputStream in = assets.open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public int dipToPx(float dip) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        return Math.round(dip * density);
    }

    public Bitmap getCachedBitmap(String path, RectF bounds) {
        return path == null ? null : bitmaps.get(cacheKey(path, bounds));
    }

    public void cacheBitmap(String path, RectF bounds, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            bitmaps.put(cacheKey(path, bounds), bitmap);
        }
    }

    /**
     * Values of a chart's cell-range formula. This host holds no workbook, so it gives null and
     * the chart keeps its cached values.
     */
    public double[] evaluateFormula(String formula) {
        return null;
    }

    private static String cacheKey(String path, RectF bounds) {
        return bounds == null ? path : path + "@" + Math.round(bounds.width()) + "x" + Math.round(bounds.height());
    }
}
