/*
 * Keeps an ordered list of child chart views, measures each child against the parent's measure
 * specs, and draws the children after the group's own content. addView also makes the group each
 * child's parent. onMeasure runs the base measure first, then measures every child with no space
 * used. childSpec turns a child's layout params and the room left into the child's measure spec.
 */
package app.drawing.view;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * A chart view holding child views; it draws its children after its own content.
 */
public class ChartViewGroup extends ChartView {
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    /**
     * Insertion order is both the measuring order and the drawing order, so later children paint
     * over earlier ones.
     */
    private final ArrayList<ChartView> children = new ArrayList<>();

    /** A child's wanted size: a size in pixels, -1 to fill the parent or -2 to wrap the content. */
    public static class LayoutParams {
        public int width;
        public int height;

        public LayoutParams(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public ChartView getChildAt(int i) {
        return children.get(i);
    }

    public void addView(ChartView child) {
        children.add(child);
        child.setParent(this);
    }

    public void addChild(ChartView child) {
        addView(child);
    }

    /** Measures child in what the parent's specs offer less the space already used. */
    protected void measureChildWithMargins(ChartView child, int parentWidthSpec, int widthUsed, int parentHeightSpec,
            int heightUsed) {
        LayoutParams params = child.getLayoutParams();
        // Missing params count as -1, so a child with none fills the parent.
        int width = params == null ? -1 : params.width;
        int height = params == null ? -1 : params.height;
        child.measure(childSpec(parentWidthSpec, paddingLeft + paddingRight + widthUsed, width),
                childSpec(parentHeightSpec, paddingTop + paddingBottom + heightUsed, height));
    }

    static int childSpec(int parentSpec, int used, int wanted) {
        // The room left is clamped at 0. A parent of 300 with 20 used gives 280, which a child of
        // -2 (or any other negative) gets as AT_MOST 280.
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - used);
        if (wanted >= 0) {
            return View.MeasureSpec.makeMeasureSpec(wanted, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(size, wanted == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        for (ChartView child : children) {
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        for (ChartView child : children) {
            child.draw(canvas);
        }
    }
}
