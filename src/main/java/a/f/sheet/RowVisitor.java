package a.f.sheet;

/**
 * Walks rows. A walk over row objects calls visit(RowItem); a walk over positions calls
 * visit(int, float, float) with the row number, top and height.
 */
public abstract class RowVisitor {

    /** Returns whether the walk goes on. */
    public boolean visit(RowItem row) {
        // Unless overridden, the walk never stops early.
        return true;
    }

    /**
     * Does nothing unless overridden.
     */
    public void visit(int row, float top, float height) {
    }
}
