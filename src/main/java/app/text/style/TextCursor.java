package app.text.style;

/**
 * Caret position inside a text run (the field type TextRun keeps for it).
 */
public class TextCursor {
}
