package app.ooxml.charting.model;

/**
 * The colours that series and points take when the chart part gives them none: the accent colours
 * of the default Office theme, in order.
 */
public class ChartPalette {
	private static final int[] COLORS = {0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFF4BACC6, 0xFFF79646};

	public static int getColorCount() {
		return COLORS.length;
	}

	/** The colour for index i, repeating after the last; a negative index (order unset) takes the first. */
	public static int getColor(int i) {
		// Wraps by modulo: with six colours, index 7 gives the same colour as index 1.
		return COLORS[i < 0 ? 0 : i % COLORS.length];
	}
}
