package app.document.math;

/** Space in pixels around a rendered formula, in Android's order (left, top, right, bottom). */
public class Padding {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * The fields are final; make a new Padding to change a side.
     */
    public Padding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
