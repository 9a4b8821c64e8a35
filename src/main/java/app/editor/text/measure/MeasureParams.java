package app.editor.text.measure;

import app.text.style.TextLayoutSettings;

/**
 * What a line is measured with when the caret is placed on it: the paragraph's style, the writing
 * direction, whether the layout is fixed, and the extra width an empty line starts after.
 */
public class MeasureParams {
    /**
     * Created with the params, so style starts non-null; its fallback starts null until set.
     */
    public Style style = new Style();
    public boolean rtl;
    public boolean fixed;
    public float extraWidth;

    /** The paragraph's alignment (TextRun.ALIGN_*) and the run settings an empty line falls back to. */
    public static class Style {
        public int alignment;
        public TextLayoutSettings fallback;
    }
}
