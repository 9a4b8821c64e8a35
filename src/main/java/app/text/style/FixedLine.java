/*
 * Marks a line as fixed; it is a TextRun with no members of its own.
 */
package app.text.style;

public class FixedLine extends TextRun {
}
