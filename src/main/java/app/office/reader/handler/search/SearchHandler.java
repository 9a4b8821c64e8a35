package app.office.reader.handler.search;

import app.doc.shape.Layer;
import app.docx.layout.DocContext;
import app.document.util.AndroidHost;
import app.editor.column.DocxEditManager;
import app.reader.ReaderView;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds a query in the document's text (the host's PageLoader, which the engine registers),
 * ignoring case, and steps through the matches; the host hears the current match and the count
 * (notifyFindResult). The matches are offsets in the text: the engine that places them on the
 * pages' lines is not in the tree, so no highlight is drawn.
 */
public class SearchHandler {
    private final ReaderView view;
    private String query;
    private final ArrayList<Integer> matches = new ArrayList<>();
    private int current = -1;

    public SearchHandler(ReaderView view, DocContext docContext, DocxEditManager editor) {
        this.view = view;
    }

    public void search(String query) {
        this.query = query;
        matches.clear();
        current = -1;
        AndroidHost.PageLoader loader = view.getPageLoader();
        CharSequence text = loader != null ? loader.getText() : null;
        if (query != null && !query.isEmpty() && text != null) {
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            String needle = query.toLowerCase(Locale.ROOT);
            for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
                matches.add(i);
            }
        }
        if (!matches.isEmpty()) {
            current = 0;
        }
        report();
    }

    private void report() {
        view.getCallback().notifyFindResult(current, matches.size());
    }

    /** The next match, from the last back to the first. */
    public void nextMatch() {
        if (!matches.isEmpty()) {
            current = (current + 1) % matches.size();
            report();
        }
    }

    /** The previous match, from the first back to the last. */
    public void previousMatch() {
        if (!matches.isEmpty()) {
            current = (current - 1 + matches.size()) % matches.size();
            report();
        }
    }

    /** Finds the query again once the text changed (after an edit). */
    public void refreshSearch() {
        if (query != null) {
            search(query);
        }
    }

    public void clearSearchHighlights() {
        matches.clear();
        current = -1;
    }

    public void resetSearch() {
        query = null;
        clearSearchHighlights();
    }

    /** The match highlights of a layer: none while no engine places the matches on lines. */
    public void drawLayer(Canvas canvas, Layer layer, int pass) {
    }
}
