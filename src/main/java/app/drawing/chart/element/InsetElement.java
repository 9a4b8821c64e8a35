package app.drawing.chart.element;

import com.quaviza.cchart.component.LabelAxis;

/**
 * An element that takes bands off the plot area for a strip of series labels (a 3D plot's depth):
 * the plot's bottom edge and top inset it leaves.
 */
public class InsetElement extends ChartElement {
    protected LabelAxis annotations;

    public void setAnnotations(LabelAxis annotations) {
        this.annotations = annotations;
    }

    public float getBottomInset() {
        return bounds.bottom;
    }

    public float getTopInset() {
        return 0;
    }
}
