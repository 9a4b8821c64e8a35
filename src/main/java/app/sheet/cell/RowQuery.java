package app.sheet.cell;

import a.f.sheet.CellContext;

/**
 * An edit of one cell on its way through the sheet's row sinks: the shared strings give it a
 * string index, the row provider finds its row.
 */
public class RowQuery {

    /** What the edit changes. */
    public enum ChangeKind {CONTENT, FONT_STYLE, FILL_STYLE, BORDER_STYLE}

    /** 1-based row and column of the cell. */
    public int row;
    public int columnNumber;
    /** The shared string of the new text, -1 for none. */
    public int stringIndex = -1;
    /**
     * Text and kind are fixed. Row, column, stringIndex and the result stay open for the sinks to
     * fill in.
     */
    final String text;
    final ChangeKind kind;
    CellContext result;

    public RowQuery(int row, int columnNumber, String text, ChangeKind kind) {
        this.row = row;
        this.columnNumber = columnNumber;
        this.text = text;
        this.kind = kind;
    }

    public String getText() {
        return text;
    }

    public ChangeKind getKind() {
        return kind;
    }

    /** The row that the edit lands in, null while it is not loaded. */
    public void setResult(CellContext row) {
        result = row;
    }

    public CellContext getResult() {
        return result;
    }

    /**
     * True once a sink has set a row; setResult(null) makes it incomplete again.
     */
    public boolean isComplete() {
        return result != null;
    }
}
