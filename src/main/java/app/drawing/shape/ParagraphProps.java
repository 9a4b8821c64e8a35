package app.drawing.shape;

import app.text.style.IndentSettings;

/**
 * A paragraph's layout properties: its borders, keep-lines flag, spacing, indents, alignment,
 * tabs and bullet. Values left null are unset (MergeableProps fills them from another set).
 * previous and next are the borders drawn above and below the paragraph and current the one
 * between it and a following paragraph with the same props; DocumentLayoutHelper joins such
 * paragraphs by dropping the border below the first and drawing the between one above the next.
 */
public class ParagraphProps {
	public BorderInfo top;
	public BorderInfo bottom;
	public BorderInfo left;
	public BorderInfo right;
	public BorderInfo between;
	public BorderInfo previous;
	public BorderInfo current;
	public BorderInfo next;
	public boolean keepLines;
	/** The paragraph starts a page. */
	public boolean pageBreakBefore;
	/**
	 * An int, unlike the nullable spacing values, so an indent of 0 cannot be told apart from an
	 * unset one.
	 */
	public int firstLineIndent;
	public Float lineSpacing;
	public Float spaceBefore;
	public Float spaceAfter;
	public String alignment;
	/** The colour the paragraph is shaded in, or null. */
	public Integer shading;
	public IndentSettings indent;
	/** Tab stops from the column's edge (pixels, in order) and their alignments (left, center, right...); the default stops' distance. */
	public float[] tabStops;
	public String[] tabAlignments;
	/**
	 * The default stops are 48 pixels apart unless this is set.
	 */
	public float defaultTab = 48;
	public String bullet;
}
