package app.sheet.shape;

import app.drawing.shape.StyleCallback;

/**
 * One part of a table style (a band, the first row ...): the fill and lines its cells fall back
 * to, and the text parameters handed to their text.
 */
public class TableBorder {
    /**
     * Both are null until set, so the part then adds no fallback and no text parameters.
     */
    public FallbackStyle fallback = null;
    public StyleCallback textParams = null;
}
