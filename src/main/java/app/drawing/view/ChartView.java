package app.drawing.view;

import android.graphics.Canvas;
import android.view.View;

import com.quaviza.cchart.component.ChartNode;

/**
 * A view of the chart's own small view system (no Android Context): it is measured with Android
 * measure specs, laid out in its parent's coordinates and draws itself translated to its place.
 */
public class ChartView {
    /** The size the last layout gave, in pixels. */
    public int width;
    public int height;
    /**
     * Position of the view's top-left corner in its parent's coordinates; layout sets it and draw
     * translates the canvas by it.
     */
    private int left;
    private int top;
    /**
     * May hold the state bits that resolveSizeAndState sets above the size; the getters mask them
     * off.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int visibility = View.VISIBLE;
    private ChartViewGroup.LayoutParams layoutParams;
    private ChartViewGroup parent;
    private ChartNode node;
    /**
     * False until the first layout; while false, measure copies the offered spec sizes into width
     * and height.
     */
    private boolean laidOut;

    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
    }

    public void setLayoutParams(ChartViewGroup.LayoutParams params) {
        this.layoutParams = params;
    }

    public ChartViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    void setParent(ChartViewGroup parent) {
        this.parent = parent;
    }

    public ChartViewGroup getParent() {
        return parent;
    }

    /** The top of the tree this view hangs in. */
    public ChartView getRoot() {
        ChartView view = this;
        // Walks up the parents until one has none; a view with no parent is its own root.
        while (view.parent != null) {
            view = view.parent;
        }
        return view;
    }

    public int getAvailableWidth() {
        return width;
    }

    public int getAvailableHeight() {
        return height;
    }

    public void setNode(ChartNode node) {
        this.node = node;
    }

    /** The node holding the chart's bounds; a view not linked itself asks its parent. */
    public ChartNode getNode() {
        // A view with its own node returns it; otherwise the nearest ancestor's node is used, or
        // null at the root.
        if (node == null && parent != null) {
            return parent.getNode();
        }
        return node;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMeasuredWidth() {
        // Keeps only the size bits, so a value carrying MEASURED_STATE_TOO_SMALL still reads as a
        // plain pixel size.
        return measuredWidth & View.MEASURED_SIZE_MASK;
    }

    public int getMeasuredHeight() {
        return measuredHeight & View.MEASURED_SIZE_MASK;
    }

    public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
    }

    public void setMeasuredSize(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /** Builds the view's content; views that build children override it. */
    public void prepare() {
    }

    /** Measures the view; until its first layout, its size is the size the specs offer. */
    protected void measure(int widthSpec, int heightSpec) {
        // After the first layout only layout changes width and height, so measuring again leaves
        // getAvailableWidth at the last laid-out size.
        if (!laidOut) {
            width = View.MeasureSpec.getSize(widthSpec);
            height = View.MeasureSpec.getSize(heightSpec);
        }
        onMeasure(widthSpec, heightSpec);
    }

    /** By default a view takes the size the specs offer. */
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
    }

    public void layout(int l, int t, int r, int b) {
        // Compares with the previous place and size before they are overwritten; the first layout
        // always counts as changed.
        boolean changed = !laidOut || l != left || t != top || r - l != width || b - t != height;
        laidOut = true;
        left = l;
        top = t;
        width = r - l;
        height = b - t;
        onLayout(changed, l, t, r, b);
    }

    public void arrange(int l, int t, int r, int b) {
        layout(l, t, r, b);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Draws the view at its place in the parent's coordinates. */
    public void draw(Canvas canvas) {
        // INVISIBLE and GONE both skip drawing, and the children with it, since a group draws them
        // from drawContent.
        if (visibility != View.VISIBLE) {
            return;
        }
        // The save and restore pair keeps this view's translation from shifting the siblings drawn
        // after it.
        canvas.save();
        canvas.translate(left, top);
        drawContent(canvas);
        canvas.restore();
    }

    protected void drawContent(Canvas canvas) {
        onDraw(canvas);
    }

    protected void onDraw(Canvas canvas) {
    }
}
