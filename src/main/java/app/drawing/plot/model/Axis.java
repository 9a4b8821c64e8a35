package app.drawing.plot.model;

import app.drawing.shape.LineStyle;
import app.office.chart.model.SeriesStyle;
import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.TextBody;

/**
 * One axis of a chart (c:catAx, c:valAx, c:dateAx, c:serAx) as the chart views read it: its kind,
 * id, whether it is deleted, where its tick labels go, its bounds and units (NaN when
 * automatic) and its labels' text size (its txPr's).
 */
public class Axis extends SeriesStyle {
    private final String type;
    private final String axisId;
    private final String position;
    private final boolean deleted;
    private final String tickLabelPosition;
    private final float minimum;
    private final float maximum;
    private final float majorUnit;
    private final float minorUnit;
    /** The lines of its major and minor gridlines across the plot; null where it has none. */
    public LineStyle majorGridlines;
    public LineStyle minorGridlines;

    /** The axis of a parsed axis element; the type is the element's name. */
    public Axis(String type, TreeNode node) {
        // Interned so that getType can be compared with == against string literals, as
        // ChartLayoutModel does with "valAx".
        this.type = type.intern();
        axisId = node.getAttribute("axId");
        position = node.getAttribute("axPos");
        // Both "1" and "true" mean deleted; a missing attribute keeps the axis.
        deleted = "1".equals(node.getAttribute("delete")) || "true".equals(node.getAttribute("delete"));
        tickLabelPosition = node.getAttribute("ticklblpos");
        TreeNode scaling = node.getChild("scaling");
        // With no c:scaling both bounds are NaN, which means automatic.
        minimum = number(scaling, "min");
        maximum = number(scaling, "max");
        majorUnit = number(node, "majorUnit");
        minorUnit = number(node, "minorUnit");
        numberFormat = node.getAttribute("numFmt");
        fontSize = TextBody.sizeOf(node.getChild("txPr"));
        String skip = node.getAttribute("tickLblSkip");
        if (skip != null) {
            // The value is read as a float, truncated, and held at 1 or more: "2.7" gives 2, and
            // "0" or "-3" gives 1. Text that is not a number throws NumberFormatException out of
            // the constructor.
            tickSkip = Math.max(1, (int) Float.parseFloat(skip));
        }
    }

    /**
     * Reads name as an attribute first, else as the val of a child of that name. A missing value,
     * or one that is not a number, gives NaN.
     */
    private static float number(TreeNode node, String name) {
        if (node == null) {
            return Float.NaN;
        }
        String value = node.getAttribute(name);
        if (value == null && node.getChild(name) != null) {
            value = node.getChild(name).getAttribute("val");
        }
        try {
            return value == null ? Float.NaN : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** "catAx", "valAx", "dateAx" or "serAx" (interned). */
    public String getType() {
        return type;
    }

    public String getAxisId() {
        return axisId;
    }

    /** Where the axis stands: "l", "r", "t" or "b". */
    public String getPosition() {
        return position;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getTickLabelPosition() {
        return tickLabelPosition;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public float getMajorUnit() {
        return majorUnit;
    }

    public float getMinorUnit() {
        return minorUnit;
    }

    public void setNumberFormat(String format) {
        numberFormat = format;
    }
}
