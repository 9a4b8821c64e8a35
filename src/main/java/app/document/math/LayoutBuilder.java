package app.document.math;

import app.document.math.box.node.BubbleItem;
import app.document.math.box.node.LayoutNode;
import app.document.math.layout.Layout;

import java.util.List;

/**
 * Lays out a Layout's boxes at a font size and gives the result to draw. Sizes and spacings are
 * in a unit of Units (EM, EX, POINT, PIXEL).
 */
public class LayoutBuilder {
    /** Font size of each mode relative to the formula's: display, text, script, scriptscript. */
    private static final float[] MODE_SCALE = {1f, 1f, 0.7f, 0.5f};
    private final Layout layout;
    private int mode;
    private float scale = 10f;
    private int widthUnit = Units.PIXEL;
    private float width = Float.MAX_VALUE;
    private int align;
    private boolean autoWrap;
    private int spacingUnit = Units.PIXEL;
    private float spacing;

    public LayoutBuilder(Layout layout) {
        this.layout = layout;
    }

    /** 0 display, 1 text, 2 script, 3 scriptscript. */
    public LayoutBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /** The font size in points. */
    public LayoutBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /** The widest a line may be, and how lines sit in the result: 0 left, 1 centre, 2 right. */
    public LayoutBuilder setLimits(int unit, int width, int align) {
        this.widthUnit = unit;
        this.width = width;
        this.align = align;
        return this;
    }

    /** Whether a formula wider than the limit breaks into lines between its top-level boxes. */
    public LayoutBuilder setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
        return this;
    }

    /** Space between broken lines. */
    public LayoutBuilder setSpacing(int unit, float spacing) {
        this.spacingUnit = unit;
        this.spacing = spacing;
        return this;
    }

    public EditContext build() {
        // The mode is clamped to 0..3, so an out-of-range mode never indexes past the table. For
        // example, 10 pt is 13.33 px, and scriptscript gives 6.67 px.
        float em = Units.toPixels(scale) * MODE_SCALE[Math.max(0, Math.min(mode, MODE_SCALE.length - 1))];
        List<LayoutNode> nodes = layout.getNodes();
        LayoutNode root;
        // A single node is used as it is. Several are put in one row, so there is one root to
        // measure.
        if (nodes.size() == 1) {
            root = nodes.get(0);
        } else {
            BubbleItem row = new BubbleItem(layout.getContext());
            for (LayoutNode node : nodes) row.add(node);
            root = row;
        }
        root.measure();
        // breakLines takes the width in em: 300 px at an em of 20 px is 15. With the default
        // width, Float.MAX_VALUE, nothing is wider than the limit.
        List<LayoutNode> lines = autoWrap ? root.breakLines(Units.toPixels(widthUnit, width, em) / em)
                : java.util.Collections.singletonList(root);
        return new EditContext(lines, em, Units.toPixels(spacingUnit, spacing, em), align);
    }
}
