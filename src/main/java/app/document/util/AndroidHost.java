package app.document.util;

import app.editor.column.AutoScroller;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.LruCache;

import app.document.math.MathProcessor;
import app.document.support.DocTypeNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the readers need from the Android side: the Context and its assets, the open document's
 * paths and type, a cache of decoded bitmaps, dip conversion, a background thread, and what the
 * document's engine reports (page loading, encryption, content counts). ReaderView extends it.
 */
public class AndroidHost {

    /** The open document's engine as the host reaches it; the engine registers it. */
    public interface PageLoader {
        /** Lays out the pages up to pageCount; force asks for it even when it is not due yet. */
        void preload(int pageCount, boolean force);

        /** The document's text, for the statistics. */
        CharSequence getText();

        int getImageCount();

        int getTableCount();

        boolean isEncrypted();
    }

    private Context context;
    private String filePath;
    private String documentPath;
    private int docType;
    private String resourceDir;
    private boolean actionTypeEnabled;
    private volatile boolean destroyed;
    private PageLoader pageLoader;
    private ExecutorService background;
    private long englishCharCount;
    private long numberCount;
    private long allCharCount;
    private long imageCount;
    private long tableCount;
    /** Decoded bitmaps by path and target size, bounded to an eighth of the heap. */
    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private MathProcessor processor;
    private AutoScroller scroller;

    public AndroidHost() {
    }

    public AndroidHost(Context context) {
        this.context = context;
    }

    /** The environment this host's formulas are laid out in. */
    public MathProcessor getProcessor() {
        if (processor == null) {
            processor = new MathProcessor();
        }
        return processor;
    }

    public Context getContext() {
        return context;
    }

    /** For a host made with the no-argument constructor (ReaderView). */
    public void setContext(Context context) {
        this.context = context;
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

    /** Makes filename the document this host shows; its type is read from its first bytes. */
    public void openDocument(String filename) {
        filePath = filename;
        docType = filename == null ? 0 : DocTypeNames.typeOf(filename);
    }

    /** One of DocTypeNames' types. */
    public int getDocType() {
        return docType;
    }

    public boolean isEncrypted() {
        return pageLoader != null && pageLoader.isEncrypted();
    }

    /** The folder that holds the reader's page resources (docreader.html); the host sets it. */
    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    /** Whether the host asked to be told the action type (callback 100). */
    public boolean isActionTypeEnabled() {
        return actionTypeEnabled;
    }

    public void setActionTypeEnabled(boolean enabled) {
        actionTypeEnabled = enabled;
    }

    /** The scroller that runs while a selection is dragged (none until the editor starts one). */
    public AutoScroller getScroller() {
        return scroller;
    }

    public PageLoader getPageLoader() {
        return pageLoader;
    }

    public void setPageLoader(PageLoader loader) {
        pageLoader = loader;
    }

    /** The host closes the reader: tasks still to come see isDestroyed, loads see isStopRequested. */
    public void destroy() {
        destroyed = true;
        synchronized (this) {
            if (background != null) {
                background.shutdown();
            }
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** A load started after the host closed the reader stops (word.convert.PageProcessor). */
    public boolean isStopRequested() {
        return destroyed;
    }

    /** Runs the task on the host's background thread, one task after another. */
    public synchronized void postBackground(Runnable task) {
        if (background == null) {
            background = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "ReaderBackground");
                thread.setDaemon(true);
                return thread;
            });
        }
        if (!background.isShutdown()) {
            background.execute(task);
        }
    }

    /**
     * Counts the document's content, as the engine gives it: English letters, digits, every
     * character that is not white space, pictures and tables. The getters give the last counts.
     */
    public void collectStatistics() {
        long letters = 0, digits = 0, all = 0;
        CharSequence text = pageLoader != null ? pageLoader.getText() : null;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    letters++;
                } else if (c >= '0' && c <= '9') {
                    digits++;
                }
                if (!Character.isWhitespace(c)) {
                    all++;
                }
            }
        }
        englishCharCount = letters;
        numberCount = digits;
        allCharCount = all;
        imageCount = pageLoader != null ? pageLoader.getImageCount() : 0;
        tableCount = pageLoader != null ? pageLoader.getTableCount() : 0;
    }

    public long getEnglishCharCount() {
        return englishCharCount;
    }

    public long getNumberCount() {
        return numberCount;
    }

    public long getAllCharCount() {
        return allCharCount;
    }

    public long getImageCount() {
        return imageCount;
    }

    public long getTableCount() {
        return tableCount;
    }

    /** The document's path and type name with the last counts. */
    public Bundle getBookInfo() {
        Bundle info = new Bundle();
        info.putString("path", filePath);
        info.putString("realtype", DocTypeNames.nameOf(docType));
        info.putLong("english_character_count", englishCharCount);
        info.putLong("number_count", numberCount);
        info.putLong("all_character_count", allCharCount);
        info.putLong("image_count", imageCount);
        info.putLong("table_count", tableCount);
        return info;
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
