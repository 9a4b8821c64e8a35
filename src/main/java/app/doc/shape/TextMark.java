/*
 * Holds a width and an optional label.
 */
package app.doc.shape;

public class TextMark {
    public float width = 0;
    public String label = null;
}
