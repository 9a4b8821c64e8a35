package app.office.writer.shape;

/**
 * An item that flows with the text, such as a floating shape anchored in a paragraph; an editor
 * LayoutNode keeps the list its anchor was taken out of, to put it back (restoreItem).
 */
public class FlowItem {
}
