package app.drawing.chart.element;

import app.render.geometry3d.Scene;

import com.quaviza.cchart.component.LabelAxis;

/**
 * An element that takes bands off the plot area for a strip of series labels (a 3D plot's depth):
 * the plot's bottom edge and top inset it leaves. A flat element leaves none; a 3D one the depth
 * of its scene, right of and above its front.
 */
public class InsetElement extends ChartElement {
    protected LabelAxis annotations;

    public void setAnnotations(LabelAxis annotations) {
        this.annotations = annotations;
    }

    /** The 3D scene the element draws, null when it is flat. */
    protected Scene getScene() {
        return null;
    }

    /**
     * This is the plot's bottom edge less the top inset. A flat element returns bounds.bottom
     * itself.
     */
    public float getBottomInset() {
        return bounds.bottom - getTopInset();
    }

    /**
     * A flat element (no scene) insets nothing; a 3D one insets by its scene's depth offset.
     */
    public float getTopInset() {
        return getScene() != null ? getScene().getDepthOffset() : 0;
    }
}
