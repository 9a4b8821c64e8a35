package app.drawing.text;

/**
 * The text body of a drawing shape (a:txBody), held by {@link app.drawing.shape2.ShapeProperties}.
 * Its callers only hold it, so it carries no members yet.
 */
public class TextBody {
}
