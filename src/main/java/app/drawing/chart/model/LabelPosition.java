package app.drawing.chart.model;

import app.ooxml.charting.model.ChartLayout;

/**
 * The data-label settings of a series: what the labels show, where they stand and their text
 * style, and the settings of single points' labels (c:dLbl).
 */
public class LabelPosition {
	/** Label positions (c:dLblPos); DEFAULT when the part sets none. */
	public static final int DEFAULT = 0;
	public static final int BEST_FIT = 1;
	public static final int BOTTOM = 2;
	public static final int CENTER = 3;
	public static final int INSIDE_BASE = 4;
	public static final int INSIDE_END = 5;
	public static final int LEFT = 6;
	public static final int OUTSIDE_END = 7;
	public static final int RIGHT = 8;
	public static final int TOP = 9;
	/** Positions the renderers name in their own words. */
	public static final int OUTSIDE = OUTSIDE_END;
	public static final int POSITION_CENTER = CENTER;
	public static final int POSITION_BELOW = BOTTOM;

	public boolean showSeriesName;
	public boolean showValue;
	public boolean showCategoryName;
	public boolean showBubbleSize;
	public boolean showPercent;
	public boolean showLegendKey;
	public int position = DEFAULT;
	/** Whether labels are shown at all (any of the show flags); enabled is the same flag. */
	public boolean visible;
	public boolean enabled;
	public TextStyle textStyle;
	/** The labels of single points, by their place among the c:dLbl elements. */
	public Label[] labels;

	/** The label of one point. */
	public static class Label {
		/** The point's index (idx), -1 when unreadable. */
		public int index;
		public String text;
		public boolean visible;
		public ChartLayout layout;
		public boolean deleted;
		public TextStyle textStyle;
		/**
		 * One of the position constants above, as for the whole series.
		 */
		public int position;
	}

	/**
	 * Sizes the array for count single-point labels. addLabel fills it by seq, so seq must stay
	 * below count, and slots never filled stay null.
	 */
	public void initLabels(int count) {
		labels = new Label[count];
	}

	/**
	 * Stores the label at its place among the c:dLbl elements (seq), not at its point index (idx).
	 * A second call with the same seq replaces the first label.
	 */
	public void addLabel(int seq, int idx, String text, boolean visible, ChartLayout layout, boolean deleted,
			TextStyle textStyle, int position) {
		Label label = new Label();
		label.index = idx;
		label.text = text;
		label.visible = visible;
		label.layout = layout;
		label.deleted = deleted;
		label.textStyle = textStyle;
		label.position = position;
		labels[seq] = label;
	}
}
