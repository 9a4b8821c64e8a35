/*
 * Measures and places its children in a row, or in a column when direction is 1; any other
 * direction value gives a row. Measuring runs in two passes. Children with a fixed or wrapped size
 * along the line are measured first, one after another. The room that they and the padding leave
 * is then split among the flexible children by weight. onLayout walks the children in the same
 * order and stacks them at their measured sizes, starting from the padding corner.
 */
package app.drawing.view;

import android.view.View;

/**
 * A chart view group that lines its children up, left to right (direction 0) or top to bottom
 * (direction 1). Children that fill the parent along that line, or have a weight, share the space
 * the others leave, by weight.
 */
public class TextComponent extends ChartViewGroup {
    private int direction = 0;

    public static class LayoutParams extends ChartViewGroup.LayoutParams {
        public float weight = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Builds the children of the view (its prepare step). */
    public void buildChildren() {
        prepare();
    }

    @Override
    public void measure(int widthSpec, int heightSpec) {
        super.measure(widthSpec, heightSpec);
    }

    private static int along(ChartViewGroup.LayoutParams params, boolean vertical) {
        if (params == null) {
            return -1;
        }
        return vertical ? params.height : params.width;
    }

    private static float weight(ChartView child) {
        ChartViewGroup.LayoutParams params = child.getLayoutParams();
        // Only this class's LayoutParams carry a weight; plain group params and missing params
        // weigh 0.
        return params instanceof LayoutParams ? ((LayoutParams) params).weight : 0;
    }

    private boolean flexible(ChartView child) {
        // Missing params read as -1 here, so a child with no params is flexible.
        return along(child.getLayoutParams(), direction == 1) == -1 || weight(child) > 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = direction == 1;
        int used = 0;
        int cross = 0;
        float weights = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ChartView child = getChildAt(i);
            if (flexible(child)) {
                // A flexible child counts at least 1, so a fill child with weight 0 takes the same
                // share as one with weight 1.
                weights += Math.max(weight(child), 1);
                continue;
            }
            // Each fixed child is offered only the room that the earlier fixed children left along
            // the line; the cross axis is offered whole.
            measureChildWithMargins(child, widthSpec, vertical ? 0 : used, heightSpec, vertical ? used : 0);
            used += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
            cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
        }
        int total = View.MeasureSpec.getSize(vertical ? heightSpec : widthSpec);
        int left = Math.max(0, total - used - (vertical ? paddingTop + paddingBottom : paddingLeft + paddingRight));
        for (int i = 0; i < getChildCount(); i++) {
            ChartView child = getChildAt(i);
            if (!flexible(child)) {
                continue;
            }
            // Shares are truncated. With 200 pixels left and weights 1 and 2, the children get 66
            // and 133, so 1 pixel stays unused.
            int share = (int) (left * Math.max(weight(child), 1) / weights);
            int exact = View.MeasureSpec.makeMeasureSpec(share, View.MeasureSpec.EXACTLY);
            // The cross size follows the child's own cross-axis param, with the same rules as
            // childSpec.
            int crossSpec = childSpec(vertical ? widthSpec : heightSpec,
                    vertical ? paddingLeft + paddingRight : paddingTop + paddingBottom,
                    along(child.getLayoutParams(), !vertical));
            child.measure(vertical ? crossSpec : exact, vertical ? exact : crossSpec);
            used += share;
            cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
        }
        int width = vertical ? cross : used;
        int height = vertical ? used : cross;
        setMeasuredDimension(resolve(width + paddingLeft + paddingRight, widthSpec),
                resolve(height + paddingTop + paddingBottom, heightSpec));
    }

    /**
     * EXACTLY takes the spec's size. AT_MOST caps the content at that size, so 250 against 200
     * gives 200. An unspecified spec keeps the content size.
     */
    private static int resolve(int content, int spec) {
        int size = View.MeasureSpec.getSize(spec);
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(content, size);
            default:
                return content;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = direction == 1;
        int x = paddingLeft;
        int y = paddingTop;
        int innerWidth = r - l - paddingLeft - paddingRight;
        int innerHeight = b - t - paddingTop - paddingBottom;
        for (int i = 0; i < getChildCount(); i++) {
            ChartView child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // A child whose cross-axis param is -1, or that has no params, is stretched to the
            // inner cross size; otherwise its measured size is used.
            if (vertical && along(child.getLayoutParams(), false) == -1) {
                width = innerWidth;
            } else if (!vertical && along(child.getLayoutParams(), true) == -1) {
                height = innerHeight;
            }
            child.layout(x, y, x + width, y + height);
            if (vertical) {
                y += height;
            } else {
                x += width;
            }
        }
    }
}
