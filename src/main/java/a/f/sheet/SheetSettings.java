package a.f.sheet;

import android.graphics.RectF;

/**
 * The view settings of one sheet: the origin, the cell the view starts at and that cell's bounds,
 * set once when the sheet is first laid out.
 */
public class SheetSettings implements Cloneable {

    protected final AdapterState sheet;
    public int firstRow;
    public int lastRow;
    int originX;
    int originY;
    int cellRow;
    int cellCol;
    RectF bounds;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private volatile boolean ready;

    public SheetSettings(AdapterState sheet) {
        this.sheet = sheet;
    }

    public boolean isLayoutReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /** The row and column the view starts at. */
    public void setCellOffset(int row, int col) {
        cellRow = row;
        cellCol = col;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /** The row of the cell the view starts at (the header row a column filter is set up on). */
    public int getViewWidth() {
        return cellRow;
    }

    /** The column of the cell the view starts at. */
    public int getViewHeight() {
        return cellCol;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. bounds is a mutable RectF, so the copy gets its
        // own, and changing one copy's bounds never moves the other's. sheet stays shared.
        SheetSettings copy = (SheetSettings) super.clone();
        if (bounds != null) {
            copy.bounds = new RectF(bounds);
        }
        return copy;
    }
}
