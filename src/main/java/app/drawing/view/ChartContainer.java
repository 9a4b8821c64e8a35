package app.drawing.view;

import android.view.View;

/**
 * A chart view group that puts each child at the place its layout params give (left, top) with
 * their width and height (-1 fills the rest of the parent, -2 wraps the content). As in an
 * absolute layout, a child is measured in the whole parent, whatever its place.
 */
public class ChartContainer extends ChartViewGroup {

    public static class LayoutParams extends ChartViewGroup.LayoutParams {
        public int left;
        public int top;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static int left(ChartView child) {
        ChartViewGroup.LayoutParams params = child.getLayoutParams();
        // Children with other params sit at (0, 0), inside the padding.
        return params instanceof LayoutParams ? ((LayoutParams) params).left : 0;
    }

    private static int top(ChartView child) {
        ChartViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof LayoutParams ? ((LayoutParams) params).top : 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Takes the sizes of the specs as they are, whatever their mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
        for (int i = 0; i < getChildCount(); i++) {
            ChartView child = getChildAt(i);
            // Every child is measured against the whole parent, since no used width or height is
            // passed on.
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            ChartView child = getChildAt(i);
            // The left and top offsets are counted from inside the padding. For example, padding 8
            // and left 20 put the child at x 28.
            int x = paddingLeft + left(child);
            int y = paddingTop + top(child);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
