package app.text.style;

/**
 * Group of runs raised or lowered together (the field type TextRun keeps for it).
 */
public class TextGroup {
}
