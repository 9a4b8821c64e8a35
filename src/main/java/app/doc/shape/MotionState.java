package app.doc.shape;

import app.text.style.MotionBase;

/**
 * A horizontal exclusion band (a wrapped shape or frame): lines starting at position keep out of
 * left..right, down to limit.
 */
public class MotionState extends MotionBase {
    public float left;
    public float right;
    public float position;

    /**
     * limit comes from MotionBase; RequestBatch.newLine takes the smallest limit of the bands as
     * where they end.
     */
    public MotionState(float left, float right, float position) {
        this.left = left;
        this.right = right;
        this.position = position;
    }
}
