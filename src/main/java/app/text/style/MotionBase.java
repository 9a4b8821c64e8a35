package app.text.style;

/**
 * A band that lines are laid out around, in force down to limit.
 */
public class MotionBase {
    public float limit;
}
