package app.text.style;

/**
 * The context a paragraph's runs are measured in (TextRun.measure takes the previous one).
 */
public class MeasureContext {
}
