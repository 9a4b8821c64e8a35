package app.drawing.shape;

/** Content that changes by itself (an animation, a field), so its page is redrawn even when hidden. */
public interface DynamicShape {
}
