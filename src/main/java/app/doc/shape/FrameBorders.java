/*
 * Holds one TextMark per frame side; any side may stay null.
 */
package app.doc.shape;

public class FrameBorders
{
    public TextMark top = null;
    public TextMark bottom = null;
    public TextMark left = null;
    public TextMark right = null;
}
