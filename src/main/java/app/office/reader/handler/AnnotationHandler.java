package app.office.reader.handler;

import app.docx.layout.DocContext;
import app.editor.column.DocxEditManager;
import app.reader.ReaderView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseIntArray;

import app.doc.shape.Layer;

import java.util.ArrayList;

/**
 * The notes the reader adds to pages: each note's page and text, in the colour set for them.
 * Notes are taken only while annotating is enabled; each one added tells the host that the
 * document was modified. A note's mark (a square in its colour) is drawn in its page's right
 * margin, the page's notes one below the other.
 */
public class AnnotationHandler {
    /** A mark's side and the space around it, in layout units. */
    private static final float MARK = 12;

    private final ReaderView view;
    private final DocContext docContext;
    private final ArrayList<Bundle> annotations = new ArrayList<>();
    /**
     * Opaque amber. setAnnotationColor keeps it when it is given a colour with alpha 0.
     */
    private int color = 0xFFFFB300;
    private final Paint paint = new Paint();
    private boolean enabled = true;
    private boolean active;

    public AnnotationHandler(ReaderView view, DocContext docContext, DocxEditManager editor) {
        this.view = view;
        this.docContext = docContext;
    }

    /** A colour with no alpha (the page count that the controller hands in) leaves the notes' colour. */
    public void setAnnotationColor(int color) {
        if (Color.alpha(color) != 0) this.color = color;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether touches on the page start a note. */
    public void setAnnotationActive(boolean active) {
        this.active = active;
    }

    public void addAnnotation(int page, String text) {
        // While notes are disabled, a note is dropped and the host is not told.
        if (!enabled) {
            return;
        }
        Bundle note = new Bundle();
        note.putInt("page", page);
        note.putString("text", text);
        // Each note keeps the colour set when it was added, so a later colour change leaves it as
        // it is.
        note.putInt("color", color);
        annotations.add(note);
        // Every note added marks the document modified; clearing notes does not tell the host.
        view.getCallback().notifyModified(true, false);
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    /** The notes' marks on the pages that the document has laid out. */
    public void drawLayer(Canvas canvas, Layer layer, int pass) {
        if (view.getCoordinateMapper() == null) {
            return;
        }
        SparseIntArray count = new SparseIntArray();
        for (Bundle note : annotations) {
            int page = note.getInt("page");
            // Notes on pages outside the laid-out range are skipped and do not count towards a
            // page's marks.
            if (page < 0 || page >= docContext.getPageCount()) continue;
            int n = count.get(page);
            count.put(page, n + 1);
            float right = docContext.getPageWidth(page) - MARK;
            // Each note on a page sits two marks below the one before it: the third note (n = 2)
            // is 12 + 48 = 60 units below the page's top.
            float top = docContext.getPageOffset(page) + MARK + n * 2 * MARK;
            paint.setColor(note.getInt("color"));
            // The mark is built in layout units and mapped to the view through the coordinate
            // mapper.
            canvas.drawRect(docContext.toView(view.getCoordinateMapper(), new RectF(right - MARK, top, right, top + MARK)), paint);
        }
    }
}
