package app.office.reader.handler.search;

import app.doc.shape.Layer;
import app.docx.layout.DocContext;
import app.document.util.AndroidHost;
import app.editor.column.DocxEditManager;
import app.editor.column.LayoutNode;
import app.editor.column.PageController;
import app.reader.ReaderView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds a query in the document's text (the host's PageLoader, which the engine registers),
 * ignoring case, and steps through the matches; the host hears the current match and the count
 * (notifyFindResult). The matches are offsets in the text, which the document places on its
 * laid-out lines (DocContext.caretAt); their rectangles (a PageController's) are drawn on the
 * pages that show them, the current one stronger. The page view scrolls the current match into sight.
 */
public class SearchHandler {
    private final ReaderView view;
    private final DocContext docContext;
    private final Paint paint = new Paint();
    private final Paint currentPaint = new Paint();
    private String query;
    private final ArrayList<Integer> matches = new ArrayList<>();
    private int current = -1;

    public SearchHandler(ReaderView view, DocContext docContext, DocxEditManager editor) {
        this.view = view;
        this.docContext = docContext;
        // Both highlight colours are translucent, so the text shows through; the current match is
        // the stronger one.
        paint.setColor(0x66FFD700);
        currentPaint.setColor(0x99FF8C00);
    }

    public void search(String query) {
        find(query);
        showCurrent();
    }

    private void find(String query) {
        this.query = query;
        matches.clear();
        current = -1;
        AndroidHost.PageLoader loader = view.getPageLoader();
        CharSequence text = loader != null ? loader.getText() : null;
        if (query != null && !query.isEmpty() && text != null) {
            // Locale.ROOT makes the matching independent of the device's language.
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            String needle = query.toLowerCase(Locale.ROOT);
            // The next search starts after the end of a match, so matches never overlap: "aa" in
            // "aaaa" is found at 0 and 2.
            for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
                matches.add(i);
            }
        }
        // current is 0 when there is a match and -1 when there is none. The host is told in both
        // cases, so an empty result clears its count.
        if (!matches.isEmpty()) {
            current = 0;
        }
        report();
    }

    private void report() {
        view.getCallback().notifyFindResult(current, matches.size());
    }

    /** The page view scrolls the current match into sight. */
    private void showCurrent() {
        // Layer 0 is the document's body. Without it, or without a mapper, nothing scrolls.
        Layer body = docContext.getLayer(0);
        if (current < 0 || body == null || view.getCoordinateMapper() == null) return;
        PageController controller = new PageController(docContext.getDocument());
        controller.attach(body);
        ArrayList<RectF> rects = rectsOf(current, controller);
        if (rects != null && !rects.isEmpty()) {
            // The view scrolls to the first line of the match.
            view.getCoordinateMapper().getSettings().scrollIntoView(docContext.toView(view.getCoordinateMapper(), rects.get(0)));
        }
    }

    /** Match i's rectangles in the body layer (a line each), or null. */
    private ArrayList<RectF> rectsOf(int i, PageController controller) {
        LayoutNode from = docContext.caretAt(matches.get(i));
        // The match ends its query's length after its start. If either offset has no caret, the
        // match has no rectangles.
        LayoutNode to = docContext.caretAt(matches.get(i) + query.length());
        return from != null && to != null ? controller.collectRects(from, to, null, 0) : null;
    }

    /** The next match, from the last back to the first. */
    public void nextMatch() {
        if (!matches.isEmpty()) {
            // This wraps from the last match to the first.
            current = (current + 1) % matches.size();
            report();
            showCurrent();
        }
    }

    /** The previous match, from the first back to the last. */
    public void previousMatch() {
        if (!matches.isEmpty()) {
            current = (current - 1 + matches.size()) % matches.size();
            report();
            showCurrent();
        }
    }

    /** Finds the query again once the text changed (after an edit). */
    public void refreshSearch() {
        // Finding the query again puts current back on the first match, and the view does not
        // scroll.
        if (query != null) {
            find(query);
        }
    }

    public void clearSearchHighlights() {
        // The query is kept, so refreshSearch still finds it again; the host is not told.
        matches.clear();
        current = -1;
    }

    public void resetSearch() {
        query = null;
        clearSearchHighlights();
    }

    /** The matches' highlights, on the pages of the document's body layer. */
    public void drawLayer(Canvas canvas, Layer layer, int pass) {
        Layer body = docContext.getLayer(0);
        // After resetSearch the query is null and nothing is drawn.
        if (body == null || view.getCoordinateMapper() == null || query == null) {
            return;
        }
        // A controller is built on each draw over the body layer as it stands.
        PageController controller = new PageController(docContext.getDocument());
        controller.attach(body);
        for (int i = 0; i < matches.size(); i++) {
            ArrayList<RectF> rects = rectsOf(i, controller);
            for (int r = 0; rects != null && r < rects.size(); r++) {
                canvas.drawRect(docContext.toView(view.getCoordinateMapper(), rects.get(r)), i == current ? currentPaint : paint);
            }
        }
    }
}
