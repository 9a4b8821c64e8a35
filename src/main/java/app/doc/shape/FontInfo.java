package app.doc.shape;

/**
 * The font of a table cell's text (CellProps.fontInfo; null while unset).
 */
public class FontInfo {
}
