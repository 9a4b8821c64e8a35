package app.drawing.color;

import app.drawing.chart.model.BubbleShape;

/**
 * The automatic marker of a series by its index in the chart's palette order.
 */
public class ColorPalette {
    /**
     * The index goes to BubbleShape.shapeForIndex unchanged.
     */
    public static int resolve(int index) {
        return BubbleShape.shapeForIndex(index);
    }
}
