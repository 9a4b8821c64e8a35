package a.f.sheet;

import app.document.util.DocError;
import app.document.util.DocException;

/**
 * The open workbook that the sheet parsers work for. This holds the part they use so far: the
 * cancel checks of long loops and the workbook's default cell style.
 */
public class SheetContext {

    private volatile boolean released = false;
    /** The default cell style index, or -1 when the workbook sets none. */
    protected int defaultStyle = -1;

    /**
     * Called on each step of a long loop; throws once the workbook has been released.
     */
    public void advance() throws DocException {
        checkState();
    }

    public void checkState() throws DocException {
        if (released) {
            throw new DocException(DocError.OPERATION_CANCELLED, "released");
        }
    }

    public boolean hasDefaultStyle() {
        return defaultStyle >= 0;
    }

    public int getDefaultStyle() {
        return defaultStyle;
    }

    /**
     * Closes the workbook; parsing still running on it stops at its next check.
     */
    public void release() {
        released = true;
    }
}
