package biff.style;

/**
 * One extension property of an XF (an ExtProp of its XFEXT record): a color of the cell, its
 * borders or its text, or the rotation and indent values.
 */
public class PropEntry {
    public static class Value {
        public Colors colors = new Colors();
        public int rotation;
        public int indent;
    }

    /**
     * Tells which fields of value apply; the others stay unused.
     */
    public int type;
    public Value value = new Value();
}
