package app.reader.config.display;

/**
 * Display constants of the document view.
 */
public class ReaderConfig {
    /** Page mode: pages are shown as rendered page images. ReaderTheme starts in it. */
    public static final int PM_IMAGE = 0;
}
