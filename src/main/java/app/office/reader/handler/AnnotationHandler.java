package app.office.reader.handler;

import app.docx.layout.DocContext;
import app.editor.column.DocxEditManager;
import app.reader.ReaderView;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The notes the reader adds to pages: each note's page and text, in the colour set for them.
 * Notes are taken only while annotating is enabled; each one added tells the host that the
 * document was modified.
 */
public class AnnotationHandler {
    private final ReaderView view;
    private final ArrayList<Bundle> annotations = new ArrayList<>();
    private int color;
    private boolean enabled = true;
    private boolean active;

    public AnnotationHandler(ReaderView view, DocContext docContext, DocxEditManager editor) {
        this.view = view;
    }

    public void setAnnotationColor(int color) {
        this.color = color;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether touches on the page start a note. */
    public void setAnnotationActive(boolean active) {
        this.active = active;
    }

    public void addAnnotation(int page, String text) {
        if (!enabled) {
            return;
        }
        Bundle note = new Bundle();
        note.putInt("page", page);
        note.putString("text", text);
        note.putInt("color", color);
        annotations.add(note);
        view.getCallback().notifyModified(true, false);
    }

    public void clearAnnotations() {
        annotations.clear();
    }
}
