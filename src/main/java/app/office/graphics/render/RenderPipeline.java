package app.office.graphics.render;

import android.content.Context;

import app.document.math.MathProcessor;
import app.document.math.layout.Layout;
import app.office.graphics.image.source.ImageSource;

/**
 * The pictures (formula sources with their effects) that one FormulaRenderer lays out and draws,
 * in a row.
 */
public class RenderPipeline extends Layout {

    public RenderPipeline(Context context) {
        super(new MathProcessor());
    }

    /**
     * Each source becomes the next node of the row, in the order the calls come.
     */
    public void add(ImageSource source) {
        addNode(source);
    }
}
